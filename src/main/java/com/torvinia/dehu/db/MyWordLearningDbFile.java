/*
 * Opens a merged database file that holds several data stores one after another, and keeps each
 * store whose DATASTORE_TYPE it recognizes in a field. It also offers key lookups over the English
 * word, category, audio and image stores. open walks the chain of stores by file offset and hands
 * each one to openNext. After that it resolves the item column and the column numbers. close
 * releases the inherited stores and then these English ones. Each lookup runs MyUtil.binaryFind on
 * one or two key columns. getWordIndexRowID first strips accents so that its key is in the same
 * form as the WORD index it searches.
 */
package com.torvinia.dehu.db;

import com.torvinia.dehu.prgutil.AppConstants;
import com.torvinia.dehu.prgutil.MyDbUtil;
import com.torvinia.dehu.util.MyDataStore;
import com.torvinia.dehu.util.MyDataStoreFile;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

public class MyWordLearningDbFile extends MyDbFile
{
	/**
	 * Each of these stays null when the file has no store of that type, which is why close,
	 * getAudioRowID and getImageRowID test for null first.
	 */
	public MyDataStore englishWordDS;
	public MyDataStore englishWordIndexDS;
	public MyDataStore englishAudioDS;
	public MyDataStore englishAudioMp3DS;
	public MyDataStore englishImageDS;
	public MyDataStore englishImageContentDS;
	public MyDataStore englishCategoryDS;
	public MyDataStore englishCategoryDetailDS;
	public MyDataStore englishCategoryDetailIndexDS;

	public static final int WORD_INDEX_TYPE_BR_WORD      = 1;
	public static final int WORD_INDEX_TYPE_US_WORD      = 2;
	public static final int WORD_INDEX_TYPE_HU_WORD      = 3;
	public static final int WORD_INDEX_TYPE_BR_EXAMPLE   = 4;
	public static final int WORD_INDEX_TYPE_US_EXAMPLE   = 5;
	public static final int WORD_INDEX_TYPE_HU_EXAMPLE   = 6;

	/**
	 * Cached by getDictModuleCode from the DICT_TYPE database parameter on first use.
	 */
	private String dictModuleCode;
	private String dictCategoryType;

	/**
	 * The constructor opens the file at once, so any failure while loading a store is thrown from
	 * here.
	 */
	public MyWordLearningDbFile(String fileName) throws Throwable
	{
		open(fileName);
	}

	public String getDictModuleCode()
	{
		// Only a non-null parameter value is cached; if DICT_TYPE yields null, every call reads
		// the parameter again.
		if (dictModuleCode == null)
			dictModuleCode = (String) getDbParameter("DICT_TYPE"); 
		return dictModuleCode;
	}

	public void open(String fileName) throws Throwable
	{
		// ds holds the previous store, so the next offset can be read from it.
		// mergedRWriterDataFile is the writer taken from the first store and passed on to every
		// later one.
		MyDataStore ds = null;
		MyDataStoreFile.MyDataStoreFileWriterVariables mergedRWriterDataFile = null;
		long offset;
		this.fileName = fileName;
		do
		{	
			// The first store starts at offset 0. Each later store starts at the
			// nextMergedFileOffset recorded in the store loaded before it.
			offset = 0;
			if (ds != null)
				offset = ds.dataStoreFile.globals.nextMergedFileOffset;
			ds = new MyDataStore();
			ds.loadMergedDb(mergedRWriterDataFile, this.fileName, offset);
			// The writer is captured from the first store only. Every following loadMergedDb call
			// then receives that same writer instead of null.
			if (mergedRWriterDataFile == null)
			{
				mergedRWriterDataFile = ds.dataStoreFile.curWriter;
			}
			
			openNext(ds);
		}
		while (ds.dataStoreFile.globals.nextMergedFileOffset != -1);
		// itemDS is set only when an ITEM store was loaded. WORDIDS falls back to the WORDIDS2
		// column and stays -1 if neither column exists.
		if (itemDS != null)
		{
			WORDIDS                     = itemDS.getColumnNumber("WORDIDS");
			if (WORDIDS == -1)
				WORDIDS = itemDS.getColumnNumber("WORDIDS2");
		}		
		// This runs only after the loop, once every store has been assigned by openNext.
		initColumnNumbers();
	}
	
