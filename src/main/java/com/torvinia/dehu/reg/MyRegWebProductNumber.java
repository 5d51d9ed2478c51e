/*
 * Product number record with its licence data and the computers using it. It also parses
 * product-number prefixes into shareware types and platform flags. The static getSharewareTypes
 * takes the text before the first dash and strips an optional "X" and a platform prefix, keeping
 * the rest as the single type. It empties the list when the number does not suit the running
 * platform. Instance getters fill defaults lazily and store them back.
 */
package com.torvinia.dehu.reg;

import com.torvinia.dehu.R;
import com.torvinia.dehu.module.MyModule;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

import java.util.Date;

public class MyRegWebProductNumber {

	public String productnumber;
	public Date createdate;
	public Date requestDate;
	public String string1Str;
	public String salesperson;
	public int licensenumber;
	public int reglevel;
	public Date expirationDate;
	/**
	 * Computers holding this licence; its size is the used licence count.
	 */
	public MyVector computerV = new MyVector(2);
	/**
	 * Parsed from productnumber on first use and not refreshed if productnumber changes later.
	 */
	private SharewareTypes sharewareTypes;

	/**
	 * True as soon as any listed computer reports being this one; an empty list gives false.
	 */
	public boolean isThisCoumputer() {
		boolean ret;
		for (int i = 0; i < computerV.size(); i++) {
			MyRegWebProductNumberComputer c = (MyRegWebProductNumberComputer) computerV.get(i);
			if (c.isThisCoumputer()) {
				ret = true;
				return ret;
			}
		}
		ret = false;
		return ret;
	}

	public int getRegLevel() {
		// A zero or negative level is replaced by the program's level and stored.
		if (reglevel <= 0) {
			reglevel = MyModule.getPrgSharewareRegLevel();
		}
		return reglevel;
	}

	public int getMaxLicenseNumber() {
		// A zero or negative count defaults to 2 and is stored.
		if (licensenumber <= 0) {
			licensenumber = 2;
		}
		return licensenumber;
	}

	public int getUsedLicenseNumber() {
		return computerV.size();
	}

	public int getAvailableLicenseNumber() {
		// Goes negative when more computers than licences are listed: 2 allowed and 3 used gives
		// -1.
		return getMaxLicenseNumber() - getUsedLicenseNumber();
	}

	public SharewareTypes getSharewareTypes() {
		if (sharewareTypes == null) {
			sharewareTypes = getSharewareTypes(productnumber);
		}
		return sharewareTypes;
	}

	public static SharewareTypes getSharewareTypes(String cdNumberStr) {
		return getSharewareTypes(cdNumberStr, true);
	}

	/**
	 * Examples: "PCABC-…" gives type "ABC" for PC only, "XANDABC-…" gives "ABC" for Android only,
	 * and "CD123456" gives "CD" for both platforms. A number with no dash that is not an old CD
	 * number yields an empty type.
	 */
	public static SharewareTypes getSharewareTypes(String cdNumberStr, boolean onlyForThisPlatform) {
		SharewareTypes ret = new SharewareTypes();
		String beginType = "";
		if (cdNumberStr == null) {
			cdNumberStr = "";
		}
		cdNumberStr = cdNumberStr.toUpperCase();
		int pos = cdNumberStr.indexOf("-"); // Does the product number contains the minus character?
		if (pos != -1) {
			beginType = cdNumberStr.substring(0, pos);
		} else if (cdNumberStr.startsWith("CD") && cdNumberStr.length() == 8) {
			// CD830000
			beginType = "CD";
		}
		ret.sharewareTypeV = new MyVector(1);
		// The "X" is dropped only when more follows it, so "X" and "XY" stay as they are.
		if (beginType.startsWith("X") && beginType.length() > 2) {
			beginType = beginType.substring(1);
		}
		ret.isAndroid = false;
		ret.isPC = false;
		// "PC" alone is not stripped and falls through to the last branch as type "PC" for both
		// platforms.
		if (beginType.startsWith("PC") && beginType.length() > 2) {
			beginType = beginType.substring(2);
			ret.isPC = true;
		} else if (beginType.startsWith("AND")) {
			beginType = beginType.substring(3);
			ret.isAndroid = true;
		} else if (beginType.startsWith("DEV")) {
			beginType = beginType.substring(3);
			ret.isPC = true;
			ret.isAndroid = true;
		} else {
			// No platform prefix: valid on every platform.
			ret.isPC = true;
			ret.isAndroid = true;
		}
		// A type left empty after stripping, e.g. from "AND-…", leaves the list empty, which
		// isProductNumberOk reports as a bad format.
		if (!MyUtil.isEmpty(beginType) && ret.sharewareTypeV.size() == 0) {
			ret.sharewareTypeV.addAll(new String[] { beginType });
		}
		// Emptying the list makes a number for the other platform look like it has no types at
		// all.
		if (onlyForThisPlatform) {
			if (!ret.isAvailableForThisPlatform()) {
				ret.sharewareTypeV = new MyVector();
			}
		}
		return ret;
	}

	@Override
	public String toString() {
		return productnumber;
	}
	
	public static class SharewareTypes {
		public MyVector sharewareTypeV;
		/**
		 * this is shareware for an Android device
		 */
		public boolean isAndroid = false;
		/**
		 * this is shareware for a desktop computer
		 */
		public boolean isPC = false;

		public boolean isAvailableForThisPlatform() {
			// Fails only when running on PC without isPC or on Android without isAndroid.
			return (!AppUtil.isPC() || isPC) && (!AppUtil.isAndroid() || isAndroid);
		}

		public String getPlatformName() {
			// Joins the localized platform names with ", ", Android first; empty when neither flag
			// is set.
			String ret = "";
			if (isAndroid) {
				ret = ret + MyUtil.fordit(R.string.Android);
			}
			if (isPC) {
				if (!"".equals(ret)) {
					ret = ret + ", ";
				}
				ret = ret + MyUtil.fordit(R.string.PC_Mac);
			}
			return ret;
		}

		@Override
		public String toString() {
			return "" + sharewareTypeV;
		}
	}
}
