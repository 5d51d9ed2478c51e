/*
 * Mutable boolean holder, starting false, that lets a method hand a boolean back through an
 * argument.
 */
package com.torvinia.dehu.util;

public class MyReturnBoolean {

	private boolean value;

	public boolean booleanValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}
	
}
