package com.torvinia.dehu.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvinia.dehu.R;
import com.torvinia.dehu.prgutil.AppConstants;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.MyHomePageUtil;
import com.torvinia.dehu.prgutil.SpecUtil;
import com.torvinia.dehu.reg.MyRegUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/* ------------------------------------------------------------------------- */

/** Main Utility routines for the program.
 */
public final class MyUtil extends MyUtilBase {

    public final static String COPY = "COPY";
    public final static String CUT = "CUT";
    public final static String PASTE = "PASTE";


    
    /** 
     * The current context to be passed in
     *    Activity etc. variables that
     *    most dialog messages are displayed from
     */
    public static Activity curContext = null;

    /** The filename of the error log */
    private static String errorLogName = "";

    static public String installPath = ".";

    private static String internalRunDirStr = null;

    private static String internalUserHomeStr = null;
    
    private static Toast internalToast = null;
    private static long internalToastTime;

    private static String hostName = null;
    private static String hostName2 = null;

    private static String eolStr = null;

    /** Constructor
     * @param inContext The current Activity the routines are being called from
     */
    public MyUtil(Activity inContext) {
        // Stores the activity in the static field. Every later call that passes a null context
        // uses whichever activity constructed MyUtil last.
        curContext = inContext;
    }

    /** Translate a text through the lookup table of the main activity.
     * @param resourceId The resource id of the text that we want to translate
     * @return The translated version of the string.
     */
    public static String fordit(int resourceId) {
        // Requires AppUtil.bibleDiscovery to be set.
        return (AppUtil.bibleDiscovery.fordit(resourceId));
    }

    /** Translate a text through the lookup table of the main activity.
     * @param inEnglishStr The English text that we want to translate
     * @return The translated version of the string.
     */
    public static String fordit(String inEnglishStr) {
        return (AppUtil.bibleDiscovery.fordit(inEnglishStr));
    }

    /** Set the name of the error log.
     * @param inErrorLogName The name of the error log.
     */
    public static void setErrorLogName(String inErrorLogName) {
        errorLogName = inErrorLogName;
    }

    /** Get the error log name
     * @return The error log name
     */
    public static String getErrorLogName() {
        // The default is derived from installPath on the first call that finds the name empty.
        // Once it is set, later changes to installPath do not affect it until setErrorLogName("")
        // is called.
        if ("".equals(errorLogName)) {
            errorLogName = installPath + fileSeparator() + "errorLog.log";
        }
        return errorLogName;
    }

