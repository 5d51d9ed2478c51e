/*
 * Hosts the whole app in one SherlockActivity. onCreate sets up the shared MyUtil and AppUtil
 * helpers, an uncaught-exception handler that logs errors, and full-screen mode, then shows a
 * splash image while SplashScreenLoad runs AppUIUtil.initApp on a background thread. Views are
 * swapped into the content_frame of a drawer layout through setContentView, and the activity works
 * directly on static state held in AppUtil and AppUIUtil, such as the wake lock, the settings
 * database, and the learn-play and search panels. Key and menu events are routed to AppUIUtil for
 * back, search and sliding-menu actions, and headset keys toggle the learn-play player. onStop
 * deletes the players' test files, and onDestroy marks the program destroyed before it releases
 * the wake lock, players, media-button receiver and billing helper.
 */
package com.torvinia.dehu;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torvinia.dehu.mp3.MyPlayMp3;
import com.torvinia.dehu.prgutil.AppConstants;
import com.torvinia.dehu.prgutil.AppUIUtil;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.MyLanguageUtil;
import com.torvinia.dehu.prgutil.SpecUtil;
import com.torvinia.dehu.reg.MyRegUtil;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

import java.io.File;
import java.util.HashMap;

@SuppressWarnings("deprecation")
public class TorviNiaActivity extends SherlockActivity {
	/**
	 * Item ids for the options menu; onCreateOptionsMenu adds only BACK, SEARCH and MENU, while
	 * onOptionsItemSelected also answers the other ids.
	 */
	public static final int OPTIONS_MENU_REGISTRATION = 10;
	public static final int OPTIONS_MENU_ABOUT = 11;
	public static final int OPTIONS_MENU_EXIT = 5;
	public static final int OPTIONS_MENU_SEARCH = 3;
	public static final int OPTIONS_MENU_SETTINGS = 4;
	public static final int OPTIONS_MENU_MENU = 2;
	public static final int OPTIONS_MENU_BACK = 1;
	/**
	 * Set each time onCreateOptionsMenu runs, and null before that.
	 */
	public MenuItem searchMenu;
	/**
	 * Created by showSpalshScreen; updateSplashImage does nothing while it is null.
	 */
	public ImageView splashImageView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// MyUtil and AppUtil are set up first because the error-log path below is built from
			// MyUtil.getUserHomeDirPath.
			new MyUtil(this);
			MyUtil.curContext = this;
			new AppUtil(this);
			MyUtil.setErrorLogName(MyUtil.getUserHomeDirPath() + "/errorlog.txt");
			// The log name is already set here, so ThreadLogger's errorLog calls have a file to
			// write to from the first uncaught exception onward.
			Thread.setDefaultUncaughtExceptionHandler(new ThreadLogger());
			MyLanguageUtil.setResourceLanguage(MyLanguageUtil.getDefLanguage());
			
			// The action bar starts hidden; its background is still set further down for when it
			// is shown.
			getSupportActionBar().hide();
			
			addFlagFullScreen();
			
			// For a title T on BlackBerry this gives "T (BlackBerry)  vX", where X is
			// MyRegUtil.getProgramVersion().
			AppUtil.oldTitle = getTitle().toString();
			if (MyUtil.isBlackBerryPlatform()) {
				AppUtil.oldTitle += " (BlackBerry)";
			}
			AppUtil.oldTitle += "  v" + MyRegUtil.getProgramVersion();
			
			Drawable mDrawble = getResources().getDrawable(R.drawable.actionbar);
			getSupportActionBar().setBackgroundDrawable(mDrawble);
		 
