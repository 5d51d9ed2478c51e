/*
 * Foreground-color span that keeps its color in its own field myColor and uses it for painting,
 * reporting and parcelling; the parcel constructor reads back the single int that writeToParcel
 * writes.
 */
package com.torvinia.dehu.textstyle;

import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

public class MySpanForegroundColor extends ForegroundColorSpan {
	public int myColor;

	public MySpanForegroundColor(int color) {
		super(color);
		myColor = color;
	}

	public MySpanForegroundColor(Parcel src) {
		// The base class gets 0, but getForegroundColor and updateDrawState both read myColor
		// instead.
		super(0);
		myColor = src.readInt();
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(myColor);
	}

	public int getForegroundColor() {
		return myColor;
	}

	public void updateDrawState(TextPaint ds) {
		ds.setColor(myColor);
	}
}
