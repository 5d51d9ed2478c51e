/*
 * Modal, untitled progress dialog that runs a MyRunnable on a background thread and, once the work
 * ends or is cancelled, posts a follow-up: stoppedRunnable if the work reports it was stopped,
 * otherwise okRunnable. show displays the dialog first and then hands the thread start to
 * MyUtil.post. The closed flag, guarded by the dialog's monitor, lets closeMyDialog act once per
 * show even when both the cancel button and the worker's finally block reach it. Errors are
 * reported through MyUtil.msgError against the owning activity.
 */
package com.torvinia.dehu.uiutil;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvinia.dehu.R;
import com.torvinia.dehu.prgutil.SpecUtil;
import com.torvinia.dehu.util.MyDialog;
import com.torvinia.dehu.util.MyRunnable;
import com.torvinia.dehu.util.MyUtil;

public final class MyProgressDialog extends MyDialog implements View.OnClickListener {
	Activity context;
	ProgressBar mProgressBar;
	Button cancelButton;
	TextView statusLabel;
	MyRunnable runRunnable;
	MyRunnable okRunnable;
	MyRunnable stoppedRunnable;
	/**
	 * Cleared by show and set by the first closeMyDialog; read and written only under
	 * synchronized(this).
	 */
	private boolean closed;

	public MyProgressDialog(Activity context, MyRunnable runRunnable) {
		// Short form with no cancel button and no follow-up actions.
		this(context, false, runRunnable, null, null);
	}

	public MyProgressDialog(final Activity context, boolean withCancel,
			final MyRunnable runRunnable, final MyRunnable okRunnable,
			final MyRunnable stoppedRunnable) {
		super(context);
		// The back key cannot dismiss it, so it closes only through closeMyDialog.
		setCancelable(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
		this.runRunnable = runRunnable;
		this.okRunnable = okRunnable;
		this.stoppedRunnable = stoppedRunnable;
		setTitle(MyUtil.fordit(R.string.Refresh));
		// The button is created even without cancel, because its text metrics size the dialog
		// below.
		cancelButton = new Button(context);
		cancelButton.setText(MyUtil.fordit(R.string.Cancel));
		cancelButton.setOnClickListener(this);
		LinearLayout.LayoutParams ltp;
		int charwidth;
		LinearLayout cancelLayout = null;
		// With cancel, the minimum width is the width of 25 "x" characters in the button's font;
		// otherwise it is 10.
		if (withCancel) {
			cancelLayout = new LinearLayout(context);
			cancelLayout.setOrientation(LinearLayout.HORIZONTAL);
			ltp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			ltp.weight = 1;
			ltp.topMargin = SpecUtil.getZTEPixel(4);
			ltp.bottomMargin = SpecUtil.getZTEPixel(2);
			ltp.leftMargin = SpecUtil.getZTEPixel(5);
			ltp.rightMargin = SpecUtil.getZTEPixel(5);
			cancelLayout.addView(cancelButton, ltp);
			charwidth = SpecUtil.getStringWidth(cancelButton,
					MyUtil.replicate("x", 25));
			cancelLayout.setMinimumWidth(charwidth);
		} else {
			charwidth = SpecUtil.getStringWidth(cancelButton,
					MyUtil.replicate("x", 10));
		}
		mProgressBar = new ProgressBar(context);
		mProgressBar.setIndeterminate(true);
		// The status label is built in every case but is added to the layout only when a cancel
		// button is shown.
		statusLabel = new MyTextView(context);
		statusLabel.setText(" ");
		statusLabel.setBackgroundColor(Color.BLACK);
		statusLabel.setTextColor(Color.LTGRAY);
		LinearLayout ml = new LinearLayout(context);
		ml.setOrientation(LinearLayout.VERTICAL);
		ml.setBackgroundColor(Color.BLACK);
		ltp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ltp.weight = 0;
		ltp.leftMargin = SpecUtil.getZTEPixel(10);
		ltp.rightMargin = SpecUtil.getZTEPixel(10);
		ltp.topMargin = SpecUtil.getZTEPixel(10);
		ltp.bottomMargin = SpecUtil.getZTEPixel(10);
		ltp.gravity = Gravity.CENTER_HORIZONTAL;
		ml.addView(mProgressBar, ltp);
		if (withCancel) {
			ltp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ltp.weight = 1;
			ltp.leftMargin = SpecUtil.getZTEPixel(10);
			ltp.rightMargin = SpecUtil.getZTEPixel(10);
			ltp.topMargin = SpecUtil.getZTEPixel(10);
			ltp.bottomMargin = SpecUtil.getZTEPixel(10);
			ml.addView(statusLabel, ltp);
		}
		ml.setMinimumWidth(charwidth);
		LinearLayout ml2 = new LinearLayout(context);
		ml2.setOrientation(LinearLayout.VERTICAL);
		ltp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		ltp.weight = 1;
		ml2.addView(ml, ltp);
		if (withCancel) {
			ltp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ltp.weight = 0;
			ltp.topMargin = SpecUtil.getZTEPixel(10);
			ltp.gravity = Gravity.BOTTOM;
			ml2.addView(cancelLayout, ltp);
		}
		setContentView(ml2);
	}

	public void show() {
		synchronized (this) {
			// Resetting before showing lets the same dialog run again after an earlier close.
			closed = false;
		}
		super.show();
		// Starting the worker is posted rather than done inline; a failure to start is reported
		// instead of thrown.
		MyUtil.post(new Runnable() {
			public void run() {
				try {
					MyThread myThread = new MyThread();
					myThread.start();
				} catch (Throwable t) {
					MyUtil.msgError(t, context);
				}
			}
		});
	}

	private class MyThread extends Thread {
		public void run() {
			try {
				runRunnable.run();
			} catch (Throwable t) {
				MyUtil.msgError(t, context);
			} finally {
				// finally makes the dialog close and a follow-up get posted even when the work
				// throws.
				closeMyDialog();
			}
		}
	}

	private void closeMyDialog() {
		synchronized (this) {
			// Later callers stop here: e.g. after cancel, the worker's own finally call returns at
			// this point and posts nothing.
			if (closed) {
				return;
			}
			closed = true;
		}
		// Stopped work gets stoppedRunnable; otherwise the process is told to stop before
		// okRunnable is posted.
		if (runRunnable.isStoppedProcess()) {
			MyUtil.post(new Runnable() {
				public void run() {
					try {
						if (stoppedRunnable != null) {
							stoppedRunnable.run();
						}
					} catch (Throwable t) {
						MyUtil.msgError(t, context);
					}
				}
			});
		} else {
			runRunnable.stopTheProcess();
			MyUtil.post(new Runnable() {
				public void run() {
					try {
						if (okRunnable != null) {
							okRunnable.run();
						}
					} catch (Throwable t) {
						MyUtil.msgError(t, context);
					}
				}
			});
		}
		// Runs on whichever thread called closeMyDialog, either the worker or the click handler.
		dismiss();
	}

	@Override
	public void onClick(View v) {
		try {
			if (v == cancelButton) {
				// Stopping first lets closeMyDialog's isStoppedProcess check take the stopped
				// branch; the worker thread is not interrupted, and its later close call is
				// ignored.
				runRunnable.stopTheProcess();
				closeMyDialog();
			}
		} catch (Throwable t) {
			MyUtil.msgError(t, context);
		}
	}
}