	public void openNext(MyDataStore ds)
	{
		// The type is matched by exact string. A null or unknown type leaves the store unassigned,
		// and a second store of the same type replaces the first.
		String datastore_type = (String) ds.getProperty("DATASTORE_TYPE");
		if ("WORD".equals(datastore_type))      wordDS                 = ds;
		else if ("ITEM".equals(datastore_type))          itemDS             = ds;
		else if ("WORD_COUNT_INDEX".equals(datastore_type))  wordCountIndexDS    = ds;
		else if ("ENGLISHWORD".equals(datastore_type)) englishWordDS = ds;
		else if ("ENGLISHWORDINDEX".equals(datastore_type)) englishWordIndexDS = ds;
		else if ("ENGLISHAUDIO".equals(datastore_type)) englishAudioDS = ds;
		else if ("ENGLISHAUDIOMP3".equals(datastore_type)) englishAudioMp3DS = ds;
		else if ("ENGLISHIMAGE".equals(datastore_type)) englishImageDS = ds;
		else if ("ENGLISHIMAGECONTENT".equals(datastore_type)) englishImageContentDS = ds;
		else if ("ENGLISHCATEGORY".equals(datastore_type)) englishCategoryDS = ds;
		else if ("ENGLISHCATEGORYDETAIL".equals(datastore_type)) englishCategoryDetailDS = ds;
		else if ("ENGLISHCATEGORYDETAILINDEX".equals(datastore_type)) englishCategoryDetailIndexDS = ds;
	}
	
	@Override
	public void close() throws Throwable
	{
		// The inherited stores are closed first. Then the file behind each English store that was
		// loaded is closed.
		super.close();
		if (englishWordDS != null) englishWordDS.dataStoreFile.close();
		if (englishWordIndexDS != null) englishWordIndexDS.dataStoreFile.close();
		if (englishAudioDS != null) englishAudioDS.dataStoreFile.close();
		if (englishAudioMp3DS != null) englishAudioMp3DS.dataStoreFile.close();
		if (englishImageDS != null) englishImageDS.dataStoreFile.close();
		if (englishImageContentDS != null) englishImageContentDS.dataStoreFile.close();
		if (englishCategoryDS != null) englishCategoryDS.dataStoreFile.close();
		if (englishCategoryDetailDS != null) englishCategoryDetailDS.dataStoreFile.close();
		if (englishCategoryDetailIndexDS != null) englishCategoryDetailIndexDS.dataStoreFile.close();
	}
	
	@Override
	public String getSharewareType() throws Throwable
	{
		// The version prefix is used only when the base class returns nothing and the module is
		// not an extension module. Otherwise the inherited value is returned unchanged.
		String module = super.getSharewareType();
	
		if (MyUtil.isEmpty(module) && !isSharewareModuleExt())
		{
			// The flags are tested in order and the first true one wins. For example, on an ENDE
			// build with module code X the result is "ENDE" followed by X.
			if (AppConstants.isENRU_VERSION)
				module = "ENRU" + getModuleCode();
			else if (AppConstants.isENDE_VERSION)
				module = "ENDE" + getModuleCode();
			else if (AppConstants.isENSK_VERSION)
				module = "ENSK" + getModuleCode();
			else if (AppConstants.isDEHU_VERSION)
			{	
				// On the DEHU build the prefix is added only for module codes that isA1A2B1B2
				// accepts. Other codes are returned bare.
				if (MyDbUtil.isA1A2B1B2(getModuleCode()))
					module = "DEHU" + getModuleCode();
				else
					module = getModuleCode();
			}
			else
				module = getModuleCode();
		}
		return module;
	}
	
