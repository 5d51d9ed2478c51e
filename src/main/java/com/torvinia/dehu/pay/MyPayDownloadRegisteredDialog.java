/*
 * Builds a registration dialog with an explanatory text above a row of two buttons, Cancel and
 * register. The constructor creates and lays out all views. onClick routes presses by identity:
 * Cancel only dismisses, and register calls registerAndDownload. registerAndDownload closes the
 * dialog and passes a refresh callback to MySharewareDialog.quickRegistration. Each stage catches
 * Throwable and reports it through MyUtil.msgError with the stored activity, so no error leaves
 * these handlers.
 */
package com.torvinia.dehu.pay;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.torvinia.dehu.module.MyModulePrice;
import com.torvinia.dehu.prgutil.AppUIUtil;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.SpecUtil;
import com.torvinia.dehu.textstyle.MyDocument;
import com.torvinia.dehu.uiutil.MyButton;
import com.torvinia.dehu.uiutil.MyTextView;
import com.torvinia.dehu.util.MyDialog;
import com.torvinia.dehu.util.MyUtil;

public final class MyPayDownloadRegisteredDialog extends MyDialog implements OnClickListener{
	
	/**
	 * Kept so that error messages raised later, including inside the refresh callback, have an
	 * activity to show on.
	 */
	Activity context;
	MyButton cancelButton, registerButton;
	TextView infoLabel;
	MyModulePrice modulePrice;
	Runnable downloadRunnable;
	
	public MyPayDownloadRegisteredDialog(Activity context, MyModulePrice modulePrice, Runnable downloadRunnable) throws Throwable {
		super(context);
		this.setTitle(MyUtil.fordit("Registration (and activation)"));
		this.context = context;
		this.modulePrice = modulePrice;
		this.downloadRunnable = downloadRunnable;
		
		cancelButton = new MyButton(context);
		cancelButton.setText(MyUtil.fordit("Cancel"));
		cancelButton.setOnClickListener(this);
		
		registerButton = new MyButton(context);
		registerButton.setText(MyUtil.fordit("Registration (and activation)"));
		registerButton.setOnClickListener(this);
		
		LinearLayout buttonPanel = new LinearLayout(context);
		buttonPanel.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams lp;
		// The cancel button has weight 0, so it keeps its wrapped width and gets no share of the
		// row's extra space.
		lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.weight = 0; lp.topMargin = SpecUtil.getZTEPixel(4); lp.bottomMargin = SpecUtil.getZTEPixel(2); 
		lp.leftMargin = SpecUtil.getZTEPixel(5); lp.rightMargin = SpecUtil.getZTEPixel(0);
		buttonPanel.addView(cancelButton, lp);
		// The register button has weight 1, so it takes all the width the cancel button leaves
		// free in the row.
		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.weight = 1; lp.topMargin = SpecUtil.getZTEPixel(4); lp.bottomMargin = SpecUtil.getZTEPixel(2); 
		lp.leftMargin = SpecUtil.getZTEPixel(5); lp.rightMargin = SpecUtil.getZTEPixel(5);
		buttonPanel.addView(registerButton, lp);
		
		
		infoLabel = new MyTextView(context);
		String infoBody = MyUtil.fordit("If you have already purchased this product please press the 'Registration (and activation)' button to register and download the product.");
		// The body is wrapped in html and body tags before parsing, and the SPANNABLE buffer type
		// keeps the parsed styling as spans.
		infoLabel.setText(MyDocument.fromHtml("<html><body>"+infoBody+"</body></html>"), BufferType.SPANNABLE);
		
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.weight = 0; lp.leftMargin = SpecUtil.getZTEPixel(10); lp.rightMargin = SpecUtil.getZTEPixel(10);
		lp.topMargin = SpecUtil.getZTEPixel(10); lp.bottomMargin = SpecUtil.getZTEPixel(10);
		mainLayout.addView(infoLabel, lp);
		// The button row spans the full dialog width and sits below the text.
		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.weight = 0; 
		lp.topMargin = SpecUtil.getZTEPixel(10);
		lp.gravity = Gravity.BOTTOM;
		mainLayout.addView(buttonPanel, lp);
		
		this.setContentView(mainLayout);	
	}
	
	public void registerAndDownload() {
		try {
			// When run, this callback rebuilds the main panel, and any failure is reported instead
			// of thrown.
			Runnable refreshRunnable = new Runnable() {

				@Override
				public void run() {
					try {
						AppUIUtil.myLearnPlayPanel.loadMainPanel();
					} catch (Throwable t) {
						MyUtil.msgError(t, context);
					}
				}
				
			};
			// The dialog closes before registration starts, so it stays closed even if
			// quickRegistration throws.
			this.dismiss();
			MySharewareDialog.quickRegistration(AppUtil.bibleDiscovery, refreshRunnable);
		} catch (Throwable t) {
			MyUtil.msgError(t, context);
		}
	}
	
	@Override
	public void onClick(View v) {
		try {
			// The two checks are separate ifs, and a view that matches neither button does
			// nothing.
			if (v == cancelButton) {
				this.dismiss();
			}
			if (v == registerButton) {
				registerAndDownload();
			} 
		} catch (Throwable t) {
			MyUtil.msgError(t, context);
		}
	}

}