    /**
     * Write a record to the error log
     * @param e Exception
     */
    public static void errorLog (Throwable e) {
        errorLog("", "", "", e);
    }

    
    /**
     * Write a record to the error log
     * @param title Title of the error log item
     * @param e Exception
     */
    public static void errorLog (String title, Throwable e) {
        errorLog(title, "", "", e);
    }

    
    /**
     * Write a record to the error log
     * @param title Title of the error log item
     * @param message2 Message to be displayed
     * @param fName Filename of the error log
     * @param e Exception
     */
    public static void errorLog (String title, String message2, String fName, Throwable e) {

        FileOutputStream fout = null;
        PrintStream pout = null;
        boolean existF = false;

        // A null or empty name uses the default from getErrorLogName.
        if (fName == null || "".equals(fName)) {
            fName = getErrorLogName();
        }

        try {
            File f = new File(fName);
            // Checked before the file is opened, because opening in append mode creates it. The
            // environment header below is written only when the log file is new.
            if (f.exists()) {
                existF = true;
            }
        } catch (Throwable e2) {
            printStackTrace(e2);
        }

        // Write error code to the error log
        try {

            // Open the file for appending
            fout = new FileOutputStream(fName, true);
            pout = new PrintStream(fout);

            // Write a start marker
            pout.println("********************");

            // Date string
            long dt = System.currentTimeMillis();   // System current time
            Date d = new Date(dt);
            SimpleDateFormat formatter = getLocalSystemDateTimeFormatter();
            pout.println("Date: " + formatter.format(d));

            if (!existF) {
                try {
                    // Java version and environment
                    String s = "java.version";
                    String v = System.getProperty(s);
                    pout.println(s + ": " + v);

                    s = "java.runtime.name";
                    v = System.getProperty(s);
                    pout.println(s + ": " + v);

                    s = "java.vm.name";
                    v = System.getProperty(s);
                    pout.println(s + ": " + v);

                    s = "java.vm.version";
                    v = System.getProperty(s);
                    pout.println(s + ": " + v);

                    s = "java.runtime.version";
                    v = System.getProperty(s);
                    pout.println(s + ": " + v);

                    s = "java.vm.vendor";
                    v = System.getProperty(s);
                    pout.println(s + ": " + v);

                    s = "java.vm.info";
                    v = System.getProperty(s);
                    pout.println(s + ": " + v);

                    s = "java.awt.graphicsenv";
                    v = System.getProperty(s);
                    pout.println(s + ": " + v);

                    s = "os.arch";
                    v = System.getProperty(s);
                    pout.println(s + ": " + v);

                    s = "os.name";
                    v = System.getProperty(s);
                    pout.println(s + ": " + v);

                    s = "os.version";
                    v = System.getProperty(s);
                    pout.println(s + ": " + v);

                    s = "user.country";
                    v = System.getProperty(s);
                    pout.println(s + ": " + v);

                    s = "user.language";
                    v = System.getProperty(s);
                    pout.println(s + ": " + v);

                    s = "user.dir";
                    v = System.getProperty(s);
                    pout.println(s + ": " + v);

                    s = "user.home";
                    v = System.getProperty(s);
                    pout.println(s + ": " + v);

                    s = "user.name";
                    v = System.getProperty(s);
                    pout.println(s + ": " + v);

                    s = "java.library.path";
                    v = System.getProperty(s);
                    pout.println(s + ": " + v);

                    s = "java.class.path";
                    v = System.getProperty(s);
                    pout.println(s + ": " + v);

                    s = "java.ext.dirs";
                    v = System.getProperty(s);
                    pout.println(s + ": " + v);

                    s = "sun.boot.class.path";
                    v = System.getProperty(s);
                    pout.println(s + ": " + v);

                    s = "java.home";
                    v = System.getProperty(s);
                    pout.println(s + ": " + v);

                    s = "file.encoding";
                    v = System.getProperty(s);
                    pout.println(s + ": " + v);

                    s = "sun.io.unicode.encoding";
                    v = System.getProperty(s);
                    pout.println(s + ": " + v);

                    pout.println("-----------");

                } catch (Throwable et) {
                    printStackTrace(et);
                }
            }

            pout.println("Title: " + title);
            pout.println("Message: " + message2);
            pout.println("Program version:   v" + MyRegUtil.getProgramVersion());

            // Write out some OS stuff
            try {
                // Each block of device details has its own catch, so a failure in one does not
                // stop the rest of the record.
                pout.println("OS API Level: "+Build.VERSION.SDK+" ("
                        +Build.VERSION.RELEASE+")");
                pout.println("OS Version: "+System.getProperty("os.name")+" "+System.getProperty("os.version")+" ("
                        +Build.VERSION.INCREMENTAL+")");
                pout.println("Device: "+Build.DEVICE);
                pout.println("Model and Product: "+Build.MANUFACTURER+"  "+Build.MODEL+" ("+ Build.PRODUCT+")");
            } catch (Throwable et) {
            }

            try {
                // Get display width and height
                Display display = AppUtil.bibleDiscovery.getWindowManager().getDefaultDisplay();
                pout.println("Display: " + display.getWidth() + "x" + display.getHeight());
            } catch (Throwable et) {
            }

            // Specific error messages
            if (e != null) {
                pout.println("Exception: ");
                e.printStackTrace(pout);
                // The trace goes both into the log file and to printStackTrace.
                printStackTrace(e);
            }

            pout.println("");

            // The streams are closed here and again in finally. Closing twice is harmless, and the
            // finally also covers the paths where writing threw.
            pout.close();
            fout.close();

        } catch (Throwable e2) {
            printStackTrace(e2);
        } finally {
            
            if (pout != null) {
                pout.close();
            }
            
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e2) {
                    printStackTrace(e2);
                }
            }
            
        }

    }

    /** We sometimes get error messages like "[SQLITE_BUSY] ..."
     *   This pulls out a string like that and gives it back without
     *   the bracketed stuff.  If we don't find a match then just
     *   pass the message back.
     * @param message The exception message to be stripped.
     * @return The stripped exception message.
     */
    public static String getExceptionMessageStart(String message) {
        String outMessage = "";

        if (message != null) {
            outMessage = message;

            while (true) {
                // Only bracketed tags at the very start are stripped, allowing one leading
                // character such as a space. "[SQLITE_BUSY] database is locked" becomes "database
                // is locked", and "[A][B] msg" loops twice to give "msg". A "[" further in is left
                // alone, and a missing "]" ends the loop. Each pass cuts at least one character,
                // so the loop always ends.
                int i = outMessage.indexOf("[");
                if (i == 0 || i == 1) {
                    int j = outMessage.indexOf("]");
                    if(j != -1) {
                        outMessage = outMessage.substring(j+1);
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
        }

        return outMessage.trim();
    }

    /** Get the appropriate message from an exception.
     *      If a null was passed in then just return "".
     * @param e An exception we got errors from.
     * @return The exception error message.
     */
    public static String getExceptionMessage(Exception e) {
        return getExceptionMessage((Throwable) e);
    }

    /** Get the appropriate message from a throwable.
     *      If a null was passed in then just return "".
     * @param e A throwable we got errors from.
     * @return The throwable error message.
     */
    public static String getExceptionMessage(Throwable e) {
        boolean sqlError = false;
        boolean sqlWarning = false;
        String message = "";

        // A null throwable gives "".
        if (e != null) {
            if (e instanceof SQLWarning) {
                sqlWarning = true;
                SQLWarning sqlW = (SQLWarning) e;
                while (sqlW != null) {
                    message += "SQL warning:";
                    message += "  " + getExceptionMessageStart(sqlW.getMessage()) + "\n";
                    // If getNextWarning throws, the walk ends with the warnings collected so far.
                    try {
                        sqlW = sqlW.getNextWarning();
                    } catch (Throwable e2) {
                        sqlW = null;
                    }
                }
            } else if(e instanceof SQLException) {
                sqlError = true;
                SQLException sqlE = (SQLException) e;
                while (sqlE != null) {
                    message += "SQL error:";
                    message += "  " + getExceptionMessageStart(sqlE.getMessage());
                    if (!message.endsWith("\n")) {
                        // Each chained SQL exception ends with exactly one newline, even when its
                        // stripped message already ends in one.
                        message += "\n";
                    }
                    sqlE = sqlE.getNextException();
                }
            }

            if (!sqlError && !sqlWarning) {
                if (e instanceof NullPointerException) {
                    message += "Null pointer exception";
                } else if (e instanceof UnsupportedOperationException) {
                    message += "Unsupported operation";
                } else if (e instanceof OutOfMemoryError) {
                    message += "Out of memory error. Some feature will be wrong. You need to exit the program and restart it.";
                    gc(20);
                } else {
                    String s = e.getMessage();
                    // A message that is empty or the literal text "null" falls back to toString,
                    // which includes the class name.
                    if (isEmpty(s) || "null".equalsIgnoreCase(s)) {
                        s = e.toString();
                    }
                    message += s;
                }

                // For non-SQL throwables the cause's message is appended straight after the main
                // text with no separator, then a newline. SQL exceptions skip this because their
                // chain was already walked above.
                Throwable cause = e.getCause();
                if (cause != null) {
                    String s = cause.getMessage();
                    if (isEmpty(s) || "null".equalsIgnoreCase(s)) {
                        s = cause.toString();
                    }
                    message += s;
                    message += "\n";
                }
            }
        }

        // If "No space left on" appears anywhere in the text, a translated hint about freeing SD
        // card space is put in front. If translation throws, the English hint is used.
        if (message != null && message.indexOf("No space left on") != -1) {
            String s = "Please free up space on your SD card.";
            try {
                s = fordit(s);
            } catch (Throwable et) {
            }
            message = s + "\n\n" + message;
        }

        return message;
    }

    /** Get the stacktrace text for an exception
     * @param e The exception we want to get the stacktrace for.
     * @return The exception full stacktrace.
     */
    public static String getExceptionFullText(final Throwable e) {
        String s = "";

        if (e == null) {
            s = "";
        } else {
            // Use the print stack trace function but output it to a string
            //     instead of to the screen.
            final Writer result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
            e.printStackTrace(printWriter);
            s = result.toString();
        }

        return s;
    }

    /** Show an error dialog
     * @param message Error message for the error dialog
     */
    public static void msgError(String message) {
        msgError(fordit("Error") + " !", message);
    }

    /** Show an error dialog
     * @param message Error message for the error dialog
     * @param context A context which the error dialog will reside in.
     */
    public static void msgError(String message, Context context) {
        msgError(fordit("Error") + " !", message, null, context);
    }

    /** Show an error dialog
     * @param e Throwable exception
     */
    public static void msgError(Throwable e) {
        msgError(fordit("Error") + " !", "", e, null);
    }
    
    /** Show an error dialog
     * @param context A context which the error dialog will reside in.
     * @param e Throwable exception
     */
    public static void msgError(Throwable e, Context context) {
        msgError(fordit("Error") + " !", "", e, context);
    }
    
    /** Show an error dialog
     * @param message Error message for the error dialog
     * @param e Throwable exception
     */
    public static void msgError(String message, Throwable e) {
        msgError(fordit("Error") + " !", message, e, null);
    }
    
    /** Show an error dialog
     * @param title The title of the error dialog
     * @param message Error message for the error dialog
     */
    public static void msgError(String title, String message) {
        msgError(title, message, null, null);
    }

    /** Show an error dialog
     * @param title The title of the error dialog
     * @param message Error message for the error dialog
     * @param e Throwable exception
     */
    public static void msgError(String title, String message, Throwable e) {
        msgError(title, message, e, null);
    }

    /** Show an error dialog
     * @param title The title of the error dialog
     * @param message Error message for the error dialog
     * @param context A context which the error dialog will reside in.
     */
    public static void msgError(String title, String message, Context context) {
        msgError(title, message, null, context);
    }
    
    /**
     * Holds the arguments of an error request that arrived while another error dialog was open.
     */
    public static class NextMsgErrorObj {
        String title;
        String message2;
        Throwable e;
        Context context;
        
        public NextMsgErrorObj(String title, String message2, Throwable e, Context context) {
            this.title = title;
            this.message2 = message2;
            this.e = e;
            this.context = context;
        }
    }
    static boolean isMsgErrorDisplaying = false;
    private static MyVector nextMsgErrorV = new MyVector();
    
    /** Show an error dialog
     * @param title The title of the error dialog
     * @param message Error message for the error dialog
     * @param e Throwable exception.  Will write a description of the exception into the error log.
     * @param context A context which the error dialog will reside in.
     */
    public static void msgError(String title, String message, Throwable e, Context context) {
        
        // Only one error dialog is shown at a time. A call made while one is up is queued with its
        // arguments and replayed by nextMsgError after the user presses a button. A queued
        // throwable is written to the error log only when its turn comes.
        if (isMsgErrorDisplaying) {
            nextMsgErrorV.add(new NextMsgErrorObj(title, message, e, context));
            return;
        }
        
        if(context == null) {
            context = (Context) curContext;
        }

        if (message == null) {
            message = "";
        }

        // Add any exception message
        if (e != null) {
            if (!isEmpty(message)) {
                message += "\n";
            }
            String s = getExceptionMessage(e);
            if (!isEmpty(s)) {
                message += s;
            }
            if (!isEmpty(message)) {
                message += "\n";
            }
            // Only when both the caller's message and the exception's own message are empty does
            // the full stack trace become the dialog text.
            if (isEmpty(message)) {
                message += getExceptionFullText(e);
            }
        }

        // Do the actual error logging
        if(e != null) {
            // Logging runs on the calling thread before the dialog is posted and uses the combined
            // message, so the record is written even if the dialog fails.
            errorLog(title, message, "", e);
        }

        // If message is too long then let's break it up where there are spaces or carriage returns
        final String mMessage2 = message.length() > 120 ? lineTokenize(message, 120) : message;

        // Make the variables final
        final String mTitle = title;
        
        // Display the error message
        isMsgErrorDisplaying = true;
        final Context context2 = context;
        final Throwable e2 = e;
        
        Runnable postMethod = new Runnable() {
            public void run() {
                try {
                    // User presses OK, ignore
                    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            isMsgErrorDisplaying = false;
                            nextMsgError();
                        }
                    };

                    // User presses Bug report, send bug report as an email
                    DialogInterface.OnClickListener bugreportListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            isMsgErrorDisplaying = false;


                            Date d = null;
                            long dt = System.currentTimeMillis(); // System current time
                            d = new Date(dt);
                            SimpleDateFormat formatter = getLocalSystemDateTimeFormatter();
                            String ver = AppUtil.getProgramNameStr() + "  v" + MyRegUtil.getProgramVersion();
                            String str = "\n" + fordit("Bug report") + "\n\n";
                            str += fordit("Version") + ": " + ver + "\n";
                            str += formatter.format(d) + "\n";
                            str += "\n";

                            try {
                                str += "Debug data:\n";
                                str += "OS API Level: "+Build.VERSION.SDK+" ("
                                        +Build.VERSION.RELEASE+")\n";
                                str += "OS Version: "+System.getProperty("os.name")+" "+System.getProperty("os.version")+" ("
                                        +Build.VERSION.INCREMENTAL+")"+"\n";
                                str += "Device: "+Build.DEVICE+"\n";
                                str += "Model and Product: "+Build.MANUFACTURER+"  "+Build.MODEL+" ("+ Build.PRODUCT+")"+"\n";
                            } catch (Throwable et) {
                            }

                            try {

                                // Get display width and height
                                Display display = AppUtil.bibleDiscovery.getWindowManager().getDefaultDisplay();
                                str += "Display: " + display.getWidth() + "x" + display.getHeight() + "\n\n";
                            } catch (Throwable et) {
                            }

                            try {
                                StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                                // Both factors are cast to long before multiplying so the product
                                // cannot wrap as an int. For example, 4096-byte blocks times
                                // 1,000,000 free blocks is 4,096,000,000 bytes, which is past the
                                // int maximum; divided by 1,048,576 it reports 3906 MB.
                                long bytesAvailable = (long)stat.getBlockSize() *(long)stat.getAvailableBlocks();
                                long megAvailable = bytesAvailable / (1024 * 1024);
                                str += "SDCard memory available: " + megAvailable + " MB\n\n";
                            } catch (Throwable et) {
                            }
                            
                            str += getExceptionFullText(e2) + "\n\n";

                            str += fordit("Description") + ": ... ?" + "\n\n";
                            
                            Intent intent = new Intent(Intent.ACTION_SEND, 
                                    Uri.parse("mailto:info@" + MyHomePageUtil.getMyShortHomePage()));
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "info@" + MyHomePageUtil.getMyShortHomePage()} );
                            intent.putExtra(Intent.EXTRA_SUBJECT, fordit("Bug report") + ": " + ver + " (Android)");
                            intent.putExtra(Intent.EXTRA_TEXT, "\"" + str + "\"");
                            // The log file is attached only if errorlog.txt exists in the user
                            // home directory. Otherwise the mail carries just the text body.
                            File f = new File(getUserHomeDirPath() + File.separator + "errorlog.txt");
                            if (f.exists()) {
                                Uri u = Uri.parse("file://" + getAbsolutePath(f));
                                intent.putExtra(Intent.EXTRA_STREAM, u);
                            }
                            context2.startActivity(Intent.createChooser(intent, fordit("Select your email client") + " (" + fordit("Bug report") + ")"));

                            // The next queued error is shown right after the mail chooser is
                            // started.
                            nextMsgError();
                        }
                    };

                    // Normal method to display a dialog with menu buttons
                    AlertDialog.Builder mDialog = new AlertDialog.Builder(context2);
                    // An empty title or the marker "**" leaves the dialog without a title.
                    if(!isEmpty(mTitle) && !("**".equals(mTitle))) {
                        mDialog.setTitle(mTitle);
                    }
                    // Not cancellable, so Back cannot close it. The buttons are the only way to
                    // clear the flag and move on to the next queued error.
                    mDialog.setCancelable(false);
                    mDialog.setMessage(mMessage2);
                    mDialog.setPositiveButton(fordit("Ok"), okListener);
                    // The Bug report button appears only when a throwable was passed, because the
                    // report body is built from its stack trace.
                    if(e2 != null) {
                        mDialog.setNegativeButton(fordit("Bug report"), bugreportListener);
                    }
                    mDialog.create();
                    mDialog.show();

                } catch (Throwable e2) {
                    // If building or showing the dialog throws, the flag is cleared so later
                    // errors can still be shown. The queue is not advanced here.
                    isMsgErrorDisplaying = false;
                }
            }
        };
        
        MyUtil.post(postMethod);
        
    }
    
    static void nextMsgError() {
        if (nextMsgErrorV.size() > 0) {
            NextMsgErrorObj obj = (NextMsgErrorObj) nextMsgErrorV.get(0);
            // The head is removed before calling msgError. The button listener has already cleared
            // the flag, so this call displays the entry rather than queueing it again.
            nextMsgErrorV.removeAt(0);
            msgError(obj.title, obj.message2, obj.e, obj.context);
        }
    }
    
    /** Display a dialog with Yes and No buttons
     * @param title The title of the Yes No dialog
     * @param message The message in the Yes No dialog
     * @param context The context the message is to be in
     */
    public static void msgYesNo(String title, String message, Activity context, final DialogInterface.OnClickListener yesListener, final DialogInterface.OnClickListener noListener) {
        msgYesNo(title, message, context, yesListener, noListener, null, null);
    }

    /** Display a dialog with Yes and No buttons
     * @param title The title of the Yes No dialog
     * @param message The message in the Yes No dialog
     * @param context The context the message is to be in
     */
    public static void msgYesNo(String title, String message, Activity context, final DialogInterface.OnClickListener yesListener, final DialogInterface.OnClickListener noListener, final String yesText, final String noText) {

        if(context == null) {
            context = curContext;
        }

        TextView w = new TextView(context);
        // The message must not be null. An "<html>" prefix switches to HTML rendering; otherwise
        // web addresses become tappable links.
        if (message.startsWith("<html>")) {
            w.setText(Html.fromHtml(message), TextView.BufferType.SPANNABLE);
        } else {
            SpannableString s = new SpannableString(message);
            Linkify.addLinks(s, Linkify.WEB_URLS);
            w.setText(s);
        }
        w.setMovementMethod(LinkMovementMethod.getInstance());
        w.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        w.setPadding(SpecUtil.getZTEPixel(10), SpecUtil.getZTEPixel(10), SpecUtil.getZTEPixel(10), SpecUtil.getZTEPixel(10));
        w.setBackgroundColor(Color.WHITE);
        w.setTextColor(Color.DKGRAY);

        final ScrollView scrollView = new ScrollView(context);
        scrollView.addView(w);

        // Make the variables final
        final Activity final_context = context;

        // Display the Yes or No dialog
        Runnable postMethod = new Runnable() {
            public void run() {
                try {

                    AlertDialog.Builder builder = new AlertDialog.Builder(final_context);

                    // Unlike msgInfo and msgError, this dialog is not queued: each call shows its
                    // own dialog at once, and the user must press one of the buttons.
                    builder.setCancelable(false);
                    builder.setTitle(title);

                    builder.setView(scrollView);

                    // User presses Yes
                    builder.setPositiveButton(((yesText == null) ? fordit("Yes") : yesText), yesListener);

                    // User presses No
                    builder.setNegativeButton(((noText == null) ? fordit("No") : noText), noListener);

                    AlertDialog alert = builder.create();

                    alert.show();

                } catch (Throwable e) {
                    // Ignore.  Displaying text might not be disruptive enough
                }
            }
        };
        MyUtil.post(postMethod);
    }

    public static void msgYesNoCancel(String title, String message, Activity context, final DialogInterface.OnClickListener yesListener, final DialogInterface.OnClickListener noListener, final DialogInterface.OnClickListener cancelListener, final String yesText, final String noText, final String cancelText) {

        if(context == null) {
            context = curContext;
        }

        TextView w = new TextView(context);
        if (message.startsWith("<html>")) {
            w.setText(Html.fromHtml(message), TextView.BufferType.SPANNABLE);
        } else {
            SpannableString s = new SpannableString(message);
            Linkify.addLinks(s, Linkify.WEB_URLS);
            w.setText(s);
        }
        w.setMovementMethod(LinkMovementMethod.getInstance());
        w.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        w.setPadding(SpecUtil.getZTEPixel(10), SpecUtil.getZTEPixel(10), SpecUtil.getZTEPixel(10), SpecUtil.getZTEPixel(10));
        w.setBackgroundColor(Color.WHITE);
        w.setTextColor(Color.DKGRAY);

        final ScrollView scrollView = new ScrollView(context);
        scrollView.addView(w);

        // Make the variables final
        final Activity final_context = context;

        // Display the Yes or No dialog
        Runnable postMethod = new Runnable() {
            public void run() {
                try {

                    AlertDialog.Builder builder = new AlertDialog.Builder(final_context);

                    builder.setCancelable(false);
                    builder.setTitle(title);

                    builder.setView(scrollView);

                    // User presses Yes
                    builder.setPositiveButton(((yesText == null) ? fordit("Yes") : yesText), yesListener);

                    // User presses No
                    builder.setNegativeButton(((noText == null) ? fordit("No") : noText), noListener);

                    // The neutral button acts as Cancel. A null cancelText uses the translated
                    // "Cancel".
                    builder.setNeutralButton(((cancelText == null) ? fordit("Cancel") : cancelText), cancelListener);
                    
                    AlertDialog alert = builder.create();

                    alert.show();

                } catch (Throwable e) {
                    // Ignore.  Displaying text might not be disruptive enough
                }
            }
        };
        MyUtil.post(postMethod);
    }

    /**
     * Holds the arguments of an information request that arrived while another information dialog
     * was open.
     */
    public static class NextMsgInfoObj {
        String title;
        String message2;
        Activity context;
        DialogInterface.OnClickListener okListener;
        
        public NextMsgInfoObj(String title, String message2, Activity context, DialogInterface.OnClickListener okListener) {
            this.title = title;
            this.message2 = message2;
            this.context = context;
            this.okListener = okListener;
        }
    }
    private static boolean isMsgInfoDisplaying = false;
    private static MyVector nextMsgInfoV = new MyVector();
    
    /** Display the next queued informational message, if there is one.
     */
    private static void nextMsgInfo() {
        if (nextMsgInfoV.size() > 0) {
            NextMsgInfoObj obj = (NextMsgInfoObj) nextMsgInfoV.get(0);
            nextMsgInfoV.removeAt(0);
            msgInfo(obj.title, obj.message2, obj.context, obj.okListener);
        }
    }
    
    public static void msgInfo(String message) {
        msgInfo("", message);
    }

    public static void msgInfo(String title, String message) {
        msgInfo(title, message, curContext, null);
    }

    public static void msgInfo(String title, String message, Activity context) {
        msgInfo(title, message, context, null);
    }

    /** Display an informational message
     * @param title The title of the message box
     * @param message The information message
     * @param context A context which the message box will reside in.
     * @param okListener The user wants to run some code after clicking OK.
     */
    public static void msgInfo(String title, String message, Activity context, DialogInterface.OnClickListener okListener) {

        // Only one information dialog is shown at a time. Further calls are queued with their
        // arguments and shown in arrival order.
        if (isMsgInfoDisplaying) {
            nextMsgInfoV.add(new NextMsgInfoObj(title, message, context, okListener));
            return;
        }
        
        if(context == null) {
            context = curContext;
        }

        // The text view is built on the calling thread. Only building and showing the dialog is
        // posted to the handler.
        TextView w = new TextView(context);
        // The message must not be null. A message beginning with "<html>" is rendered as HTML;
        // anything else has its web addresses turned into links, which LinkMovementMethod makes
        // tappable.
        if (message.startsWith("<html>")) {
            w.setText(Html.fromHtml(message), TextView.BufferType.SPANNABLE);
        } else {
            SpannableString s = new SpannableString(message);
            Linkify.addLinks(s, Linkify.WEB_URLS);
            w.setText(s);
        }
        w.setMovementMethod(LinkMovementMethod.getInstance());
        w.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        w.setPadding(SpecUtil.getZTEPixel(10), SpecUtil.getZTEPixel(10), SpecUtil.getZTEPixel(10), SpecUtil.getZTEPixel(10));
        w.setBackgroundColor(Color.WHITE);
        w.setTextColor(Color.DKGRAY);

        final ScrollView scrollView = new ScrollView(context);
        scrollView.addView(w);
        
        final Activity final_context = context;
        isMsgInfoDisplaying = true;
        
        // Wraps the caller's listener. The caller's code runs first, then the flag is cleared and
        // the next queued message is shown. A message that the listener itself sends is therefore
        // queued and displayed right after it returns.
        final DialogInterface.OnClickListener nextOkListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                if (okListener != null) {
                    okListener.onClick(dialog, arg1);
                }
                isMsgInfoDisplaying = false;
                nextMsgInfo();
            }
        };
        
        // Display the informational message
        Runnable postMethod = new Runnable() {
            public void run() {
                try {

                    AlertDialog.Builder builder = new AlertDialog.Builder(final_context);
                    builder.setView(scrollView);
                    // Not cancellable, so OK is the only way out, and the queue always advances
                    // through nextOkListener.
                    builder.setCancelable(false);
                    builder.setTitle(title);

                    builder.setPositiveButton(fordit("Ok"), nextOkListener);

                    AlertDialog alert = builder.create();

                    alert.show();
                    
                } catch (Throwable e) {
                    // A failure to show clears the flag, so later messages are not held behind a
                    // dialog that never appeared.
                    isMsgInfoDisplaying = false;
                }
            }
        };
        MyUtil.post(postMethod);
    }

    /** Get the directory name for the SDCard root, for example:
     *      /sdcard
     *  May need to append a "/" or a "\" to this
     *    to create more directories.
     * @return The SDCard root directory.
     */
    public static String getSdcardDir() {

        File f = Environment.getExternalStorageDirectory();
        
        return (getAbsolutePath(f));
    }

    /** Get the name of the host.
     *    This is built from the saved host name and device id data.
     * @return The host name.
     */
    public static String getHostName() {
        if(hostName == null) {
            try {
                boolean save = false;

                // Get the one we've calculated and  saved
                hostName = AppUtil.sysDataDb.getProperty("HNAME");

                // Get the actual device ids
                String hostNameMixed = SpecUtil.getDeviceId(AppUtil.bibleDiscovery, true, false);
                String hostNameMixed2 = SpecUtil.getDeviceId(AppUtil.bibleDiscovery, false, true);

                // If the saved host name matches neither device id nor the saved random value
                //   then change the host name
                if (!isEmpty(hostName) && !hostName.equalsIgnoreCase(hostNameMixed)
                        && !hostName.equalsIgnoreCase(hostNameMixed2)) {
                    String random = AppUtil.sysDataDb.getProperty("RANDOM", "");
                    if (!hostName.equals(random)) {
                        save = true;
                        if(!isEmpty(hostNameMixed)) {
                            hostName = hostNameMixed;
                        } else {
                            hostName = hostNameMixed2;
                        }
                    }
                }

                // With nothing saved, the first device id is used and then saved, trimmed.
                if(isEmpty(hostName)) {
                    save = true;
                    hostName = hostNameMixed;
                }

                if (save) {
                    // Save the host name so at the same time we keep using it
                    hostName = hostName.trim();
                    AppUtil.sysDataDb.setProperty("HNAME", hostName);
                }
            } catch (Throwable e) {
                MyUtil.errorLog(e);
            }
        }

        // If hostName is still null here, for example because a lookup above threw, it becomes
        // "NOHOST". That value is not saved to HNAME.
        if(hostName == null) {
            hostName = "NOHOST";
        }
        
        return hostName;
    }

    /** Get the name of the host.
     *    This is just a name generated from device data
     *    so we can check to see if it has changed and
     *    also as an alternative name.
     * @return The host name.
     */
    public static String getHostName2() {
        if(hostName2 == null) {
            try {
                hostName2 = SpecUtil.getDeviceId(AppUtil.bibleDiscovery, false, true);
            } catch (Throwable e) {
                MyUtil.errorLog(e);
            }
            // A failed lookup caches "", so the device id is not queried again in this process.
            if(hostName2 == null) {
                hostName2 = "";
            }
        }
        return hostName2;
    }

    /**
     * Get the computer name, for example  "HP 512"
     * @return Computer name
     */
    public static String getComputerName() {
        return (Build.MANUFACTURER + "  " + Build.MODEL);
    }

    /**
     * Get the home directory path on the SDCard.
     * @return The user home dir path
     */
    public static String getUserHomeDirPath() {

        if (internalUserHomeStr == null) {
            File f;

            String home = System.getProperty("user.home", "");
            home = getSdcardDir();
            
            // The first version flag that is set picks the folder name. The result is cached for
            // the life of the process.
            if(AppConstants.isENRU_VERSION) {
                home = home + "/TorviNiaRussian";
            } else if(AppConstants.isENDE_VERSION) {
                home = home + "/TorviNiaGerman";
            } else if(AppConstants.isENSK_VERSION) {
                home = home + "/TorviNiaSlovak";
            } else if(AppConstants.isDEHU_VERSION) {
                home = home + "/NemetSzotanito";
            } else {
                home = home + "/TorviNia";
            }
            f = new File(home);

            internalUserHomeStr = getAbsolutePath(f);
        }

        return internalUserHomeStr;
    }

    /**
     * Get the run directory path (the application's files directory).
     * @return The run dir path
     */
    public static String getRunDirPath() {

        if (internalRunDirStr == null) {
            File f;

            // Cached after the first call. AppUtil.bibleDiscovery must already be set.
            f = AppUtil.bibleDiscovery.getFilesDir();
            
            internalRunDirStr = getAbsolutePath(f);
        }

        return internalRunDirStr;
    }
    
    /** Force the end of line to be reloaded.
     * 
     */
    public static void reloadEndOfLine() {
        eolStr = null;
    }
    
    /**
     * Get the end of line.
     *         Set it from the platform if not set yet
     * @return The end of line string
     */
    public static String getEndOfLine() {

        // Cached after the first call. reloadEndOfLine clears it so the next call checks the
        // platform again.
        if(eolStr == null) {
            eolStr = "\n";
            
            if (isWindowsPlatform()) {

                eolStr = "\r\n";
            }
        }

        return eolStr;
    }
    
    /** Call up an internet browser at a particular URL
     * @param url URL of the website to open for browsing.
     */
    public static void callInternetBrowser(String url) {
        // A null or empty URL does nothing.
        if (!isEmpty(url)) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            AppUtil.bibleDiscovery.startActivity(browserIntent);
            
        }
    }
    
    /** Get a list of available font family names for the display list.
     *      This could include less common fonts like
     *      Ezra SIL, Galatia SIL, Gentium and Unicode fonts.
     * @return The font family names
     */
    public static String[] getAvailableFontFamilyNames() {
        MyVector v = new MyVector();
        v.add("Default");
        v.add("System default");
        v.add("Gentium");
        v.add("Sans");
        v.add("Serif");
        v.add("Monospace");
        v.add("Galatia SIL");
        v.add("Ezra SIL");
        // The fixed names always come first, followed by the codes in AppUtil.fontCodeV in their
        // order. Duplicates are not removed.
        if (AppUtil.fontCodeV != null) {
            for (int i = 0; i < AppUtil.fontCodeV.size(); i++) {
                v.add(AppUtil.fontCodeV.get(i));
            }
        }
        return vectorToStringArray(v);
    }
    
    /** Display a popup message window.
     * @param message Popup message
     */
    public static void myToast(final String message) {
        myToast(message, Toast.LENGTH_SHORT);
    }

    /** Display a popup message window.
     * @param message Popup message
     */
    public static void myToast(final String message, final int duration) {
        // Uses curContext, so the constructor must have run before a toast is shown this way.
        myToast(curContext.getApplicationContext(), message, duration, 0);
    }

    public static void myToast(final Context context, final String message, final int duration) {
        myToast(context, message, duration, 0);
    }

    /** Display a popup message window.
     * @param message Popup message
     */
    public static void myToast(final Context context, final String message, final int duration, final int imgResId) {
        
        Runnable postMethod = new Runnable() {
            public void run() {
                try {

                    boolean includeOldMessage = false;
                    long curTime = System.currentTimeMillis();
                    if (internalToast != null) {
                        View v = internalToast.getView();
                        if (v != null) {
                            ViewParent vp = v.getParent();
                            if (vp != null) {
                                includeOldMessage = true;
                            }
                        }
                    }
                    
                    // A toast still on screen (its view still has a parent) is reused by swapping
                    // in the new layout instead of queueing another toast, but only within 3000 ms
                    // of when that toast was created. internalToastTime is set only for new
                    // toasts. So a toast made at 0 ms has its text replaced by a call at 1500 ms,
                    // and a call at 3200 ms creates a fresh toast.
                    if (internalToast != null && curTime - internalToastTime > 3000) {
                        includeOldMessage = false;
                    } 

                    // Get the new layout for the toast from XML
                    // Inflate the layout into a view and configure it
                    View layout = LayoutInflater.from(context).inflate(R.layout.layout_mytoast, null);
                    ImageView image = (ImageView) layout.findViewById(R.id.mytoast_image);
                    // Both 0 and -1 mean no image, and the image view is then removed from the
                    // layout.
                    if (imgResId != 0 && imgResId != -1) {
                        image.setVisibility(View.VISIBLE);
                        image.setImageResource(imgResId);
                    } else {
                        image.setVisibility(View.GONE);
                    }

                    TextView toast_TextView = (TextView) layout.findViewById(R.id.toast_TextView);
                    toast_TextView.setText(message);
                    toast_TextView.setContentDescription(message);
                    if (includeOldMessage) {
                        internalToast.setView(layout);
                    } else {
                        internalToastTime = curTime;
                        // The text given to makeText is replaced by the custom layout set on the
                        // next line; only the duration is taken from it.
                        internalToast = Toast.makeText(context, message, duration);
                        internalToast.setView(layout);
                        internalToast.show();
                    }
                } catch (Throwable e) {
                    msgError(e);
                }
            }
        };
        MyUtil.post(postMethod);
    }
    
    /**
     * Take a standard filename (without any directory name included).
     *  And add a directory to it from the database value SAVEDIR.
     *  Or from getSdcardDir() if SAVEDIR is null.
     * @param fName The filename to add directory name to.
     * @return The complete filename
     * @throws Throwable
     */
    public static String completeFileNameWithDirectoryName(String fName) throws Throwable {
        
        String dirName = AppUtil.sysDataDb.getProperty("SAVEDIR");
        // Only a missing SAVEDIR (null) falls back to the SD card root. An empty value is passed
        // on unchanged.
        if (dirName == null) {
            dirName = MyUtil.getSdcardDir();
        }
        return completeFileNameWithDirectoryName(fName, dirName);
    }
    
    /** Take a standard filename (without any directory name included).
     *  And add a directory to it
     * @param fName The filename to add directory name to.
     * @param dirName The directory to add to fName
     * @return The complete filename
     */
    public static String completeFileNameWithDirectoryName(String fName, String dirName) {
        // A name starting with "/" or "\" is taken as already complete. Otherwise a separator is
        // added only if dirName lacks one, so ("a.txt", "/sdcard") and ("a.txt", "/sdcard/") both
        // give "/sdcard/a.txt". Neither argument may be null.
        if (!(fName.startsWith("\\") || fName.startsWith("/"))) {
            String s = dirName;
            if (!(s.endsWith("\\") || s.endsWith("/"))) {
                s += File.separator;
            }
            fName = s + fName;
        }
        return fName;
    }
    
    public static Bitmap drawableToBitmap(Drawable drawable) 
    {
        Bitmap bitmap;
        // A BitmapDrawable hands back its own bitmap. Other drawables are drawn at their intrinsic
        // size into a new ARGB_4444 bitmap, so they must report a positive intrinsic width and
        // height; Bitmap.createBitmap rejects sizes of zero or less.
        if (drawable instanceof BitmapDrawable) 
        {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_4444); 
            Canvas canvas = new Canvas(bitmap); 
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
     
        return bitmap; 
    }
    
    public static BitmapDrawable bitmapToDrawable(Bitmap bitmap) {
        return new BitmapDrawable(bitmap);
    }

    /** Output a string.
     * @param s The string to print in a debugger "Logcat" window
     */
    public static void println(String s) {
        Log.d("com.torvinia.dehu", s);
    }
    
    /**
     * Created when the class is loaded, so it is bound to the Looper of that thread, which must
     * have one. Every post and postDelayed runs its runnable on that thread, and all dialogs and
     * toasts here go through post.
     */
    private static final Handler mHandler = new Handler();

    public static void post(Runnable r) {
        mHandler.post(r);
    }

    public static void postDelayed(Runnable r, int delay) {
        mHandler.postDelayed(r, delay);
    }

    public static String getCountry() {
        String myCountry = "";

        // Sources are tried in order until one gives a non-empty value: the network country from
        // the telephony service, then the resource configuration locale, then the default Locale.
        // The network value is lower case while locale countries are upper case, so compare the
        // result ignoring case.
        if (isEmpty(myCountry)) {
            // From TelephonyManager
            try {
                // Failures here, such as a null curContext or a missing service, are ignored and
                // the next source is tried.
                TelephonyManager tm = (TelephonyManager) curContext.getSystemService(Context.TELEPHONY_SERVICE);
                myCountry = tm.getNetworkCountryIso();
            } catch (Throwable e) {
            }
        }
        // From getResources()
        if (isEmpty(myCountry)) {
            try {
                myCountry = curContext.getResources().getConfiguration().locale.getCountry();
            } catch (Throwable e) {
            }
        }
        // From Java Locale
        if (isEmpty(myCountry)) {
            myCountry = Locale.getDefault().getCountry();
        }
        
        return myCountry;
    }
    
}
/* ------------------------------------------------------------------------- */