			showSpalshScreen();
		}
		catch (Throwable t) {
			// Any startup failure is reported through msgError rather than ending the activity.
			MyUtil.msgError(t);
		}
	}
	
	@SuppressWarnings("deprecation")
	public void addFlagKeepScreenOn() {
		// Acquires the shared wake lock only when it is not already held, so repeated calls don't
		// acquire it twice.
		Runnable keepScreenOn = new Runnable() {
	        @Override
	        public void run() {
				try { 
					TorviNiaActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					if (AppUtil.wakeLock != null && !AppUtil.wakeLock.isHeld()) {
						AppUtil.wakeLock.acquire();
					}
				}
				catch (Throwable t) {
					MyUtil.msgError(t); 
				}
			}
		};
		// Runs the change directly when already on the main thread and otherwise hands it to
		// MyUtil.post.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			keepScreenOn.run();
		} else {
			MyUtil.post(keepScreenOn);
		}	
	}
	
	@SuppressWarnings("deprecation")
	public void clearFlagKeepScreenOn() {
		// Does nothing until the settings database exists, because the runnable reads
		// KEEP_SCREEN_ON from it.
		if (AppUtil.sysDataDb != null) {
			Runnable noKeepScreenOn = new Runnable() {
		        @Override
		        public void run() {
					try { 
						// With the default "N" the window flag is cleared, but a KEEP_SCREEN_ON
						// setting that is on keeps the flag; the wake lock is released in both
						// cases.
						String value = AppUtil.sysDataDb.getProperty("KEEP_SCREEN_ON", "N");
						boolean isFullScreen = MyUtil.stringToBoolean(value);
						if (!isFullScreen) {
							TorviNiaActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						}
						if (AppUtil.wakeLock != null && AppUtil.wakeLock.isHeld()) {
							AppUtil.wakeLock.release();
						}
					}
					catch (Throwable t) {
						MyUtil.msgError(t); 
					}
				}
			};
			if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
				noKeepScreenOn.run();
			} else {
				MyUtil.post(noKeepScreenOn);
			}
		}
	}
	
	public void addFlagFullScreen() {
		// Always posted through MyUtil.post, even from the main thread. FORCE_NOT_FULLSCREEN is
		// cleared because it would otherwise override FLAG_FULLSCREEN.
		MyUtil.post(new Runnable() {
	        @Override
	        public void run() {
				try { 
					TorviNiaActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					TorviNiaActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				}
				catch (Throwable t) {
					MyUtil.msgError(t); 
				}
			}
		});	
	}
	
	public void clearFlagFullScreen() {
		MyUtil.post(new Runnable() {
	        @Override
	        public void run() {
				try { 
					// Leaves full screen only when the FULL_SCREEN setting is off (default "N");
					// any failure while reading it is reported by msgError.
					String value = AppUtil.sysDataDb.getProperty("FULL_SCREEN", "N");
					boolean isFullScreen = MyUtil.stringToBoolean(value);
					if (!isFullScreen) {
						TorviNiaActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
						TorviNiaActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					}
				}
				catch (Throwable t) {
					MyUtil.msgError(t); 
				}
			}
		});	
	}
	
	@SuppressWarnings("deprecation")
	public void showSpalshScreen() {
		try { 
			// Builds a black, full-size layout holding only the splash image and gives it to
			// AppUtil.bibleDiscovery.setContentView. It then starts SplashScreenLoad so
			// initialization runs off the UI thread while the image is shown.
			LinearLayout mLayout = new LinearLayout(this);
			mLayout.setBackgroundColor(Color.BLACK);
			
			splashImageView = new ImageView(this);
			
			// The image is chosen before the view is added; onConfigurationChanged calls
			// updateSplashImage again after a rotation.
			updateSplashImage();
						
		    LinearLayout.LayoutParams layoutParamsEle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);  
			layoutParamsEle.weight = 1;
			layoutParamsEle.gravity = Gravity.CENTER;
			mLayout.addView(splashImageView, layoutParamsEle);
			
			AppUtil.bibleDiscovery.setContentView(mLayout);
			
			 SplashScreenLoad mSplashScreenLoad = new SplashScreenLoad();
			 mSplashScreenLoad.execute();
		}
		catch (Throwable t) {
			MyUtil.msgError(t, this); 
		}
	}
	
	public void updateSplashImage() {
		if (splashImageView != null) {
			// Picks one portrait/landscape pair by the first true version flag, checked in the
			// order ENRU, ENDE, ENSK, DEHU, with the generic pair as fallback. For example,
			// isENDE_VERSION on a landscape screen gives splash_landscape_ende.
			int imgId = 0;
			if (AppConstants.isENRU_VERSION) {
				imgId = R.drawable.splash_portrait_enru;
				if (!SpecUtil.isPortraitScreenOrientation(TorviNiaActivity.this)) {
					imgId = R.drawable.splash_landscape_enru;
				}
			} else if (AppConstants.isENDE_VERSION) {
				imgId = R.drawable.splash_portrait_ende;
				if (!SpecUtil.isPortraitScreenOrientation(TorviNiaActivity.this)) {
					imgId = R.drawable.splash_landscape_ende;
				}
			} else if (AppConstants.isENSK_VERSION) {
				imgId = R.drawable.splash_portrait_ensk;
				if (!SpecUtil.isPortraitScreenOrientation(TorviNiaActivity.this)) {
					imgId = R.drawable.splash_landscape_ensk;
				}
			}  else if (AppConstants.isDEHU_VERSION) {
				imgId = R.drawable.splash_portrait_dehu;
				if (!SpecUtil.isPortraitScreenOrientation(TorviNiaActivity.this)) {
					imgId = R.drawable.splash_landscape_dehu;
				}
			} else {
				imgId = R.drawable.splash_portrait;
				if (!SpecUtil.isPortraitScreenOrientation(TorviNiaActivity.this)) {
					imgId = R.drawable.splash_landscape;
				}
			}
			
			splashImageView.setImageResource(imgId);
		}
	}

	/**
	 * Only doInBackground has a body, so nothing runs on the UI thread when loading ends. Errors
	 * from initApp go to msgError, and the result is always an empty string.
	 */
	private class SplashScreenLoad extends AsyncTask<String, String, String> {
	  @Override
      protected void onPreExecute() {
	  }

      @Override
      protected String doInBackground(String... args) {
			try {
				AppUIUtil.initApp();
			} catch (Throwable t) {
				MyUtil.msgError(t, TorviNiaActivity.this); 
			}

			return "";
       }

       @Override
       protected void onPostExecute(String file_url) {
       }
    }

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) { 
		// Refreshed before super and outside the try, so the splash follows the new orientation
		// even if a later step fails.
		updateSplashImage();
		
		super.onConfigurationChanged(newConfig);
		try {
			AppUIUtil.setScreenOrientation();
			// Reapplies the current language only once curLanguageCode has been set; errors in
			// this block are ignored.
			if (MyLanguageUtil.curLanguageCode != null) {
				MyLanguageUtil.setResourceLanguage(MyLanguageUtil.getCurLanguageCode());
			}
		}	catch (Throwable t) {
		}
	}

	/**
	 * Icon sizing runs only after AppUtil.sysDataDb is set; exceptions from initIconSize propagate
	 * to the caller.
	 */
	public void setIconSize() throws Throwable {
		if (AppUtil.sysDataDb != null) {
			SpecUtil.initIconSize();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		// Test files of both players are deleted on every stop; failures are ignored so that
		// super.onStop always runs.
		try {
			if (AppUIUtil.myLearnPlayPanel != null && AppUIUtil.myLearnPlayPanel.myPlayMp3 != null) {
				AppUIUtil.myLearnPlayPanel.myPlayMp3.deleteTestFiles();
			}
			if (AppUIUtil.mySearchPanel != null && AppUIUtil.mySearchPanel.myPlayMp3 != null) {
				AppUIUtil.mySearchPanel.myPlayMp3.deleteTestFiles();
			}
		}
		catch (Throwable t) {
		}
		super.onStop();
	}
	
	/**
	 * Each cleanup step sits in its own try so one failure doesn't skip the rest. The order is
	 * wake lock, then both players stopped and their test files deleted, then the media-button
	 * receiver, then the billing helper.
	 */
	public void doOnDestory() {
		
		try {
			if (AppUtil.wakeLock != null && AppUtil.wakeLock.isHeld()) {
				AppUtil.wakeLock.release();
			}
		}
		catch (Throwable t) {
		}
		
		try {
			if (AppUIUtil.myLearnPlayPanel != null && AppUIUtil.myLearnPlayPanel.myPlayMp3 != null) {
				AppUIUtil.myLearnPlayPanel.myPlayMp3.stopPlay(); 
				AppUIUtil.myLearnPlayPanel.myPlayMp3.deleteTestFiles();
			}
			if (AppUIUtil.mySearchPanel != null && AppUIUtil.mySearchPanel.myPlayMp3 != null) {
				AppUIUtil.mySearchPanel.myPlayMp3.stopPlay();
				AppUIUtil.mySearchPanel.myPlayMp3.deleteTestFiles();
			}
		}
		catch (Throwable t) {
		}
		
		try {
			AudioManager mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			// Unregisters MyHeadsetBroadcastReceiver as the media-button receiver, identified by
			// its component name.
			mAudioManager.unregisterMediaButtonEventReceiver(new ComponentName(getPackageName(), MyHeadsetBroadcastReceiver.class.getName()));
		}
		catch (Throwable t) {
		}
		
		try {
			 if (AppUtil.myInAppBilling.mHelper != null) {
				 AppUtil.myInAppBilling.mHelper.dispose();
				 // Set to null after dispose, so onActivityResult no longer forwards results to
				 // it.
				 AppUtil.myInAppBilling.mHelper = null;
			 }
		}
		catch (Throwable t) {
		}
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("Wakelock")
	protected void onDestroy() {
		// isProgramDestroyed is set before any cleanup; windowClosing(false, null) runs after
		// resources are released and before super.onDestroy.
		AppUtil.isProgramDestroyed = true;
		
		doOnDestory();
		
		AppUIUtil.windowClosing(false, null);
		super.onDestroy();
	}
	
	/**
	 * Plain resource lookup; the string overload below ends here when it finds a matching name.
	 */
	public String fordit(int id) {
		return getResources().getString(id);
	}
	
	public String fordit(String s) { 
		// Null, empty and "@@" all map to an empty string.
		if (s == null || "@@".equals(s) || "".equals(s)) {
			return ""; 
		}
		// build a resource name from the text; the text itself is returned when no such resource exists
		String name = MyUtil.replaceAll(s, " ", "_");
		name = MyUtil.replaceAll(name, ".", "_");
		name = MyUtil.replaceAll(name, ",", "_");
		name = MyUtil.replaceAll(name, "?", "_");
		name = MyUtil.replaceAll(name, "!", "_");
		name = MyUtil.replaceAll(name, "'", "_");
		name = MyUtil.replaceAll(name, "(", "_");
		name = MyUtil.replaceAll(name, ")", "_");
		name = MyUtil.replaceAll(name, "-", "_");
		name = MyUtil.replaceAll(name, ":", "_");
		name = MyUtil.replaceAll(name, "*", "_");
		name = MyUtil.replaceAll(name, "<", "_");
		name = MyUtil.replaceAll(name, ">", "_");
		name = MyUtil.replaceAll(name, "\"", "_");
		name = MyUtil.replaceAll(name, "\\", "_");
		name = MyUtil.replaceAll(name, "/", "_");
		// For example, "Hello, world!" becomes "Hello__world_": the space, comma and exclamation
		// mark each turn into one underscore. '@' and '#' get the longer forms _a_ and _X_.
		name = MyUtil.replaceAll(name, "@", "_a_");
		name = MyUtil.replaceAll(name, "#", "_X_");
		// The name is never empty here because empty input has already returned. A leading digit
		// gets the NUM_ prefix, since resource names cannot start with a digit; for example, "3
		// days" looks up NUM_3_days.
		char ch = name.charAt(0);
		if (ch >= '0' && ch <= '9') {
			name = "NUM_" + name;
		}
		
		// getIdentifier returns 0 when no string resource has that name, and then the original
		// text, not the rewritten name, is returned.
		int identifier = getResources().getIdentifier(name, "string", getPackageName());
		if (identifier != 0) {
			return fordit(identifier);
		}
		return s;
	}
	
	@Override
    public void setContentView(View view) {
		// The drawer layout is inflated only the first time, when content_frame cannot be found
		// yet. Later calls just replace the frame's single child and keep the surrounding drawer.
		FrameLayout mFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
		if (mFrameLayout == null) {
			super.setContentView(R.layout.layout_drawerlayout);
			mFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
		}
	    mFrameLayout.removeAllViews();
	    mFrameLayout.addView(view);
    }
	
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Toggles the sliding menu whenever the options menu is prepared, and returns true even
    	// after an error.
    	try {
	    	AppUIUtil.toggleSlidingMenu();
    	} catch (Throwable t) {
			MyUtil.msgError(t);
		}
		return true;
    }
    
    public boolean onCreateOptionsMenu(Menu menu) {
    	boolean result = true;

    	try {
			MenuItem item;
			
			// All three items use order 1. Back and Search always show as actions, while Menu
			// shows only if there is room.
			item = menu.add(Menu.NONE, OPTIONS_MENU_BACK, 1, MyUtil.fordit(R.string.Back));
			item.setIcon(R.drawable.icon_back); 
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			
			searchMenu = menu.add(Menu.NONE, OPTIONS_MENU_SEARCH, 1, MyUtil.fordit(R.string.Search));
			searchMenu.setIcon(R.drawable.icon_search); 
			searchMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			
			menu.add(Menu.NONE, OPTIONS_MENU_MENU, 1, MyUtil.fordit(R.string.Menu)).setIcon(R.drawable.icon_misc).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			
	      	// The result comes from super once every item is added; if adding fails it stays true.
	      	result = super.onCreateOptionsMenu(menu);
    	}
    	catch (Throwable t) {
			MyUtil.msgError(t);
    	}
        return result;
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = false;

    	try {
			int selectedItemId = item.getItemId();

			// android.R.id.home toggles the sliding menu but leaves result false. REGISTRATION,
			// ABOUT and SETTINGS are consumed with no action, and an unknown item without a
			// submenu shows its title as a toast.
			if (selectedItemId == android.R.id.home) {
				AppUIUtil.toggleSlidingMenu();
			} else if (selectedItemId == OPTIONS_MENU_EXIT){
				  AppUIUtil.windowClosing(true, null);
				  result = true;
			} else if (selectedItemId == OPTIONS_MENU_REGISTRATION){
				  result = true;
			} else if (selectedItemId == OPTIONS_MENU_ABOUT){
				  result = true;
			} else if (selectedItemId == OPTIONS_MENU_BACK){
				  AppUIUtil.back();
				  result = true;
			} else if (selectedItemId == OPTIONS_MENU_SEARCH){
				  AppUIUtil.loadSearchPanel();
				  result = true;
			} else if (selectedItemId == OPTIONS_MENU_MENU){
				  AppUIUtil.toggleSlidingMenu();
				  result = true;
			} else if (selectedItemId == OPTIONS_MENU_SETTINGS){
				  result = true;
			} else if (!item.hasSubMenu()) {
				Toast.makeText(this, item.getTitle(), Toast.LENGTH_SHORT).show();
				result = true;
			}
    	}
    	catch (Throwable t) {
			MyUtil.msgError(t);
    	}
        return result;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	try {
	    	// Back, Search and Menu are redirected to AppUIUtil and consumed, so the system's
	    	// default handling (such as Back finishing the activity) does not run.
	    	if (keyCode == KeyEvent.KEYCODE_BACK) {
				AppUIUtil.back();
	  			return true;
	    	}
	    	else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
				AppUIUtil.loadSearchPanel();
	  			return true;
	    	}
	    	else if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
	    		// Headset keys toggle the learn-play player only when curPanel is 2, but the key
	    		// is consumed in every case.
	    		if (AppUIUtil.myLearnPlayPanel != null && AppUIUtil.myLearnPlayPanel.myPlayMp3 != null && AppUIUtil.myLearnPlayPanel.curPanel == 2) {
					if (AppUIUtil.myLearnPlayPanel.myPlayMp3.isPlaying()) {
						AppUIUtil.myLearnPlayPanel.myPlayMp3.pausePlay();
					} else {
						AppUIUtil.myLearnPlayPanel.myPlayMp3.startPlay();
					}
	    		}
	  			return true;
	    	}
	    	else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
		        // Volume keys always adjust STREAM_MUSIC with the volume UI shown, instead of
		        // letting the system pick the stream.
		        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		        audioManager.adjustStreamVolume( AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI );
	  			return true;
	    	} 
	    	else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
		        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		        audioManager.adjustStreamVolume( AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI );
	  			return true;
	    	} 
	    	else if (keyCode == KeyEvent.KEYCODE_MENU) {
				AppUIUtil.toggleSlidingMenu();
	  			return true;
	    	}
    	}
    	catch (Throwable t) {
			MyUtil.msgError(t);
    	}
	    // Reached for any other key, or when a handled branch throws before returning true.
	    return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	// Consumes the releases of the headset and volume keys that onKeyDown handles; releases of
    	// Back, Search and Menu still reach super.
    	if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
    		return true;
    	} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
    		return true;
    	}
	    return super.onKeyUp(keyCode, event);
    }

	public void onClick(View arg0) {
		
	}
    
    @Override
    public void onLowMemory() {
    	MyUtil.myToast("onLowMemory");
        super.onLowMemory();
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result reaches super only when the billing helper exists and does not handle it. While
		// mHelper is null, for example after doOnDestory, no result is passed on.
		if (AppUtil.myInAppBilling.mHelper != null) {
			// Pass on the activity result to the helper for handling
			if (!AppUtil.myInAppBilling.mHelper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	 }
    
    public static void makeHungarianMp3ForKatedra() {
		// The generator is scheduled through MyUtil.postDelayed to start 5000 ms later, with a
		// player built from the two test file names.
		final MyPlayMp3 myMp3Play = new MyPlayMp3(null, ".test.mp3", ".test2.mp3");

		MyUtil.postDelayed(
	        new Runnable() {
	            @Override
	            public void run() {
	    			makeHungarianMp3ForKatedra(myMp3Play);
	            }
	        },
	        5000);
    }
    
		/**
		 * Reads the tab-separated EF3B2.csv. The file name comes from column 0 after the first
		 * '|'; "x|A12" gives wav/A12.wav. Lines without '|' or with fewer than 9 columns are
		 * skipped, as are codes that already have a .wav or .mp3. Only column 8 is spoken.
		 */
		public static void makeHungarianMp3ForKatedra(final MyPlayMp3 myMp3Play) {
	    try {
			  MyVector cont1V;
			  String tempDestFileName; 
	
				// TTS is initialized for "hu" once, before the loop; the utteranceId entry goes
				// with every synthesis request.
				myMp3Play.initTTS(0, "hu", true);
				
				HashMap<String, String> myHashAlarm = new HashMap<String, String>();
				myHashAlarm.put("utteranceId", "uID");

				 // The CSV is read as UTF-8, and each entry in the vector is handled as one line.
				 cont1V = MyUtil.getFileInMyVector(MyUtil.getSdcardDir() + "/KATEDRA/EF3B2.csv", "UTF-8", 0);
				 for (int k=0; k < cont1V.size();k++) {
					 String line = (String)cont1V.get(k);
					  
					  MyVector lineV = MyUtil.myTokenize(line, "\t", true);
					  if (lineV.size() >= 9) {
						  String word_code = (String)lineV.get(0);
						  int pos = word_code.indexOf("|");
						  if (pos != -1) {
							  word_code = word_code.substring(pos + 1);
					  
				 		// Besides the .wav, the .mp3 with the same base name is checked, so an
				 		// existing file in either format skips the row.
				 		tempDestFileName = MyUtil.getSdcardDir() + "/KATEDRA/" + "wav/" + word_code + ".wav";
				 		File f = new File(tempDestFileName);
				 		if (!f.exists()) {
				 			f = new File(MyUtil.getFileNameWithoutExtension(tempDestFileName)+".mp3");
				 		    if (!f.exists()) {
				 		   	
						  String angol = (String)lineV.get(6);
						  String magyar = (String)lineV.get(8);
						  String angolPelda = "";
						  // Optional columns are read only when present. A 12-column row has index
						  // 11 but not 12, so magyarPelda stays empty for it.
						  if (lineV.size()-1 >= 11) {
							  angolPelda = (String)lineV.get(11);
						  }
						  String magyarPelda = "";
						  if (lineV.size()-1 >= 12) {
							  magyarPelda = (String)lineV.get(12);
						  }

			    		  // Non-breaking spaces become plain spaces before trimming, because
			    		  // String.trim removes only characters up to U+0020.
			    		  angol = MyUtil.replaceAll(angol, "\u00a0", " ");
			    		  magyar = MyUtil.replaceAll(magyar, "\u00a0", " ");
			    		  angolPelda = MyUtil.replaceAll(angolPelda, "\u00a0", " ");
			    		  magyarPelda = MyUtil.replaceAll(magyarPelda, "\u00a0", " ");
			    		  angol = angol.trim();
			    		  magyar = magyar.trim();
			    		  angolPelda = angolPelda.trim();
			    		  magyarPelda = magyarPelda.trim();

			    			magyar = MyPlayMp3.getTextForTTS(magyar);
				    		// After synthesis is queued, the method waits while isSpeaking reports
				    		// true, polling every 100 ms, then pauses another 200 ms before the
				    		// next row.
				    		myMp3Play.curTTS.synthesizeToFile(magyar, myHashAlarm, tempDestFileName);
				    		 	 	
				    		 	while (myMp3Play.curTTS.isSpeaking()) {
				    		 		Thread.currentThread().sleep(100);
				    		 	}
				    		 	Thread.currentThread().sleep(200);
						  }
				 		}}
				 }
				 }
				 // Reported once after all rows; any exception stops the whole run and goes to
				 // msgError.
				 MyUtil.msgInfo("makeHungarianMp3ForKatedra ready");
	    	} catch (Throwable t) {
				MyUtil.msgError(t);
	    	}
		}
		
    /**
     * Installed by onCreate as the default handler. Its constructor runs before that call, so it
     * saves the previous default; each uncaught exception is written to the error log and then
     * passed on to it, keeping the platform's normal crash handling.
     */
    public final class ThreadLogger implements Thread.UncaughtExceptionHandler {
	    private Thread.UncaughtExceptionHandler defaultUEH;

	    ThreadLogger() {           
	        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
	    }

	    @Override
	    public void uncaughtException(Thread thread, Throwable ex) {
			MyUtil.errorLog(ex);
	        defaultUEH.uncaughtException(thread, ex);
	    }
	}
}
