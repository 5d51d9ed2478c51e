/*
 * Asks the user how to begin synchronization. It shows row counts for four tables, both as stored
 * locally and as stored in the cloud, and offers three radio options. Choosing the delete option
 * reveals a four-digit code that must be retyped before OK proceeds. On OK the chosen option is
 * applied, SYNC_ASK_FOR_DELETE is set to NOT_ASK, MySyncDisplayThread.startSync(false) is called
 * and the dialog closes; Cancel only closes it. The fields keep the views and the code that
 * onClick reads after the constructor has returned.
 */
package com.torvinia.dehu.sync;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torvinia.dehu.R;
import com.torvinia.dehu.prgutil.AppConstants;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.SpecUtil;
import com.torvinia.dehu.util.MyDialog;
import com.torvinia.dehu.util.MyHashMap;
import com.torvinia.dehu.util.MyUtil;

import java.util.Random;

public final class MySyncAskStartDialog
extends MyDialog implements View.OnClickListener
{

	Activity context;
	
	LinearLayout mainLinearLayout;
	
	RadioButton preserveLocalRadioButton;
	RadioButton syncWithDownloadLocalRadioButton;
	RadioButton deleteLocalRadioButton;
	
	TextView chapta1TextView;
	TextView chapta2TextView;
	EditText chaptaEditText;
	/**
	 * This four-digit code is generated once per dialog, and the delete option runs only when
	 * chaptaEditText holds exactly this text.
	 */
	String randomStr;

	Button okButton, cancelButton;
	
	/**
	 * Constructor
	 */
	public MySyncAskStartDialog(Activity contextPar, MyHashMap syncCountMap, MyHashMap localCountMap) throws Throwable
	{
		super(contextPar);
		context = contextPar;
		requestWindowFeature(Window.FEATURE_NO_TITLE);  // do not show the caption

	      LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	      mainLinearLayout = (LinearLayout) li.inflate(com.torvinia.dehu.R.layout.layout_sync_ask_start, null);
	      
	      // okButton
	      okButton = (Button) mainLinearLayout.findViewById(R.id.okButton);
	      okButton.setClickable(true);
	      okButton.setOnClickListener(this);
	      okButton.setTag("OK");
	      
	      // cancelButton
	      cancelButton = (Button) mainLinearLayout.findViewById(R.id.cancelButton);
	      cancelButton.setClickable(true);
	      cancelButton.setOnClickListener(this);
	      cancelButton.setTag("CANCEL");
	      
	      // sync_prefix
	      String sync_prefix;
	      // The prefix comes from the first version flag that is true, checked in this order, with
	      // ENHU_ as the fallback. It is prepended to each table suffix; in a DEHU build, for
	      // example, table 1 is looked up as "DEHU_LW".
	      if (AppConstants.isENRU_VERSION)
	      {
	    	  sync_prefix = "ENRU_";
	      }
	      else if (AppConstants.isENDE_VERSION)
	      {
	    	  sync_prefix = "ENDE_";
	      }
	      else if (AppConstants.isENSK_VERSION)
	      {
	    	  sync_prefix = "ENSK_";
	      }
	      else if (AppConstants.isDEHU_VERSION)
	      {
	    	  sync_prefix = "DEHU_";
	      }
	      else
	      {
	    	  sync_prefix = "ENHU_";	    	  
	      }
		  
		  // Info text
	      String s;
	      
	      // Info localCountMap
	      s = MyUtil.fordit("Locally stored data") + ": ";

		  // Both maps are read with the same four keys, so each table's local and cloud counts
		  // line up by table number. A key that is absent from a map shows as 0.
		  s += "\n- " + MyUtil.fordit("Table") + " 1.: " + getCount(localCountMap, sync_prefix + "LW") + " " +  MyUtil.fordit("row(s)");
		  s += "\n- " + MyUtil.fordit("Table") + " 2.: " + getCount(localCountMap, sync_prefix + "LC") + " " +  MyUtil.fordit("row(s)");
		  s += "\n- " + MyUtil.fordit("Table") + " 3.: " + getCount(localCountMap, sync_prefix + "LCD") + " " +  MyUtil.fordit("row(s)");
		  s += "\n- " + MyUtil.fordit("Table") + " 4.: " + getCount(localCountMap, sync_prefix + "LST") + " " +  MyUtil.fordit("row(s)");
		  
		  s += "\n";

	      // Info syncCountMap
		  s += "\n" + MyUtil.fordit("Synchronized data stored in the cloud") + ":";
		  
		  s += "\n- " + MyUtil.fordit("Table") + " 1.: " + getCount(syncCountMap, sync_prefix + "LW") + " " +  MyUtil.fordit("row(s)");
		  s += "\n- " + MyUtil.fordit("Table") + " 2.: " + getCount(syncCountMap, sync_prefix + "LC") + " " +  MyUtil.fordit("row(s)");
		  s += "\n- " + MyUtil.fordit("Table") + " 3.: " + getCount(syncCountMap, sync_prefix + "LCD") + " " +  MyUtil.fordit("row(s)");
		  s += "\n- " + MyUtil.fordit("Table") + " 4.: " + getCount(syncCountMap, sync_prefix + "LST") + " " +  MyUtil.fordit("row(s)");

	      TextView syncInfoTextView = (TextView) mainLinearLayout.findViewById(R.id.syncInfoTextView);
	      syncInfoTextView.setText(s);
		  
		  // random character generation
	      Random rnd = new Random();
		  // nextInt(8990) yields 0 to 8989, so the code runs from 1000 to 9989 and always has four
		  // digits: 0 gives "1000" and 8989 gives "9989".
		  int rndRandom1 = 1000 + rnd.nextInt(8990);
		  randomStr = rndRandom1 + "";
		  
		  // chapta1TextView
		  chapta1TextView = (TextView) mainLinearLayout.findViewById(R.id.chapta1TextView);

		  // chapta2TextView
		  chapta2TextView = (TextView) mainLinearLayout.findViewById(R.id.chapta2TextView);
		  chapta2TextView.setText(randomStr);

		  // chaptaEditText
		  chaptaEditText = (EditText) mainLinearLayout.findViewById(R.id.chaptaEditText);
		  
		  // The code widgets start hidden, matching the preserve option that is checked below;
		  // onClick shows them only when the delete option is tapped.
		  chapta1TextView.setVisibility(View.GONE);
		  chapta2TextView.setVisibility(View.GONE);
		  chaptaEditText.setVisibility(View.GONE);

		  // preserveLocalRadioButton
		  preserveLocalRadioButton = (RadioButton) mainLinearLayout.findViewById(R.id.preserveLocalRadioButton);
		  preserveLocalRadioButton.setText(MyUtil.fordit("Preserve all locally stored data") + " (" + MyUtil.fordit("It may cause data duplication") + ")");
		  preserveLocalRadioButton.setClickable(true);
		  preserveLocalRadioButton.setOnClickListener(this);
		  
		  // Preserve is the default, so pressing OK without touching the options deletes nothing
		  // and writes no DEV_UP_ID.
		  preserveLocalRadioButton.setChecked(true);
		  
		  // syncWithDownloadLocalRadioButton
		  syncWithDownloadLocalRadioButton = (RadioButton) mainLinearLayout.findViewById(R.id.syncWithDownloadLocalRadioButton);
		  syncWithDownloadLocalRadioButton.setText(MyUtil.fordit("Preserve all locally stored data") + ". " + MyUtil.fordit("Refresh locally stored data") + "." + " (" + MyUtil.fordit("It may cause data duplication") + ")");
		  syncWithDownloadLocalRadioButton.setClickable(true);
		  syncWithDownloadLocalRadioButton.setOnClickListener(this);
		  
		  // deleteLocalRadioButton
		  deleteLocalRadioButton = (RadioButton) mainLinearLayout.findViewById(R.id.deleteLocalRadioButton);
		  deleteLocalRadioButton.setClickable(true);
		  deleteLocalRadioButton.setOnClickListener(this);

	      // minimum width of about 40 characters
	      int charwidth = SpecUtil.getStringWidth(okButton, MyUtil.replicate("x", 40));
	      mainLinearLayout.setMinimumWidth(charwidth);
	
	      setContentView(mainLinearLayout);
	
	} // end constructor


//----------------------------------------------------------------------------------------------------------------------------------

	private int getCount(MyHashMap countMap, String key)
	{
		// The stored value must be an Integer or null, and a missing key counts as 0; with an
		// empty map, for example, every table reads 0 rows.
		Integer n = (Integer) countMap.get(key);
		if (n == null)
		{
			n = 0;
		}
		return n;
	}
	
//----------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void onClick(View v)
	{
	   try
	   {
		  // Only OK and Cancel get tags in this class, so taps on the radio buttons skip this
		  // block and are handled further below.
		  if (v.getTag() != null)
		  {
		      String tag = (String) v.getTag();
		      if ("CANCEL".equals(tag))
		      {
		          dismiss();		          
		      }
			  else if ("OK".equals(tag))
			  {
				  // hide the keyboard
				  SpecUtil.hideKeyboard(context, chaptaEditText);

				  // The options are tested in the order delete, preserve, reload. On a code
				  // mismatch the expected code is shown and the method returns, leaving the dialog
				  // open with no property written and no sync started.
				  if (deleteLocalRadioButton.isChecked())
				  {
					  
					  if (randomStr.equals(chaptaEditText.getText().toString()) == false)
					  {
						  MyUtil.msgError(MyUtil.fordit(R.string.Please_enter_the_following_characters_) + " " + randomStr);
						  return;
					  }
					  
					  new MySyncTables().deleteLocalData(true);
		  
				  }
				  else if (preserveLocalRadioButton.isChecked())
				  {
					  // nothing to do
				  }
				  else if (syncWithDownloadLocalRadioButton.isChecked())
				  {
						// DEV_UP_ID is stored as a string, here "-2".
						long last_online_id = -2;
						AppUtil.sysDataDb.setProperty("DEV_UP_ID", (last_online_id + ""));
				  }
			
				  // This runs for every option once the checks above pass, including when no
				  // option is checked at all.
				  AppUtil.sysDataDb.setProperty("SYNC_ASK_FOR_DELETE", "NOT_ASK");
				  
				  MySyncDisplayThread.startSync(false);
		
				  dismiss();
			
			  }
		  } // end if
		  
		  
		  // This block runs after the tag block on every click. OK and Cancel are not
		  // RadioButtons, so only taps on the options reach its body.
		  if (v instanceof RadioButton)
		  {
			    // Any option tap enables OK; its initial state comes from the layout.
			    okButton.setEnabled(true);
		  
			    if (v == deleteLocalRadioButton)
				{
							chapta1TextView.setVisibility(View.VISIBLE);
							chapta2TextView.setVisibility(View.VISIBLE);
							chaptaEditText.setVisibility(View.VISIBLE);
				}
				else
				{
					    chapta1TextView.setVisibility(View.GONE);
					    chapta2TextView.setVisibility(View.GONE);
					    chaptaEditText.setVisibility(View.GONE);
				}

		  }

	   }
	   catch (Throwable e)
	   {
	   	// Errors, including ones from deletion or from starting the sync, are reported through the
	   	// Activity instead of escaping the click callback.
	   	MyUtil.msgError(e, context);
	   }
	}

	//----------------------------------------------------------------------------------------------------------------------------------


} // end
