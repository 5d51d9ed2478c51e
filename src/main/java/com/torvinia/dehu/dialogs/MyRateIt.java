/*
 * Asks the user to rate the app in the store, but only if at least one installed registration
 * record is registered and the stored QUESTION_RATE property is still "YES". Choosing rate or
 * decline sets it to "NO", so the prompt is not shown again.
 */
package com.torvinia.dehu.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.reg.MyRegRecord;
import com.torvinia.dehu.reg.MyRegUtil;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

public class MyRateIt {	
	public static void checkRateIt(){
		try{
			// Clearing the cached list makes getInstalledRecords reload it, so registrations made
			// since the last load are seen.
			MyRegUtil.installedRecordsV = null;
			MyVector regV = MyRegUtil.getInstalledRecords();
			boolean volt = false;
			for(int i=0; i<regV.size(); i++){
				MyRegRecord record = (MyRegRecord)regV.get(i);
				if(MyRegUtil.myReg.isRegistered(record)){
					volt = true;
					break;
				}
			}
			if(volt==true){
				// A missing property counts as "YES"; any other value suppresses the prompt.
				if(AppUtil.sysDataDb.getProperty("QUESTION_RATE", "YES").equals("YES")==false) return;
				
				android.content.DialogInterface.OnClickListener yesListener
				= new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						try{
							// Opens the store listing through the market: URI and then stops
							// future prompts.
							AppUtil.bibleDiscovery.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.torvinia.dehu")));
							AppUtil.sysDataDb.setProperty("QUESTION_RATE", "NO");
						} catch (Throwable e) {
							MyUtil.msgError(e);
						}
					}					
				};

				android.content.DialogInterface.OnClickListener noListener
				= new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						try{
							AppUtil.sysDataDb.setProperty("QUESTION_RATE", "NO");
						} catch (Throwable e) {
							MyUtil.msgError(e);
						}
					}					
				};

				// The third button has a null listener, so "Remind later" leaves QUESTION_RATE at
				// "YES" and the prompt returns on the next call.
				MyUtil.msgYesNoCancel(MyUtil.fordit("Rate this app"), MyUtil.fordit("If you enjoy using this app, would you mind taking a moment to rate it? Thank you for your support!"),
						AppUtil.bibleDiscovery, yesListener, noListener, null, MyUtil.fordit("Rate now"), MyUtil.fordit("No, thanks"), MyUtil.fordit("Remind later"));
			}
		} catch (Throwable e) {
			MyUtil.msgError(e);
		}		
	}
}
