/*
 * Spinner filled with MyCodeString entries, each pairing a code with display text, so callers can
 * add, select and read items by code as well as by position. Every constructor calls myInit, which
 * installs arrayAdapter with the platform's simple spinner layouts; the add, lookup and clear
 * methods all work on that one adapter.
 */
package com.torvinia.dehu.uiutil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.torvinia.dehu.util.MyCodeString;

public class MyComboBox extends Spinner {
	public ArrayAdapter arrayAdapter;

	@SuppressLint("NewApi")
	public MyComboBox(Context context, AttributeSet attrs, int defStyle,
			int mode) {
		super(context, attrs, defStyle, mode);
		myInit();
	}

	public MyComboBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		myInit();
	}

	public MyComboBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		myInit();
	}

	@SuppressLint("NewApi")
	public MyComboBox(Context context, int mode) {
		super(context, mode);
		myInit();
	}

	public MyComboBox(Context context) {
		super(context);
		myInit();
	}

	public void myInit() {
		arrayAdapter = new ArrayAdapter<MyCodeString>(getContext(),
				android.R.layout.simple_spinner_item);
		arrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setAdapter(arrayAdapter);
	}

	public void addItem(Object itemCode) {
		// Without a description the code's string form is shown, e.g. code 7 displays as "7".
		arrayAdapter.add(new MyCodeString(itemCode, "" + itemCode));
	}

	public void addItem(Object itemCode, String itemDescription) {
		arrayAdapter.add(new MyCodeString(itemCode, itemDescription));
	}

	public void setSelectedIndex(int i) {
		setSelection(i);
	}

	public int getSelectedIndex() {
		return getSelectedItemPosition();
	}

	public void setSelectedItem(Object iItemNumber) {
		int pos = getArrayAdapterPosition(iItemNumber);
		// An unknown or null code leaves the current selection unchanged.
		if (pos != -1) {
			setSelection(pos);
		}
	}

	/**
	 * Scans every entry and compares codes with equals, so with duplicate codes the earliest index
	 * wins; a null code or no match gives -1.
	 */
	public int getArrayAdapterPosition(Object itemCode) {
		if (itemCode != null) {
			for (int i = 0; i < arrayAdapter.getCount(); i++) {
				MyCodeString ms = (MyCodeString) arrayAdapter.getItem(i);
				if (itemCode.equals(ms.code)) {
					return i;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}

	public Object getSelectedItemCode() {
		MyCodeString ms = (MyCodeString) getSelectedItem();
		// getSelectedItem gives null when nothing is selected, e.g. when the adapter is empty, and
		// then no code is returned.
		if (ms != null) {
			return ms.code;
		} else {
			return null;
		}
	}

	public void clearItems() {
		arrayAdapter.clear();
	}
}
