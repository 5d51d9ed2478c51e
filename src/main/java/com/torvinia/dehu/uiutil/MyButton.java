package com.torvinia.dehu.uiutil;

import android.content.Context;
import android.widget.Button;

/**
 * A text button carrying the command its click listener acts on.
 */
public class MyButton extends Button {

	public String actionCommand = null;

	public MyButton(Context context) {
		super(context);
	}
}
