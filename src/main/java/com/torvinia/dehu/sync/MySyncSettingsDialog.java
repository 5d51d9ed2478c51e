/*
 * Synchronization settings dialog that shows the stored auto-sync choice as radio buttons, shows
 * the stored email, and has an expandable section with local and server delete actions. Each
 * button carries a string tag that onClick dispatches on. The two delete actions open their own
 * dialog and close this one. Saving writes SYNC_AUTO, and switching from OFF to ON resets
 * SYNC_AUTO_ASK to YES and offers a sync at once.
 */
package com.torvinia.dehu.sync;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torvinia.dehu.R;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.SpecUtil;
import com.torvinia.dehu.uiutil.MyCollapseLinearLayout;
import com.torvinia.dehu.uiutil.MyToolBarButton;
import com.torvinia.dehu.util.MyDialog;
import com.torvinia.dehu.util.MyUtil;

/**
 * MySyncSettingsDialog class establishes the Synchronization Settings Dialog. 
 */
public class MySyncSettingsDialog extends MyDialog implements View.OnClickListener {

	/**
	 * Activity handed to the child dialogs and used for error messages.
	 */
	Activity context;
	LinearLayout mainLinearLayout;
	
	public MySyncSettingsDialog(Activity _context) throws Throwable {
		super(_context);
		
		this.context = _context;
		
		setTitle(R.string.Settings);
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
        	  (Context.LAYOUT_INFLATER_SERVICE);
		mainLinearLayout = (LinearLayout) inflater.inflate(R.layout.layout_sync_settings,
                null);
		
		Button syncOtherButton = (Button) mainLinearLayout.findViewById(R.id.syncOtherButton);
		syncOtherButton.setClickable(true);
		syncOtherButton.setOnClickListener(this);
		// Tags are the keys onClick dispatches on; each must match a branch there.
		syncOtherButton.setTag("OTHER");
		
		
		MyCollapseLinearLayout mySyncCollapseLinearLayout = (MyCollapseLinearLayout) mainLinearLayout.findViewById(R.id.mySyncCollapseLinearLayout);
		// The extra section starts hidden, with the arrow in its collapsed form to match.
		mySyncCollapseLinearLayout.setVisibility(View.GONE);
		setOtherButtonBackground(false);
				
		Button deleteLocalDataButton = (Button) mainLinearLayout.findViewById(R.id.deleteLocalDataButton);
		deleteLocalDataButton.setClickable(true);
		deleteLocalDataButton.setOnClickListener(this);
		deleteLocalDataButton.setTag("DELETE_LOCAL");
		
		Button deleteServerDataButton = (Button) mainLinearLayout.findViewById(R.id.deleteServerDataButton);
		deleteServerDataButton.setClickable(true);
		deleteServerDataButton.setOnClickListener(this);
		deleteServerDataButton.setTag("DELETE_SERVER");
		

		Button okButton = (Button) mainLinearLayout.findViewById(R.id.okButton);
		okButton.setClickable(true);
		okButton.setOnClickListener(this);
		okButton.setTag("SAVE");
		
		String syncAutoStr = AppUtil.sysDataDb.getProperty("SYNC_AUTO", "OFF");
        boolean syncAuto = false;
        if ("ON".equals(syncAutoStr)) {
        	syncAuto = true;
        }
		
		RadioButton syncOnRadioButton = (RadioButton) mainLinearLayout.findViewById(R.id.syncOnRadioButton);
		syncOnRadioButton.setChecked(syncAuto);

		RadioButton syncOffRadioButton = (RadioButton) mainLinearLayout.findViewById(R.id.syncOffRadioButton);
		syncOffRadioButton.setChecked(!syncAuto);

		String email = AppUtil.sysDataDb.getProperty("USEREMAIL");
		// A missing email is treated as empty, and the email line is hidden.
		if (email == null) email = "";
		TextView syncEmailTextView = (TextView) mainLinearLayout.findViewById(R.id.syncEmailTextView);
		if (!MyUtil.isEmpty(email)) {
			syncEmailTextView.setText(MyUtil.fordit(R.string.Email) + ": " + email);
		} else {
			syncEmailTextView.setVisibility(View.GONE);
		}
		// The minimum width equals 40 "x" characters measured in the delete button's font.
		int charwidth = SpecUtil.getStringWidth(deleteLocalDataButton, MyUtil.replicate("x", 40));
		mainLinearLayout.setMinimumWidth(charwidth);

		setContentView(mainLinearLayout);

	}
	
