/*
 * Decides when to synchronize learning data, runs the sync on a low-priority background thread,
 * and turns progress callbacks into toasts. checkSync limits itself to one trigger per 30 minutes.
 * It looks at pending upload counts and the age of the last sync, then either starts a silent sync
 * (auto mode) or shows a start dialog. startSync needs a stored email, otherwise it opens a login
 * dialog that retries. It then runs a download check and calls startSync2, which first updates
 * outdated word databases behind a progress dialog and re-enters startSync, or otherwise starts
 * the thread. The static currentThread, guarded by the class lock, lets only one sync run at a
 * time.
 */
package com.torvinia.dehu.sync;

import android.app.Activity;

import com.torvinia.dehu.MyLearnPlayPanel;
import com.torvinia.dehu.R;
import com.torvinia.dehu.db.MyWordLearningDbFile;
import com.torvinia.dehu.prgutil.AppUIUtil;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.MyDbUtil;
import com.torvinia.dehu.reg.MyRegCodeLoginDialog;
import com.torvinia.dehu.uiutil.MyProgressDialog;
import com.torvinia.dehu.util.MyDataStore;
import com.torvinia.dehu.util.MyHashMap;
import com.torvinia.dehu.util.MyRunnable;
import com.torvinia.dehu.util.MyStopInterface;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

import java.io.IOException;
import java.util.Date;

public class MySyncDisplayThread extends Thread implements MyStopInterface {

	/**
	 * Non-null while a sync thread is running; run sets it and clears it under the class lock.
	 */
	public static MySyncDisplayThread currentThread = null;
	
	/**
	 * Updated only when a sync or ask dialog is actually triggered, so checks that found nothing
	 * to do do not start the 30-minute quiet period; starts at 0, so the first check always
	 * proceeds.
	 */
	private static long lastSyncCheckTime = 0;
	/**
	 * When true, manual mode never shows the ask dialog in checkSync.
	 */
	public static boolean wasCancelledSyncAsk = false;
	/**
	 * When true, a network failure in run shows only a toast and no error message.
	 */
	boolean isSilent = false;
	
	public MySyncDisplayThread(boolean _isSilent) {
		this.isSilent = _isSilent;
	}
	
	
	
	public static void checkSync () {
		try {
			long curTime = System.currentTimeMillis();
			
			// 30 * 60 * 1000 = 1,800,000 ms; for example, after a trigger at time t, a call at t +
			// 10 minutes returns at once.
			if (curTime - lastSyncCheckTime < 30 * 60 * 1000) {
				return;
			}

			Date syncDate = null;
			String syncDateTimeStr = AppUtil.sysDataDb.getProperty("LAST_SYNC_DATETIME");

			if (!MyUtil.isEmpty(syncDateTimeStr)) {
				syncDate = MyUtil.getInstallDateTime(syncDateTimeStr);
			}
			
			int count;
			// With a previous sync, only known learnword rows count; without one, every sync table
			// counts, with learnword still limited to known rows.
			if (!MyUtil.isEmpty(syncDateTimeStr)) {
				count = getSyncUploadCount(true, true);
			} else {
				count = getSyncUploadCount(false, true);
			}

			
			boolean need = false;
	        if (count > 0) { //needs to Upload?
	        	need = true;
	        } 

	        if (syncDate != null) {
	        	// A sync also becomes due when the last one is two or more days old, even with
	        	// nothing to upload.
	        	if (MyUtil.getDateDiffInDay(syncDate, new Date()) >=2) {
	        		need = true;
	        	}
	        }
	        
	        String syncAutoStr = AppUtil.sysDataDb.getProperty("SYNC_AUTO", "OFF");
	        boolean syncAuto = false;
	        if ("ON".equals(syncAutoStr)) {
	        	syncAuto = true;
	        }
	        	        
	        // Auto mode starts a silent sync. Manual mode asks only if the ask was not cancelled
	        // and SYNC_AUTO_ASK is still YES, which is the default.
	        if (syncAuto) {
	        	if (need) {
	        		lastSyncCheckTime = curTime;
	        		startSync(true);
	        	}
	        } else {
	        	if (!wasCancelledSyncAsk) {
	        		String askStr = AppUtil.sysDataDb.getProperty("SYNC_AUTO_ASK", "YES");
	        		if ("YES".equals(askStr)) {
	        			if (need) {
	        				lastSyncCheckTime = curTime;
	    	        		MySyncStartDialog dialog = new MySyncStartDialog(AppUtil.bibleDiscovery, true);
	    	        		dialog.show();	        				
	        			}
	        		}
	        	}
	        }
	        
		} catch (Throwable e) {
			MyUtil.msgError(MyUtil.fordit("Synchronization"), e);
		}
	}

