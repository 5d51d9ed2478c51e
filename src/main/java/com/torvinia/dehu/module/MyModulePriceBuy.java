/*
 * Describes one purchase option of a MyModulePrice: a price and currency, an optional old price, a
 * date window and platform-specific buy data. getXML renders it as a single self-closing buy
 * element that holds only the attributes that are set. The string helpers build HTML price text,
 * with a leading dollar sign for USD and a trailing currency code for any other currency. isValid
 * decides whether the option can be offered now by combining the date window with the current
 * platform.
 */
package com.torvinia.dehu.module;

import com.torvinia.dehu.R;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.util.MyUtil;

import java.util.Date;

public class MyModulePriceBuy {

	public MyModulePrice modulePrice;
		
	public float price;	
	public String currency;

	public float oldPrice;
	
	public short licenseNumber;
	
	public Date fromDate;
	public Date toDate;
	
	public boolean isDiscount;
	
	public String plusText;
	
	public String buyMainText;
	public String buySubText;
	public String buyPricePlusText;
	
	public boolean plusVAT;
	
	public String fromPlatform;
	
	public String buyType;
	public String buy;
	
	public MyModulePriceBuy(MyModulePrice priceParam) {
		
		super();
		
		this.modulePrice = priceParam;
		
	}
	
	public String getXML() {
		
		StringBuilder bXML = new StringBuilder(300);
		
		bXML.append("<buy");
		
		// Values that MyUtil.isEmpty judges empty are left out of the element instead of being
		// written as blanks.
		if (!MyUtil.isEmpty(price)) {
			bXML.append(" price=\"" + getPriceDecimalStr(price) + "\"");
		}
		
		if (!MyUtil.isEmpty(oldPrice)) {
			bXML.append(" oldPrice=\"" + getPriceDecimalStr(oldPrice) + "\"");
		}
		
		if (!MyUtil.isEmpty(currency)) {
			bXML.append(" currency=\"" + currency + "\"");
		}
		
		if (!MyUtil.isEmpty(licenseNumber)) {
			bXML.append(" licenseNumber=\"" + licenseNumber + "\"");
		}
		
		if (fromDate != null) {
			bXML.append(" fromDate=\"" + MyUtil.getInstallDateString(fromDate) + "\"");
		}
		
		if (toDate != null) {
			bXML.append(" toDate=\"" + MyUtil.getInstallDateString(toDate) + "\"");
		}
		
		// The attribute is written only when the flag is true, so it always carries Y.
		if (isDiscount) {
			bXML.append(" isDiscount=\"" + (isDiscount ? "Y" : "N") + "\"");
		}
		
		if (!MyUtil.isEmpty(plusText)) {
			bXML.append(" plusText=\"" + plusText + "\"");
		}
		
		if (!MyUtil.isEmpty(buyMainText)) {
			bXML.append(" buyMainText=\"" + buyMainText + "\"");
		}
		
		if (!MyUtil.isEmpty(buySubText)) {
			bXML.append(" buySubText=\"" + buySubText + "\"");
		}
		
		if (!MyUtil.isEmpty(buyPricePlusText)) {
			bXML.append(" buyPricePlusText=\"" + buyPricePlusText + "\"");
		}
		
		if (!MyUtil.isEmpty(fromPlatform)) {
			bXML.append(" fromPlatform=\"" + fromPlatform + "\"");
		}
		
		if (!MyUtil.isEmpty(buyType)) {
			bXML.append(" buyType=\"" + buyType + "\"");
		}
		
		if (!MyUtil.isEmpty(buy)) {
			bXML.append(" buy=\"" + buy + "\"");
		}
		
		// Written only when true, and then as plusVAT="true".
		if (plusVAT) {
			bXML.append(" plusVAT=\"" + plusVAT + "\"");
		}
		
		bXML.append(" />");
		
		return bXML.toString();
		
	}
	
	public static String getPriceDecimalStr(float aPriceParam) {
		String bResult = MyUtil.floatToString(aPriceParam, 2);
		return bResult;
	}
	
	public String getOldPriceHtmlStr() {
		
		String sRes = "";
		
		// Nothing is shown unless the old price is positive; otherwise the struck-through price is
		// wrapped as " (<s>...</s>) " with a space on each side.
		if (oldPrice > 0f) {
			
			String ss = "";
			
			if ("USD".equalsIgnoreCase(currency)) {
			
				ss = "$" + getPriceDecimalStr(oldPrice);
			}
			else {
				ss = getPriceDecimalStr(oldPrice) + " " + currency;
			}
			
			sRes = " (" + "<s>" + ss + "</s>" + ") ";

		}	
		
		return sRes;
		
	}
	
	public String getPriceStr() {
		
		return getPriceStr(true, true);
		
	}
	
	/**
	 * Builds the price text and can append a small +VAT tag (shown only when plusVAT is set) and "
	 * - " followed by plusText; getPriceStr() with no arguments turns both extras on.
	 */
	public String getPriceStr(boolean withPlusVAT, boolean withPlusText) {
		
		String sRes = "";
			
		if ("USD".equalsIgnoreCase(currency)) {
		
			sRes = "$" + getPriceDecimalStr(price);
		}
		else {
			sRes = getPriceDecimalStr(price) + " " + currency;
		}

		if (withPlusVAT) {
			if (plusVAT) {
				sRes += " <small>+" + MyUtil.fordit(R.string.VAT) + "</small>";
			}
		}

		if (withPlusText) {
			if (!MyUtil.isEmpty(plusText)) {
				sRes += " - " + plusText;
			}
		}
		
		return sRes;
		
	}
	
	public String getPlusVATStr() {
		
		String sRes = "";
		
		if (plusVAT) {
			sRes += "+" + MyUtil.fordit(R.string.VAT);
		}
		
		return sRes;
		
	}
	
	public Date getToDate() {
		
		if (toDate != null) {
			
			Date d = MyUtil.getOnlyDate(toDate);
			if (d.getHours() == 0) {
				d.setHours(23);
				d.setMinutes(59);
				d.setSeconds(59);
			}
		}
		
		return toDate;
		
	}
	
	/**
	 * Starts as valid and can only switch to false. The option is invalid before fromDate, after
	 * the date getToDate returns, on PC when buyType is Google, and on iOS unless buyType is iOS.
	 * Both dates are compared with the current time.
	 */
	public boolean isValid() {
		
		boolean sRes = true;
		
		Date d = new Date();
		
		if (
			(fromDate != null) 
			&&
			(fromDate.after(d))
		) {
			sRes = false;
		}
		
		Date dTo = getToDate();
		if (
			(dTo != null) 
			&&
			(dTo.before(d))
		) {
			sRes = false;
		}
		
		if (AppUtil.isPC()) {
			
			if ("Google".equalsIgnoreCase(buyType)) {
				sRes = false;
			}
			
		}
		
		if (AppUtil.isIOS()) {
			
			if (!"iOS".equalsIgnoreCase(buyType)) {
				sRes = false;
			}
			
		}
		
		return sRes;
		
	}
		
}
