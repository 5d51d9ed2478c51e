/*
 * Holds process-wide static state for the app and the startup routine that prepares it. The
 * constructor stores the activity and creates the registration helper and font settings.
 * initSysProperties then creates the home and config folders and opens or creates the system
 * database in sysDataDb. Later steps read and write settings through that database, so those steps
 * and setInternetProxy need it to be open. The rest are stateless helpers: path builders, folder
 * write probes, font scanning, platform and edition checks, and the daily registration countdown.
 */
package com.torvinia.dehu.prgutil;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;

import com.torvinia.dehu.TorviNiaActivity;
import com.torvinia.dehu.R;
import com.torvinia.dehu.db.MySysDataDbSQL;
import com.torvinia.dehu.module.MyModule;
import com.torvinia.dehu.reg.MyRegRecord;
import com.torvinia.dehu.reg.MyRegUtil;
import com.torvinia.dehu.textstyle.SimpleAttributeSet;
import com.torvinia.dehu.textstyle.StyleConstants;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Random;

/**
 * Has only static members, so every instance shares one copy; creating a second instance replaces
 * the stored activity and helpers.
 */
public final class AppUtil {
	
	/**
	 * Activity set by the constructor; the error dialog in initSysProperties calls finish on it,
	 * so it must be set before that method runs.
	 */
	public static TorviNiaActivity bibleDiscovery;
	
	public final static boolean testVersion = false;
	
	public static MyRegUtil myRegUtil; 
	
	public static FontProperty fontProperty; 
	
	/**
	 * Parallel to fontV: the name at index i belongs to the Typeface at index i in fontV.
	 * initAndroidFonts keeps them in step.
	 */
	public static MyVector fontCodeV; 
	public static MyVector fontV; 
	
	public static PowerManager powerManager; 
	public static PowerManager.WakeLock wakeLock; 

	public static boolean appStarted = false;
	public static String oldTitle = "";
	
	public static MySysDataDbSQL sysDataDb;
	
	public static boolean isProgramDestroyed = false;
	
	
	public static MyInAppBilling myInAppBilling = null;
	
	/**
	 * Overwrites the shared static activity and replaces the registration helper and font settings
	 * each time it is called.
	 */
	public AppUtil (TorviNiaActivity bd) {
		bibleDiscovery = bd; 
		
    	myRegUtil = new MyRegUtil();
    	
	    // init fonts
        fontProperty = new FontProperty();

	}
	
	/**
	 * Picks the app name string for the first edition flag that is set, falling back to the same
	 * name as the last edition when none is set. A platform suffix is added after it when MyUtil
	 * reports that platform.
	 */
	public static String getProgramNameStr () {
		StringBuilder sb = new StringBuilder();
		
    	if (AppConstants.isENRU_VERSION) {
        	sb.append(MyUtil.fordit(R.string.app_name_enru));
    	} else if (AppConstants.isENDE_VERSION) {
        	sb.append(MyUtil.fordit(R.string.app_name_ende));
    	} else if (AppConstants.isENSK_VERSION) {
        	sb.append(MyUtil.fordit(R.string.app_name_ensk));
    	} else if (AppConstants.isDEHU_VERSION) {
        	sb.append(MyUtil.fordit(R.string.app_name_dehu));
    	} else {
        	sb.append(MyUtil.fordit(R.string.app_name_dehu)); // only if not define any version 
    	}
    	
    	if (MyUtil.isBlackBerryPlatform()) {
    		sb.append(" (BlackBerry)");
    	}
    	
		return (sb.toString());
	}
	
	public static String getAuthorStr () {
		return ("Alex Example"); 
	}
	
	/**
	 * Ends with a separator, so callers can append a file name directly, as initSysProperties does
	 * for the database file.
	 */
	public static String getUserHomeConfigDirPath() {
		String dirStr;
		
		dirStr = getUserHomeDotBibleDiscoveryDirPath()+File.separator+"CONFIG"+File.separator;	

		return dirStr;
	}
	
