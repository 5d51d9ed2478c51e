/*
 * Asks the user to confirm by retyping a random four-digit code, and shows the stored account
 * email when there is one. On a match it writes two properties through AppUtil.sysDataDb:
 * DEV_UP_ID becomes "-3" and SYNC_ASK_FOR_DELETE is cleared. It then shows an Ok toast and closes.
 * This class itself makes no network call. A mismatch shows the expected code and keeps the dialog
 * open.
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
import android.widget.TextView;

import com.torvinia.dehu.R;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.SpecUtil;
import com.torvinia.dehu.util.MyDialog;
import com.torvinia.dehu.util.MyUtil;

import java.util.Random;

public class MySyncDeleteServerDialog
extends MyDialog implements View.OnClickListener
{

	Activity context;
	
	LinearLayout mainLinearLayout;
	
	/**
	 * The code is compared with the typed text by exact string equality when OK is pressed.
	 */
	String randomStr;
	
	/**
	 * Constructor
	 */
	public MySyncDeleteServerDialog (Activity contextPar) throws Throwable
	{
		super(contextPar);
		context = contextPar;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);  // do not show the caption

		
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      mainLinearLayout = (LinearLayout) li.inflate(com.torvinia.dehu.R.layout.layout_sync_delete_server, null);
	      
	      Button okButton = (Button) mainLinearLayout.findViewById(R.id.okButton);
	      okButton.setClickable(true);
	      okButton.setOnClickListener(this);
	      okButton.setTag("OK");

	      Button cancelButton = (Button) mainLinearLayout.findViewById(R.id.cancelButton);
	      cancelButton.setClickable(true);
	      cancelButton.setOnClickListener(this);
	      cancelButton.setTag("CANCEL");

	      // random character generation
	      Random rnd = new Random();
		  int rndRandom1 = 1000 + rnd.nextInt(8990);
		  randomStr = rndRandom1 + "";
		  TextView chaptaTextView = (TextView) mainLinearLayout.findViewById(R.id.chaptaTextView);
		  chaptaTextView.setText(randomStr);

		  
		  // A missing property becomes "" so that the emptiness check below treats both cases the
		  // same way.
		  String s = AppUtil.sysDataDb.getProperty("USEREMAIL");
	      if (s == null)
	      {
	    	  s = "";
	      }
		  
	      TextView syncEmailTextView = (TextView) mainLinearLayout.findViewById(R.id.syncEmailTextView);
	      // With no email the line is hidden entirely rather than shown with a blank value.
	      if (MyUtil.isEmpty(s) == false)
	      {
	    	  syncEmailTextView.setText(MyUtil.fordit(R.string.Email) + ": " + s);
	      }
	      else
	      {
	    	  syncEmailTextView.setVisibility(View.GONE);
	      }

	      // minimum width of about 40 characters
	      int charwidth = SpecUtil.getStringWidth(okButton, MyUtil.replicate("x", 40));
	      mainLinearLayout.setMinimumWidth(charwidth);
	
	      setContentView(mainLinearLayout);
	
	} // end constructor
	
	
//----------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void onClick(View v)
	{
	   try
	   {
		   if (v.getTag() != null)
		   {
		      String tag = (String) v.getTag();
		      if ("CANCEL".equals(tag))
		      {
		          dismiss();		          
		      }
			  else if ("OK".equals(tag))
			  {
				    EditText chaptaEditText = (EditText) mainLinearLayout.findViewById(R.id.chaptaEditText);
				    
					  // Only an exact match passes: for code "4821", only "4821" is accepted.
					  if (randomStr.equals(chaptaEditText.getText().toString()) == false)
					  {
						  MyUtil.msgError(MyUtil.fordit(R.string.Please_enter_the_following_characters_) + " " + randomStr);
					  }
					  else
					  {					  
						  
							SpecUtil.hideKeyboard(context, chaptaEditText);

							  // This is written as the string "-3", distinct from the "-2" that
							  // MySyncAskStartDialog stores for its reload option.
							  long last_online_id = -3;
							  AppUtil.sysDataDb.setProperty("DEV_UP_ID", (last_online_id + ""));
							  // This replaces any NOT_ASK value that MySyncAskStartDialog wrote to
							  // the same property.
							  AppUtil.sysDataDb.setProperty("SYNC_ASK_FOR_DELETE", "");

			
						    MyUtil.myToast(MyUtil.fordit(R.string.Ok));
			
						    dismiss();

					  }

			  
			  } // end if
			  
		   }

	   }
	   catch (Throwable e)
	   {
	   		// Failures while writing the properties are reported here, and the dialog stays open
	   		// because dismiss is never reached.
	   		MyUtil.msgError(e, context);
	   }
	}


//----------------------------------------------------------------------------------------------------------------------------------


} // end