	/**
	 * Picks the arrow from the section's current visibility.
	 */
	public void setOtherButtonBackground () {
		MyCollapseLinearLayout mySyncCollapseLinearLayout = (MyCollapseLinearLayout) mainLinearLayout.findViewById(R.id.mySyncCollapseLinearLayout);
		setOtherButtonBackground(mySyncCollapseLinearLayout.getVisibility() == View.VISIBLE);
	}
	
	/**
	 * true shows the down arrow, false the next arrow; the drawable is taken from a temporary
	 * toolbar button and placed at the button's right.
	 */
	public void setOtherButtonBackground (boolean b) {
		Button syncOtherButton = (Button) mainLinearLayout.findViewById(R.id.syncOtherButton);
		Drawable drawable;
		{
			MyToolBarButton compoundButton = new MyToolBarButton(getContext(), "");
			if (b) {
				compoundButton.setImageResource(SpecUtil.getArrowDown2_24Icon());
			} else {
				compoundButton.setImageResource(SpecUtil.getArrowNext2_24Icon());
			}
			drawable = compoundButton.getDrawable();
		}
		syncOtherButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
	}
	
	public void onClick(View v) {
		try {
			if (v.getTag() != null) {
				// The cast holds because every tag set in the constructor is a String.
				String tag = (String) v.getTag();

				if ("DELETE_LOCAL".equals(tag)) {
					MySyncDeleteLocalDialog syncDeleteLocalDialog = new MySyncDeleteLocalDialog(context);
					syncDeleteLocalDialog.show();
					
					this.dismiss();
				} else if ("DELETE_SERVER".equals(tag)) {
					MySyncDeleteServerDialog syncDeleteServerDialog = new MySyncDeleteServerDialog(context);
					syncDeleteServerDialog.show();
					
					this.dismiss();
				} else if ("OTHER".equals(tag)) {
					
					MyCollapseLinearLayout mySyncCollapseLinearLayout = (MyCollapseLinearLayout) mainLinearLayout.findViewById(R.id.mySyncCollapseLinearLayout);
					// The arrow is switched to the target state before animating; for example, a
					// visible section gets the next arrow and then collapses.
					boolean b = (mySyncCollapseLinearLayout.getVisibility() == View.VISIBLE);
					setOtherButtonBackground(!b);
					if (b) {
						MyCollapseLinearLayout.collapse(mySyncCollapseLinearLayout);
					} else {
						MyCollapseLinearLayout.expand(mySyncCollapseLinearLayout);
					}					
				} else if ("SAVE".equals(tag)) {
					
					// The old value is read before it is overwritten so the OFF to ON change can
					// be detected.
					String old_syncAutoStr = AppUtil.sysDataDb.getProperty("SYNC_AUTO", "OFF");
					
					RadioButton syncOnRadioButton = (RadioButton) mainLinearLayout.findViewById(R.id.syncOnRadioButton);
					String syncAutoStr;
					if (syncOnRadioButton.isChecked()) {
						syncAutoStr = "ON";
					} else {
						syncAutoStr = "OFF";
					}
					
					AppUtil.sysDataDb.setProperty("SYNC_AUTO", syncAutoStr);
					
					// Only turning auto sync on from OFF triggers this; saving ON again or turning
					// it off shows no dialog.
					if ("OFF".equals(old_syncAutoStr) && syncOnRadioButton.isChecked()) {
						AppUtil.sysDataDb.setProperty("SYNC_AUTO_ASK", "YES");
						//ask immediately if you want to sync immediately
						MySyncStartDialog dlg = new MySyncStartDialog(context, false);
						dlg.show();
					}
					
					this.dismiss();
				}
			}			
    	} catch (Throwable e) {
			MyUtil.msgError(e, context);
		}
		
	}
	
}
