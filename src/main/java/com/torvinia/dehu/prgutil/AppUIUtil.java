/*
 * Runs the app's screen-level flow: startup, switching between the learning and search panels,
 * back navigation, exit, and several chooser and message dialogs. The static fields hold the
 * single learning panel, search panel and navigation drawer that every method here shares, plus a
 * flag that records which panel is the content view. initApp must run first, because it creates
 * those objects inside a runnable handed to MyUtil.post, and later methods such as loadLearnPanel
 * and back dereference them. Actions that need downloaded content pass through
 * runWithDownloadCheck and then runWithDownloadCheck2, which may show refresh or chooser dialogs
 * before the caller's runnable runs. Opening search is a chain: loadSearchPanel, then
 * loadSearchPanel2, then loadSearchPanel3, and each step may wait on a dialog.
 */
package com.torvinia.dehu.prgutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StatFs;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torvinia.dehu.MyHeadsetBroadcastReceiver;
import com.torvinia.dehu.MyLearnPlayPanel;
import com.torvinia.dehu.R;
import com.torvinia.dehu.blog.MyBlogCheckThread;
import com.torvinia.dehu.blog.MyBlogDialog;
import com.torvinia.dehu.blog.MyDownloadBlog;
import com.torvinia.dehu.db.MyWordLearningDbFile;
import com.torvinia.dehu.dialogs.MyRateIt;
import com.torvinia.dehu.download.MyDownloadModuleChooserDialog;
import com.torvinia.dehu.download.MyDownloadSite;
import com.torvinia.dehu.download.MyDownloadStatus;
import com.torvinia.dehu.download.MyDownloadXMLRefreshDialog;
import com.torvinia.dehu.navigationdrawer.MyNavigationDrawerManager;
import com.torvinia.dehu.pay.MyLearnSharewareDialog;
import com.torvinia.dehu.pay.MySharewareDialog;
import com.torvinia.dehu.reg.MyRegCodeLoginDialog;
import com.torvinia.dehu.reg.MyRegCodeManageDialog;
import com.torvinia.dehu.reg.MyRegUtil;
import com.torvinia.dehu.reg.MyRegWeb;
import com.torvinia.dehu.search.MySearchPanel;
import com.torvinia.dehu.sync.MySyncDisplayThread;
import com.torvinia.dehu.sync.MySyncSettingsDialog;
import com.torvinia.dehu.sync.MySyncStartDialog;
import com.torvinia.dehu.uiutil.MyProgressDialog;
import com.torvinia.dehu.uiutil.MyTextView;
import com.torvinia.dehu.util.MyRunnable;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

import java.io.File;

