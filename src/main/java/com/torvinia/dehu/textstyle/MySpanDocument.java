/*
 * Plain record of one span: its type, start and end positions, and attached value.
 */
package com.torvinia.dehu.textstyle;

public class MySpanDocument {
	public String type;
	public int spanStart;
	public int spanEndPlus1;
	public Object value;
}
