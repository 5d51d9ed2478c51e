/*
 * Name and value pair stored in a MyHtmlElement attribute list; toString prints name=value without
 * quotes.
 */
package com.torvinia.dehu.util;

public class MyHtmlElementAttribute {
	public String attrName = "";
	public String attrValue = "";
	
	@Override
	public String toString(){
		return attrName + "=" + attrValue;
	}
}
