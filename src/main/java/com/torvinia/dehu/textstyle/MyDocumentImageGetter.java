/*
 * Keeps the MyDb passed to its constructor and offers a drawable lookup by resource path.
 */
package com.torvinia.dehu.textstyle;

import android.graphics.drawable.Drawable;

import com.torvinia.dehu.db.MyDb;

public class MyDocumentImageGetter {
	MyDb dict;

	public MyDocumentImageGetter(MyDb dict) {
		super();
		this.dict = dict;
	}

	public Drawable getDrawable(String resourcePath) throws Throwable {
		return null;
	}
}