	public static void startSync(final boolean _isSilent) {
		try {
	    	String email = AppUtil.sysDataDb.getProperty("USEREMAIL");
	    	if (MyUtil.isEmpty(email)) {
	    		MyUtil.msgError(MyUtil.fordit("Synchronization"), MyUtil.fordit(R.string.You_must_fill_in_the_email_field_));
	    		// After the login dialog saves, startSync runs again, so the email check is
	    		// repeated rather than skipped.
	    		Runnable saveRunnable = new Runnable() {
	    			public void run() {
	    				try {
	    					startSync(_isSilent);
	    				} catch (Throwable e) {
	    		    		MyUtil.msgError(MyUtil.fordit("Synchronization"), e);
	    		    	}
	    			}
	    		};
		        MyRegCodeLoginDialog cfgDialog = new MyRegCodeLoginDialog(AppUtil.bibleDiscovery, saveRunnable);
		        cfgDialog.show();		        
	    	} else { 
		    	Runnable okRunnable = new Runnable() {
		    		public void run() {
		    	    	try {
		    					startSync2(_isSilent);
		    	    	} catch (Throwable e) {
		    	    		MyUtil.msgError(e);
		    			}
		    		}
		    	};
		    	Runnable errorRunnable = new Runnable() {
		    		public void run() {
		    	    	try {
		    	    		AppUIUtil.myLearnPlayPanel.loadMainPanel();
		    	    	} catch (Throwable e) {
		    	    		MyUtil.msgError(e);
		    			}
		    		}
		    	};
		    	
		    	// If the download check succeeds, it continues to startSync2; on error it reloads
		    	// the main panel instead.
		    	AppUIUtil.runWithDownloadCheck(okRunnable, errorRunnable, "MIN", false);
	    	}
		} catch (Throwable e) {
			MyUtil.msgError(MyUtil.fordit("Synchronization"), e);
		}
	}

