/*
 * Holds one priced offer with its purchase options and turns it into XML. getXML writes the scalar
 * fields, joins each non-empty type list with a bar, and appends the XML of each buy in buyV.
 * Items in buyV are cast to MyModulePriceBuy without a check, so they must have that type. The
 * three validity helpers all filter buyV through each buy's isValid, so their answers change with
 * the current time and platform.
 */
package com.torvinia.dehu.module;

import com.torvinia.dehu.util.MyVector;

public class MyModulePrice {

	public String priceCode;
	
	public MyVector sharewareTypeV = new MyVector();
	public MyVector productNumberTypeV = new MyVector();
	
	public String title;
	public String webInfo;
	public String priceDescription;
	
	public String smallImageUrl;
	public String largeImageUrl;

	public MyVector buyV = new MyVector();
	
	public String getXML() {
		
		StringBuilder bXML = new StringBuilder(300);
		
		bXML.append("<price>");
		bXML.append("\n");
		
		// String concatenation writes a null priceCode or title as the text null.
		bXML.append("  <priceCode>" + priceCode + "</priceCode>");
		
		bXML.append("\n");
		
		bXML.append("  <title>" + title + "</title>");
		
		bXML.append("\n");
		
		bXML.append("  <htmlDescription><![CDATA[");
		bXML.append(priceDescription);
		bXML.append("]]>");
		bXML.append("</htmlDescription>");
		
		bXML.append("\n");
		
		// The element is left out when the list is empty; a list holding 3 and 5 gives
		// <sharewareType>3|5</sharewareType>.
		if (sharewareTypeV.size() > 0) {
			
			bXML.append("  <sharewareType>");
	
			for (int i = 0; i < sharewareTypeV.size(); i++) {
				
				bXML.append("" + sharewareTypeV.get(i));
				if (i != (sharewareTypeV.size() - 1)) {
					bXML.append("|");
				}
			}
			
			bXML.append("</sharewareType>");
			bXML.append("\n");
		}
		
		if (productNumberTypeV.size() > 0) {
		
			bXML.append("  <productNumberType>");
	
			for (int i = 0; i < productNumberTypeV.size(); i++) {
				
				bXML.append("" + productNumberTypeV.get(i));
				if (i != (productNumberTypeV.size() - 1)) {
					bXML.append("|");
				}
			}
	
			bXML.append("</productNumberType>");
			bXML.append("\n");
		}
		
		for (int i = 0; i < buyV.size(); i++) {
			MyModulePriceBuy buy = (MyModulePriceBuy)buyV.get(i);
			
			bXML.append("  " + buy.getXML());
			bXML.append("\n");
		}
		
		bXML.append("</price>");
		
		return bXML.toString();
		
	}
	
	public String getSharewareTypes() {
		
		// Every entry, including the last, is followed by a comma and a space, so entries a and b
		// give "a, b, "; an empty list gives the empty string.
		String sRes = "";
		for (int i = 0; i < sharewareTypeV.size(); i++) {
			Object s = sharewareTypeV.get(i);
			
			sRes += s + ", ";
			
		}
		
		return sRes;
		
	}
	
	/**
	 * Returns the first buy in list order that isValid accepts, or null when none does or the list
	 * is empty.
	 */
	public MyModulePriceBuy getFirstValidBuy() {
		MyModulePriceBuy buy = null;
		
		for (int i = 0; i < buyV.size(); i++) {
			buy = (MyModulePriceBuy)buyV.get(i);
			
			if (buy.isValid()) {
				return buy;
			}
		}
		
		return null;
		
	}
	
	public MyVector getValidBuys() {
		
		// Keeps list order; an empty result means no buy is currently valid.
		MyVector bRes = new MyVector(2);
		
		for (int i = 0; i < buyV.size(); i++) {
			MyModulePriceBuy buy = (MyModulePriceBuy)buyV.get(i);
			
			if (buy.isValid()) bRes.add(buy);
			
		}
		
		return bRes;
		
	}
	
	public boolean hasValidBuy() {
		
		MyModulePriceBuy buy = getFirstValidBuy();
		
		return (buy != null);
		
	}
		
}