	/**
	 * Replaces accented Latin letters with their base ASCII letter, keeping case, by running one
	 * replaceAll per character in sequence. Repeated entries do nothing, since an earlier pass
	 * already removed that character. Characters not listed pass through unchanged. For example,
	 * "Árvíztűrő" becomes "Arvizturo". str must not be null, or the StringBuilder constructor
	 * throws.
	 */
	public static String withoutAccents(String str)
    {
		StringBuilder res = new StringBuilder(str);
		
	    // This first block covers accented letters from the Latin-1 range; Æ and æ collapse to a
	    // single A or a.
	    res = MyUtil.replaceAll (res, "\u00e1", "a");
	    res = MyUtil.replaceAll (res, "\u00e1", "a");
	    res = MyUtil.replaceAll (res, "\u00c1", "A");
	    res = MyUtil.replaceAll (res, "\u00e9", "e");
	    res = MyUtil.replaceAll (res, "\u00c9", "E");
	    res = MyUtil.replaceAll (res, "\u00ed", "i");
	    res = MyUtil.replaceAll (res, "\u00cd", "I");
	    res = MyUtil.replaceAll (res, "\u00f3", "o");
	    res = MyUtil.replaceAll (res, "\u00d3", "O");
	    res = MyUtil.replaceAll (res, "\u00f6", "o");
	    res = MyUtil.replaceAll (res, "\u00d6", "O");
	    res = MyUtil.replaceAll (res, "\u0151", "o");
	    res = MyUtil.replaceAll (res, "\u00f4", "o");
	    res = MyUtil.replaceAll (res, "\u0150", "O");
	    res = MyUtil.replaceAll (res, "\u00fa", "u");
	    res = MyUtil.replaceAll (res, "\u00da", "U");
	    res = MyUtil.replaceAll (res, "\u00fc", "u");
	    res = MyUtil.replaceAll (res, "\u00dc", "U");
	    res = MyUtil.replaceAll (res, "\u0171", "u");
	    res = MyUtil.replaceAll (res, "\u0170", "U");
	    res = MyUtil.replaceAll (res, "\u00c0", "A");
	    res = MyUtil.replaceAll (res, "\u00c1", "A");
	    res = MyUtil.replaceAll (res, "\u00c2", "A");
	    res = MyUtil.replaceAll (res, "\u00c3", "A");
	    res = MyUtil.replaceAll (res, "\u00c4", "A");
	    res = MyUtil.replaceAll (res, "\u00c5", "A");
	    res = MyUtil.replaceAll (res, "\u00c6", "A");
	    res = MyUtil.replaceAll (res, "\u00c8", "E");
	    res = MyUtil.replaceAll (res, "\u00c9", "E");
	    res = MyUtil.replaceAll (res, "\u00ca", "E");
	    res = MyUtil.replaceAll (res, "\u00cb", "E");
	    res = MyUtil.replaceAll (res, "\u00cc", "I");
	    res = MyUtil.replaceAll (res, "\u00cd", "I");
	    res = MyUtil.replaceAll (res, "\u00ce", "I");
	    res = MyUtil.replaceAll (res, "\u00cf", "I");
	    res = MyUtil.replaceAll (res, "\u00d2", "O");
	    res = MyUtil.replaceAll (res, "\u00d3", "O");
	    res = MyUtil.replaceAll (res, "\u00d4", "O");
	    res = MyUtil.replaceAll (res, "\u00d5", "O");
	    res = MyUtil.replaceAll (res, "\u00d6", "O");
	    res = MyUtil.replaceAll (res, "\u00d9", "U");
	    res = MyUtil.replaceAll (res, "\u00da", "U");
	    res = MyUtil.replaceAll (res, "\u00db", "U");
	    res = MyUtil.replaceAll (res, "\u00dc", "U");
	    res = MyUtil.replaceAll (res, "\u00e0", "a");
	    res = MyUtil.replaceAll (res, "\u00e1", "a");
	    res = MyUtil.replaceAll (res, "\u00e2", "a");
	    res = MyUtil.replaceAll (res, "\u00e3", "a");
	    res = MyUtil.replaceAll (res, "\u00e4", "a");
	    res = MyUtil.replaceAll (res, "\u00e5", "a");
	    res = MyUtil.replaceAll (res, "\u00e6", "a");
	    res = MyUtil.replaceAll (res, "\u00e8", "e");
	    res = MyUtil.replaceAll (res, "\u00e9", "e");
	    res = MyUtil.replaceAll (res, "\u00ea", "e");
	    res = MyUtil.replaceAll (res, "\u00eb", "e");
	    res = MyUtil.replaceAll (res, "\u00ec", "i");
	    res = MyUtil.replaceAll (res, "\u00ed", "i");
	    res = MyUtil.replaceAll (res, "\u00ee", "i");
	    res = MyUtil.replaceAll (res, "\u00ef", "i");
	    res = MyUtil.replaceAll (res, "\u00f2", "o");
	    res = MyUtil.replaceAll (res, "\u00f3", "o");
	    res = MyUtil.replaceAll (res, "\u00f4", "o");
	    res = MyUtil.replaceAll (res, "\u00f5", "o");
	    res = MyUtil.replaceAll (res, "\u00f6", "o");
	    res = MyUtil.replaceAll (res, "\u00f9", "u");
	    res = MyUtil.replaceAll (res, "\u00fa", "u");
	    res = MyUtil.replaceAll (res, "\u00fb", "u");
	    res = MyUtil.replaceAll (res, "\u00fc", "u");

	    res = MyUtil.replaceAll (res, "\u0100", "A");
	    res = MyUtil.replaceAll (res, "\u0102", "A");
	    res = MyUtil.replaceAll (res, "\u0104", "A");
	    res = MyUtil.replaceAll (res, "\u0101", "a");
	    res = MyUtil.replaceAll (res, "\u0103", "a");
	    res = MyUtil.replaceAll (res, "\u0105", "a");
	    res = MyUtil.replaceAll (res, "\u0112", "E");
	    res = MyUtil.replaceAll (res, "\u0114", "E");
	    res = MyUtil.replaceAll (res, "\u0116", "E");
	    res = MyUtil.replaceAll (res, "\u0118", "E");
	    res = MyUtil.replaceAll (res, "\u011a", "E");
	    res = MyUtil.replaceAll (res, "\u0113", "e");
	    res = MyUtil.replaceAll (res, "\u0115", "e");
	    res = MyUtil.replaceAll (res, "\u0117", "e");
	    res = MyUtil.replaceAll (res, "\u0119", "e");
	    res = MyUtil.replaceAll (res, "\u011b", "e");
	    res = MyUtil.replaceAll (res, "\u0128", "I");
	    res = MyUtil.replaceAll (res, "\u012a", "I");
	    res = MyUtil.replaceAll (res, "\u012c", "I");
	    res = MyUtil.replaceAll (res, "\u012e", "I");
	    res = MyUtil.replaceAll (res, "\u0130", "I");
	    res = MyUtil.replaceAll (res, "\u0129", "i");
	    res = MyUtil.replaceAll (res, "\u012b", "i");
	    res = MyUtil.replaceAll (res, "\u012d", "i");
	    res = MyUtil.replaceAll (res, "\u012f", "i");
	    res = MyUtil.replaceAll (res, "\u0131", "i");
	    res = MyUtil.replaceAll (res, "\u014c", "O");
	    res = MyUtil.replaceAll (res, "\u014e", "O");
	    res = MyUtil.replaceAll (res, "\u0150", "O");
	    res = MyUtil.replaceAll (res, "\u014d", "o");
	    res = MyUtil.replaceAll (res, "\u014f", "o");
	    res = MyUtil.replaceAll (res, "\u0151", "o");
	    res = MyUtil.replaceAll (res, "\u0168", "U");
	    res = MyUtil.replaceAll (res, "\u016a", "U");
	    res = MyUtil.replaceAll (res, "\u016c", "U");
	    res = MyUtil.replaceAll (res, "\u016e", "U");
	    res = MyUtil.replaceAll (res, "\u0170", "U");
	    res = MyUtil.replaceAll (res, "\u0172", "U");
	    res = MyUtil.replaceAll (res, "\u0169", "u");
	    res = MyUtil.replaceAll (res, "\u016b", "u");
	    res = MyUtil.replaceAll (res, "\u016d", "u");
	    res = MyUtil.replaceAll (res, "\u016f", "u");
	    res = MyUtil.replaceAll (res, "\u0171", "u");
	    res = MyUtil.replaceAll (res, "\u0173", "u");
		return res.toString();
    }

