/*
 * Serves dictionary items from three file-backed data stores: itemDS holds one row per item,
 * wordDS the text of each word, and wordCountIndexDS per word the ids that getItemIdListOfWordId
 * returns. Most column positions are resolved by name in initColumnNumbers into the public int
 * fields, which hold -1 until then, so that call must come after the stores are set and before any
 * reads. getDbItemDescription rebuilds an item's text from its word-id array, its capital
 * positions and each word's text, optionally reporting every step to a callback. Item ids double
 * as row indexes throughout, and MyDbItemFile reads through the same stores and column fields.
 */
package com.torvinia.dehu.db;

import com.torvinia.dehu.util.MyDataStore;
import com.torvinia.dehu.util.MyDataStoreFile;
import com.torvinia.dehu.util.MyHashMap;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

import java.util.HashMap;

public class MyDbFile
	extends MyDb
{
	private final static String RENDEZESHEZ			= "";

	/**
	 * Column of the item row that holds its word-id array; initColumnNumbers does not look it up,
	 * and it is read directly and through getWORDIDS.
	 */
	public  int			WORDIDS					= -1;
	public  int			WORD_WORDSCRIPT			= -1;
	public  int			WORDCOUNT_OCCURRENCE	= -1;

	public  int			ITEM_WORDSCRIPT			= -1;
	public  int			ITEM_CAPITALS			= -1;
	public  int			ITEM_CODE				= -1;
	public  int			ITEM_BOOK				= -1;
	public  int			ITEM_CHAPTER			= -1;
	public  int			ITEM_VERSE				= -1;
	public  int			ITEM_VERSEREFS			= -1;

	public  int			COMMENTARY_BOOK			= -1;
	public  int			COMMENTARY_CHAPTER		= -1;
	public  int			COMMENTARY_VERSE		= -1;

	public  int			REFINDEX_BOOK			= -1;
	public  int			REFINDEX_CHAPTER		= -1;
	public  int			REFINDEX_VERSE			= -1;
	public  int			REFINDEX_ROWIDS			= -1;

	// a szavakból beállított dataStore-ok
	public  MyDataStore	itemDS;				//	szavak soronként objektumként (a tovabbiakban csak rowid - a sor azonositoja hivatkoznak e sorokra)
	public  MyDataStore	wordDS;				//	szavak soronként
	public  MyDataStore	wordCountIndexDS;	//	szavak stat. indexei soronként

	private HashMap		descriptionWordHashMap;
	private boolean		isInitDescriptionWordHashMap	= true;

	public  MyDbFile()
		throws Throwable
	{
	}

	/**
	 * Resolves column positions by name only for stores that are non-null; the fields of a null
	 * store keep -1.
	 */
	public  void initColumnNumbers()
	{
		if (wordDS!=null) {
			WORD_WORDSCRIPT		= wordDS.getColumnNumber("WORDSCRIPT");
		}

		if (wordCountIndexDS!=null) {
			WORDCOUNT_OCCURRENCE = wordCountIndexDS.getColumnNumber("ROWIDS");
		}

		if (itemDS!=null) {
			ITEM_WORDSCRIPT		= itemDS.getColumnNumber("WORDSCRIPT");
			ITEM_CAPITALS		= itemDS.getColumnNumber("CAPITALS");
			ITEM_CODE			= itemDS.getColumnNumber("CODE");
			ITEM_BOOK			= itemDS.getColumnNumber("BOOK");
			ITEM_CHAPTER		= itemDS.getColumnNumber("CHAPTER");
			ITEM_VERSE			= itemDS.getColumnNumber("VERSE");
			ITEM_VERSEREFS		= itemDS.getColumnNumber("VERSEREFS");
		}
	}

	/** ékezetes betk elrendezse szerint */
	public  static String ekezetRendezeshez(String s)
	{
		// Eighteen replacements run in sequence, each on the previous result, so reordering them
		// can change the output when one replacement produces text that a later pattern matches.
		s		= MyUtil.replaceAll(s, "", "");
		s		= MyUtil.replaceAll(s, "", "");
		s		= MyUtil.replaceAll(s, "", "");
		s		= MyUtil.replaceAll(s, "", "");
		s		= MyUtil.replaceAll(s, "", "");
		s		= MyUtil.replaceAll(s, "", "");
		s		= MyUtil.replaceAll(s, "", "");
		s		= MyUtil.replaceAll(s, "", "");
		s		= MyUtil.replaceAll(s, "", "");
		s		= MyUtil.replaceAll(s, "", "");
		s		= MyUtil.replaceAll(s, "", "");
		s		= MyUtil.replaceAll(s, "", "");
		s		= MyUtil.replaceAll(s, "", "");
		s		= MyUtil.replaceAll(s, "", "");
		s		= MyUtil.replaceAll(s, "", "");
		s		= MyUtil.replaceAll(s, "", "");
		s		= MyUtil.replaceAll(s, "", "");
		s		= MyUtil.replaceAll(s, "", "");
		return	s;
	}

	//---------perzisztencia

	public void close()
		throws Throwable
	{
		// Each store's file is closed only if that store was set; an exception from one close
		// skips the closes after it.
		if (wordDS!=null) {
			wordDS			.dataStoreFile.close();
		}
		if (itemDS!=null) {
			itemDS			.dataStoreFile.close();
		}
		if (wordCountIndexDS!=null) {
			wordCountIndexDS.dataStoreFile.close();
		}
	}

	public Object getDbParameter(String parameterName)
	{
		// Parameters are read as properties of the item store, so itemDS must be set before this
		// is called.
		Object value	= itemDS.getProperty(parameterName);
		return value;
	}

	//---------own description
	//---------item

	public int getWORDIDS()
	{
		return WORDIDS;
	}

	/**
	 * Same as the three-argument form with no extender.
	 */
	public String getDbItemDescription(int item_id, int onlyFirstN)
		throws Throwable
	{
		String			retStr			= getDbItemDescription(item_id, onlyFirstN, null);
		return retStr;
	}

	/**
	 * Builds the readable text of an item; item_id -1 gives an empty string. onlyFirstN -1 means
	 * no limit; otherwise the text is cut as soon as it grows past onlyFirstN characters.
	 */
	public String getDbItemDescription(int item_id, int onlyFirstN, MyDbDescriptionExtender descriptionExtender)
		throws Throwable
	{
		String			retStr			= "";
		String delimsStr		= getDelimsStr();
		if (item_id!=-1) {
			short	wa1[]			= null;
			int		wa2[]			= null;

			int		iLimit;
			boolean	sokszo			= false;
			// The word-id array is stored either as short[], read as unsigned 16-bit ids from 0 to
			// 65535, or as int[]; sokszo records which form was found.
			Object	wordArray		= itemDS.getValueAt(item_id, WORDIDS);
			if (wordArray instanceof short[]) {
				sokszo				= true;
				wa1					= (short[])wordArray;
				iLimit				= wa1.length;
			} else {
				wa2					= (int[])wordArray;
				iLimit				= wa2.length;
			}

			short capitalArray[]	= (short[])itemDS.getValueAt(item_id, ITEM_CAPITALS);

			// Under structure version 1.0 no space is placed after an opening bracket or a hyphen.
			boolean	isStruVersion_1_0	= "1.0".equals(getStruVersion());

			StringBuilder	scriptSB= new StringBuilder(iLimit*4);
			int				word		= -1;
			String			wordBefore	= "";
			int				iCapital	= 0;

			// With the flag true, which is the default, a fresh cache is made on each call; with
			// false the cache filled by earlier calls is reused until initDescriptionWordHashMap
			// clears it.
			if ( isInitDescriptionWordHashMap
			||  descriptionWordHashMap==null
			) {
				descriptionWordHashMap	= new HashMap(iLimit / 5);
			}

			for (int i=0; i<iLimit; i++) {
				int rowID;
				if (sokszo) {
					rowID		= MyDataStoreFile.getUnsignedShort(wa1[i]);
				} else {
					rowID		= wa2[i];
				}

				String			wordActual					= (String)descriptionWordHashMap.get(rowID);
				if (wordActual==null) {
					// Row id 0 is never looked up in wordDS and yields an empty word.
					if (rowID==0) {
						wordActual	= "";
					} else {
						wordActual	= wordDS.getStringValueAt(rowID, WORD_WORDSCRIPT);
					}
					descriptionWordHashMap.put(rowID, wordActual);
				}

				// A space goes before a word only when it is not the first, neither it nor the
				// previous id is 0, and it is not a one-character delimiter from getDelimsStr;
				// e.g. the words "a", ",", "b" give "a, b".
				boolean isWordActualDelim	= wordActual.length()==1 && delimsStr.indexOf(wordActual)!=-1;
				boolean isNeedSpace			= false;
				if (i!=0) {
					if (rowID!=0 && word!=0) {
						if (!isWordActualDelim) {
							if (isStruVersion_1_0) {
								isNeedSpace	= !"(".equals(wordBefore) && !"[".equals(wordBefore) && !"{".equals(wordBefore) && !"-".equals(wordBefore);
							} else {
								isNeedSpace	= true;
							}
						}
					}
				}
				if (isNeedSpace) {
					scriptSB.append(" ");
					// The extender sees the inserted space with row id -1 before the word itself
					// is reported.
					if (descriptionExtender!=null) {
						descriptionExtender.descriptionExtender(item_id, i, -1, " ", scriptSB);
					}
				}

				boolean	firstUpper	= false;
				// capitalArray must list in ascending order, as unsigned shorts, the positions of
				// words whose first letter is uppercased; iCapital keeps where the scan stopped,
				// so each word resumes from there. E.g. {0, 3} capitalises words 0 and 3.
				for (int j=iCapital; j<capitalArray.length; j++) {
					iCapital		= j;
					int iCapital2	= MyDataStoreFile.getUnsignedShort(capitalArray[j]);
					if (iCapital2 > i) {
						break;
					} else if (iCapital2 == i) {
						firstUpper	= true;
						break;
					}
				}

				if (firstUpper && wordActual.length()!=0) {
					wordActual		= wordActual.substring(0, 1).toUpperCase() + wordActual.substring(1);
				}
				scriptSB.append(wordActual);
				if (descriptionExtender!=null) {
					descriptionExtender.descriptionExtender(item_id, i, rowID, wordActual, scriptSB);
				}

				word			= rowID;
				wordBefore		= wordActual;

				// E.g. with onlyFirstN 10, a text of 12 characters after some word returns its
				// first 10 characters plus "...". This early return skips the final extender call
				// and the last two replacements.
				if (onlyFirstN != -1) {
					if (scriptSB.length() > onlyFirstN) {
						retStr	= scriptSB.substring(0, onlyFirstN) + "...";

						retStr	= MyUtil.replaceAll(retStr, "&&", "; ");

						return retStr;
					}
				}
			}
			// The final callback uses position -1 to mark the end of the item.
			if (descriptionExtender!=null) {
				descriptionExtender.descriptionExtender(item_id, -1, -1, " ", scriptSB);
			}

			retStr	= scriptSB.toString();

			// Every "&&" in the text becomes "; ".
			retStr	= MyUtil.replaceAll(retStr, "&&", "; ");
			retStr	= MyUtil.replaceAll(retStr, "", "");
			retStr	= MyUtil.replaceAll(retStr, "", "");
		}
		return	retStr;
	}

	/**
	 * Sets the cache policy and drops the current cache, so the next description call builds a new
	 * one.
	 */
	public void initDescriptionWordHashMap(boolean isInitDescriptionWordHashMap)
	{
		this.isInitDescriptionWordHashMap	= isInitDescriptionWordHashMap;
		descriptionWordHashMap				= null;
	}

	//---------rows

	public String toString()
	{
		String result		= "*";
		try {
			// On any failure the trace is printed and the result stays "*".
			result			= getModuleCode() + ": " + itemDS.tagHashMap;
		} catch(Throwable t) {
			MyUtil.printStackTrace(t);
		}
		return result;
	}

	public int getItemRowCount()
	{
		return itemDS.getRowCount();
	}

	public int getItemMaxId()
	{
		// Ids run from 0 to row count minus one, so an empty store gives -1.
		return itemDS.getRowCount()-1;
	}

	/**
	 * Item ids and row indexes are the same in file storage, so both conversions return their
	 * argument unchanged.
	 */
	public int convertItemIndexToId(int index)
		throws Throwable
	{
		return index;
	}

	public int convertItemIdToIndex(int item_id)
		throws Throwable
	{
		return item_id;
	}

	/**
	 * Each call makes a new item view bound to this database; nothing is cached here.
	 */
	public MyDbItem getDbItem(int item_id)
	{
		MyDbItemFile myDbItem		= new MyDbItemFile();
		myDbItem.setItem_id(this, item_id);
		return myDbItem;
	}

	//---------words

	public int getWordRowCount()
	{
		return wordDS.getRowCount();
	}

	public int getWordMaxId()
	{
		return wordDS.getRowCount()-1;
	}

	public boolean isValidWordIndex(int index)
		throws Throwable
	{
		if (index>=0 && index<getWordRowCount()) {
			return true;
		} else {
			return false;
		}
	}

	public MyVector getItemIdListOfWordId(int word_id)
	{
		// Occurrence ids are stored as unsigned shorts, so each lies in 0 to 65535 and is boxed
		// into the vector in stored order.
		short	verseListArray[]	= (short[])wordCountIndexDS.getValueAt(word_id, WORDCOUNT_OCCURRENCE);
		MyVector	v				= new MyVector(verseListArray.length);
		for (int k=0; k<verseListArray.length; k++) {
			Integer	rowNumberInt	= new Integer(MyDataStoreFile.getUnsignedShort(verseListArray[k]));
			v.add(rowNumberInt);
		}
		return v;
	}

	public MyVector getWordIdListOfItemId(int item_id)
	{
		// Decodes the word-id array the same way as getDbItemDescription, keeping entries with row
		// id 0 as 0.
		Object	wordArray		= itemDS.getValueAt(item_id, getWORDIDS());
		short	wa1[]			= null;
		int		wa2[]			= null;

		int		iLimit;
		boolean	sokszo			= false;
		if (wordArray instanceof short[]) {
			sokszo				= true;
			wa1					= (short[])wordArray;
			iLimit				= wa1.length;
		} else {
			wa2					= (int[])wordArray;
			iLimit				= wa2.length;
		}
		MyVector v				= new MyVector(iLimit);
		for (int i=0; i<iLimit; i++) {
			int wordID			= 0;
			if (sokszo) {
				wordID			= MyDataStoreFile.getUnsignedShort(wa1[i]);
			} else {
				wordID			= wa2[i];
			}
			v.add(new Integer(wordID));
		}
		return v;
	}

	//---------searchManager segédfgv.

	/** mit: teli HashMap-et keszit */
	public void searchingFillHashMap(MyHashMap itemIdHashMap, int min_item_id, int max_item_id)
	{
		// Both bounds are inclusive and every key maps to null; a minimum above the maximum adds
		// nothing.
		for (int i=min_item_id; i<=max_item_id; i++) {
			itemIdHashMap.put(new Integer(i), null);
		}
	}

}
