package com.torvinia.dehu.db;

import com.torvinia.dehu.module.MyModule;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.MyLanguageUtil;
import com.torvinia.dehu.util.MyHashMap;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

/**
 * Database of the application.
 */
public abstract class MyDb {
	/**
	 * Most parameters below come from getDbParameter. Several are cached per instance after the
	 * first read.
	 */
	public String fileName;
	private String moduleName;
	private String defaultFontName;
	private String struVersion;

	private String delimsStr;
	private String nonSearchableDelimsStr;
	private String bibleRefChapterSeparator;
	private String searchableDelimsStr;
	private boolean moduleMessageWasDisplayed = false;
	private boolean moduleDefaultFontWasDisplayed = false;
	
	/**
	 * Gets the item at the given index.
	 */
	public abstract MyDbItem getDbItem(int itemIndex) throws Throwable;
	
	/**
	 * Gets the description of the item at the given level.
	 */
	public abstract String getDbItemDescription(int rowID, int descLevel) throws Throwable;
	
	/**
	 * Gets the description of the item.
	 */
	public String getDbItemDescription(int rowID) throws Throwable {
		return getDbItemDescription(rowID, -1);
	}
	
	/**
	 * DB structure version, e.g. 2.32, 4.51
	 * @return
	 */
	public String getStruVersion() throws Throwable {
		// Cached after the first call. A missing STRU_VERSION parameter yields "1.0". Call
		// initStruVersion to force a reread.
		if (struVersion == null) {
			struVersion = (String) getDbParameter("STRU_VERSION");
			if (struVersion == null) {
				struVersion = "1.0";
			}
		}
		return struVersion;
	}

	/**
	 * Resets the cached STRU_VERSION data.
	 * @throws Throwable
	 */
	public void initStruVersion() throws Throwable {
		// Only the structure version is reset. Module name, delimiters, font name and chapter
		// separator stay cached.
		this.struVersion = null;
	}
	
	/**
	 * The Module code.
	 * 
	 * @return String
	 * @throws Throwable
	 */
	public String getModuleCode() throws Throwable {
		return getDbModuleCode();
	}
	/**
	 * Name of Module
	 * @return
	 */
	public String getModuleName() throws Throwable {
		// Lookup order: a language-suffixed key (e.g. MODULE_NAME_HU for "hu"), then plain
		// MODULE_NAME, then MyModule, then "". The result is never null and is cached, so a later
		// language change is not picked up.
		if (moduleName == null) {
			String lang = "_" + MyLanguageUtil.getCurLanguageCode().toUpperCase();
			this.moduleName = (String) getDbParameter("MODULE_NAME" + lang);
			if (this.moduleName == null) {
				this.moduleName = (String) getDbParameter("MODULE_NAME");
			}
			if (this.moduleName == null) {
				MyModule myModule = new MyModule(this.getModuleCode());
				// default language
				this.moduleName = myModule.moduleName;
			}
			if (this.moduleName == null) {
				this.moduleName = "";
			}
		}
		return this.moduleName;
	}

	/**
	 * Shareware, regging type
	 * 
	 * @return String
	 * @throws Throwable
	 */
	public String getSharewareType() throws Throwable {
		String module = (String) getDbParameter("SW_MODULE_TYPE");
		if (module == null) {
			module = "";
		}
		return module;
	}
	
	/**
	 * Extended shareware, regging type
	 * 
	 * @return String
	 * @throws Throwable
	 */
	public String getSharewareTypeExt() throws Throwable {
		String module = (String) getDbParameter("SW_MODULE_TYPE_EXT");
		if (module == null) {
			module = "";
		}
		return module;
	}

	/**
	 * Extended shareware, regging types split at "|"
	 * 
	 * @return MyVector
	 * @throws Throwable
	 */
	public MyVector getSharewareTypeExtV() throws Throwable {
		MyVector moduleV = MyUtil.tokenize(this.getSharewareTypeExt(), "|");
		return moduleV;
	}
	
