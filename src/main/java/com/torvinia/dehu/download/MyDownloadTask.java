/*
 * Downloads a module archive over HTTP into a temporary file, extracts selected entries into a
 * temp folder, and moves each one into the destination folder, reporting progress and status
 * through a MyStopInterface. run drives the steps in order: download, a follow-up request to the
 * home page, unzipAndMove, then deletion of the temporary archive. Each step runs only while
 * needSkip is false and the interface reports no stop. download sets tempZipFileName, which
 * unzipAndMove and run read later, so it must run first. The progress counters are written by the
 * running thread and read by runnables posted through MyUtil.post.
 */
package com.torvinia.dehu.download;

import android.app.Activity;

import com.torvinia.dehu.R;
import com.torvinia.dehu.db.MyDb;
import com.torvinia.dehu.module.MyModule;
import com.torvinia.dehu.prgutil.MyDbUtil;
import com.torvinia.dehu.prgutil.MyHomePageUtil;
import com.torvinia.dehu.prgutil.SpecUtil;
import com.torvinia.dehu.util.MyStopInterface;
import com.torvinia.dehu.util.MyUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The instance fields also serve as shared state between run, download, unzipAndMove and the
 * posted progress runnables.
 */
public class MyDownloadTask implements Runnable {
	
	Activity context;
	MyStopInterface downloadItemLayout;
	MyModule myModule;
	String destDir;
	String tempDir;
	
	public MyDownloadTask(Activity context, MyStopInterface downloadItemLayout, MyModule myModule, String destDir) {
		this.context = context;
		this.downloadItemLayout = downloadItemLayout;
		this.myModule = myModule;
		this.destDir = destDir;
		// tempDir is a "temp" subfolder of destDir; for example, "/x/mods" gives "/x/mods/temp"
		// when the separator is "/".
		tempDir = destDir + File.separator + "temp";
	}	
	
