/*
 * View drawn only through its background, which is either a horizontal gradient line, a gradient
 * with caller-given orientation and colors, or one flat color.
 */
package com.torvinia.dehu.uiutil;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class MyLineView extends View {
	public MyLineView(Context c) {
		super(c);
		// By default the line fades from fully transparent at both ends to one opaque color in the
		// middle.
		GradientDrawable ld = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0,
						0xffd4d09c, 0 });
		// A zero corner radius keeps the gradient's corners square.
		ld.setCornerRadius(0f);
		setBackgroundDrawable(ld);
	}

	public MyLineView(Context c, GradientDrawable.Orientation ori, int[] rgb) {
		super(c);
		GradientDrawable ld = new GradientDrawable(ori, rgb);
		ld.setCornerRadius(0f);
		setBackgroundDrawable(ld);
	}

	public MyLineView(Context c, int rgb) {
		super(c);
		ColorDrawable ld = new ColorDrawable(rgb);
		setBackgroundDrawable(ld);
	}
}
