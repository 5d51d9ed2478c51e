/*
 * Shows a progress dialog that the user cannot dismiss with Back or an outside tap while a worker
 * thread refreshes a download site's module list and then its price list, and reports the outcome
 * through one of two callbacks. The constructor builds the layout, registers the dialog as the
 * site's stopInterface and creates RefreshThread. show() starts that thread, which calls
 * downloadModuleXML and then downloadPriceXML and checks the shared volatile stop flag after each.
 * Progress text arrives through displayMessage and is posted to the status label. Each exit path,
 * including the Cancel button, leads into end(), which runs at most once, unregisters from the
 * site, queues the matching callback and dismisses the dialog.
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
import com.torvinia.dehu.prgutil.SpecUtil;
import com.torvinia.dehu.uiutil.MyTextView;
import com.torvinia.dehu.util.MyDialog;
import com.torvinia.dehu.util.MyStopInterface;
import com.torvinia.dehu.util.MyUtil;

import java.io.IOException;

public final class MyDownloadXMLRefreshDialog extends MyDialog implements View.OnClickListener, MyStopInterface {
    MyDownloadSite site;
    boolean forceRefresh;
    boolean displayIOException;
    TorviNiaActivity context;
    TextView statusLabel;
    Button cancelButton;
    /**
     * Written by stopTheProcess and end(), which may run on the click thread, and read by the
     * worker thread; volatile makes the change visible to the worker without locking.
     */
    volatile boolean isStopped = false;
    /**
     * Guarded by synchronizing on the dialog in end(), so the first of several end() calls
     * proceeds and every later one returns immediately.
     */
    boolean isEnded = false;
    RefreshThread thread;
    Runnable okRunnable;
    Runnable errorRunnable;
    ProgressBar mProgressBar;

    public MyDownloadXMLRefreshDialog(TorviNiaActivity context, MyDownloadSite site,
            boolean forceRefresh, Runnable okRunnable, Runnable errorRunnable, boolean p_displayIOException) {
        super(context);
        // Back and outside taps do not close the dialog, so the Cancel button is the only
        // user-driven path into end(false).
        setCancelable(false);
        this.context = context;
        this.site = site;
        this.forceRefresh = forceRefresh;
        this.okRunnable = okRunnable;
        this.errorRunnable = errorRunnable;
        displayIOException = p_displayIOException;
        // The site has this dialog as its stopInterface before any download begins; end() clears
        // it again.
        site.stopInterface = this;
        isStopped = false;
        if (forceRefresh)
            setTitle(MyUtil.fordit(R.string.Refresh));
        else
            setTitle(MyUtil.fordit(R.string.Check_updates));
        cancelButton = new Button(context);
        cancelButton.setText(MyUtil.fordit(R.string.Cancel));
        cancelButton.setOnClickListener(this);
        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 1.0f;
        lp.topMargin = SpecUtil.getZTEPixel(4);
        lp.bottomMargin = SpecUtil.getZTEPixel(2);
        lp.leftMargin = SpecUtil.getZTEPixel(5);
        lp.rightMargin = SpecUtil.getZTEPixel(5);
        buttonLayout.addView(cancelButton, lp);
        // Used as the minimum width of both the button row and the status area: the width of 35
        // 'x' characters, measured by SpecUtil.getStringWidth against the button.
        int charwidth = SpecUtil.getStringWidth(cancelButton, MyUtil.replicate("x", 35));
        buttonLayout.setMinimumWidth(charwidth);
        mProgressBar = new ProgressBar(context);
        mProgressBar.setIndeterminate(true);

        statusLabel = new MyTextView(context);
        statusLabel.setText(" ");
        statusLabel.setBackgroundColor(Color.WHITE);
        statusLabel.setTextColor(Color.DKGRAY);
        LinearLayout statusLayout = new LinearLayout(context);
        statusLayout.setOrientation(LinearLayout.VERTICAL);
        statusLayout.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp2.weight = 0.0f;
        lp2.leftMargin = SpecUtil.getZTEPixel(10);
        lp2.topMargin = SpecUtil.getZTEPixel(10);
        lp2.gravity = Gravity.CENTER_HORIZONTAL;
        statusLayout.addView(mProgressBar, lp2);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp3.weight = 1.0f;
        lp3.leftMargin = SpecUtil.getZTEPixel(10);
        lp3.topMargin = SpecUtil.getZTEPixel(10);
        statusLayout.addView(statusLabel, lp3);
        statusLayout.setMinimumWidth(charwidth);
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        lp4.weight = 1.0f;
        lp4.leftMargin = 3;
        lp4.topMargin = SpecUtil.getZTEPixel(10);
        mainLayout.addView(statusLayout, lp4);
        LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp5.weight = 0.0f;
        lp5.topMargin = SpecUtil.getZTEPixel(10);

        lp5.gravity = Gravity.BOTTOM;
        mainLayout.addView(buttonLayout, lp5);
        setContentView(mainLayout);
        // Created here but started only in show(); a Thread can be started once, so each dialog
        // instance can be shown only once.
        thread = new RefreshThread();
    }

    @Override
    public void show() {
        super.show();
        // The download begins only after the dialog has been shown.
        thread.start();
    }

    public class RefreshThread extends Thread {
        @Override
        public void run() {
            try { 
                // Lowest priority, so the download yields to other threads of the app.
                setPriority(Thread.MIN_PRIORITY);
                site.downloadModuleXML(forceRefresh);
                // A stop set during the module download skips the price download; if Cancel
                // already ran end(), this call returns at once.
                if (isStoppedProcess()) {
                    end(false);
                } else {
                    // Blanks the status label before the next phase.
                    displayMessage("CLEAR", "", "", null);
                    site.downloadPriceXML(true);
                    if (isStoppedProcess()) {
                        end(false);
                    } else {
                        displayMessage("CLEAR", "", "", null);
                        // The final decision is queued through MyUtil.post and re-reads the stop
                        // flag when it runs, so a Cancel that lands after the price download still
                        // ends as failure.
                        MyUtil.post(new Runnable() {
                            public void run() {
                                try {
                                    end(!isStoppedProcess());
                                } catch (Throwable t) {
                                    MyUtil.msgError(t, context);
                                }
                            }//end run
                        }//end runnable
                        );
                    }//end else not stopped
                }//end else not stopped
            } catch (IOException t) {
                // With displayIOException false, a download IOException counts as success:
                // end(true) still runs loadModuleXML, loadPriceXML and okRunnable.
                if (displayIOException) {
                    // end(false) is called before msgError, so errorRunnable and the dismiss are
                    // queued before the error message is built.
                    end(false);
                    MyUtil.msgError(MyUtil.fordit(R.string.Refresh),
                            MyUtil.fordit(R.string.An_error_has_occurred_while_downloading_this_file_) + "\n" +
                                    MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_) + "\n\n" +
                                    "(" + MyUtil.getExceptionMessage(t) + ")",
                            null, context);
                } else {
                    end(true);
                }
            } catch (Throwable t) {
                // Any other failure is shown first and then ends as failure.
                MyUtil.msgError(t, context);
                end(false);
            }
        }//end run
    }//end thread

    public void stopTheProcess() {
        isStopped = true;
    }

    public boolean isStoppedProcess() {
        return isStopped;
    }

    /**
     * Maps a progress event to label text, reading p_info1 and p_info2 according to the type; o is
     * never read. Example: type getHttpUrlData with p_info2 "250" gives the localized Download
     * text, two spaces and "(250 KByte)". CLEAR, loadAndimportXML and unknown types all leave the
     * message empty, so they blank the label.
     */
    public void displayMessage(String p_type, String p_info1, String p_info2, Object o) {
        String message = "";
        if ("loadAndimportXML".equals(p_type)) {
            // nothing to display for this type
        } else if ("getHttpUrlData".equals(p_type)) {
            if (!MyUtil.isEmpty(p_info2)) {
                message = MyUtil.fordit(R.string.Download) + "  (" + p_info2 + " KByte)";
            }
        } else if ("importXML".equals(p_type)) {
            if ("START".equals(p_info1)) {
                message = MyUtil.fordit(R.string.Import);
            }
        } else if ("refreshDb".equals(p_type)) {
            message = MyUtil.fordit(R.string.Refresh) + ": " + p_info1;
        } else if ("CLEAR".equals(p_type)) {
            message = "";
        }
        final String message2 = message;
        // The label is set inside a posted runnable rather than directly, because callers include
        // RefreshThread.
        MyUtil.post(new Runnable() {
            public void run() {
                try {
                    statusLabel.setText(message2);
                } catch (Throwable t) {
                    MyUtil.msgError(t, context);
                }
            }//end run
        }//end runnable
        );
    }//displayMessage

    /**
     * Can be reached from the worker thread or the Cancel click; the synchronized check lets only
     * the first call continue.
     */
    public void end(boolean ok) {
        synchronized (this) {
            if (isEnded)
                return;
            isEnded = true;
        }
        // The site no longer holds this dialog as its stopInterface.
        site.stopInterface = null;
        if (ok) {
            if (okRunnable != null) {
                // loadModuleXML and loadPriceXML run before okRunnable inside the same posted
                // runnable; if either throws, okRunnable is skipped and the error is shown.
                MyUtil.post(new Runnable() {
                    public void run() {
                        try {
                            site.loadModuleXML();
                            site.loadPriceXML();
                            okRunnable.run();
                        } catch (Throwable t) {
                            MyUtil.msgError(t, context);
                        }
                    }//end run
                }//end runnable
                );
            }
        } else {//end if ok
            if (errorRunnable != null) {
                MyUtil.post(new Runnable() {
                    public void run() {
                        try {
                            errorRunnable.run();
                        } catch (Throwable t) {
                            MyUtil.msgError(t, context);
                        }
                    }//end run
                }//end runnable
                );
            }
        }//end else not ok
        // Marks the process stopped, so a worker still inside a download finds the flag set at its
        // next check.
        isStopped = true;
        // Dismissal is queued after the callback runnable.
        MyUtil.post(new Runnable() {
            public void run() {
                try {
                    dismiss();
                } catch (Throwable t) {
                    MyUtil.msgError(t, context);
                }
            }//end run
        }//end runnable
        );
    }

    public void onClick(View v) {
        try {
            // Cancel ends as failure at once; the worker keeps running until its next stop check,
            // and its own end() call then returns at once.
            if (v == cancelButton) {
                end(false);
            }
        } catch (Throwable t) {
            MyUtil.msgError(t, context);
        }
    }//end onClick
}//end class dialog