	/**
	 * Shareware, regging type name for messages
	 * @return String
	 * @throws Throwable
	 */
	public String getSharewareName() throws Throwable {
		// Not cached: uses the same language-suffix lookup on every call. A matching REF_TYPE
		// replaces any name derived from DICT_TYPE. The last resort is the shareware type.
		String lang = "_" + MyLanguageUtil.getCurLanguageCode().toUpperCase();
		String name = (String) getDbParameter("SW_MODULE_NAME" + lang);
		if (name == null) {
			name = (String) getDbParameter("SW_MODULE_NAME");
		}
		if (name == null) {
			String dictType = (String) getDbParameter("DICT_TYPE");
			if ("Strong_HU".equals(dictType)) {
				name = "Újszövetségi Ógörög-Magyar Szótár";
			} else if ("Strong_HU_HEB".equals(dictType)) {
				name = "Ószövetségi Óhéber-Magyar Szótár 1. kiadás";
			} else if ("Strong_HU_HEB2".equals(dictType)) {
				name = "Ószövetségi Óhéber-Magyar Szótár 2. kiadás";
			} else if ("Strong_EN".equals(dictType) || "Strong".equals(dictType)) {
				name = "Greek-Hungarian Strong dictionary plug-in";
			}
			String refType = (String) getDbParameter("REF_TYPE");
			if ("RefNave".equals(refType) || "RefKG".equals(refType)) {
				if (MyLanguageUtil.getCurLanguageCode().equalsIgnoreCase("hu")) {
					name = "Kereszthivatkozás Rendszer";
				} else {
					name = "Cross Reference System";
				}
			}
		}
		if (name == null) {
			name = getSharewareType();
		}
		if (name == null) {
			name = "";
		}
		return name;
	}

	/**
	 * Shareware, regging text
	 * @return String
	 * @throws Throwable
	 */
	public String getSharewareText() throws Throwable {
		String lang = "_" + MyLanguageUtil.getCurLanguageCode().toUpperCase();
		String str = (String) getDbParameter("SW_MODULE_TEXT" + lang);
		if (str == null) {
			str = (String) getDbParameter("SW_MODULE_TEXT");
		}
		if (str == null) {
			String dictType = (String) getDbParameter("DICT_TYPE");
			if ("Strong_HU".equals(dictType)) {
				str = "E modul megvásárlásával lehet támogatni a jövőbeni fejlesztéseket.";
			} else if ("Strong_EN".equals(dictType) || "Strong".equals(dictType)) {
				str = "You may support the future development with buying this module.";
			}
		}
		if (str == null) {
			str = "";
		}
		return str;
	}

	/**
	 * is shareware module
	 * @return true if module shareware
	 * @throws Throwable
	 */
	public boolean isSharewareModule() throws Throwable {
		String module = this.getSharewareType();
		// getSharewareType never returns null here, so only an empty value means not shareware.
		return module != null && !"".equals(module);
	}

	/**
	 * is shareware module ext
	 * @return true if module shareware
	 * @throws Throwable
	 */
	public boolean isSharewareModuleExt() throws Throwable {
		String module = this.getSharewareTypeExt();
		return module != null && !"".equals(module);
	}

	/**
	 * Shareware, number of unregistered days
	 * @return int
	 * @throws Throwable
	 */
	public int getSharewareUnregDays() throws Throwable {
		// The parameter must be stored as an Integer, otherwise the cast throws
		// ClassCastException. The default is 15 days.
		Integer daysInt = (Integer) getDbParameter("SW_MODULE_DAYS");
		return daysInt == null ? 15 : daysInt.intValue();
	}
	
	/**
	 * Version of Module
	 * @return
	 */
	public String getModuleVersion() throws Throwable {
		String str = (String) getDbParameter("VERSION");
		if (str == null) {
			str = "1.0";
		}
		return str;
	}
	
	/**
	 * Message text
	 * 
	 * @return String
	 * @throws Throwable
	 */
	public String getModuleMessage() throws Throwable {
		String lang = "_" + MyLanguageUtil.getCurLanguageCode().toUpperCase();
		String str = (String) getDbParameter("MESSAGE" + lang);
		if (str == null) {
			str = (String) getDbParameter("MESSAGE");
		}
		return str;
	}
	
	/**
	 * Is module message always visible even it has been visible already before.
	 * 
	 * @return boolean
	 * @throws Throwable
	 */
	public boolean isModuleMessageAlwaysVisible() throws Throwable {
		Boolean b = (Boolean) getDbParameter("MESSAGE_ALWAYS_VISIBLE");
		if (b == null) {
			b = new Boolean(false);
		}
		return b;
	}
	
	/**
	 * Minimum version of program to run module.
	 * 
	 * @return String
	 * @throws Throwable
	 */
	public String getModuleMinimumProgramVersion() throws Throwable {
		String str;
		// Each platform reads its own key. Other platforms use MIN_PROGRAM_VERSION. Every branch
		// defaults to "1.0".
		if (AppUtil.isAndroid()) {
			str = this.getModuleMinimumAndroidProgramVersion();
		}
		else if (AppUtil.isIOS()) {
			str = this.getModuleMinimumIOSProgramVersion();
		}
		else {
			str = (String) getDbParameter("MIN_PROGRAM_VERSION");
			if (str == null) {
				str = "1.0";
			}
		}
		return str;
	}
	