	/**
	 * Both flags are checked before each step, and the finally block in run resets needSkip to
	 * false after every run; success turns true only once all steps have completed.
	 */
	boolean needSkip = false;
	boolean success = false;
	@Override
	public void run() {
		try {
			
			downloadItemLayout.displayMessage("STATUS", "RUNNING", "", "");
			
			boolean myModuleExternal = false;
			String urlAddress;
			if (myModule.downloadUrl.indexOf("http://") == -1 && myModule.downloadUrl.indexOf("https://") == -1) {
				myModuleExternal = true;
				urlAddress = MyHomePageUtil.getMyHomePage(false) + "/" + myModule.downloadUrl;
			} else {
				urlAddress = myModule.downloadUrl;
			}

			String pureFileName = myModule.downloadUrl;
			// Only relative URLs are cut down to the part after the last slash, so "mods/a.zip"
			// becomes "a.zip"; absolute URLs keep the full string.
			if (myModuleExternal) {
				int p = pureFileName.lastIndexOf("/");
				if (p != -1) pureFileName = pureFileName.substring(p+1);
			}

			// The query carries the device id and pureFileName.
			String urlAddressLogin = "index.php?option=com_mzscontent&tmpl=component&code=downloads.php&mobile=" + SpecUtil.getHtmlDeviceId(context) + "&tmpl=component&filename=" + pureFileName;
			urlAddressLogin = MyHomePageUtil.getMyHomePage(false) + "/" + urlAddressLogin;
			
			// Each step rechecks the stop state, so a stop between steps skips the rest; a failed
			// download reports ERROR and returns without unzipping.
			if (!needSkip) {
				if (!downloadItemLayout.isStoppedProcess()) {
					if (!download(urlAddress)) {
						downloadItemLayout.displayMessage("STATUS", "ERROR", "", "");
						return; 
					}
				}
			}
			
			if (!needSkip) {
				if (!downloadItemLayout.isStoppedProcess()) {
					try { 
						// Failures of this request are ignored
						MyUtil.getHttpUrlData(urlAddressLogin);
					} catch (Throwable e) {
					}
				}
			}
			
			if (!needSkip) {
				if (!downloadItemLayout.isStoppedProcess()) {
					// The temp folder must exist before unzipAndMove opens output files inside it.
					File f = new File(tempDir);
					f.mkdirs();
					if (!unzipAndMove(tempZipFileName, tempDir, destDir)) {
						downloadItemLayout.displayMessage("STATUS", "ERROR", "", "");
						return;
					}
				}
			}
			
			if (!needSkip) {
				if (!downloadItemLayout.isStoppedProcess()) {
					// The archive is deleted only after a full success; after an early return it
					// stays until the next download removes it.
					File outputFile = new File(tempZipFileName);
					outputFile.delete();
	
					downloadItemLayout.displayMessage("STATUS", "OK", "", "");
					success = true;
				}
			}
			
			// A stopped or skipped run ends with status ERROR instead of OK.
			if (needSkip || downloadItemLayout.isStoppedProcess()) {
				downloadItemLayout.displayMessage("STATUS", "ERROR", "", "");
			}
			
		} catch (Throwable e) {
			// Any unexpected throwable reports ERROR and shows the URL together with the exception
			// text.
			downloadItemLayout.displayMessage("STATUS", "ERROR", "", "");
			MyUtil.msgError(MyUtil.fordit(R.string.An_error_has_occurred_while_downloading_this_file_) + " (" + myModule.downloadUrl + ")" + "\n" + MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_) 
					+ "\n\n" + "(" + MyUtil.getExceptionMessage(e) + ")", context);
			
		} finally {
			needSkip = false;
		}
	}

	/**
	 * Set by download to a fixed name in the user home directory.
	 */
	String tempZipFileName;
	public boolean download(String urlAddress) {
		BufferedOutputStream bout = null;
		FileOutputStream fout = null;
		BufferedInputStream bin = null;
		try {
			URL url = new URL(urlAddress);
			
			// The connection times out after 5 seconds and each read after 20 seconds.
			int connectTimeout = 5*1000;
			int readTimeout = 4*5*1000;
			URLConnection urlConnection = url.openConnection();
			urlConnection.setConnectTimeout(connectTimeout);
			urlConnection.setReadTimeout(readTimeout);
			urlConnection.connect();

			int bufLen = 1024 * 256;  
	    bin = new BufferedInputStream(urlConnection.getInputStream(), bufLen); 

			tempZipFileName = MyUtil.getUserHomeDirPath() + "/" + "downloadtemp.temp";
			File outputFile = new File(tempZipFileName);
			// A leftover archive from an earlier run is removed before writing.
			outputFile.delete();

	    fout = new FileOutputStream(tempZipFileName);
	    bout = new BufferedOutputStream(fout, 1024 * 1024);
	    
	    // getContentLength returns -1 when the length is unknown, and publishProgress then shows
	    // no percentage.
	    downloadLengthOfFile = urlConnection.getContentLength();
	    
	    byte data[] = new byte[bufLen]; 
	    int nRead = 0;
	    downloadBytesCount = 0;
	    unzipBytesCount = 0;
	    unzipFileName = "";
	    long lastMillis = 0;
	    // Progress is published at most every 500 ms; because lastMillis starts at 0, the first
	    // chunk publishes at once.
	    while ((nRead = bin.read(data)) != -1) {
	    	downloadBytesCount += nRead; 
	    	if (System.currentTimeMillis() - lastMillis > 500) {
	    		publishProgress("DOWNLOAD");
	    		lastMillis = System.currentTimeMillis();
	    	}
		    bout.write(data, 0, nRead); 
		    // A stop breaks out after the current chunk, leaving a partial file, yet download
		    // still returns true; run then sees the stop and reports ERROR.
		    if (needSkip || downloadItemLayout.isStoppedProcess()) break;
	    }
	    
	    // Streams are nulled after closing so the finally block does not close them again.
	    bout.flush();
	    bout.close();
	    bout = null;
	    
	    fout.flush();
	    fout.close();
	    fout = null;
	    
	    bin.close();
	    bin = null;
	    
		} catch (IOException e) {
			// Both catch branches return false, and run then sets status ERROR.
			MyUtil.msgError(MyUtil.fordit(R.string.An_error_has_occurred_while_downloading_this_file_) + " (" + myModule.downloadUrl + ")" + "\n" + MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_), context);
			return false;
		} catch (Throwable e) {
			downloadItemLayout.displayMessage("STATUS", "ERROR", "", "");
			MyUtil.msgError(e, context);
			return false;
		} finally {
			try {
				if (bout != null) bout.close();
				if (fout != null) fout.close();
				if (bin != null) bin.close();
			} catch (Throwable e) {
			}
		}

		return true;
	}
	
	/**
	 * These counters feed publishProgress and are reset before each download or entry.
	 */
	long downloadLengthOfFile;
	long downloadBytesCount;
	String unzipFileName;
	long unzipLengthOfFile;
	long unzipBytesCount;
	/**
	 * Returns true when the archive had at least one entry and nothing threw; skipped entries
	 * still count, so an archive holding only skipped entries returns true with nothing moved.
	 */
	public boolean unzipAndMove(String zipFileName, String tempDir, String moveDir) {

		FileInputStream fin = null; 
    BufferedInputStream bin = null;
    ZipInputStream zin = null;
    
    BufferedOutputStream bout = null;
    FileOutputStream fout = null;
	  
		try {
			
			unzipBytesCount = 0;
			
			File f = new File(zipFileName);
			
			fin = new FileInputStream(f); 
			bin = new BufferedInputStream(fin); 
	    zin = new ZipInputStream(bin); 
	    
  		int entryCount = 0;
  		int count; 
  		while (true) {
  			
	      ZipEntry ze = zin.getNextEntry(); 
	      if (ze == null) break; 
        // Entries that are not module files, or whose names resolve outside tempDir or moveDir
        // (for example "../x.wl"), are closed and skipped.
        String tempUnzipFileName = ze.getName();  
        entryCount++;
  				
        // Only module files are extracted; other entries are skipped
        if (ze.isDirectory() || !(tempUnzipFileName.endsWith(".wl") || tempUnzipFileName.endsWith(".audx") || tempUnzipFileName.endsWith(".imgx") || tempUnzipFileName.endsWith(".wdic"))
        		|| !isInsideDir(tempDir, tempDir + "/" + tempUnzipFileName) || !isInsideDir(moveDir, moveDir + "/" + tempUnzipFileName)) {
        	zin.closeEntry();
        	if (needSkip || downloadItemLayout.isStoppedProcess()) break;
        	continue;
        }
	      unzipFileName = tempUnzipFileName;
	      // getSize may be -1 when the size is unknown; the UNZIP progress message then omits the
	      // percentage.
	      unzipLengthOfFile = ze.getSize();
	      unzipBytesCount = 0;
        long lastModified = ze.getTime();
	      
    		String outputFileName = tempDir + "/" + unzipFileName;
    		new File(outputFileName).delete();
    		fout = new FileOutputStream(outputFileName);
    		
    		bout = new BufferedOutputStream(fout);
    		
    		int bufLen = 1024 * 256;
    		byte[] buf = new byte[bufLen];
	      long lastMillis = 0;
	      int maxCount = 0;
	      while ((count = zin.read(buf)) != -1) {
	      	unzipBytesCount += count;
	  			if (System.currentTimeMillis() - lastMillis > 500) {
		    		publishProgress("UNZIP");
		    		lastMillis = System.currentTimeMillis();
		    	}
	      	
	        bout.write(buf, 0, count);
	        if (needSkip || downloadItemLayout.isStoppedProcess()) break;
	        maxCount++;
	        // Every 200 reads of up to 256 KB, so after at most about 50 MB, extraction pauses for
	        // 200 ms.
	        if (maxCount % 200 == 0) Thread.sleep(200);
	      } 
	        
        bout.flush();
   			bout.close();
    		bout = null;
    		
    		fout.flush();
    		fout.close();
    		fout = null;
    		
	      // On a stop, the partially written file stays in tempDir and is not moved.
	      if (needSkip || downloadItemLayout.isStoppedProcess()) break;
        
        File reFile = new File(outputFileName);
        
        // getTime returns -1 when the entry has no time; otherwise the extracted file keeps the
        // entry's timestamp.
        if (lastModified != -1) reFile.setLastModified(lastModified);
        
        File moveFile = new File(moveDir + "/" + unzipFileName);
        // If the target file is currently open as a database, it is closed first so its file can
        // be replaced.
        MyDb db = MyDbUtil.getDbFromFileName(moveFile.getAbsolutePath());
        if (db != null) {
          // Close the open module and drop it from the caches before replacing its file
          try {
			  	String dbType = db.getDbModuleCode();
			  	db.close();
			  	// Code and module lists are parallel; slots are set to null rather than removed,
			  	// so the indices of other entries stay valid.
			  	int pos = MyDbUtil.wordListCodeV.indexOf(dbType);
	  	  	if (pos != -1) {
  		  		MyDbUtil.wordListCodeV.set(pos, null);
  		  		MyDbUtil.wordListV.set(pos, null);
	  	  	}
	  	  	pos = MyDbUtil.dictCodeV.indexOf(dbType);
  		  	if (pos != -1) {
  		  		MyDbUtil.dictCodeV.set(pos, null);
  		  		MyDbUtil.dictV.set(pos, null);
  		  	}
          } catch (Throwable e) {
          }
        }
        
        // If renameTo fails, the thrown exception is turned by the catch into an error message and
        // a false result.
        moveFile.delete();
        boolean success = reFile.renameTo(moveFile);
  			if (!success) throw new Exception("Error moving file: FROM " + reFile.getAbsolutePath() + " TO " + moveFile.getAbsolutePath());
        
  			zin.closeEntry();
	      if (needSkip || downloadItemLayout.isStoppedProcess()) break;
  		}
  		
  		// An archive with no entries at all is reported as a failed download.
  		if (entryCount == 0) {
  			MyUtil.msgError("Can't unzip downloaded file: " + "\nFROM " + zipFileName + "\nTO " + moveDir + "/" + unzipFileName + "\n\n" + MyUtil.fordit(R.string.An_error_has_occurred_while_downloading_this_file_) + "\n" + MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_), context);
  			return false;
  		}
	    
			return true;
		} catch (Throwable e) {
			MyUtil.msgError(e, context);
			return false;
		} finally {
			try {
		    if (bout != null) bout.close();
		    if (fout != null) fout.close();
		    if (zin != null) zin.close();
		    if (bin != null) bin.close();
	    	if (fin != null) fin.close();
		  } catch (Throwable e) {
		  }
	  }
	}
	
	/**
	 * Canonical paths resolve ".." and links; adding the separator keeps "/a/temp2/x" from
	 * matching the base "/a/temp".
	 */
	private static boolean isInsideDir(String dir, String fileName) throws IOException {
		String base = new File(dir).getCanonicalPath();
		String target = new File(fileName).getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}
	
	/**
	 * Only the type is captured; the counters are read when the posted runnable executes, not when
	 * it is posted.
	 */
	public void publishProgress(final String status) {
		if (downloadItemLayout == null) return;
		
		final String type = status;
		MyUtil.post(new Runnable() {
			public void run() {
				try {
					if ("DOWNLOAD".equals(type)) {
						// For example, 512000 of 1024000 bytes gives 50; an unknown length gives
						// -1, which shows no percentage.
						int percent = downloadLengthOfFile > 0 ? (int) (downloadBytesCount * 100 / downloadLengthOfFile) : -1;
						
						String msg = "";
						msg += "\n" + MyUtil.fordit(R.string.File_name) + ": " + myModule.moduleName;
						msg += "\n" + MyUtil.fordit(R.string.Download_size) + ": " + (int)(downloadLengthOfFile / 1024.0) + " KB";
						msg += "\n" + MyUtil.fordit(R.string.Download) + ": " + downloadBytesCount/1000 + " KB    " + (percent == -1 ? "" : percent + "% ");
						downloadItemLayout.displayMessage(type, myModule.moduleName, msg, "");
					} else if ("UNZIP".equals(type)) {
						int percent = -1;
						if (unzipLengthOfFile != -1) percent = (int) (unzipBytesCount * 100 / unzipLengthOfFile);
						
						String msg = "";
						msg += "\n" + MyUtil.fordit(R.string.File_name) + ": " + myModule.moduleName;
						msg += "\n" + MyUtil.fordit(R.string.Unzip) + ": " + unzipBytesCount/1000 + " KB    " + (percent == -1 ? "" : percent + "% ");
						downloadItemLayout.displayMessage(type, myModule.moduleName, msg, "");
						
					}
				} catch (Throwable e) {
				}
			}
		});
	}
	
}