	/**
	 * The search string is normalized with withoutAccents, so the WORD column of
	 * englishWordIndexDS must hold accent-stripped values in sorted order for binary search to
	 * match. closest is handed to binaryFind unchanged, and its result is returned as the row ID.
	 */
	public int getWordIndexRowID(String str, boolean closest)
	{
		int startIndex;
		
		String normalized = withoutAccents(str);
		MyVector nColV = new MyVector().addAgain(englishWordIndexDS.getColumnNumber("WORD"));
		MyVector findKeyV = new MyVector().addAgain(normalized);
		startIndex = MyUtil.binaryFind(englishWordIndexDS, nColV, findKeyV, true, closest, null, -1, -1);
		return startIndex;
	}
	
	/**
	 * This is an exact lookup on the WORD_CODE column of englishWordDS: closest is false, and the
	 * code is compared as given, without accent stripping.
	 */
	public int getWordCodeRowID(String word_code)
	{
		int startIndex;
    	
		MyVector nColV = new MyVector().addAgain(englishWordDS.getColumnNumber("WORD_CODE"));
		MyVector findKeyV = new MyVector().addAgain(word_code);
		startIndex = MyUtil.binaryFind(englishWordDS, nColV, findKeyV, true, false, null, -1, -1);
		return startIndex;
	}
	