	/**
	 * Minimum version of Android program to run module.
	 * 
	 * @return String
	 * @throws Throwable
	 */
	public String getModuleMinimumAndroidProgramVersion() throws Throwable {
		String str = (String) getDbParameter("MIN_ANDROID_PROGRAM_VERSION");
		if (str == null) {
			str = "1.0";
		}
		return str;
	}
	
	/**
	 * Minimum version of iOS program to run module.
	 * 
	 * @return String
	 * @throws Throwable
	 */
	public String getModuleMinimumIOSProgramVersion() throws Throwable {
		String str = (String) getDbParameter("MIN_IOS_PROGRAM_VERSION");
		if (str == null) {
			str = "1.0";
		}
		return str;
	}
	
	/**
	 * Copy max count
	 * @return
	 */
	public int getModuleCopyMaxCount() throws Throwable {
		Integer copy = (Integer) getDbParameter("COPY_MAX_COUNT");
		// Without the parameter, the value is 100 for shareware modules and -1 otherwise.
		return copy == null ? (isSharewareModule() ? 100 : -1) : copy.intValue();
	}
	
	/**
	 * Copy from word length.
	 * @return sub string length of words.
	 */
	public int getModuleCopyFromLength() throws Throwable {
		Integer length = (Integer) getDbParameter("COPY_FROM_LENGTH");
		// Without the parameter, the value is 30 for shareware modules and -1 otherwise.
		return length == null ? (isSharewareModule() ? 30 : -1) : length.intValue();
	}
	
	/**
	 * Strong copy max count
	 * @return
	 */
	public int getModuleCopyStrongMaxCount() throws Throwable {
		Integer copy = (Integer) getDbParameter("COPY_STRONG_MAX_COUNT");
		return copy == null ? (-1) : copy.intValue();
	}
	
	/**
	 * Language of article descriptions
	 * @return
	 */
	public String getLanguage() throws Throwable {
		String str = (String) getDbParameter("LANGUAGE");
		if (str == null) {
			str = "en";
		}
		return str;
	}
	

	/**
	 * Return with the text of license for module.
	 * 
	 * @return String
	 * @throws Throwable
	 */
	public String getLicenseText() throws Throwable {
		String lang = "_" + MyLanguageUtil.getCurLanguageCode().toUpperCase();
		String str = (String) getDbParameter("LICENSE_TEXT" + lang);
		if (str == null) {
			str = (String) getDbParameter("LICENSE_TEXT");
			if (str == null) {
				// Both spellings of the key are tried. The method may still return null.
				str = (String) getDbParameter("LICENCE_TEXT");
			}
		}
		return str;
	}
	
	/**
	 * Non-searchable delimiters
	 * 
	 * @return
	 * @throws Throwable
	 */
	public String getNonSearchableDelimsStr() throws Throwable {
		// A missing parameter leaves the field null, so the lookup is repeated on every call until
		// a value is found.
		if (this.nonSearchableDelimsStr == null) {
			this.nonSearchableDelimsStr = (String) getDbParameter("NON_SEARCHABLE_DELIMS");
		}
		return this.nonSearchableDelimsStr;
	}
	
	/**
	 * Searchable-delimiters
	 * @return
	 * @throws Throwable
	 */
	public String getSearchableDelimsStr() throws Throwable {
		if (this.searchableDelimsStr == null) {
			this.searchableDelimsStr = (String) getDbParameter("SEARCHABLE_DELIMS");
		}
		return this.searchableDelimsStr;
	}
	
	/**
	 * Delimiters
	 * @return
	 */
	public String getDelimsStr() {
		// Lookup failures are only printed. The string is built from whatever loaded and then
		// cached, even when it is empty. Example: ".," plus "-" gives ".,-".
		if (this.delimsStr == null) {
			try {
				this.getNonSearchableDelimsStr();
			}
			catch (Throwable t) {
				MyUtil.printStackTrace(t);
			}
			try {
				getSearchableDelimsStr();
			}
			catch (Throwable t) {
				MyUtil.printStackTrace(t);
			}
			// missing parameters count as no delimiters
			delimsStr = (this.nonSearchableDelimsStr == null ? "" : this.nonSearchableDelimsStr)
					+ (this.searchableDelimsStr == null ? "" : this.searchableDelimsStr);
		}
		return delimsStr;
	}
	
