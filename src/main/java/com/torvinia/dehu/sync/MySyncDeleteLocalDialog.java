/*
 * Confirms deletion of locally stored sync data by making the user retype a random four-digit
 * code. On OK the typed text is compared with the code. On a match the keyboard is hidden,
 * MySyncTables.deleteLocalData(true) runs, an Ok toast appears and the dialog closes; otherwise
 * the expected code is shown and the dialog stays open. Cancel closes it without deleting.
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
import com.torvinia.dehu.prgutil.SpecUtil;
import com.torvinia.dehu.util.MyDialog;
import com.torvinia.dehu.util.MyUtil;

import java.util.Random;

public class MySyncDeleteLocalDialog
extends MyDialog implements View.OnClickListener
{

	Activity context;
	
	LinearLayout mainLinearLayout;
	
	/**
	 * The code is set once in the constructor and compared by exact string equality, so
	 * surrounding spaces or any extra characters fail the check.
	 */
	String randomStr;
	
	/**
	 * Constructor
	 */
	public MySyncDeleteLocalDialog(Activity contextPar)
	{
		super(contextPar);
		context = contextPar;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);  // do not show the caption

		
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      mainLinearLayout = (LinearLayout) li.inflate(com.torvinia.dehu.R.layout.layout_sync_delete_local, null);
	      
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
		  // This gives a range of 1000 to 9989, so the code always has four digits.
		  int rndRandom1 = 1000 + rnd.nextInt(8990);
		  randomStr = rndRandom1 + "";
		  TextView chaptaTextView = (TextView) mainLinearLayout.findViewById(R.id.chaptaTextView);
		  chaptaTextView.setText(randomStr);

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
				    // The field is looked up on each click from the stored root layout, which is
				    // why mainLinearLayout is kept as a field.
				    EditText chaptaEditText = (EditText) mainLinearLayout.findViewById(R.id.chaptaEditText);
				    
					  if (randomStr.equals(chaptaEditText.getText().toString()) == false)
					  {
						  // The message repeats the code so the user can retry, and the same code
						  // stays valid.
						  MyUtil.msgError(MyUtil.fordit(R.string.Please_enter_the_following_characters_) + " " + randomStr);
					  }
					  else
					  {					  
						  
							SpecUtil.hideKeyboard(context, chaptaEditText);

						    new MySyncTables().deleteLocalData(true);
			
						    MyUtil.myToast(MyUtil.fordit(R.string.Ok));
			
						    dismiss();

					  }

			  
			  } // end if
			  
		   }

	   }
	   catch (Throwable e)
	   {
	   	// If deletion throws, the error is reported here, and because dismiss comes after the
	   	// deletion, the dialog stays open.
	   	MyUtil.msgError(e, context);
	   }
	}


//----------------------------------------------------------------------------------------------------------------------------------


} // end
