/*
 * Keeps the program's shareware registration state in the static MyReg store and validates what
 * the user types in to register. It seeds trial records for installed shareware modules, lists and
 * orders those records, and caches the freeware or shareware mode read from the system data
 * properties. Product numbers, computer checksums and registration codes share one layout built by
 * getSecretStr: a prefix, then three dash-separated groups of two digits and a checksum letter.
 * The validators show localized errors through MyUtil.msgError and return false on failure. The
 * static record methods dereference myReg, which the constructor sets.
 */
package com.torvinia.dehu.reg;

import com.torvinia.dehu.R;
import com.torvinia.dehu.db.MyDb;
import com.torvinia.dehu.download.MyDownloadSite;
import com.torvinia.dehu.module.MyModule;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.MyDbUtil;
import com.torvinia.dehu.prgutil.MyLanguageUtil;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class MyRegUtil {
	
	/**
	 * Shared by every static method; each new MyRegUtil replaces it with an empty-constructed
	 * MyReg.
	 */
	public static MyReg myReg;
	/**
	 * Full version string, stamped into maxProgramVersion of each record addSharewares fills.
	 */
	public static final String programVersion = "4.1.0";
	/**
	 * When true, addSharewares gives twice the module's trial days.
	 */
	public static boolean CD_VERSION = false;

	public MyRegUtil() {
		myReg = new MyReg();
	}

	/**
	 * Strips one trailing ".0" only: "4.1.0" gives "4.1", "4.0.0" gives "4.0", and "4.1.2" is
	 * returned unchanged.
	 */
	public static String getProgramVersion() {
		if (programVersion.endsWith(".0")) {
			return programVersion.substring(0, programVersion.length() - 2);
		} else {
			return programVersion;
		}
	}

	public static String getPrgRegMode() throws Throwable {
		// Missing SFMODE property defaults to freeware ("FW").
		return AppUtil.sysDataDb.getProperty("SFMODE", "FW");
	}

	/**
	 * Does not clear the cached flag; the public setters below reset it after writing.
	 */
	private static void setPrgRegMode(String la) throws Throwable {
		AppUtil.sysDataDb.setProperty("SFMODE", la);
	}

	public static MyRegRecord getPrgRecord() {
		// May be null when no record exists for the program's own shareware type, which
		// isPrgRegistered guards against.
		MyRegRecord ret = myReg.getRecord(MyModule.getPrgSharewareType());
		return ret;
	}

	public static void setPrgRegModeFreeware() throws Throwable {
		setPrgRegMode("FW"); //$NON-NLS-1$
		// Dropping the cache makes the next isPrgRegModeShareware call re-read the property.
		isPrgRegModeShareware = null;
	}

	public static void setPrgRegModeShareware() throws Throwable {
		setPrgRegMode("SW"); //$NON-NLS-1$
		isPrgRegModeShareware = null;
	}

	/**
	 * Lazy cache of the mode; null means not yet read.
	 */
	private static Boolean isPrgRegModeShareware = null;

	public static boolean isPrgRegModeShareware() throws Throwable {
		if (isPrgRegModeShareware == null) {
			String v = getPrgRegMode();
			// Only the exact value "SW" means shareware; anything else, including the default,
			// counts as freeware.
			if ("SW".equals(v)) { //$NON-NLS-1$
				isPrgRegModeShareware = new Boolean(true);
			} else {
				isPrgRegModeShareware = new Boolean(false);
			}
		}
		return isPrgRegModeShareware;
	}

	public static boolean isPrgRegistered() {
		MyRegRecord r = getPrgRecord();
		// A missing record counts as unregistered without asking myReg.
		return r != null && myReg.isRegistered(r);
	}

	public static String getSharewareName(String swt) throws Throwable {
		return getSharewareName(swt, AppUtil.isAndroid(), MyModule.getPrgSharewareRegLevel());
	}

	public static String getSharewareName(String swt, int reglevel) throws Throwable {
		return getSharewareName(swt, AppUtil.isAndroid(), reglevel);
	}

	/**
	 * Falls back to swt itself when no module for this shareware type is found or none carries a
	 * name.
	 */
	public static String getSharewareName(String swt, boolean android, int reglevel) throws Throwable {
		int i;
		String ret = swt;
		MyDownloadSite ds = MyDownloadSite.getDownloadSiteForModuleCode("");
		MyVector dbv = MyDbUtil.getDbsForShareware(swt);
		MyVector mcv = new MyVector(dbv.size());
		for (i = 0; i < dbv.size(); i++) {
			MyDb db = (MyDb) dbv.get(i);
			mcv.add(db.getDbModuleCode());
		}
		// The module XML has to be loaded before the site can be asked for modules.
		ds.loadModuleXML();
		MyVector mv = ds.getModulesForShareware(swt);
		if (mv.size() > 0) {
			boolean found = false;
			// Prefer the name in the current language, then English, then the first one.
			for (i = 0; i < mv.size(); i++) {
				MyModule m = (MyModule) mv.get(i);
				if (!MyUtil.isEmpty(m.sharewareName) && MyLanguageUtil.getCurLanguageCode().equals(m.lang)) {
					ret = m.sharewareName;
					found = true;
					break;
				}
			}
			// Second choice: an English name.
			if (!found) {
				for (i = 0; i < mv.size(); i++) {
					MyModule m = (MyModule) mv.get(i);
					if (!MyUtil.isEmpty(m.sharewareName) && "en".equals(m.lang)) {
						ret = m.sharewareName;
						found = true;
						break;
					}
				}
			}
			// Last resort is the first module; if its name is empty, ret stays swt.
			if (!found) {
				MyModule m = (MyModule) mv.get(0);
				if (!MyUtil.isEmpty(m.sharewareName)) {
					ret = m.sharewareName;
				}
			}
		}
		return ret;
	}

	/**
	 * New trial records start with all user and product fields empty, days and startDays from the
	 * module's unregistered days, and both dates set to now. Primary shareware types are skipped
	 * when myReg already has them, but extended types are rewritten on every call.
	 */
	public void addSharewares() throws Throwable {
		MyRegRecord r;
		// One timestamp is shared by every record written in this call.
		Date curDate = new Date();
		int i, j;
		MyVector dbV = MyDbUtil.getDbs(true, false);
		MyDb db;
		String sharewareType;
		for (i = 0; i < dbV.size(); i++) {
			db = (MyDb) dbV.get(i);
			sharewareType = db.getSharewareType();
			if (db.isSharewareModule()) {
				if (!myReg.isExistShareware(sharewareType)) {
					r = myReg.getRecord(sharewareType, true);
					r.maxDate = curDate;
					r.lastDate = curDate;
					r.suspended = false;
					r.days = db.getSharewareUnregDays();
					if (CD_VERSION) {
						// Doubles the allowance, e.g. 30 unregistered days become 60.
						r.days = db.getSharewareUnregDays() * 2;
					}
					r.host1 = MyUtil.getHostName();
					r.host2 = MyUtil.getHostName2();
					r.productNumber = "";
					r.userName = "";
					r.userEmail = "";
					// startDays keeps the initial allowance while days can later change.
					r.startDays = r.days;
					r.counter = 0;
					r.maxProgramVersion = programVersion;
					r.string1Str = "";
					r.string2Str = "";
					r.salesperson = "";
					r.expirationDate = null;
					// The record is corrected before it is written back under its type.
					myReg.correctRecord(r);
					myReg.updateRecord(sharewareType);
				}
			}
			if (db.isSharewareModuleExt()) {
				MyVector v = db.getSharewareTypeExtV();
				for (j = 0; j < v.size(); j++) {
					sharewareType = (String) v.get(j);
					r = myReg.getRecord(sharewareType, true);
					r.maxDate = curDate;
					r.lastDate = curDate;
					r.suspended = false;
					r.days = db.getSharewareUnregDays();
					if (CD_VERSION) {
						r.days = db.getSharewareUnregDays() * 2;
					}
					r.host1 = MyUtil.getHostName();
					r.host2 = MyUtil.getHostName2();
					r.productNumber = "";
					r.userName = "";
					r.userEmail = "";
					r.startDays = r.days;
					r.counter = 0;
					r.maxProgramVersion = programVersion;
					r.string1Str = "";
					r.string2Str = "";
					r.salesperson = "";
					r.expirationDate = null;
					myReg.correctRecord(r);
					myReg.updateRecord(sharewareType);
				}
			}
		}
	}

	/**
	 * Filled once by getInstalledRecords and returned as is afterwards; setting it to null forces
	 * a rebuild.
	 */
	public static MyVector installedRecordsV = null;

	public static MyVector getInstalledRecords() throws Throwable {
		if (installedRecordsV == null) {
			int i, j;
			String sharewareType;
			MyDb db;
			MyVector v = new MyVector();
			sharewareType = MyModule.getPrgSharewareType();
			// The program's own record goes in first so it leads the list.
			MyRegRecord r = myReg.getRecord(sharewareType);
			// The contains check keeps each record once even when several databases share a
			// shareware type.
			if (r != null && !v.contains(r)) {
				v.add(r);
			}
			MyVector dbV = MyDbUtil.getDbs(true, false);
			for (i = 0; i < dbV.size(); i++) {
				db = (MyDb) dbV.get(i);
				// Null entries in the database list are skipped.
				if (db != null && db.isSharewareModule()) {
					sharewareType = db.getSharewareType();
					r = myReg.getRecord(sharewareType, true);
					if (r != null && !v.contains(r)) {
						v.add(r);
					}
				}
				if (db != null && db.isSharewareModuleExt()) {
					MyVector dbVV = db.getSharewareTypeExtV();
					for (j = 0; j < dbVV.size(); j++) {
						sharewareType = (String) dbVV.get(j);
						r = myReg.getRecord(sharewareType, true);
						if (r != null && !v.contains(r)) {
							v.add(r);
						}
					}
				}
			}
			installedRecordsV = v;
		}
		return installedRecordsV;
	}

	public static MyVector getAllRecords() {
		MyVector v = new MyVector();
		Iterator it = myReg.recordHashMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			v.add(entry.getValue());
		}
		// Sorted first so the remaining records keep MyUtil's ordering after the program record is
		// moved to the front.
		MyUtil.sortVectorOneDimension(v, true);
		MyRegRecord prgRec = getPrgRecord();
		// The program's own record comes first.
		if (v.contains(prgRec)) {
			v.remove(prgRec);
			v.insertElementAt(prgRec, 0);
		}
		return v;
	}

	public static String checkEmail(String s, String language) {
		String ret = "";
		if (MyUtil.isEmpty(s)) {
			ret = MyUtil.fordit(R.string.You_must_fill_in_the_email_field_);
		} else if (s.indexOf("@") == -1) { //$NON-NLS-1$
			ret = MyUtil.fordit(R.string.The_email_field_must_contain_a_AT_character_);
		} else if (s.indexOf(".") == -1) { //$NON-NLS-1$
			ret = MyUtil.fordit(R.string.The_email_field_must_contain_a___character_);
		} else if (s.indexOf(" ") != -1) { //$NON-NLS-1$
			ret = MyUtil.fordit(R.string.There_is_a_wrong_character_in_the_email_field_);
		}
		return ret;
	}

	/**
	 * Shows an error and returns false unless the number has a prefix that maps to a shareware
	 * type for this platform and its checksum verifies. With a dash, the prefix is everything
	 * before the first dash and vegeStr keeps the dash; without one, the first two characters are
	 * the prefix.
	 */
	public static boolean isProductNumberOk(String cdNumberStr) {
		boolean ret = false;
		String elejeStr, vegeStr, generaltVege2Str, segedStr;
		MyRegWebProductNumber.SharewareTypes sharewareTypes = null;
		int pos, segedi;
		if (MyUtil.isEmpty(cdNumberStr)) {
			MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_) + " - " + MyUtil.fordit(R.string.Product_number));
		} else if (cdNumberStr.length() < 6) {
			MyUtil.msgError(MyUtil.fordit("This product number is not valid or has an incorrect format!"));
		} else {
			pos = cdNumberStr.indexOf("-");
			if (pos != -1) {
				elejeStr = cdNumberStr.substring(0, pos);
				vegeStr = cdNumberStr.substring(pos);
			} else {
				elejeStr = cdNumberStr.substring(0, 2);
				vegeStr = cdNumberStr.substring(2);
			}
			// The dash is added back so getSharewareTypes takes the whole prefix as the type text.
			sharewareTypes = getSharewareTypes(elejeStr + "-");
			if (sharewareTypes.sharewareTypeV.size() == 0) {
				MyUtil.msgError(MyUtil.fordit("This product number has an incorrect format!"));
			} else {
				// Old CD numbers are "CD", six characters, then a two-digit checksum of those
				// first six characters.
				if (cdNumberStr.startsWith("CD") && cdNumberStr.length() == 8) {
					// Last two characters of the product number.
					String vege2Str = MyUtil.right(cdNumberStr, 2);
					generaltVege2Str = getOldCDNumberCheckSumStr(cdNumberStr.substring(0, 6));
					if (!(vege2Str.equals(generaltVege2Str))) {
						MyUtil.msgError(MyUtil.fordit("This product number is not valid or has an incorrect format!"));
						return ret;
					}
				} else {
					segedStr = "";
					// Shorter tails leave segedStr empty, so the comparison below fails.
					if (vegeStr.length() >= 12) {
						// For a tail "-12A-34B-56C" this picks "12", "34" and "56", giving 123456,
						// which getSecretStr re-encodes with the same prefix.
						segedi = MyUtil.stringToInt(vegeStr.substring(1, 3) + vegeStr.substring(5, 7) + vegeStr.substring(9, 11));
						segedStr = getSecretStr(elejeStr, segedi);
					}
					// The whole number must match character for character, so input should already
					// be uppercased and corrected, e.g. by fixCDNumber.
					if (!(cdNumberStr.equals(segedStr))) {
						MyUtil.msgError(MyUtil.fordit("This product number is not valid or has an incorrect format!"));
						return ret;
					}
				}
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * The code must start with "REG" and equal the code regenerated from the product number and
	 * computer checksum with the non-3x weights. The length check passes when either the product
	 * number has 8 characters or the code has 15, as in "REG-12A-34B-56C".
	 */
	public static boolean isRegCodeOk(String cdNumberStr, String computerCheckSumStr, String cdRegCodeStr) {
		boolean ret = false;
		// registration code
		String generaltCDRegCheckSumStr = "";
		if ("".equals(cdRegCodeStr)) {
			MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_) + " - " + MyUtil.fordit(R.string.Product_number));
		} else if ("REG".equals(MyUtil.left(cdRegCodeStr, 3)) == false) {
			MyUtil.msgError(MyUtil.fordit("The registration code must begin with 'REG' characters!"));
		} else if (cdNumberStr.length() == 8 || cdRegCodeStr.length() == 15) {
			generaltCDRegCheckSumStr = getRegCodeStr(cdNumberStr, computerCheckSumStr, false);
			if (!(cdRegCodeStr.equals(generaltCDRegCheckSumStr))) {
				MyUtil.msgError(MyUtil.fordit("The registration code is incorrect or it does not belong to the given product number and verification value!"));
				MyUtil.msgInfo(MyUtil.fordit("Please, verify if the filling in of your data was correct!"));
			} else {
				ret = true;
			}
		} else {
			MyUtil.msgError(MyUtil.fordit("The registration code has to be made up of 15 characters!"));
		}
		return ret;
	}

	public static String fixCDNumber(String s) {
		String ret = s.trim().toUpperCase();
		if (ret.indexOf("-") != -1) {
			String segedStr;
			String so, so2, so3, so4;
			String cdNumber2Str = "";
			MyVector sv = MyUtil.tokenizeWithDelims(ret, "-", false);
			for (int i = 0; i < sv.size(); i++) {
				segedStr = (String) sv.get(i);
				if (i != 0 && segedStr.length() == 3) {
					so = segedStr.charAt(0) + "";
					so2 = segedStr.charAt(1) + "";
					so3 = segedStr.charAt(2) + "";
					so4 = so;
					if (so4.equals("O")) {
						so4 = "0";
					}
					if (so4.equals("I")) {
						so4 = "1";
					}
					if (so4.equals("L")) {
						so4 = "1";
					}
					so = so4;
					so4 = so2;
					if (so4.equals("O")) {
						so4 = "0";
					}
					if (so4.equals("I")) {
						so4 = "1";
					}
					if (so4.equals("L")) {
						so4 = "1";
					}
					so2 = so4;
					so4 = so3;
					if (so4.equals("0")) {
						so4 = "O";
					}
					if (so4.equals("1")) {
						so4 = "I";
					}
					so3 = so4;
					segedStr = so + so2 + so3;
				}
				cdNumber2Str = cdNumber2Str + segedStr;
			}
			ret = cdNumber2Str;
		}
		return ret;
	}

	public static MyRegWebProductNumber.SharewareTypes getSharewareTypes() throws Throwable {
		// The stored product number comes from the CDNUM system property.
		String cdNumberStr = AppUtil.sysDataDb.getProperty("CDNUM");
		return getSharewareTypes(cdNumberStr);
	}

	public static MyRegWebProductNumber.SharewareTypes getSharewareTypes(String cdNumberStr) {
		if (cdNumberStr == null) {
			cdNumberStr = "";
		}
		cdNumberStr = cdNumberStr.toUpperCase();
		return MyRegWebProductNumber.getSharewareTypes(cdNumberStr);
	}

	/**
	 * @return checksum for the computer
	 */
	public static String getComputerCheckSumStr() {
		return getComputerCheckSumStr(MyUtil.getHostName());
	}

	/**
	 * Appends a fixed filler and keeps 20 characters, so short host names are padded and only the
	 * first 20 characters of long ones count. Each character code is multiplied by a weight
	 * cycling through the 10-entry table and summed. Masking with 999999 keeps the result in
	 * 0..999999 even if the int sum wraps, so it always fits getSecretStr's six digits.
	 */
	public static String getComputerCheckSumStr(String hostname) {
		int vissza = 0;
		int segedi;
		String X1;
		int ic;
		X1 = MyUtil.left(hostname + "12y32e67h37k95lv14bn75z", 20);
		int len = X1.length();
		int[] pw = { 5573, 34, 275, 8913, 176, 35, 211, 522, 418, 3345 };
		for (int i = 0; i < len; i++) {
			segedi = X1.charAt(i);
			ic = pw[i % 10] * segedi;
			vissza = vissza + ic;
		}
		vissza = vissza & 999999;
		return getSecretStr("V", vissza);
	}

	/**
	 * Sums (55 + character code) × (55 + position mod 4) and reduces modulo 99, so a non-negative
	 * sum gives "00" through "98", zero-padded to two digits.
	 */
	public static String getOldCDNumberCheckSumStr(String X1) {
		int vissza = 0;
		int c1, c2;
		int segedi;
		int len = X1.length();
		for (int i = 0; i < len; i++) {
			segedi = X1.charAt(i);
			c1 = 55 + segedi;
			c2 = 55 + i % 4;
			vissza = vissza + c1 * c2;
		}
		vissza = vissza % 99;
		return MyUtil.padL(vissza + "", 2, "0");
	}

	/**
	 * Weighted character sum masked with 999 gives 0..999, padded to three digits, and each digit
	 * d becomes the letter 'A' + d. For example 507 gives "507" and then "FAH".
	 */
	public static String getCheckSumStr(String X1) {
		int vissza = 0;
		int c1, c2, c3;
		int segedi;
		int sasz, sasz2, sasz3;
		int len = X1.length();
		int pw[] = { 22, 36, 272, 19, 3, 111, 375, 91, 46, 911 };
		for (int i = 0; i < len; i++) {
			segedi = X1.charAt(i);
			c1 = segedi;
			c1 = c1 * pw[i % 10];
			vissza = vissza + c1;
		}
		vissza = vissza & 999;
		// Each of the three digits becomes a letter A..J.
		String X2 = MyUtil.padL(vissza + "", 3, "0");
		int a = X2.charAt(0);
		sasz = a - 48;
		c1 = sasz + 65;
		a = X2.charAt(1);
		sasz2 = a - 48;
		c2 = sasz2 + 65;
		a = X2.charAt(2);
		sasz3 = a - 48;
		c3 = sasz3 + 65;
		return "" + (char) c1 + (char) c2 + (char) c3;
	}

	/**
	 * Prefix plus a four-digit counter plus its old-style checksum; with prefix "CD" and i = 7
	 * this is "CD0007" followed by two checksum digits, eight characters in all, as the old-format
	 * branch expects.
	 */
	public static String getTestOldCDNumberStr(String prefixStr, int i) {
		String vissza = prefixStr + MyUtil.padL(i + "", 4, "0");
		vissza = vissza + getOldCDNumberCheckSumStr(vissza);
		return vissza;
	}

	/**
	 * Pads var to six digits, takes three checksum letters over prefix plus digits, and spreads
	 * them as prefix-DDL-DDL-DDL. For prefix "V" and 123456 the result reads "V-12x-34y-56z",
	 * where x, y and z are the three checksum letters. Callers here mask values to 0..999999 so
	 * exactly six digits are split.
	 */
	public static String getSecretStr(String prefixStr, int var) {
		String vissza;
		String X1 = MyUtil.padL(var + "", 6, "0");
		String checksum = getCheckSumStr(prefixStr + X1);
		vissza = prefixStr + "-" //$NON-NLS-1$
				+ X1.substring(0, 2) + checksum.substring(0, 1);
		vissza = vissza + "-" //$NON-NLS-1$
				+ X1.substring(2, 4) + checksum.substring(1, 2);
		vissza = vissza + "-" //$NON-NLS-1$
				+ X1.substring(4, 6) + checksum.substring(2, 3);
		return vissza;
	}

	/**
	 * Same weighted-sum scheme as the computer checksum, but with one of two weight tables picked
	 * by is3x and the prefix "REG". Only the first 20 characters of the input, after adding the
	 * filler, affect the code.
	 */
	private static String getRegCodeStr(String X1, boolean is3x) {
		int vissza = 0;
		int c1;
		int segedi;
		int ic;
		X1 = MyUtil.left(X1 + "12y32e67h37k95lv14bn75z", 20);
		int len = X1.length();
		int[] pw;
		if (is3x) {
			int pw3x[] = { 1200, 510, 1380, 99, 4215, 56, 88, 99, 4801, 576 };
			pw = pw3x;
		} else {
			int pw2x[] = { 3756, 77, 5785, 679, 2589, 77, 76, 7432, 88, 954 };
			pw = pw2x;
		}
		for (int i = 0; i < len; i++) {
			segedi = X1.charAt(i);
			c1 = segedi;
			ic = pw[i % 10] * c1;
			vissza = vissza + ic;
		}
		vissza = vissza & 999999;
		return getSecretStr("REG", vissza);
	}

	public static String getRegCodeStr(String cdNumberStr, String computerCheckSumStr, boolean is3x) {
		// The product number and the computer checksum are joined before hashing, so a code
		// matches only that pair.
		String cdSumStr = cdNumberStr + computerCheckSumStr;
		return getRegCodeStr(cdSumStr, is3x);
	}

	public String badRegCode() {
		String titlefww = MyUtil.fordit("Invalid registration code.");
		return titlefww;
	}

	/**
	 * Two lines separated by "\n": the module's current version, then the version the registration
	 * code was issued for.
	 */
	public String badVersionRegCode(String regVersionFullStr, String regModuleVersionFullStr) {
		String vissza;
		vissza = MyUtil.fordit("Current version of module:") + " " //$NON-NLS-1$
				+ regModuleVersionFullStr + "\n" //$NON-NLS-1$
				+ MyUtil.fordit("Version of registration code:") + " " //$NON-NLS-1$
				+ regVersionFullStr;
		return vissza;
	}

	public String thankYouForPurchasing() {
		String titlefww = MyUtil.fordit(R.string.Thank_you_for_purchasing_this_torvinia_com_shareware_plug_in_);
		return titlefww;
	}

	public String Remaining_number_of_days_until_probation_period_is_over() {
		String titlefww = MyUtil.fordit("Days remaining from the trial period:");
		return titlefww;
	}

	public String Sorry_but_the_probation_period_of_this_module_is_over() {
		String titlefww = MyUtil.fordit("Sorry, the trial period of this plug-in has expired.");
		return titlefww;
	}

	public String This_plug_in_has_been_suspended() {
		String titlefww = MyUtil.fordit("This plug-in is turned off. You can turn on this plug-in from the menu.");
		return titlefww;
	}
}