	/**
	 * Removes the delimiters.
	 * 
	 * @param str
	 * @return String
	 * @throws Throwable
	 */
	public String getStringWitoutDelims(String str) throws Throwable {
		// str must not be null. Example: with delimiters ".," the input "a.b,c" becomes "abc".
		int len = str.length();
		StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < len; i++) {
			char ch = str.charAt(i);
			if (getDelimsStr().indexOf(ch) == -1) {
				sb.append(ch);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Trim string with delimiters of other languages
	 * @param string
	 * @return
	 */
	public String trimWithDelims(String string) {
		// Only the space character is passed as the trim set.
		return MyUtil.trim(string, " ", true, true);
	}
	
	/**
	 * Default font name
	 */
	public String getDefaultFontName() throws Throwable {
		if (defaultFontName == null) {
			defaultFontName = (String) getDbParameter("DEFAULT_FONT_NAME");
			if (defaultFontName == null) {
				defaultFontName = "";
			}
		}
		return defaultFontName;
	}
	
	/**
	 * Bible reference chapter separator, e.g. /
	 */
	public String getBibleRefChapterSeparator() throws Throwable {
		if (bibleRefChapterSeparator == null) {
			bibleRefChapterSeparator = (String) getDbParameter("BIBLE_REF_CHAPTER_SEPARATOR");
			if (bibleRefChapterSeparator == null) {
				bibleRefChapterSeparator = "";
			}
		}
		return bibleRefChapterSeparator;
	}
	
	/**
	 * boolean message was displayed
	 * @return
	 */
	public boolean isModuleMessageWasDisplayed() {
		return moduleMessageWasDisplayed;
	}

	/**
	 * Set message was displayed for java objects.
	 * @param moduleMessageWasDisplayed
	 */
	public void setModuleMessageWasDisplayed(boolean moduleMessageWasDisplayed) {
		this.moduleMessageWasDisplayed = moduleMessageWasDisplayed;
	}

	/**
	 * boolean default font message was displayed
	 * @return
	 */
	public boolean isModuleDefaultFontWasDisplayed() {
		return moduleDefaultFontWasDisplayed;
	}

	/**
	 * Set Default Font Name message was displayed
	 * @param moduleDefaultFontWasDisplayed
	 */
	public void setModuleDefaultFontWasDisplayed(
			boolean moduleDefaultFontWasDisplayed) {
		this.moduleDefaultFontWasDisplayed = moduleDefaultFontWasDisplayed;
	}

	/**
	 * Module code, e.g. ORIGDE_HU.
	 * @return
	 */
	public String getDbModuleCode() throws Throwable {
		// Works only when this instance is a MyWordLearningDbFile. Any other subclass throws
		// ClassCastException.
		return ((MyWordLearningDbFile) this).getDictModuleCode();
	}
	
	/**
	 * Gets the index of previous item
	 * 
	 * @param currItemIndex
	 * @return the index of previous item
	 */
	public int getPrevItemIndex(int currItemIndex) {
		// Returns -1 when there is no previous item. Example: 0 gives -1.
		int prevItemIndex = currItemIndex - 1;
		if (prevItemIndex < 0) {
			prevItemIndex = -1;
		}
		return prevItemIndex;
	}

	/**
	 * Gets the index of next item.
	 * 
	 * @param currItemIndex
	 * @return the index of next item
	 * @throws Throwable
	 */
	public int getNextItemIndex(int currItemIndex) throws Throwable {
		// Returns -1 past the last item. Example: with 10 rows, 9 gives -1.
		int nextItemIndex = currItemIndex + 1;
		if (nextItemIndex >= this.getItemRowCount()) {
			nextItemIndex = -1;
		}
		return nextItemIndex;
	}
	
	/**
	 * Gets if the given item index is valid.
	 * 
	 * @param index
	 * @return true if the index is valid
	 * @throws Throwable
	 */
	public boolean isValidItemIndex(int index) throws Throwable {
		// Valid range is 0 to getItemRowCount() - 1.
		return index >= 0 && index < this.getItemRowCount();
	}

	public abstract void close() throws Throwable;

	public abstract int convertItemIdToIndex(int itemId) throws Throwable;

	public abstract int convertItemIndexToId(int itemRowIndex) throws Throwable;

	public abstract Object getDbParameter(String modulePropertyCode)
			throws Throwable;

	public abstract int getItemRowCount() throws Throwable;
	
	public abstract int getItemMaxId() throws Throwable;

	public abstract void searchingFillHashMap(MyHashMap hashMap,
			int startRowIndex, int endRowIndex) throws Throwable;

}
