/*
 * Image span built from a bitmap and vertical alignment, or from a drawable and source string,
 * with a free tag object for callers.
 */
package com.torvinia.dehu.textstyle;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class MySpanImage extends ImageSpan {
	public Object tag;

	public MySpanImage(Bitmap b, int verticalAlignment) {
		super(b, verticalAlignment);
	}

	public MySpanImage(Drawable d, String source) {
		super(d, source);
	}
}