	/**
	 * Builds the file name from single characters returned by MyUtil helpers, joined after a
	 * leading "C" and a hyphen, inside the run config folder.
	 */
	public static String getCDVersionFilePath() {
		String filePath;
		
		String d,v,e,r,s,i,o,n;
		d = MyUtil.char_D();
		v = MyUtil.char_v();
		e = MyUtil.char_e();
		r = MyUtil.char_r();
		s = MyUtil.char_s();
		i = MyUtil.char_i();
		o = MyUtil.char_o();
		n = MyUtil.char_n();
		
		filePath = getRunConfigDirPath()+"C"+d+"-"+v+e+r+s+i+o+n;	

		return filePath;
	}
	
    /**
     * Config folder under the run directory, unlike getUserHomeConfigDirPath, which is under the
     * user home directory; both end with a separator.
     */
    public static String getRunConfigDirPath() {
  	  return (MyUtil.getRunDirPath() + File.separator + "CONFIG" + File.separator);
    }
	
    public static String propertiesStr () {
    	return "properties";
    }
	
	public static String getUserHomeDotBibleDiscoveryDirPath () {
		
		return MyUtil.getUserHomeDirPath();
		
	}    	
	
    public static String sysUserHomeSettingsStr () {
    	return getUserHomeDotBibleDiscoveryDirPath()+File.separator+"sysUserHome";
	}
 	
 	
 	/**
 	 * Steps run in a fixed order because most of them read or write sysDataDb: folders, database,
 	 * language, registration, install dates, icon set, night mode, locale, random id, proxy,
 	 * backup. Each later step catches its own errors and shows a message, so one failure does not
 	 * stop the others.
 	 */
 	public static void initSysProperties () throws java.lang.Throwable {
 		
 	    ////////////////////////////////
 	    // create homeDir if needed
 	    ////////////////////////////////

 	   File f = new File(AppUtil.getUserHomeDotBibleDiscoveryDirPath());
 	   // mkdirs also creates any missing parent folders; its boolean result is ignored, so a
 	   // failure only shows up when the database is opened.
 	   if (!f.exists()) {
 		   f.mkdirs();
 	   }   
 	   
 	   File fRunConf = new File(AppUtil.getUserHomeConfigDirPath());
 	   if (!fRunConf.exists()) {
 		   fRunConf.mkdirs();
 	   }   
 	   
 	    ////////////////////////////////
 	    // connect to db (if it is needed, then create it)
 	    ////////////////////////////////
 		boolean isTmpDirError = false;
 		
 		String dbNameStr = AppUtil.getUserHomeConfigDirPath()+"MySysData"+".db"; 	
 		try {	
            
            File fdb = new File(dbNameStr);
            // A zero-length file is deleted so it goes through the create path below instead of
            // being opened as an existing, empty database.
            if (fdb.exists() && (fdb.length()==0)) {
            	fdb.delete();
            }

            MySysDataDbSQL tmpSysDataDb = null;
            
            if (fdb.exists()) {
            	tmpSysDataDb = new MySysDataDbSQL(dbNameStr);
            } else {
            	tmpSysDataDb = new MySysDataDbSQL(dbNameStr, true);
               	tmpSysDataDb.createDb("MySysData", "MySysData", null);
               	tmpSysDataDb.myInit();
            }
            // Assigned only after opening or creating succeeds, so a failure leaves sysDataDb with
            // whatever value it had before.
            sysDataDb = tmpSysDataDb;
            
        } catch (Throwable t) {
           	// On failure the dialog's OK button finishes the activity, and the return skips every
           	// later step, since they all need the database.
           	String msgStr = "No system database."+"\n\n"+dbNameStr+MyUtil.getExceptionMessage(t); 
            
            MyUtil.errorLog(t);
            
            DialogInterface.OnClickListener okListener = 
	            new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialogIface, int whichChoice) {
	                	bibleDiscovery.finish();
	                }
	            };
	                          	