public class AppUIUtil {
  /**
   * Navigation drawer manager, created in initApp's posted runnable. It stays null until then, so
   * toggleSlidingMenu and back check it before use.
   */
  public static MyNavigationDrawerManager slidingMenu;
  /**
   * Learning panel, created once in initApp and swapped back in by loadLearnPanel, so its state
   * (curPanel, curTitle) survives a visit to the search panel.
   */
  public static MyLearnPlayPanel myLearnPlayPanel;
  /**
   * Search panel, also created once in initApp and shown by loadSearchPanel3.
   */
  public static MySearchPanel mySearchPanel;
  /**
   * True while the learning panel is the content view: loadLearnPanel sets it and loadSearchPanel3
   * clears it. back uses it to choose between leaving search and navigating inside the learning
   * panel. It starts true because initApp shows the learning panel first.
   */
  public static boolean isPlayPanelVisible=true;
  /**
   * Any storage state other than mounted or mounted read-only, such as removed or shared, takes
   * the first branch, so read-only storage still starts the app. In that branch nothing else here
   * runs: appStarted stays false, and the user can only exit through the message's OK button.
   */
  public static void initApp() throws Throwable {
    String state = Environment.getExternalStorageState();
    if (!Environment.MEDIA_MOUNTED.equals(state)
        && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
      final DialogInterface.OnClickListener exitListener=new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          // The exit is wrapped in a runnable for MyUtil.post instead of being called inside the
          // click handler.
          MyUtil.post(new Runnable(){ public void run(){
            System.exit(0);
          }});
        }
      };
      MyUtil.post(new Runnable(){ public void run(){
        try {
          // The message includes the raw storage state and the SD card directory, so the user can
          // see why startup stopped.
          MyUtil.msgInfo("",MyUtil.fordit(R.string.Your_SD_Card_is_not_accessible_or_not_mounted_)
              +" ("+state+")"+"\n"
              +MyUtil.getSdcardDir()
              ,AppUtil.bibleDiscovery,exitListener);
        } catch (Throwable ex) {
          MyUtil.msgError(ex);
        }

      }});
    } else {

      // Requires 50 MB free. The boolean result is ignored, so low space only shows a warning and
      // startup continues.
      checkFreeSpace(50,AppUtil.bibleDiscovery);

      // A new list replaces any earlier one on each call. Paths are added in this order: install
      // temp 1, install temp 2, then .edmodule.db under the activity's files directory.
      MyRegUtil.myReg.saveFileNameV=new MyVector();
      MyRegUtil.myReg.saveFileNameV.add(SpecUtil.getInstallTemp1_Path());
      // try to create files dir
      {
        try {
          File f=new File(SpecUtil.getInstallTemp2_Path());
          // A failed mkdir, or a directory that already exists, is ignored, and the path is still
          // added below.
          f.mkdir();
        } catch (Throwable ex) { }
      }

      MyRegUtil.myReg.saveFileNameV.add(SpecUtil.getInstallTemp2_Path());
      MyRegUtil.myReg.saveFileNameV.add(AppUtil.bibleDiscovery.getFilesDir()+"/.edmodule.db");

      // Each init step below has its own try, so a failure is reported through msgError and the
      // following steps still run.
      try {
        AppUtil.initSysProperties();
      } catch (Throwable ex) {
        MyUtil.msgError(ex);
      }
      try {
        // false means only the activity orientation is requested. The panels and drawer do not
        // exist yet, and their layout updates are null-checked anyway.
        setScreenOrientation(false);
      } catch (Throwable ex) {
        MyUtil.msgError(ex);
      }

      try {
        AppUtil.initAndroidFonts();
      } catch (Throwable ex) {
        MyUtil.msgError(ex);
      }

      // WakeLock - start
      try {
        AppUtil.powerManager=(PowerManager)AppUtil.bibleDiscovery.getSystemService
            (AppUtil.bibleDiscovery.POWER_SERVICE);
        // The partial wake lock is only created and stored on AppUtil here, not acquired.
        AppUtil.wakeLock = AppUtil.powerManager.newWakeLock
            (PowerManager.PARTIAL_WAKE_LOCK, "TorviNiaWakelockTag");
      } catch (Throwable ex) {
        MyUtil.msgError(ex);
      }
      // WakeLock - end
      try {
        String defToolbarVisible=AppUtil.sysDataDb.getProperty("TOOLBARBUTTONSVISIBILITY");
        // On first run, or whenever the property is empty, TOOLBARBUTTONSVISIBILITY is seeded with
        // "MY". An existing value is kept.
        if (MyUtil.isEmpty(defToolbarVisible)) {
          defToolbarVisible="MY";
          AppUtil.sysDataDb.setProperty("TOOLBARBUTTONSVISIBILITY",defToolbarVisible);
        }
      } catch (Throwable ex) {
        MyUtil.msgError(ex);
      }

      // All UI construction happens in this posted runnable under one outer try. Steps with their
      // own try fail alone, but an exception in the unguarded panel and action bar lines skips
      // everything after it.
      MyUtil.post(new Runnable(){ public void run(){
        try {
          try {
            AppUtil.bibleDiscovery.clearFlagFullScreen();
            // KEEP_SCREEN_ON defaults to "false" when the property is absent, so the
            // keep-screen-on flag is cleared unless it was turned on explicitly.
            String keepScreenOnStr=AppUtil.sysDataDb.getProperty("KEEP_SCREEN_ON","false");
            boolean keepScreenOn=MyUtil.stringToBoolean(keepScreenOnStr);
            if (keepScreenOn) {
              AppUtil.bibleDiscovery.addFlagKeepScreenOn();
            } else {
              AppUtil.bibleDiscovery.clearFlagKeepScreenOn();
            }
          } catch (Throwable ex) {
            MyUtil.msgError(ex);
          }

          // Set before the panels are built. windowClosing relies on it to decide whether to
          // decrease registration days and save records.
          AppUtil.appStarted=true;
          AppUtil.bibleDiscovery.splashImageView=null;

          myLearnPlayPanel=new MyLearnPlayPanel(AppUtil.bibleDiscovery);
          mySearchPanel=new MySearchPanel(AppUtil.bibleDiscovery);

          // The learning panel becomes the first content view, which matches the initial true
          // value of isPlayPanelVisible.
          AppUtil.bibleDiscovery.setContentView(myLearnPlayPanel);
          AppUtil.bibleDiscovery.getSupportActionBar().setTitle(myLearnPlayPanel.curTitle);
          AppUtil.bibleDiscovery.getSupportActionBar().show();
          AppUtil.bibleDiscovery.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
          AppUtil.bibleDiscovery.getSupportActionBar().setHomeButtonEnabled(true);

          // Phone call - start
          try {
            // Pauses playback when the phone rings and resumes it when the call state returns to
            // idle, but only if audio was playing when the ringing began. For example, if audio is
            // playing, RINGING stores isPlayed=true and pauses; an answered call then goes through
            // OFFHOOK, which is not handled, and IDLE after hang-up restarts playback and resets
            // the flag. If nothing was playing at RINGING, IDLE does nothing.
            PhoneStateListener phoneStateListener = new PhoneStateListener() {
              private boolean isPlayed = false;

              public void onCallStateChanged(int state, String incomingNumber) {
                try {
                  if (state == TelephonyManager.CALL_STATE_RINGING) {
                    //Device call state: Ringing.
                    if (myLearnPlayPanel != null) {
                      if (myLearnPlayPanel.myPlayMp3 != null) {
                        isPlayed = myLearnPlayPanel.myPlayMp3.isPlaying();
                        myLearnPlayPanel.myPlayMp3.pausePlay();
                      }
                    }
                  } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    //Device call state: No activity.
                    if (isPlayed) {
                      isPlayed = false;
                      if (myLearnPlayPanel != null) {
                        if (myLearnPlayPanel.myPlayMp3 != null) {
                          myLearnPlayPanel.myPlayMp3.startPlay();
                        }
                      }
                    }
                  }
                  // The base class handler runs after this handling, inside the same try.
                  super.onCallStateChanged(state, incomingNumber);
                } catch (Throwable ex) {
                  MyUtil.msgError(ex);
                }
              }
            };
            TelephonyManager mgr = (TelephonyManager) AppUtil.bibleDiscovery.getSystemService(Context.TELEPHONY_SERVICE);
            // The listener is registered only when a telephony manager is returned.
            if (mgr != null) {
              mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
          } catch (Throwable ex) {
            MyUtil.msgError(ex);
          }
          // Phone call - end

          // Blog - start
          try {
            // The blog check thread is started from a further posted runnable. Its failures are
            // dropped silently, unlike the other startup steps.
            MyUtil.post(new Runnable() { public void run() {
              try {
                MyBlogCheckThread blogCheckThread=new MyBlogCheckThread();
                blogCheckThread.start();
              } catch (Throwable ex) { }
            }});
          } catch (Throwable ex) {
            MyUtil.msgError(ex);
          }
          // Blog - end

          try {
            // The drawer manager is created after the content view and action bar are set up.
            slidingMenu=new MyNavigationDrawerManager();
          } catch(Throwable ex){ MyUtil.msgError(ex); }

          try {
            AudioManager am=(AudioManager)AppUtil.bibleDiscovery.getSystemService(Context.AUDIO_SERVICE);
            // Registers MyHeadsetBroadcastReceiver by component name for media-button events.
            ComponentName eventReceiver=new ComponentName(AppUtil.bibleDiscovery.getPackageName(),MyHeadsetBroadcastReceiver.class.getName());
            am.registerMediaButtonEventReceiver(eventReceiver);
          } catch (Throwable ex) { MyUtil.msgError(ex); }

          try {
            // The billing object is stored on AppUtil before init runs, so it can be reached there
            // even if init throws.
            AppUtil.myInAppBilling=new MyInAppBilling();
            AppUtil.myInAppBilling.init();
          } catch (Throwable ex) {
            MyUtil.msgError(ex);
          }

          try {
            // Sync handling runs 1000 ms after the rest of startup: afterSync first, then
            // checkSync.
            MyUtil.postDelayed(new Runnable(){ public void run(){
              try {
                MySyncDisplayThread.afterSync();
                MySyncDisplayThread.checkSync();
              } catch (Throwable ex) {
                MyUtil.msgError(ex);
              }
            }}, 1000);
          } catch (Throwable ex) {
            MyUtil.msgError(ex);
          }

          try {
            MyRateIt.checkRateIt();
          } catch (Throwable ex) {
            MyUtil.msgError(ex);
          }
        } catch (Throwable ex) {  MyUtil.msgError(ex); }
      }});

    }
  }
  /**
   * Makes sure the download site for a module has its module and price lists, then continues in
   * runWithDownloadCheck2. An unknown module code only shows a toast, and neither runnable runs. A
   * site with download_id of 0 or less always goes through the refresh dialog, whatever
   * needFreshed is. For example, needFreshed=false with download_id=3 skips the refresh, and
   * needFreshed=true skips it only when both the prices and the modules were refreshed today.
   */
  public static void runWithDownloadCheck(final Runnable okRunnable,final Runnable errorRunnable,final String selectedModuleCode,boolean needFreshed) {
    try {
      final MyDownloadSite curSite=MyDownloadSite.getDownloadSiteForModuleCode(selectedModuleCode);
      if (curSite==null) {
        MyUtil.myToast("Error: "+selectedModuleCode);
      } else {

        // stopInterface is cleared before the site is used again; runWithDownloadCheck2 clears it
        // too.
        curSite.stopInterface=null;

        {
          // The lists are loaded only while the module list is empty, so repeated calls don't
          // reload them.
          if (curSite.downloadedModuleV.size()==0) {
            curSite.loadModuleXML(); // load the list of download modules
            curSite.loadPriceXML();
          }
        }
        if ((!needFreshed)&&(curSite.download_id>0)) {
          runWithDownloadCheck2(okRunnable,errorRunnable,curSite,selectedModuleCode);
        } else
        if ((curSite.download_id>0)&&(curSite.isTodayFreshedPrice())&&(curSite.isTodayFreshedModule())) {
          runWithDownloadCheck2(okRunnable,errorRunnable,curSite,selectedModuleCode);
        } else {
          // Wraps the second stage, so that after a successful refresh the same download-status
          // check runs on the new data.
          final Runnable okRunnable2=new Runnable() { public void run(){
            try {
              runWithDownloadCheck2(okRunnable,errorRunnable,curSite,selectedModuleCode);
            } catch (Throwable ex) {
              MyUtil.msgError(ex);
            }
          }};

          MyWordLearningDbFile playTextDb=null;
          // CUSTOM has no word database lookup, so playTextDb stays null for it.
          if (!"CUSTOM".equals(selectedModuleCode)) {
            playTextDb=MyDbUtil.getWordDb(selectedModuleCode);
          }
          boolean displayIOException;
          Runnable errorRunnable2;
          // A failed refresh counts as fatal only when there is nothing to fall back on: the site
          // lists no modules, the module is not CUSTOM, and its word database is missing or has no
          // rows. Then the IO error is displayed and the caller's errorRunnable runs. Otherwise a
          // failure continues like success, through okRunnable2. For example, an empty module list
          // with 120 rows in englishWordDS leads to displayIOException=false.
          if ((curSite.downloadedModuleV.size()<=0)
               &&(!("CUSTOM".equals(selectedModuleCode)))
               &&((playTextDb==null)||(playTextDb.englishWordDS.getRowCount()<=0))
              ) {
            displayIOException=true;
            errorRunnable2=errorRunnable;
          } else {
            displayIOException=false;
            errorRunnable2=okRunnable2;
          }
          MyDownloadXMLRefreshDialog dialog=new MyDownloadXMLRefreshDialog(AppUtil.bibleDiscovery,curSite,displayIOException,okRunnable2,errorRunnable2,displayIOException);
          dialog.show();
        }
      }
    } catch (Throwable ex) {
      MyUtil.msgError(ex);
    }
  }
  /**
   * Builds a download status for the site. If either "MIN" or the selected module needs
   * downloading, it shows the module chooser; otherwise it runs okRunnable directly, and a null
   * okRunnable is allowed. The chooser's error path gets okRunnable, so the user can carry on,
   * unless the selected module must be downloaded, in which case it gets the caller's
   * errorRunnable.
   */
  private static void runWithDownloadCheck2(final Runnable okRunnable,final Runnable errorRunnable,final MyDownloadSite curSite,String selectedModuleCode) {
    try {
      curSite.stopInterface=null;
      MyDownloadStatus status=null;
      status=new MyDownloadStatus(curSite);

      if ((status.isNeedToDownload("MIN"))
              ||(status.isNeedToDownload(selectedModuleCode))) {
        // activation
          Runnable errorRunnable2=okRunnable;
          if (status.mustDownload(selectedModuleCode)) errorRunnable2=errorRunnable;
          MyDownloadModuleChooserDialog dialog=new MyDownloadModuleChooserDialog(AppUtil.bibleDiscovery,curSite,status,selectedModuleCode,okRunnable,errorRunnable2);
          dialog.show();
      } else {
        if (okRunnable!=null) okRunnable.run();
      }
    } catch (Throwable ex) {
      MyUtil.msgError(ex);
    }
  }
  /**
   * When the app has started, decreaseRegDays runs on every call, with or without exit, and
   * records are saved only when exiting. Exceptions in that part are only logged, so the exit
   * still proceeds. With an exitMessage, shutdown waits for the user's OK; with null, it happens
   * at once. The order is doOnDestory, then finish, then a posted System.exit.
   */
  public static void windowClosing(boolean withExit,String exitMessage) {
    try {
      if (AppUtil.appStarted) {

        AppUtil.decreaseRegDays();
        if (withExit) {
          MyRegUtil.myReg.saveRecordsIfChanged();


        }

      }
    } catch (Throwable ex) { MyUtil.errorLog(ex); }

    if (withExit) {
      if (exitMessage!=null) {
        DialogInterface.OnClickListener okListener=new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            AppUtil.bibleDiscovery.doOnDestory();
            AppUtil.bibleDiscovery.finish();
            MyUtil.post(new Runnable(){ public void run(){
              System.exit(0);
            }});
          }
        };
        MyUtil.msgInfo("",exitMessage,AppUtil.bibleDiscovery,okListener);
      } else {
        AppUtil.bibleDiscovery.doOnDestory();
        AppUtil.bibleDiscovery.finish();
        MyUtil.post(new Runnable(){ public void run(){
          System.exit(0);
        }});
      }
    }
  }
  /**
   * Shortcut for the full version, using the main activity as the context, with no follow-up
   * listener.
   */
  public static int showPropertyDialog(String headerStr,String messageStr, final String propertyStr, boolean withCheckBox) throws Throwable {
    return showPropertyDialog(headerStr,messageStr, propertyStr, withCheckBox,false,AppUtil.bibleDiscovery,null);
  }

  /**
   * Returns -1 when the dialog is suppressed and 0 when it is shown or queued. Any stored value
   * other than "YES" suppresses it, and an absent property counts as "YES". When suppressed,
   * nextOkListener is called at once with a null dialog and id 0, so listeners must accept a null
   * dialog.
   */
  public static int showPropertyDialog(String headerStr,String messageStr, final String propertyStr, boolean withCheckBox,
                                       boolean yesno,Context context,DialogInterface.OnClickListener nextOkListener) throws Throwable {
    if (!AppUtil.sysDataDb.getProperty(propertyStr,"YES").equals("YES")) {
      if (nextOkListener!=null) nextOkListener.onClick(null,0);
      return -1;
    }
    final CheckBox askCheckBox=new CheckBox(context);
    askCheckBox.setText(MyUtil.fordit(R.string.Show_this_dialog_in_the_future));
    askCheckBox.setBackgroundColor(Color.WHITE);
    askCheckBox.setTextColor(Color.DKGRAY);
    askCheckBox.setChecked(true);
    // Each click flips the stored property instead of reading the checkbox state. The box starts
    // checked and the property is "YES" at this point (otherwise the method returned early), so
    // unchecking stores "NO" and checking again stores "YES".
    askCheckBox.setOnClickListener(new View.OnClickListener(){ public void onClick(View view) { try {
      String segeds=null;
      if (AppUtil.sysDataDb.getProperty(propertyStr,"YES").equals("YES")) { segeds="NO"; } else { segeds="YES"; }
      AppUtil.sysDataDb.setProperty(propertyStr,segeds);
    } catch (Throwable ex) { MyUtil.msgError(ex); }}});
    TextView messageTextView=new MyTextView(context);
    messageTextView.setBackgroundColor(Color.WHITE);
    messageTextView.setTextColor(Color.DKGRAY);
    // Messages that start with "<html>" are parsed as HTML; any other text gets its web URLs
    // turned into links. The movement method below makes links clickable in both cases.
    if (messageStr.startsWith("<html>")) {
      messageTextView.setText(Html.fromHtml(messageStr), TextView.BufferType.SPANNABLE);
    } else {
      SpannableString s = new SpannableString(messageStr);
      Linkify.addLinks(s,Linkify.WEB_URLS);
      messageTextView.setText(s);
    }
    messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
    messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
    messageTextView.setPadding(SpecUtil.getZTEPixel(10),SpecUtil.getZTEPixel(10),SpecUtil.getZTEPixel(10),SpecUtil.getZTEPixel(10));

    final LinearLayout layout=new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setBackgroundColor(Color.WHITE);
    layout.addView(messageTextView);
    if (withCheckBox) layout.addView(askCheckBox);

    // The scroll view lets long messages fit in the dialog.
    ScrollView scrollView=new ScrollView(context);
    scrollView.addView(layout);
    AlertDialog.Builder builder=new AlertDialog.Builder(context);
    builder.setView(scrollView);
    builder.setCancelable(true);
    builder.setTitle(headerStr);
    builder.setPositiveButton(MyUtil.fordit(R.string.Ok), nextOkListener);
    // The builder is set up on the calling thread, but create and show happen on the main thread:
    // directly when already on it, otherwise through MyUtil.post. So the return value of 0 does
    // not mean the dialog is already visible.
    if (Looper.getMainLooper().getThread()==Thread.currentThread()) {
      AlertDialog alert=builder.create();
      alert.show();
    } else {
      MyUtil.post(new Runnable(){ public void run(){
        AlertDialog alert=builder.create();
        alert.show();
      }});
    }
    return 0;
  }
  /**
   * Free megabytes are blockSize × availableBlocks / 1048576, with the cast to long done before
   * the multiplication so the product cannot overflow int. For example, 4096-byte blocks × 10000
   * available = 40,960,000 bytes, which is 39 MB after integer division; that is below 50, so an
   * error shows and false is returned. If StatFs throws, the error is shown and true is returned.
   */
  public static boolean checkFreeSpace(int min,Activity context) {
    try {
      StatFs stat=new StatFs(Environment.getExternalStorageDirectory().getPath());
      long megAvailable=((long)stat.getBlockSize())*stat.getAvailableBlocks()/1048576L;
      if (megAvailable<min) {
        String msg="";
        msg=msg+MyUtil.fordit(R.string.Your_SD_card_is_full_)+" ";
        msg=msg+MyUtil.fordit(R.string.Please_free_up_space_on_your_SD_card_)+"\n";
        msg=msg+MyUtil.fordit(R.string.Low_free_storage_space_can_result_in_software_failing_to_work_properly_)+"\n\n";
        msg=msg+MyUtil.fordit(R.string.Required)+": "+min+" MB\n";
        msg+=MyUtil.fordit(R.string.Available)+": "+megAvailable+" MB\n";
        MyUtil.msgError(msg,context);
        return false;
      }
    } catch (Throwable ex) { MyUtil.msgError(ex,context); }
    return true;
  }
  /**
   * Requires initApp to have created the learning panel. It shows the search menu item again, and
   * handleNeedRefresh lets the panel act on a needRefresh flag that callers set before switching.
   */
  public static void loadLearnPanel() throws Throwable {
    AppUtil.bibleDiscovery.setContentView(myLearnPlayPanel);
    AppUtil.bibleDiscovery.searchMenu.setVisible(true);
    AppUtil.bibleDiscovery.getSupportActionBar().setTitle(myLearnPlayPanel.curTitle);
    myLearnPlayPanel.handleNeedRefresh();
    isPlayPanelVisible=true;
  }

  /**
   * Audio in both panels is paused before anything else.
   */
  public static void loadSearchPanel() throws Throwable {
    if (myLearnPlayPanel!=null) {
      if (myLearnPlayPanel.myPlayMp3!=null) {
        myLearnPlayPanel.myPlayMp3.pausePlay();
      }
    }
    if (mySearchPanel!=null) {
      if (mySearchPanel.myPlayMp3!=null) {
        mySearchPanel.myPlayMp3.pausePlay();
      }
    }

    MyDownloadSite curSite=MyDownloadSite.getDownloadSiteForModuleCode("");
    MyDownloadStatus status=null;
    status=new MyDownloadStatus(curSite);

    // When "MIN" must be downloaded, search waits for runWithDownloadCheck with needFreshed=false,
    // and success posts loadSearchPanel2. No error runnable is given, so on that path the current
    // panel stays.
    if ((status.mustDownload("MIN"))) {
      // activation

      final Runnable okRunnable=new Runnable(){ public void run(){
        MyUtil.post(new Runnable(){ public void run(){
          try {
            loadSearchPanel2();
          } catch (Throwable ex) {
            MyUtil.msgError(ex);
          }
        }});
      }};
      final Runnable errorRunnable=null;
      runWithDownloadCheck(okRunnable,errorRunnable,"MIN",false);
    } else {
      loadSearchPanel2();
    }
  }
  /**
   * The first pass, with false, only asks each word database whether it needs an update. If any
   * does, the second pass, with true, runs inside MyProgressDialog, and loadSearchPanel3 is posted
   * after it; otherwise the search panel is shown directly.
   */
  public static void loadSearchPanel2() throws Throwable {
    boolean need=false;
    for (int i=0;i<MyDbUtil.wordListV.size();i++) {
      MyWordLearningDbFile db=(MyWordLearningDbFile)MyDbUtil.wordListV.get(i);
      if (MyLearnPlayPanel.checkAndUpdateCurrentDb(db.getModuleCode(),false)) {
        need=true;
      }
    }

    if (need) {
      MyRunnable runRunnable=new MyRunnable() { @Override public void run() { try {
        for (int i=0;i<MyDbUtil.wordListV.size();i++) {
          MyWordLearningDbFile db=(MyWordLearningDbFile)MyDbUtil.wordListV.get(i);
          MyLearnPlayPanel.checkAndUpdateCurrentDb(db.getModuleCode(),true);
        }

        MyUtil.post(new Runnable(){ public void run(){
          try {
            loadSearchPanel3();
          } catch (Throwable ex) {
            MyUtil.msgError(ex);
          }
        }});

      } catch (Throwable ex) {
        MyUtil.msgError(ex);
      } } };
      MyProgressDialog dialog=new MyProgressDialog(AppUtil.bibleDiscovery,runRunnable);
      dialog.show();
    } else {
      loadSearchPanel3();
    }
  }
  /**
   * The search menu item is hidden while the search panel is shown, and the search text is cleared
   * on each entry. When no dictionaries are loaded, the external-dictionaries box is unchecked. On
   * SDK versions below 11, focus is cleared both here and in the posted runnable.
   */
  public static void loadSearchPanel3() throws Throwable {
    AppUtil.bibleDiscovery.setContentView(mySearchPanel);
    AppUtil.bibleDiscovery.searchMenu.setVisible(false);
    AppUtil.bibleDiscovery.getSupportActionBar().setTitle(mySearchPanel.curTitle);
    isPlayPanelVisible=false;
    if (Build.VERSION.SDK_INT < 11) {
      mySearchPanel.searchEditText.clearFocus();
    }
    mySearchPanel.searchEditText.setText("");

    if (MyDbUtil.dictV.size()==0) {
      mySearchPanel.searchInExternalDictionariesCheckBox.setChecked(false);
    }

    // The focus request and the keyboard call are posted rather than run inline after
    // setContentView.
    MyUtil.post(new Runnable(){ public void run(){
      try {
        if (Build.VERSION.SDK_INT < 11) {
          mySearchPanel.searchEditText.clearFocus();
        }
        mySearchPanel.searchEditText.requestFocus();
        SpecUtil.showKeyboard(AppUtil.bibleDiscovery,mySearchPanel.searchEditText);
      } catch (Throwable ex) {
        MyUtil.msgError(ex);
      }
    }});
  }
  /**
   * The dialog is shown first. It is refreshed from the download source only when the blog was not
   * already refreshed today.
   */
  public static void openBlogWindow() throws Throwable {
      MyBlogDialog dialog=new MyBlogDialog(AppUtil.bibleDiscovery);
      dialog.show();

    MyDownloadBlog downloadBlog=MyDownloadBlog.getDefSite();
    if (!downloadBlog.isTodayFreshed()) {
      dialog.downloadAndRefresh();
    }
  }
  public static void toggleSlidingMenu() {
    // Does nothing until initApp has created the drawer.
    if (slidingMenu!=null) slidingMenu.toggleSlidingMenu();
  }
  public static void panelChangingCloseOperations() throws Throwable {
    if (AppUtil.bibleDiscovery!=null) {
        SpecUtil.hideKeyboard(AppUtil.bibleDiscovery);
    }
  }
  /**
   * Order of handling: an open drawer is closed first. Otherwise, from search it returns to the
   * learning panel and checks sync. On the learning panel, curPanel 0 asks to exit, 1 loads the
   * main panel, and 2 stops audio in both panels, loads the category panel and closes the learning
   * statistics. Any other curPanel value does nothing.
   */
  public static void back() throws Throwable {
    if (slidingMenu!=null && slidingMenu.isMenuShowing()) {
      MyUtil.post(new Runnable() { public void run() { try {
          // isMenuShowing is checked again inside the runnable, because the drawer can change
          // state before the runnable runs.
          if (slidingMenu.isMenuShowing()) {
              slidingMenu.showContent();
          }
      } catch (Throwable ex) { MyUtil.msgError(ex); }}});
    } else {
      SpecUtil.hideKeyboard(AppUtil.bibleDiscovery);
      if (!isPlayPanelVisible) {
        loadLearnPanel();
        try { MySyncDisplayThread.checkSync();  } catch (Throwable ex) { MyUtil.msgError(ex); }
      } else {
        if (myLearnPlayPanel.curPanel==0) {
          DialogInterface.OnClickListener yesListener=new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              // Exits without a message, so windowClosing shuts down at once.
              windowClosing(true,null);
            }
          };
          MyUtil.msgYesNo("",MyUtil.fordit(R.string.Are_you_sure_that_you_want_to_exit_),AppUtil.bibleDiscovery,yesListener,null);
        } else if (myLearnPlayPanel.curPanel==1) {
          myLearnPlayPanel.loadMainPanel();
        } else if (myLearnPlayPanel.curPanel==2) {
          if (myLearnPlayPanel!=null) {
            if (myLearnPlayPanel.myPlayMp3!=null) {
              myLearnPlayPanel.myPlayMp3.stopPlay();
            }
          }
          if (mySearchPanel!=null) {
            if (mySearchPanel.myPlayMp3!=null) {
              mySearchPanel.myPlayMp3.stopPlay();
            }
          }
          myLearnPlayPanel.loadCategoryPanel();
          AppUtil.sysDataDb.updateLearnStatCloseAll();
          try { MySyncDisplayThread.checkSync();  } catch (Throwable ex) { MyUtil.msgError(ex); }
        }
      }
    }
  }

  /**
   * Offers two entries: the default language name and one fixed alternative, which is German for
   * the DEHU build and English for every other build. No entry is preselected (-1). The dialog is
   * dismissed right after the work is posted.
   */
  public static void languageChooser() {
    MyVector v=new MyVector();
    v.add(MyLanguageUtil.getDefLanguageName());
    if (AppConstants.isENRU_VERSION) {
      v.add(MyUtil.fordit(R.string.English__English_));
    } else if (AppConstants.isENDE_VERSION) {
      v.add(MyUtil.fordit(R.string.English__English_));
    } else if (AppConstants.isENSK_VERSION) {
      v.add(MyUtil.fordit(R.string.English__English_));
    } else if (AppConstants.isDEHU_VERSION) {
      v.add(MyUtil.fordit(R.string.German__German_));
    } else {
      v.add(MyUtil.fordit(R.string.English__English_));
    }

    final String[] items=MyUtil.vectorToStringArray(v);
    AlertDialog.Builder builder=new AlertDialog.Builder(AppUtil.bibleDiscovery);
    builder.setTitle(MyUtil.fordit(R.string.Interface_language));
    builder.setSingleChoiceItems(items,-1,new DialogInterface.OnClickListener(){ public void onClick(final DialogInterface dialog,final int item) {
      MyUtil.post(new Runnable() { public void run() { try {
        String lang=MyLanguageUtil.getDefLanguage();
        // Item 0 stores the default language code and item 1 stores "de" or "en". The LANGUAGE
        // property only applies after a restart, so the user is offered an exit.
        if (item==0) {
          lang=MyLanguageUtil.getDefLanguage();
        } else if (item==1) {
          if (AppConstants.isENRU_VERSION) {
            lang="en";
          } else if (AppConstants.isENDE_VERSION) {
            lang="en";
          } else if (AppConstants.isENSK_VERSION) {
            lang="en";
          } else if (AppConstants.isDEHU_VERSION) {
            lang="de";
          } else {
            lang="en";
          }
        }
        AppUtil.sysDataDb.setProperty("LANGUAGE",lang);

        final DialogInterface.OnClickListener yesListener=new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            windowClosing(true,null);
          }
        };
        String msg=MyUtil.fordit(R.string.Please_restart_the_program_for_the_changes_to_take_effect_)+"\n\n"
            +MyUtil.fordit(R.string.Are_you_sure_that_you_want_to_exit_);
        MyUtil.msgYesNo("",msg,AppUtil.bibleDiscovery,yesListener,null);
      } catch (Throwable ex) {
        MyUtil.msgError(ex);
      } }});

      dialog.dismiss();
    }});
    AlertDialog alert=builder.create();
    alert.show();
  }

  /**
   * The ENRU, ENDE and ENSK builds get five items; any other build, including DEHU, gets four,
   * without billing data. So item 4 is only reachable where that entry exists. Items 0 to 2 first
   * switch back to the learning panel, marking it for refresh, and load its main panel.
   */
  public static void registrationChooser() throws Throwable {
    MyVector nameV=new MyVector();
    nameV.add(MyUtil.fordit(R.string.Registration_after_purchase));
    nameV.add(MyUtil.fordit(R.string.Login_data));
    nameV.add(MyUtil.fordit(R.string.Product_number_list));
    nameV.add(MyUtil.fordit(R.string.Purchase__information));
    if (AppConstants.isENRU_VERSION) {
      nameV.add(MyUtil.fordit(R.string.Billing_data));
    } else if (AppConstants.isENDE_VERSION) {
      nameV.add(MyUtil.fordit(R.string.Billing_data));
    } else if (AppConstants.isENSK_VERSION) {
      nameV.add(MyUtil.fordit(R.string.Billing_data));
    } else if (AppConstants.isDEHU_VERSION) {
    }
    final String[] items=MyUtil.vectorToStringArray(nameV);
    AlertDialog.Builder builder=new AlertDialog.Builder(AppUtil.bibleDiscovery);
    builder.setTitle(MyUtil.fordit(R.string.Please_select_an_operation));
    builder.setSingleChoiceItems(items,-1,new DialogInterface.OnClickListener(){ public void onClick(final DialogInterface dialog,final int item) {
      MyUtil.post(new Runnable() { public void run() { try {
        if (item==0) {
          if (!AppUIUtil.isPlayPanelVisible) {
            AppUIUtil.myLearnPlayPanel.needRefresh=true;
            loadLearnPanel();
          }
          AppUIUtil.myLearnPlayPanel.loadMainPanel();
          Runnable refreshRunnable=null;

          // After quick registration the main panel is loaded again so it reflects the result.
          refreshRunnable=new Runnable() { public void run() { try {
            AppUIUtil.myLearnPlayPanel.loadMainPanel();
          } catch (Throwable ex){MyUtil.msgError(ex,AppUtil.bibleDiscovery);}}};


          MySharewareDialog.quickRegistration(AppUtil.bibleDiscovery,refreshRunnable);
        } else if (item==1) {
          if (!AppUIUtil.isPlayPanelVisible) {
            AppUIUtil.myLearnPlayPanel.needRefresh=true;
            loadLearnPanel();
          }
          AppUIUtil.myLearnPlayPanel.loadMainPanel();
          Runnable refreshRunnable=null;

          // After a plain login, no further step follows.
          refreshRunnable=new Runnable() { public void run() {
          }};
          MyRegCodeLoginDialog dialog=new MyRegCodeLoginDialog(AppUtil.bibleDiscovery,refreshRunnable);
          dialog.show();
        } else if (item==2) {
          if (!AppUIUtil.isPlayPanelVisible) {
            AppUIUtil.myLearnPlayPanel.needRefresh=true;
            loadLearnPanel();
          }
          AppUIUtil.myLearnPlayPanel.loadMainPanel();
          final Runnable okRunnable=new Runnable() { public void run() { try {
            AppUIUtil.myLearnPlayPanel.loadMainPanel();
          } catch (Throwable ex){MyUtil.msgError(ex,AppUtil.bibleDiscovery);}}};
          MyRegWeb regWeb=MyRegWeb.getDefRegWeb(AppUtil.bibleDiscovery);
          // With no email stored in the registration data, the user logs in first and the manage
          // dialog opens afterwards through refreshRunnable. Otherwise the manage dialog opens
          // directly. In both cases okRunnable reloads the main panel.
          if (MyUtil.isEmpty(regWeb.email)) {

            Runnable refreshRunnable=null;

            refreshRunnable=new Runnable() { public void run() { try {
              MyRegCodeManageDialog dialog2=new MyRegCodeManageDialog(AppUtil.bibleDiscovery,okRunnable);
              dialog2.show();
            } catch (Throwable ex){MyUtil.msgError(ex,AppUtil.bibleDiscovery);}}};

            MyRegCodeLoginDialog dialog=new MyRegCodeLoginDialog(AppUtil.bibleDiscovery,refreshRunnable);
            dialog.show();

          } else {
            MyRegCodeManageDialog dialog=new MyRegCodeManageDialog(AppUtil.bibleDiscovery,okRunnable);
            dialog.show();
          }
        } else if (item==3) {
          String category_code="";
          String category_name="";
          // Opens the shareware dialog for the current module with an empty category code and
          // name.
          MyLearnSharewareDialog dialog=new MyLearnSharewareDialog(AppUtil.bibleDiscovery,AppUIUtil.myLearnPlayPanel.curModuleCode,category_code,category_name,true);
          dialog.show();
        } else if (item==4) {
          // Billing data
          MyLearnSharewareDialog.billingData(AppUtil.bibleDiscovery,null);
        }
      } catch (Throwable ex) {
        MyUtil.msgError(ex);
      } }});

      dialog.dismiss();
    }});
    AlertDialog alert=builder.create();
    alert.show();
  }

  /**
   * Item 0 logs in and then opens the sync start dialog. Item 1 opens the sync settings. Item 2
   * starts a sync directly, with no login step.
   */
  public static void syncChooser() throws Throwable {
    MyVector nameV=new MyVector();
    nameV.add(MyUtil.fordit(R.string.Login_data));
    nameV.add(MyUtil.fordit(R.string.Settings));
    nameV.add(MyUtil.fordit(R.string.Start_synchronization));
    final String[] items=MyUtil.vectorToStringArray(nameV);
    AlertDialog.Builder builder=new AlertDialog.Builder(AppUtil.bibleDiscovery);
    builder.setTitle(MyUtil.fordit(R.string.Please_select_an_operation));
    builder.setSingleChoiceItems(items,-1,new DialogInterface.OnClickListener(){ public void onClick(final DialogInterface dialog,final int item) {
      MyUtil.post(new Runnable() { public void run() { try {
        if (item==0) {
          if (!AppUIUtil.isPlayPanelVisible) {
            AppUIUtil.myLearnPlayPanel.needRefresh=true;
            loadLearnPanel();
          }
          AppUIUtil.myLearnPlayPanel.loadMainPanel();
          Runnable refreshRunnable=null;
          refreshRunnable=new Runnable() { public void run() { try {
            MySyncStartDialog dialog=new MySyncStartDialog(AppUtil.bibleDiscovery,false);
            dialog.show();
          } catch (Throwable ex){MyUtil.msgError(ex,AppUtil.bibleDiscovery);}}};
          MyRegCodeLoginDialog dialog=new MyRegCodeLoginDialog(AppUtil.bibleDiscovery,refreshRunnable);
          dialog.show();
        } else if (item==1) {
          MySyncSettingsDialog dialog=new MySyncSettingsDialog(AppUtil.bibleDiscovery);
          dialog.show();
        } else if (item==2) {
          MySyncDisplayThread.startSync(false);
        }
      } catch (Throwable ex) {
        MyUtil.msgError(ex);
      } }});

      dialog.dismiss();
    }});
    AlertDialog alert=builder.create();
    alert.show();
  }

  public static void setScreenOrientation() throws Throwable {
    // The no-argument form also updates the panel layout and closes the drawer.
    setScreenOrientation(true);
  }
  /**
   * Does nothing when sysDataDb is null. ORIENTATION defaults to "AUTO". The requested orientation
   * follows the stored value: PORTRAIT and LANDSCAPE lock it, and anything else, AUTO included,
   * requests unspecified. newValue resolves AUTO to the current screen orientation and is used
   * only for the layout. For example, AUTO on a portrait screen requests unspecified and calls
   * changeOrientation(true). An unrecognised stored value requests unspecified and changes no
   * layout.
   */
  public static void setScreenOrientation(boolean withLayoutOrientationChanging) throws Throwable {
    if (AppUtil.sysDataDb!=null) {
      String defOrientation=AppUtil.sysDataDb.getProperty("ORIENTATION", "AUTO");
      String newValue=defOrientation;
      if ("AUTO".equals(defOrientation)) {
        if (SpecUtil.isPortraitScreenOrientation(AppUtil.bibleDiscovery)) {
          newValue="PORTRAIT";
        } else {
          newValue="LANDSCAPE";
        }
      }
      if ("PORTRAIT".equals(defOrientation)) {
        AppUtil.bibleDiscovery.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      } else if ("LANDSCAPE".equals(defOrientation)) {
        AppUtil.bibleDiscovery.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      } else {
        AppUtil.bibleDiscovery.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
      }

      if ("PORTRAIT".equals(newValue)) {
        if (withLayoutOrientationChanging) {
          if (myLearnPlayPanel!=null) myLearnPlayPanel.changeOrientation(true);
          if (slidingMenu!=null) {
            // After a layout change the drawer is closed, if it is showing, from a posted
            // runnable.
            MyUtil.post(new Runnable() { public void run() { try {
              if (slidingMenu.isMenuShowing()) {
                  slidingMenu.showContent();
              }
            } catch (Throwable ex) { MyUtil.msgError(ex); }}});
          }
        }
      } else if ("LANDSCAPE".equals(newValue)) {
        if (withLayoutOrientationChanging) {
          if (myLearnPlayPanel!=null) myLearnPlayPanel.changeOrientation(false);
          if (slidingMenu!=null) {
            MyUtil.post(new Runnable() { public void run() { try {
              if (slidingMenu.isMenuShowing()) {
                  slidingMenu.showContent();
              }
            } catch (Throwable ex) { MyUtil.msgError(ex); }}});
          }
        }
      }
    }
  }

  /**
   * Unlike setScreenOrientation, AUTO here is resolved first and then locked. For example, with
   * AUTO and a landscape activity, the activity is locked to LANDSCAPE. Unrecognised values leave
   * the activity's orientation untouched.
   */
  public static void setActivityScreenOrientation(Activity context) throws Throwable {
    if (AppUtil.sysDataDb!=null) {
      String defOrientation=AppUtil.sysDataDb.getProperty("ORIENTATION", "AUTO");
      String newValue=defOrientation;
      if ("AUTO".equals(newValue)) {
        if (SpecUtil.isPortraitScreenOrientation(context)) {
          newValue="PORTRAIT";
        } else {
          newValue="LANDSCAPE";
        }
      }
      if ("PORTRAIT".equals(newValue)) {
        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      } else if ("LANDSCAPE".equals(newValue)) {
        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      }
    }
  }
  public static void setNightMode(boolean b) throws Throwable {
    // The cached default foreground and background are reset to null before the mode flag changes.
    FontProperty.programDefaultForeground =null;
    FontProperty.programDefaultBackground =null;
    SpecUtil.isNightMode=b;
    String mode=null;
    if (b) {
      mode="Y";
    } else {
      mode="N";
    }
    // The mode is stored as "Y" or "N" under NIGHTMODE, after SpecUtil's flag has already been
    // updated.
    AppUtil.sysDataDb.setProperty("NIGHTMODE",mode);
  }

  public static void setToolbarButtonsVisibility() {

  }
}
