/*
 * Android dialog base class whose three constructors each pass their arguments to Dialog unchanged
 * and then call the myDialogInit hook, which does nothing here.
 */
package com.torvinia.dehu.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class MyDialog extends Dialog {
	

	public MyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		myDialogInit();
	}

	public MyDialog(Context context, int theme) {
		super(context,theme);
		myDialogInit();
	}

	public MyDialog(Context context) {
		super(context);
		myDialogInit();
	}
	
	//Called at the end of every constructor; subclasses may override it.
	public void myDialogInit(){
	}
	
}
