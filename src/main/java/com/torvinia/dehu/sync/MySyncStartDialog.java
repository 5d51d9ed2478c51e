/*
 * Shows a dialog with no title bar where the user can switch automatic sync on, choose whether to
 * be asked again, and then start a sync or cancel. The constructor inflates the layout and wires
 * both buttons to this listener, which tells them apart by their string tags. It also presets the
 * two checkboxes from properties stored in AppUtil.sysDataDb. onClick writes both checkbox states
 * back to those same properties before it acts on the tag, so the choices are saved whichever
 * button is pressed.
 */
package com.torvinia.dehu.sync;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvinia.dehu.R;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.SpecUtil;
import com.torvinia.dehu.util.MyDialog;
import com.torvinia.dehu.util.MyUtil;

public class MySyncStartDialog extends MyDialog implements View.OnClickListener {
	Activity context;
	LinearLayout mainLinearLayout;
	String randomStr;

    /**
     * When withAsk is false, the ask checkbox is hidden, but its stored value is still read here
     * and saved again in onClick.
     */
    public MySyncStartDialog(Activity context, boolean withAsk) throws Throwable {
    	super(context);
		this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainLinearLayout = (LinearLayout) li.inflate(R.layout.layout_sync_start, null);

		Button okButton = (Button) mainLinearLayout.findViewById(R.id.okButton);
		okButton.setClickable(true);
		okButton.setOnClickListener(this);
		// onClick reads these tags to tell the two buttons apart.
		okButton.setTag("START");	

		Button cancelButton = (Button) mainLinearLayout.findViewById(R.id.cancelButton);
		cancelButton.setClickable(true);
		cancelButton.setOnClickListener(this);
		cancelButton.setTag("CANCEL");	

		// A missing property reads as "OFF", and only the exact string "ON" turns auto sync on.
		String syncAutoStr = AppUtil.sysDataDb.getProperty("SYNC_AUTO", "OFF");
		boolean syncAuto = false;
		if ("ON".equals(syncAutoStr)) {
			syncAuto = true;			
		}

		CheckBox syncOnCheckBox = (CheckBox) mainLinearLayout.findViewById(R.id.syncOnCheckBox);
		syncOnCheckBox.setChecked(syncAuto);
		// If auto sync is already on, the checkbox is hidden but stays checked, so onClick keeps
		// saving "ON".
		if (syncAuto) {
			syncOnCheckBox.setVisibility(View.GONE);
		} //if 

		CheckBox syncAutoAskCheckBox = (CheckBox) mainLinearLayout.findViewById(R.id.syncAutoAskCheckBox);
		String askStr = AppUtil.sysDataDb.getProperty("SYNC_AUTO_ASK","YES");
		if ("YES".equals(askStr)) {
			syncAutoAskCheckBox.setChecked(true);
		}
		else {
			syncAutoAskCheckBox.setChecked(false);
		}
		// Writes back the value just read, so a missing property is saved as its default "YES".
		AppUtil.sysDataDb.setProperty("SYNC_AUTO_ASK",askStr);

		if (!withAsk) {
			syncAutoAskCheckBox.setVisibility(View.GONE);
		}

		String email = AppUtil.sysDataDb.getProperty("USEREMAIL");
		// A null email is treated as empty, which hides the email line.
		if (email==null) {email="";};		
		TextView syncEmailTextView = (TextView) mainLinearLayout.findViewById(R.id.syncEmailTextView);
		if (!MyUtil.isEmpty(email)) {
			syncEmailTextView.setText(MyUtil.fordit(R.string.Email) + ": " + email);
		}
		else {
			syncEmailTextView.setVisibility(View.GONE);
		}

		// The minimum width is the width that SpecUtil reports for forty "x" characters, measured
		// on the OK button.
		int charwidth = SpecUtil.getStringWidth(okButton, MyUtil.replicate("x", 40));

        mainLinearLayout.setMinimumWidth(charwidth);
        setContentView(mainLinearLayout);        
    }

	public void onClick(View v) {
		try {			
			// A view without a tag is ignored, and nothing is saved for it.
			if (v.getTag() != null) {
				String tag = (String) v.getTag();

				String syncAutoStr;	

				CheckBox syncOnCheckBox = (CheckBox) mainLinearLayout.findViewById(R.id.syncOnCheckBox);
		        if (syncOnCheckBox.isChecked()) {
		        	syncAutoStr = "ON";
		        }
		        else {
		        	syncAutoStr = "OFF";		        	
		        }
		        AppUtil.sysDataDb.setProperty("SYNC_AUTO", syncAutoStr);					

				CheckBox syncAutoAskCheckBox = (CheckBox) mainLinearLayout.findViewById(R.id.syncAutoAskCheckBox);
		        String askStr;
		        if (syncAutoAskCheckBox.isChecked()) {
		        	askStr = "YES";
		        }
		        else {
		        	askStr = "NO";		        	
		        }
		        AppUtil.sysDataDb.setProperty("SYNC_AUTO_ASK", askStr);					

		        // Cancel only sets MySyncDisplayThread.wasCancelledSyncAsk, while Start calls
		        // startSync(false), and both then close the dialog. Any other tag saves the
		        // settings but leaves the dialog open.
		        if ("CANCEL".equals(tag)) {
		        	MySyncDisplayThread.wasCancelledSyncAsk = true;
		    		dismiss();
		    	}
		    	else if ("START".equals(tag)) {
		    		MySyncDisplayThread.startSync(false);
		    		dismiss();
		    	}
			} //if				
		}
		catch (Throwable e) {
			// Any failure, including one from startSync, is reported through msgError, and the
			// dialog is not dismissed.
			MyUtil.msgError(e, context);	
		}
	}
}