	        MyUtil.msgInfo(
	           	MyUtil.fordit("Error") + " !", 
	           	msgStr, 
	           	(android.app.Activity) null,  
	           	okListener); 
            return;
            
 		}
 	    ////////////////////////////////
 		// END connect to db (if it is needed, then create it)
 	    ////////////////////////////////
 		    
         MyLanguageUtil.getCurLanguageCode();
         
 		if (isTmpDirError) {
 			String errorStr = "";
 			errorStr += "Do you have free space on your sd card?"+"\n";
 			errorStr += "\n";

 			errorStr += "Another possible reason:"+"\n";
 			errorStr += "The program has not (enough) write permission to '"+MyUtil.getUserHomeDirPath()+"' folder."+"\n";
 			errorStr += "\n";
 			
 			errorStr += "A solution if the program has not write permissions:"+"\n"; 
 			errorStr += "\n"; 
 			errorStr += "1) Quit the program"+"\n"; 
 			errorStr += "2) Connect the Android phone/tablet to a PC (with a USB cable)"+"\n"; 
 			errorStr += "3) Move (not only copy) the entire '"+MyUtil.getUserHomeDirPath()+"' folder (including all subfolders and files) into an arbitrary folder on PC"+"\n"; 
 			errorStr += "4) Then move back this folder from PC to Android, into the original place"+"\n"; 
 			errorStr += "\n";
 			errorStr += "So the folders and files will be recreated with new write permissions."+"\n";
 			errorStr += "\n";
    		MyUtil.msgError ("ERROR", errorStr); 	
 		} // END if (isTmpDirError) {
         
 		// registration component
		try {
			MyRegUtil.myReg.myInit();
		} catch (Throwable t) {
			MyUtil.msgError(t); 
		}

		///////////////////////
		// INSTALL_DATETIME, INSTALL_VERSION
		///////////////////////
        Date nowDate = new Date();
        
		try {

			String strInstallDateTime = sysDataDb.getProperty("INSTALL_DATETIME"); 
			
			// An empty INSTALL_DATETIME marks the first run. The home folder's last-modified time
			// is used when that folder exists, so an older data folder keeps its earlier date;
			// otherwise the current time is used.
			if (MyUtil.isEmpty(strInstallDateTime)) {
				
				// This is the first run
				Date installDate = nowDate;
				
				String myDir = MyUtil.getUserHomeDirPath();
				File file = new File(myDir);
				if (file.exists()) {
					installDate = new Date (file.lastModified());
				}
				
		    	// setInstallDateTime
				sysDataDb.setProperty("INSTALL_DATETIME", MyUtil.getInstallDateTimeString(installDate));

		    	// setInstallVersion
				sysDataDb.setProperty("INSTALL_VERSION", "4.1.0");
				
			}
			
		} catch (Throwable t) {
			MyUtil.msgError(t); 
		}
		///////////////////////
		// END INSTALL_DATETIME, INSTALL_VERSION
		///////////////////////

		///////////////////////
		// INSTALL_LAST_DATETIME, INSTALL_LAST_VERSION
		///////////////////////
        
		try {

			String strLastInstallDateTime = sysDataDb.getProperty("INSTALL_LAST_DATETIME"); 
			String strLastInstallVersion = sysDataDb.getProperty("INSTALL_LAST_VERSION"); 
			
			boolean isLastInstallDateTimeError = false;
			
			// The session stamp is rewritten when either value is missing or the stored version
			// differs from the current one. For example, a stored version lower than the current
			// constant counts as the first run of this version.
			if (MyUtil.isEmpty(strLastInstallDateTime)) {
				isLastInstallDateTimeError = true;
				}
			if (MyUtil.isEmpty(strLastInstallVersion)) {
				isLastInstallDateTimeError = true;
			}
			if (!isLastInstallDateTimeError) {
				if (!"4.1.0".equals(strLastInstallVersion)) {
					isLastInstallDateTimeError = true; // this is a new program version
				}
			}

			if (isLastInstallDateTimeError) {
				
				// first run of this version
				Date installDate = nowDate;
				
				// setInstallDateTime
				sysDataDb.setProperty("INSTALL_LAST_DATETIME", MyUtil.getInstallDateTimeString(installDate));

		    	// setInstallVersion
				sysDataDb.setProperty("INSTALL_LAST_VERSION", "4.1.0");
				
				// Runs only on the first run of a version, together with the new INSTALL_LAST
				// values.
				sysDataDb.updateEmptyDisplayedDateTime();
				
			}
			
		} catch (Throwable t) {
			MyUtil.msgError(t); 
		}
		///////////////////////
		// END INSTALL_LAST_DATETIME, INSTALL_LAST_VERSION
		///////////////////////		
        
		///////////////////////
		// ICONSET
		///////////////////////
        String iconbar = sysDataDb.getProperty("ICONBAR", "1");
		// Anything other than "1" selects the other icon set; a missing value defaults to "1".
		if (iconbar.equals("1")) {
			SpecUtil.isOriginalIconset = true;
		} else {
			SpecUtil.isOriginalIconset = false;
		}
		///////////////////////
		// END of ICONSET
		///////////////////////

		///////////////////////
		// NIGHT MODE
		///////////////////////
		String nightmode = sysDataDb.getProperty("NIGHTMODE", "N");
		// Only "Y" turns night mode on; a missing value defaults to "N".
		if (nightmode.equals("Y")) {
			SpecUtil.isNightMode = true;
		} else {
			SpecUtil.isNightMode = false;
		}		
		///////////////////////
		// END of NIGHT MODE
		///////////////////////
		
		///////////////////////
		// LOCALE
		///////////////////////
        MyLanguageUtil.initCurLocale();
		///////////////////////
		// END of LOCALE
		///////////////////////

		///////////////////////
		// RANDOM 
		///////////////////////
        String strRandom = sysDataDb.getProperty("RANDOM"); 
        
        // Generated once and kept in the database. 1000000 plus nextInt(8000000) gives 1,000,000
        // to 8,999,999, always seven digits. A draw such as 1066000 contains "66" and is drawn
        // again.
        if (MyUtil.isEmpty(strRandom)) {
        	Random random = new Random();
        	// repeat until the number contains no "66"
        	do {
            	long tmpLong = 1000000+random.nextInt(8000000); //int and long are OK here
            	strRandom = ""+tmpLong;
	        } while (strRandom.indexOf("66")!=-1);

	        sysDataDb.setProperty("RANDOM", strRandom);
        }
		///////////////////////
        // END of RANDOM
		///////////////////////

		///////////////////////
		// Internet Proxy
		///////////////////////
		setInternetProxy(true);		
		///////////////////////
		// END of Internet Proxy
		///////////////////////

		///////////////////////
		// last Backup
		///////////////////////
		boolean doBackup = true; 
		
		try {

			String lastBackupDateTimeStr = sysDataDb.getProperty("LAST_BACKUP_DATETIME");
			
			// At most one backup per day: a stored date that is today turns it off.
			if (!MyUtil.isEmpty(lastBackupDateTimeStr)) {
				Date lastBackupDateTime = MyUtil.getInstallDateTime(lastBackupDateTimeStr);
				if (MyUtil.isToday(lastBackupDateTime)) {
					doBackup = false;
				}
			}
			
			// ask free size on SD card, and we need at least 30 Mb free
			
	        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
	        
	        // Casting to long before multiplying keeps block size times block count from
	        // overflowing int on large cards. Example: 4096-byte blocks × 10,000 free blocks =
	        // 40,960,000 bytes, divided by 1,048,576 gives 39 MB, which passes the 30 MB check.
	        long sizeAvailable = ((long)stat.getBlockSize() * (long)stat.getAvailableBlocks()) / (1024*1024) ;
	        if (sizeAvailable < 30) {
	        	doBackup = false;
	        }
			
			if (doBackup) {
				// The date is saved before backupDb runs, so a backup that throws still counts as
				// today's backup.
				lastBackupDateTimeStr = MyUtil.getInstallDateTimeString(new Date());
				
			   	// setLastBackupDateTime
				sysDataDb.setProperty("LAST_BACKUP_DATETIME", lastBackupDateTimeStr);

				MyBackupUtil.backupDb();
				
			}
			
		} catch (Throwable t) {
			MyUtil.msgError(t); 
		}
		///////////////////////
		// END of last Backup
		///////////////////////
		
 	}
 	
 	
 	/**
 	 * With onlyIfNeeds false all four JVM-wide http properties are always written, with empty
 	 * strings for unsaved values. With true they are written only when a host is stored. Nothing
 	 * is ever cleared here. Needs sysDataDb open; errors are shown, not thrown.
 	 */
 	public static void setInternetProxy (boolean onlyIfNeeds) {
 		try {
 			
			String HTTP_PROXY_HOST = sysDataDb.getProperty("http.proxyHost");
			String HTTP_PROXY_PORT = sysDataDb.getProperty("http.proxyPort");
			String HTTP_PROXY_USER = sysDataDb.getProperty("http.proxyUser");
			String HTTP_PROXY_PASSWORD = sysDataDb.getProperty("http.proxyPassword");
 		 		
 		 	boolean isSet = false;
 		 	
 		 	if (onlyIfNeeds) {
 		 		if (MyUtil.isEmpty(HTTP_PROXY_HOST)) {
 		 			isSet = false;
 		 		} else {
 		 			isSet = true;
 		 		}
 		 	} else {
 		 		isSet = true;
 		 	}
 		 	
 		 	if (isSet) { // even if the other parameters are empty
			System.setProperty("http.proxyHost",MyUtil.isNull(HTTP_PROXY_HOST,""));
			System.setProperty("http.proxyPort",MyUtil.isNull(HTTP_PROXY_PORT,""));
			System.setProperty("http.proxyUser",MyUtil.isNull(HTTP_PROXY_USER,""));
			System.setProperty("http.proxyPassword",MyUtil.isNull(HTTP_PROXY_PASSWORD,""));
 		 	}
 		}catch (Throwable ex) {
 			MyUtil.msgError(ex);
 		}
 
 	}

 	
 	/**
 	 * Upper-cases the first letter of each token and lower-cases the rest. For example, "bIBLE"
 	 * becomes "Bible". Space tokens pass through unchanged. Null or empty input is returned as is.
 	 */
 	public static String getInitalsToUppercase (String strValue) {
 		if ((strValue==null) || "".equals(strValue)) return strValue;
 		
 		MyVector mv = MyUtil.tokenizeWithDelims (strValue, " ", false);
 		StringBuilder sb = new StringBuilder(strValue.length());
 		for (int i=0; i<mv.size(); i++) {
 			String tok = ((String)mv.get(i));
 			String tmpStr = tok;
 			if (" ".equals(tok)) {
 				
 			} else {
 				// A one-letter token keeps only its upper-cased letter, since the length check
 				// adds no rest.
 				tmpStr = tmpStr.substring(0,1).toUpperCase() +
 				(tmpStr.length()>1 ? tmpStr.substring(1).toLowerCase() : "");
 			}
 			sb.append(tmpStr);
 		}
 		strValue = sb.toString();
 		return strValue;
 	}

 	/**
 	 * Sets both attributes every time, so earlier values are overwritten. For example, fontStyle 3
 	 * sets bold and italic, 2 sets italic only, and 0 clears both.
 	 */
 	public static void styleConstantsSetFontStyle (SimpleAttributeSet sas, int fontStyle) {
 		// style bits: 1 = bold, 2 = italic
 		if ((fontStyle&1)==1) {
 			StyleConstants.setBold(sas, true);
 		} else {
 			StyleConstants.setBold(sas, false);
 		}
 		if ((fontStyle&2)==2) {
 			StyleConstants.setItalic(sas, true);
 		} else {
 			StyleConstants.setItalic(sas, false);
 		}
 	}
	
 	/**
 	 * Replaces both font lists on every call, then fills them from .ttf files in the user database
 	 * folder and the listed system folders, in that order. A font found in several folders is
 	 * added once per file.
 	 */
 	public static void initAndroidFonts() {
        fontCodeV = new MyVector();
        fontV = new MyVector();

 		String []searchDirStrArray = {
 				MyDbUtil.getDatabaseUserDir(),
 				"/system/fonts",
 				"/system/font",
 				"/data/fonts",
 		};
     	
        FontProperty.TTFAnalyzer analyzer = new FontProperty.TTFAnalyzer();
        for (String searchDirStr: searchDirStrArray) {
        	File dir = new File(searchDirStr);
        	if (dir.exists()) {
	        	File [] files = dir.listFiles();
	            // listFiles returns null when the path is not a readable folder, so such a folder
	            // is skipped.
	            if (files != null) {
					for(int i= 0; i < files.length; i++) {
				        String fileName = files[i].getName();
				        if (fileName.toLowerCase().endsWith(".ttf")) {
				        	try {
				                String fontPath = files[i].getAbsolutePath();
				                String fontName = analyzer.getTtfFontName(fontPath);
				                // Only regular faces are kept: files with no readable name, or
				                // whose name ends in " bold" or " italic" (case-insensitive), are
				                // skipped.
				                if (fontName==null ||
				                	fontName.toLowerCase().endsWith(" bold") || 
				                	fontName.toLowerCase().endsWith(" italic")) {
					                continue; // skip unnamed, bold and italic files 
				                }
				            	Typeface typeface = Typeface.createFromFile(fontPath);
				                if(typeface!=null){
				                	// Both lists are added to together and only for a non-null
				                	// Typeface, which keeps their indexes matched.
				                	fontCodeV.add(fontName);
				                	fontV.add(typeface);
				                }
				            }catch (Throwable t) {
				            	MyUtil.msgError(t);
				            }
				        }
				    }
				}
        	}
        }
        
	}
	
	/**
	 * Each of these four wrappers resolves a folder to an absolute path and checks it with
	 * isDirWritable.
	 */
	public static boolean isDatabaseUserDirWritable (boolean withMessageBox) {
		String dirStr = MyDbUtil.getDatabaseUserDir();
		return (isDirWritable (MyUtil.getAbsolutePath(dirStr), withMessageBox));
	}
	
	public static boolean isDatabaseRunDirWritable (boolean withMessageBox) {
		String dirStr = MyDbUtil.getDatabaseRunDir();
		return (isDirWritable (MyUtil.getAbsolutePath(dirStr), withMessageBox));
	}
	
	public static boolean isRunDirWritable (boolean withMessageBox) {
		String dirStr = MyUtil.getRunDirPath();
		return (isDirWritable (MyUtil.getAbsolutePath(dirStr), withMessageBox));
	}
	
	public static boolean isRunConfigDirWritable (boolean withMessageBox) {
		String dirStr = getRunConfigDirPath();
		return (isDirWritable (MyUtil.getAbsolutePath(dirStr), withMessageBox));
	}
	
	
	public static boolean isDirWritable (String dirStr, boolean withMessageBox) {
		
		File dir = new File(dirStr);
		return (isDirWritable (dir, withMessageBox));
	}
	
	
	/**
	 * Tests writing by creating a probe file, writing four bytes and deleting it again. Any
	 * failure returns false and, if asked, shows the folder and the exception text. A probe file
	 * left from an earlier run is deleted first so it cannot affect the result.
	 */
	public static boolean isDirWritable (File dir, boolean withMessageBox) {
	
		String dirStr = MyUtil.getAbsolutePath(dir);
		File tmpFile = new File(dirStr+File.separator+"tempPermission.temp");
		try {
			tmpFile.delete();
		} catch (Throwable t) {
		}
		
		boolean writable = true;
		
		String exceptionMessageStr = "";
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(tmpFile, false);
			fileOutputStream.write("test".getBytes());
		} catch (Throwable t) {
			writable = false;
			exceptionMessageStr = MyUtil.getExceptionMessage(t);
		} finally {
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
					// The probe is deleted only when the stream was opened; if opening failed, no
					// file was created to delete.
					tmpFile.delete();
				}
			} catch (Throwable ex) {
			}
		}
		
	    if (!writable) {
	    	if (withMessageBox) {
	    		MyUtil.msgInfo("",MyUtil.fordit(R.string.You_don_t_have_permissions_to_write_into_the_following_directory_)+"\n"+dirStr+"\n"+"\n"+exceptionMessageStr);
	    	}
	    }
	
	    return writable;

	}
    
	/**
	 * isAndroid always returns true here, so the result is true unless either of the two MyUtil
	 * platform checks reports its platform.
	 */
	public static boolean isGoogleAndroidPlatform() {
		boolean ret = true;
		ret = ret && isAndroid();
    	if (isAndroid() && MyUtil.isBlackBerryPlatform()) {
    		ret = false;
    	}
    	if (isAndroid() && MyUtil.isAmazonPlatform()) {
    		ret = false;
    	}
    	
		return (ret);
	}
	
	public static boolean isPC() {
		return (!isAndroid() && !isIOS());
	}

	public static boolean isAndroid() {
		boolean ret = true;
		return (ret);
	}
	
	public static boolean isIOS() {
		boolean ret = false;
		return (ret);
	}
	
	/**
	 * Checks the edition flags in the same order as getProgramNameStr, falling back to "ENHU" when
	 * none is set.
	 */
	public static String getProgramType() {
		return ( 
			AppConstants.isENRU_VERSION ? "ENRU" : (
			AppConstants.isENDE_VERSION ? "ENDE" : (
			AppConstants.isENSK_VERSION ? "ENSK" : (
			AppConstants.isDEHU_VERSION ? "DEHU" : "ENHU"))));
	}
	
 	/**
 	 * Saving first stores pending changes, so the forced reload reads current records. Every
 	 * installed record loses a day and gains a count, except the program's own record when the
 	 * program is not in shareware mode. Changes are saved again at the end.
 	 */
 	public static void decreaseRegDays() {
 		try {
 		MyRegUtil.myReg.saveRecordsIfChanged();
 		
 		// Clearing the cached list makes getInstalledRecords read the records again instead of
 		// returning the old list.
 		MyRegUtil.installedRecordsV = null; // force reload of the installed records
 		MyVector installedRecordsV = MyRegUtil.getInstalledRecords();
 		for (int i=0; i<installedRecordsV.size(); i++) {
 			MyRegRecord regRecord = ((MyRegRecord)installedRecordsV.get(i));
 			
 			boolean isDecrease = true;
 			
 			boolean isPrgRecord = false; 
 			if (MyModule.getPrgSharewareType().equals(regRecord.shareware)) {
 				isPrgRecord = true;
 			}
 				
 			if (isPrgRecord) {
 				if(!MyRegUtil.isPrgRegModeShareware()) {
	 				isDecrease = false;
	 			}
 			}
 				
 			if (isDecrease) {
 				MyRegUtil.myReg.decreaseDay(regRecord.shareware);
 				MyRegUtil.myReg.increaseCounter(regRecord.shareware);
 			}
 		}
 		MyRegUtil.myReg.saveRecordsIfChanged();
 		} catch (Throwable t) {
 			MyUtil.msgError(t);
 		}
 	}
    
}
