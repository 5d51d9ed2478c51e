/*
 * Shows a non-cancelable progress dialog that, on a minimum-priority background thread, runs a
 * MyDownloadTask for each module in the status's pending list that the status allows. It then
 * reports success or failure through the caller's two runnables. The constructor builds the layout
 * and registers the dialog as the site's stop interface, and show() starts the worker. The worker,
 * the cancel button and stopTheProcess share the volatile isStopped flag. end() does its
 * completion work once, whether the worker or the cancel button reaches it first, and hands all
 * view and callback work to MyUtil.post.
 */
package com.torvinia.dehu.download;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvinia.dehu.TorviNiaActivity;
import com.torvinia.dehu.R;
import com.torvinia.dehu.module.MyModule;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.MyDbUtil;
import com.torvinia.dehu.prgutil.SpecUtil;
import com.torvinia.dehu.uiutil.MyTextView;
import com.torvinia.dehu.util.MyDialog;
import com.torvinia.dehu.util.MyStopInterface;
import com.torvinia.dehu.util.MyUtil;

public final class MyDownloadFileRefreshDialog extends MyDialog implements
		View.OnClickListener, MyStopInterface {
	final TorviNiaActivity context;
	final MyDownloadSite site;
	final MyDownloadStatus status;
	Runnable okRunnable, errorRunnable;
	Button cancelButton;
	ProgressBar mProgressBar;

	TextView statusLabel;
	RefreshThread thread;
	/**
	 * Volatile because it is written from the click handler and other callers but read by the
	 * worker thread's loop condition.
	 */
	volatile boolean isStopped = false;
	/**
	 * Guarded by the synchronized block in end(), so a cancel racing with the worker's own end()
	 * call cannot run the callbacks twice.
	 */
	boolean isEnded = false;

	public MyDownloadFileRefreshDialog(TorviNiaActivity context,
			MyDownloadSite site, MyDownloadStatus status, Runnable okRunnable,
			Runnable errorRunnable) {
		super(context);
		setCancelable(false);
		this.context = context;
		this.site = site;
		this.status = status;
		this.okRunnable = okRunnable;
		this.errorRunnable = errorRunnable;
		// Cleared again in end(), so the site refers to this dialog only while a download is in
		// progress.
		site.stopInterface = this;
		isStopped = false;
		setTitle(MyUtil.fordit(R.string.Download));

		// button
		cancelButton = new Button(context);
		cancelButton.setText(MyUtil.fordit(R.string.Cancel));
		cancelButton.setOnClickListener(this);

		// button layout
		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
		lp.weight = 1;
		lp.topMargin = SpecUtil.getZTEPixel(4);
		lp.bottomMargin = SpecUtil.getZTEPixel(4 - 2);
		lp.leftMargin = SpecUtil.getZTEPixel(5);
		lp.rightMargin = SpecUtil.getZTEPixel(5);
		buttonLayout.addView(cancelButton, lp);
		// The measured width of 35 'x' characters is the minimum width of both the button row and
		// the status area, so the dialog keeps one width as the label text changes.
		int charwidth = SpecUtil.getStringWidth(cancelButton, MyUtil.replicate(
				"x", 35));
		buttonLayout.setMinimumWidth(charwidth);

		// progress bar
		mProgressBar = new ProgressBar(context);
		mProgressBar.setIndeterminate(true);

		// message layout
		statusLabel = new MyTextView(context);
		statusLabel.setText(" ");
		statusLabel.setBackgroundColor(Color.WHITE);
		statusLabel.setTextColor(Color.DKGRAY);

		LinearLayout statusLayout = new LinearLayout(context);
		statusLayout.setOrientation(LinearLayout.VERTICAL);
		statusLayout.setBackgroundColor(Color.WHITE);

		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(-2, -2);
		lp1.weight = 0;
		lp1.leftMargin = SpecUtil.getZTEPixel(10);
		lp1.topMargin = SpecUtil.getZTEPixel(10);
		lp1.gravity = Gravity.CENTER_HORIZONTAL;
		statusLayout.addView(mProgressBar, lp1);

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(-1, -2);
		lp2.weight = 1;
		lp2.leftMargin = SpecUtil.getZTEPixel(10);
		lp2.topMargin = SpecUtil.getZTEPixel(10);
		statusLayout.addView(statusLabel, lp2);

		statusLayout.setMinimumWidth(charwidth);

		// whole layout
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		// linear1
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(-1, -1);
		lp3.weight = 1;
		lp3.leftMargin = 3;
		lp3.topMargin = SpecUtil.getZTEPixel(10);
		mainLayout.addView(statusLayout, lp3);

		// linear2
		LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(-1, -2);
		lp4.weight = 0;
		lp4.topMargin = SpecUtil.getZTEPixel(10);
		lp4.gravity = Gravity.BOTTOM;
		mainLayout.addView(buttonLayout, lp4);

		setContentView(mainLayout);

		// create thread
		thread = new RefreshThread();
	}

	public void show() {
		super.show();
		thread.start();
	}

	public class RefreshThread extends Thread {
		public void run() {
			try {
				setPriority(MIN_PRIORITY);
				// The keep-screen-on flag set here is cleared by the post in end().
				MyUtil.post(new Runnable() {
					public void run() {
						try {
							AppUtil.bibleDiscovery.addFlagKeepScreenOn();
						} catch (Throwable e) {
							MyUtil.msgError(e, context);
						}
					}
				});
				// The stop flag is tested before each module, so a cancel or failure prevents any
				// later module from starting.
				for (int i = 0; i < status.needToDownloadModuleV.size()
						&& !isStoppedProcess(); i++) {
					MyModule module = (MyModule) status.needToDownloadModuleV
							.get(i);
					String moduleType = status.getModuleRealType(module);
					String tempModuleCode = status
							.getAssociatedModuleCode(module);
					// For "wdic" modules the empty code is checked, which is the permission the
					// chooser stores for its external-dictionary box.
					if ("wdic".equals(moduleType)) {
						tempModuleCode = "";
					}
					boolean canDownload = status.canDownload(tempModuleCode);
					// word lists are always downloaded
					if ("wl".equals(moduleType)) {
						canDownload = true;
					}
					// do download
					if (canDownload) {
						MyDownloadTask downloadTask = new MyDownloadTask(
								context, MyDownloadFileRefreshDialog.this,
								module, MyDbUtil.getDatabaseUserDir());
						downloadTask.run();
						// A failed task sets the stop flag, so the loop ends and the closing end()
						// call below passes false.
						if (!downloadTask.success) {
							isStopped = true;
							break;
						}
					}
				}
				MyUtil.post(new Runnable() {
					public void run() {
						try {
							// Success means nothing stopped the loop. If cancel already called
							// end(false), this call returns at once.
							end(!isStoppedProcess());
						} catch (Throwable e) {
							MyUtil.msgError(e, context);
						}
					}
				});
			} catch (Throwable e) {
				MyUtil.msgError(e, context);
				// Called directly on the worker thread; end() still posts its view work.
				end(false);
			}
		}
	}

	public void stopTheProcess() {
		isStopped = true;
	}

	public boolean isStoppedProcess() {
		return isStopped;
	}

	/**
	 * Only the "STATUS" kind clears the label. Every other kind shows message2 and message3
	 * separated by three spaces, e.g. "a.zip" and "40%" give "a.zip   40%".
	 */
	public void displayMessage(String message1, String message2,
			String message3, Object object) {
		final String final_message;
		if ("DOWNLOAD".equals(message1)) {
			final_message = message2 + "   " + message3;
		} else if ("NUZIP".equals(message1)) {
			final_message = message2 + "   " + message3;
		} else if ("STATUS".equals(message1)) {
			final_message = "";
		} else {
			final_message = message2 + "   " + message3;
		}
		// Posted because callers may be on the worker thread.
		MyUtil.post(new Runnable() {
			public void run() {
				try {
					statusLabel.setText(final_message);
				} catch (Throwable e) {
					MyUtil.msgError(e, context);
				}
			}
		});
	}

	public void end(boolean ok) {
		synchronized (this) {
			if (isEnded) {
				return;
			}
			isEnded = true;
		}
		site.stopInterface = null;
		// release keep screen on mode
		MyUtil.post(new Runnable() {
			public void run() {
				try {
					AppUtil.bibleDiscovery.clearFlagKeepScreenOn();
					MyDbUtil.openDatabases();
				} catch (Throwable e) {
					MyUtil.msgError(e, context);
				}
			}
		});
		if (ok) {
			if (okRunnable != null) {
				MyUtil.post(new Runnable() {
					public void run() {
						try {
							// The site's module and price XML are reloaded before okRunnable, so
							// the callback sees the refreshed lists.
							site.loadModuleXML();
							site.loadPriceXML();
							okRunnable.run();
						} catch (Throwable e) {
							MyUtil.msgError(e, context);
						}
					}
				});
			}
		} else {
			if (errorRunnable != null) {
				MyUtil.post(new Runnable() {
					public void run() {
						try {
							errorRunnable.run();
						} catch (Throwable e) {
							MyUtil.msgError(e, context);
						}
					}
				});
			}
		}
		// Setting the flag here also stops the worker loop after its current module when end()
		// came from the cancel button.
		isStopped = true;
		MyUtil.post(new Runnable() {
			public void run() {
				try {
					dismiss();
				} catch (Throwable e) {
					MyUtil.msgError(e, context);
				}
			}
		});
	}

	public void onClick(View v) {
		try {
			if (v == cancelButton) {
				// Cancel ends the dialog immediately with failure; a task already running is not
				// interrupted here.
				end(false);
			}
		} catch (Throwable e) {
			MyUtil.msgError(e, context);
		}
	}
}