	public static void startSync2(final boolean _isSilent) {
		try {
	    	
			// With no word databases loaded there is nothing to sync, so it reports failure and
			// stops.
			if (MyDbUtil.wordListV.size() == 0) {
	    		MyUtil.msgError(MyUtil.fordit(R.string.Synchronization_failed));
	    		return;
	    	}

	    	// A recalculation flagged by an earlier sync's CHANGEDTABLE message is applied and
	    	// cleared before a new sync starts.
	    	String recalcStr = AppUtil.sysDataDb.getProperty("NEED_RECALCULATE_LEARNCATEGORY", "N");
	    	if ("Y".equals(recalcStr)) {
	    		MyLearnPlayPanel.recalculateCategoriesWithinTransaction(null);
	    		AppUtil.sysDataDb.setProperty("NEED_RECALCULATE_LEARNCATEGORY", "N");
	    	}
			

			//check 
	    	boolean need = false;
	    	// First pass only checks (false) and stops at the first database needing an update.
	    	for (int i = 0; i < MyDbUtil.wordListV.size(); i++) {
				MyWordLearningDbFile db = (MyWordLearningDbFile) MyDbUtil.wordListV.get(i);
				
				if (MyLearnPlayPanel.checkAndUpdateCurrentDb(db.getModuleCode(), false)) {
					need = true;
					break;
				}
			}
	    	
	    	if (need) { 
	    		// Updates every database (true) inside the progress dialog, then posts startSync.
	    		// The whole chain of email, download check and database check runs again, and the
	    		// thread starts only once no database needs an update.
	    		MyRunnable run = new MyRunnable() {
		    		public void run() {
		    	    	try {
		    	    		for (int i = 0; i < MyDbUtil.wordListV.size(); i++) {
			    				MyWordLearningDbFile db = (MyWordLearningDbFile) MyDbUtil.wordListV.get(i);
			    				MyLearnPlayPanel.checkAndUpdateCurrentDb(db.getModuleCode(), true);
			    			}
		    	    		
		    	    		MyUtil.post(new Runnable() {
		    	    			public void run() {
		    	    	        	try {
		    	    	        		startSync(_isSilent);
		    	    	    		} catch (Throwable e) {
		    	    	    			MyUtil.msgError(e);
		    	    	    		}
		    	    			}	
		    	    		});
		    	    	} catch (Throwable e) {
			    	    	MyUtil.msgError(e);
		    	    	}
		    	    }
		    	};	    			
		    	MyProgressDialog dialog = new MyProgressDialog(AppUtil.bibleDiscovery, run);
		    	dialog.show();
		    	return;
	    	} else {
	    		MySyncDisplayThread sync = new MySyncDisplayThread(_isSilent);
	    		sync.start();
	    	}
		} catch (Throwable e) {
    		MyUtil.msgError(MyUtil.fordit("Synchronization"), e);
    	}
	}
	
