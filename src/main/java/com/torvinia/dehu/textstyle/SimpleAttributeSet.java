package com.torvinia.dehu.textstyle;

import java.util.HashMap;

/**
 * Character and paragraph attributes by key, read and written through StyleConstants.
 */
public class SimpleAttributeSet {
	private HashMap<Object, Object> attributes = new HashMap<Object, Object>();

	/**
	 * Sets the attribute, replacing an earlier value of the same key.
	 */
	public void addAttribute(Object name, Object value) {
		attributes.put(name, value);
	}

	/**
	 * Returns null when the attribute is not set.
	 */
	public Object getAttribute(Object name) {
		return attributes.get(name);
	}
}