	/**
	 * This is an exact lookup of a category row by its CATEGORY_CODE.
	 */
	public int getCategoryCodeRowID(String category_code)
	{
		int startIndex;
    	
		MyVector nColV = new MyVector().addAgain(englishCategoryDS.getColumnNumber("CATEGORY_CODE"));
		MyVector findKeyV = new MyVector().addAgain(category_code);
		startIndex = MyUtil.binaryFind(englishCategoryDS, nColV, findKeyV, true, false, null, -1, -1);
		return startIndex;
	}
	
	/**
	 * This uses a two-column key, category code then word code, so englishCategoryDetailDS must be
	 * sorted on that pair in that order.
	 */
	public int getCategoryDetailRowID(String category_code, String word_code)
	{
		int startIndex;
    	
		MyVector nColV = new MyVector().addAgain(englishCategoryDetailDS.getColumnNumber("CATEGORY_CODE")).addAgain(englishCategoryDetailDS.getColumnNumber("WORD_CODE"));
		MyVector findKeyV = new MyVector().addAgain(category_code).addAgain(word_code);
		startIndex = MyUtil.binaryFind(englishCategoryDetailDS, nColV, findKeyV, true, false, null, -1, -1);
		return startIndex;
	}
	
	/**
	 * This overload searches the separate detail index store, keyed by WORD_CODE alone, so a
	 * word's category detail can be found without knowing its category.
	 */
	public int getCategoryDetailRowID(String word_code)
	{
		int startIndex;
    	
		MyVector nColV = new MyVector().addAgain(englishCategoryDetailIndexDS.getColumnNumber("WORD_CODE"));
		MyVector findKeyV = new MyVector().addAgain(word_code);
		startIndex = MyUtil.binaryFind(englishCategoryDetailIndexDS, nColV, findKeyV, true, false, null, -1, -1);
		return startIndex;
	}
	
	/**
	 * Returns -1 without searching when the file has no audio store. Otherwise it searches on the
	 * word code and word type pair.
	 */
	public int getAudioRowID(String word_code, String word_type)
	{
		int startIndex = -1;
		
		if (englishAudioDS != null)
		{
			MyVector nColV = new MyVector().addAgain(englishAudioDS.getColumnNumber("WORD_CODE")).addAgain(englishAudioDS.getColumnNumber("WORD_TYPE"));
			MyVector findKeyV = new MyVector().addAgain(word_code).addAgain(word_type);
			startIndex = MyUtil.binaryFind(englishAudioDS, nColV, findKeyV, true, false, null, -1, -1);
		}
		return startIndex;
	}
	
	/**
	 * Works the same way as getAudioRowID but over the image store. It returns -1 when the file
	 * has no image store.
	 */
	public int getImageRowID(String word_code, String word_type)
	{
		int startIndex = -1;
		
		if (englishImageDS != null)
		{
			MyVector nColV = new MyVector().addAgain(englishImageDS.getColumnNumber("WORD_CODE")).addAgain(englishImageDS.getColumnNumber("WORD_TYPE"));
			MyVector findKeyV = new MyVector().addAgain(word_code).addAgain(word_type);
			startIndex = MyUtil.binaryFind(englishImageDS, nColV, findKeyV, true, false, null, -1, -1);
		}
		return startIndex;
	}
}