	public void run() {
		try {
			// Check-and-set under the class lock so two concurrently started threads cannot both
			// sync; the loser toasts and returns without clearing the winner's claim.
			synchronized (MySyncDisplayThread.class) {
				if (currentThread != null) { //the thread was already Running
					MyUtil.myToast(MyUtil.fordit(R.string.Synchronization));
					return;
				}
				currentThread = this;
			}
			
			this.setPriority(MIN_PRIORITY);
			
			MySyncTables mySyncTables = new MySyncTables();
	        // Passes this thread as the MyStopInterface; isStoppedProcess always returns false, so
	        // nothing here asks the sync to stop.
	        MySync sync = new MySync(mySyncTables.syncTableV, this, AppUtil.bibleDiscovery);
	        sync.sync();
		} catch (IOException io) {
			MyUtil.post(new Runnable() {
    			public void run() {
    				MyUtil.myToast(MyUtil.fordit(R.string.Synchronization_failed));
    			}
    		});

			if (!isSilent) {
				String str = "";
				MyUtil.msgError(MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_) + str);
			}
	        
		} catch (Throwable e) {
			MyUtil.msgError(e);
		}
		// Reached after success or any caught exception; the already-running return above skips it
		// on purpose.
		synchronized (MySyncDisplayThread.class) { currentThread = null; }
	}

	public boolean isStoppedProcess() {
		return false;
	}

	public void stopTheProcess() {
	}
	
	/**
	 * Handles only item "Sync"; other items are ignored. The toast text joins the operation and
	 * the table: for example, UPLOAD with table learnword gives the translated
	 * "Synchronization\nUpload: learnword".
	 */
	public void displayMessage(String item, String displayMessage, String table, Object context) {
		try {
			if ("Sync".equals(item)) {
				String operationStr = "";
				if ("CONNECT".equals(displayMessage)) {
					operationStr = MyUtil.fordit(R.string.Synchronization);
	        		operationStr += "\n" + MyUtil.fordit(R.string.Connect);
	        	} else if ("UPLOAD".equals(displayMessage)) {
	    			operationStr = MyUtil.fordit(R.string.Synchronization);
	    			operationStr += "\n" + MyUtil.fordit(R.string.Upload);
	    		} else if ("DOWNLOAD".equals(displayMessage)) {
	    			operationStr = MyUtil.fordit(R.string.Synchronization);
	    			operationStr += "\n" + MyUtil.fordit(R.string.Download);
	    		} else if ("CHANGEDTABLE".equals(displayMessage)) {
	    			// Only records that category tables changed, so recalculation can happen
	    			// later; it shows no toast.
	    			if ("learncategory".equalsIgnoreCase(table) || "learncategory_detail".equalsIgnoreCase(table)) {
	    				AppUtil.sysDataDb.setProperty("NEED_RECALCULATE_LEARNCATEGORY", "Y"); 
	    			}
	    			return;
	    		} else if ("DELETE".equals(displayMessage)) {
	    			operationStr = MyUtil.fordit(R.string.Synchronization);
	    			operationStr += "\n" + MyUtil.fordit(R.string.Delete);
	    		} else if ("IMPORTSTART".equals(displayMessage)) {
	    			return;
	    		} else if ("IMPORTEND".equals(displayMessage)) {
	    			return;
	    		} else if ("END".equals(displayMessage)) {
	    			operationStr = MyUtil.fordit(R.string.Synchronization_is_finished);
	    			
	    			// When recalculation was pending and the play panel is visible, the generic
	    			// toast is suppressed. The panel is refreshed, and the finished toast is
	    			// posted again from inside, so it is queued after the refresh.
	    			String recalcStr = AppUtil.sysDataDb.getProperty("NEED_RECALCULATE_LEARNCATEGORY", "N");
			    	if ("Y".equals(recalcStr)) {
			    		MyLearnPlayPanel.recalculateCategoriesWithinTransaction(null);
			    		AppUtil.sysDataDb.setProperty("NEED_RECALCULATE_LEARNCATEGORY", "N"); 
			    		if (AppUIUtil.isPlayPanelVisible) {
				    		operationStr = ""; 
				    		MyUtil.post(new Runnable() {
				    			public void run() {
				    				try {
				    					AppUIUtil.myLearnPlayPanel.needRefresh = true;
				    	        		AppUIUtil.myLearnPlayPanel.handleNeedRefresh();
				    	        		
				    	        		MyUtil.post(new Runnable() {
				    		    			public void run() {
				    		    				MyUtil.myToast(MyUtil.fordit(R.string.Synchronization_is_finished));
				    		    			}
				    		    		});
		
				    				} catch (Throwable e) {
						    	    	MyUtil.msgError(e);
						    	    }
				    			}
				    		});
			    		}
			    	}
	    		}
	    		
	    		if (!MyUtil.isEmpty(operationStr)) {
	    			String str = operationStr;
	    			if (!MyUtil.isEmpty(table)) {
	    				str += ": " + table;
	    			}
	    			final String final_str = str;
	    			MyUtil.post(new Runnable() {
		    			public void run() {
		    				MyUtil.myToast(final_str);
		    			}
					});
	    		}
			}
		} catch (Throwable e) {
			MyUtil.msgError(e);
		}
		
	}
	
	/**
	 * Default count: learnword rows only, including those not yet known.
	 */
	public static int getSyncUploadCount() throws Throwable {
		return getSyncUploadCount(true, false);
	}
	
	/**
	 * Sums rows waiting for upload across the sync tables, meaning rows whose mod_up_id is 0 or
	 * above the stored DEV_UP_ID (default "0"). For example, with DEV_UP_ID 40, rows with
	 * mod_up_id 0 or 41 count and 40 does not.
	 */
	public static int getSyncUploadCount(boolean onlyLearnWord, boolean onlyKnownFromLearnWord) throws Throwable {
		MySyncTables mySyncTables = new MySyncTables();

		int sumcount = 0; 
		String dev_up_id = AppUtil.sysDataDb.getProperty("DEV_UP_ID", "0");

        MyVector syncTableV = mySyncTables.syncTableV;

		for (int synci = 0; synci < syncTableV.size(); synci++) {
        	MySyncTable syncTable = (MySyncTable) syncTableV.get(synci);
        	String sql = "SELECT count(*) ";
        	sql += " FROM " + syncTable.table
        		+ " WHERE (mod_up_id = 0 or mod_up_id > " + dev_up_id + ")"; 
        	if (!MyUtil.isEmpty(syncTable.plusWhere)) {
        		sql += " and " + syncTable.plusWhere;
        	}
        	
        	// The SQL is built before this filter, so skipped tables are never queried.
        	if (onlyLearnWord) {
        		if (!"learnword".equalsIgnoreCase(syncTable.table)) continue;
        	}

        	if (onlyKnownFromLearnWord) {
        		if ("learnword".equalsIgnoreCase(syncTable.table)) {
        			sql += " and known_datetime IS NOT NULL";
        		}
        	}

        	MyVector typeV = new MyVector().addAgain(1);
        	
            MyDataStore countDS = syncTable.db.query(sql, typeV);
            int count = 0;
            // A null or empty result counts as 0; otherwise count(*) is read from row 0, column 0.
            if (countDS != null && countDS.getRowCount() > 0) {
            	count = countDS.getIntegerValueAt(0, 0);
            }

            sumcount += count;
        }
		
        return sumcount;
	}
	
	/**
	 * Marks follow-up work for a synced table: reorder flags only for item tables of three
	 * note-like modules, and refresh flags for four modules; other module codes set nothing.
	 */
	public static void addTODOAfterSync(MySyncTable syncTable) throws Throwable {
		if ("item".equalsIgnoreCase(syncTable.table)
				|| "item_verse".equalsIgnoreCase(syncTable.table)
	        	|| "item_content".equalsIgnoreCase(syncTable.table)) {

			if ("MyNote".equals(syncTable.db.getModuleCode())) {
				AppUtil.sysDataDb.setProperty("NEED_REORDER_ITEM_" + "MyNote", "Y");
			} else if ("MyCommentary".equals(syncTable.db.getModuleCode())) {
				AppUtil.sysDataDb.setProperty("NEED_REORDER_ITEM_" + "MyCommentary", "Y");
			} else if ("MyBookmark".equals(syncTable.db.getModuleCode())) {
				AppUtil.sysDataDb.setProperty("NEED_REORDER_ITEM_" + "MyBookmark", "Y");
        	} 
        	
		}

		// Refresh flags apply to any table of these modules, not just item tables.
		if ("MyNote".equals(syncTable.db.getModuleCode())) {
			AppUtil.sysDataDb.setProperty("NEED_REFRESH_ITEM_" + "MyNote", "Y");
		} else if ("MyCommentary".equals(syncTable.db.getModuleCode())) {
			AppUtil.sysDataDb.setProperty("NEED_REFRESH_ITEM_" + "MyCommentary", "Y");
		} else if ("MyBookmark".equals(syncTable.db.getModuleCode())) {
			AppUtil.sysDataDb.setProperty("NEED_REFRESH_ITEM_" + "MyBookmark", "Y");
    	} else if ("MyHighlight".equals(syncTable.db.getModuleCode())) {
    		AppUtil.sysDataDb.setProperty("NEED_REFRESH_ITEM_" + "MyHighlight", "Y");
    	}
	}
	
	
	public static void afterSync() {
	}
	
	/**
	 * Dialog creation is posted to run on the UI queue; errors are reported under the
	 * Synchronization title.
	 */
	public static void showSyncAskForDelete(final Activity context, final MyHashMap import_tableCountMap, final MyHashMap localTablesCountMap) {
		MyUtil.post(new Runnable() {
			public void run() {
				try {
					MySyncAskStartDialog dialog = new MySyncAskStartDialog(context, import_tableCountMap, localTablesCountMap);
		    		dialog.show();
				} catch (Throwable e) {
		    		MyUtil.msgError(MyUtil.fordit("Synchronization"), e);
		    	}
			}
		});
	}
}
