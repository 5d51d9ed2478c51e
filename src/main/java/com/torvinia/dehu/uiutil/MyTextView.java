package com.torvinia.dehu.uiutil;

import android.content.Context;
import android.widget.TextView;

/**
 * The program's plain text view.
 */
public class MyTextView extends TextView {

	public MyTextView(Context context) {
		super(context);
	}
}
