/*
 * Builds a two-stage start dialog for a word-learning session on one module, or on one category
 * within it. The constructor fills the first screen via loadMain: a header and word statistics
 * read from AppUtil.sysDataDb, plus two buttons that lead to learning or checking. loadMode later
 * replaces the content view with a second screen that shows only the buttons matching the
 * learnChoosed flag. Every button sends its clicks to this dialog as its View.OnClickListener and
 * is told apart by its string tag, so the tags set here must match the ones the click handler
 * expects.
 */
package com.torvinia.dehu;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.uiutil.MyComboBox;
import com.torvinia.dehu.util.MyDialog;
import com.torvinia.dehu.util.MyUtil;

public final class MyLearnStartPlayDialog extends MyDialog implements
		View.OnClickListener {

	Activity context = null;
	String module_code;
	String category_code;
	String category_name;

	LinearLayout extraLinearLayout;
	
	/**
	 * Becomes true only after loadMain has returned without throwing inside the constructor.
	 */
	boolean successful = false;
	
	public MyLearnStartPlayDialog( Activity context, String module_code, String category_code, String category_name ) throws Throwable {
		super(context);
		
	    this.context = context;
	    this.module_code = module_code;
	    this.category_code = category_code;
	    this.category_name = category_name;
		//--------------------------
		loadMain();
		successful = true;
	}
	
	/**
	 * Sets the dialog's content view, so calling it again replaces whatever screen is showing. It
	 * resets and recomputes the four count fields before it builds the statistics text.
	 */
	public void loadMain() throws Throwable {
		
		this.setTitle( MyUtil.fordit(R.string.Word_learning_startup_screen) );

		LayoutInflater li = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout inflatedView = (LinearLayout)li.inflate(R.layout.layout_startplay_main,  null);
		this.setContentView(inflatedView);
		
		Button chooseLearnButton = (Button) inflatedView.findViewById(R.id.chooseLearnButton);
		chooseLearnButton.setClickable(true);            
		chooseLearnButton.setOnClickListener( this );        
		// The tag, not the view id, is what identifies this button when the shared click listener
		// fires.
		chooseLearnButton.setTag("CHOOSELEARN");   
		
		Button chooseCheckButton = (Button) inflatedView.findViewById(R.id.chooseCheckButton);
		chooseCheckButton.setClickable(true);            
		chooseCheckButton.setOnClickListener( this );        
		chooseCheckButton.setTag("CHOOSECHECK");  
		
		TextView categoryTextView = (TextView) inflatedView.findViewById(R.id.categoryTextView);
		categoryTextView.setText( module_code + " / " + category_name );
		// For the CUSTOM module, the localized "Own" label replaces the raw module code in the
		// header.
		if ("CUSTOM".equals(module_code)) categoryTextView.setText( MyUtil.fordit(R.string.Own) + " / " + category_name );
		
		// Each call starts the counts from zero, so an empty category shows zeros rather than
		// earlier values.
		wordCount=0;
		wordKnown=0;
		wordChecked=0;
		exampleChecked=0;
		// An empty category code means the counts cover the whole module; otherwise they come from
		// the category-detail query for that category only.
		if ( MyUtil.isEmpty(category_code) ) {
			wordCount = AppUtil.sysDataDb.getLearnWordCount(module_code);
			// These three calls differ from each other only in which one boolean argument is
			// false.
			wordKnown = AppUtil.sysDataDb.getLearnWordCount(module_code, true, false, true, true, true, true);
			wordChecked = AppUtil.sysDataDb.getLearnWordCount(module_code, true, true, true, false, true, true);
			exampleChecked = AppUtil.sysDataDb.getLearnWordCount(module_code, true, true, true, true, true, false);
		} else {
			wordCount = AppUtil.sysDataDb.getLearnCategoryDetailCount(module_code, category_code, null);
			wordKnown = AppUtil.sysDataDb.getLearnCategoryDetailCount(module_code, category_code, null, true, false, true, true, true, true);
			wordChecked = AppUtil.sysDataDb.getLearnCategoryDetailCount(module_code, category_code, null, true, true, true, false, true, true);
			exampleChecked = AppUtil.sysDataDb.getLearnCategoryDetailCount(module_code, category_code, null, true, true, true, true, true, false);
		}
		
		String wordCountDesc = MyUtil.fordit(R.string.Total)+": "+ (wordCount)+MyUtil.fordit(R.string._word_s_);

	     // Rounds by adding 0.49 before truncating, so an exact half rounds down: 1 unknown of 8
	     // gives 12.5 + 0.49 = 12.99, shown as 12%. With wordCount 0, 0.0/0.0 is NaN, and casting
	     // NaN to int yields 0%.
	     int perc = (int) (  (  ((double)( wordCount-wordKnown )) / ((double)wordCount) )*100D+0.49D  );
	     wordCountDesc += "\n"+MyUtil.fordit(R.string.Unknown)+": "+ (wordCount-wordKnown)+MyUtil.fordit(R.string._word_s_)+", "+perc+"%";
	     
	     // Uses the same rounding as above; with 2 known of 3 words, 66.67 + 0.49 = 67.16, shown
	     // as 67%.
	     perc = (int) (  (  ((double)( wordKnown )) / ((double)wordCount) )*100D+0.49D  );     
	     wordCountDesc += "\n"+MyUtil.fordit(R.string.Known)+": "+ (wordKnown)+MyUtil.fordit(R.string._word_s_)+", "+perc+"%";
	     
	     // The known-but-unchecked figure is derived as wordKnown minus wordChecked rather than
	     // queried, so it assumes checked words are a subset of known ones.
	     wordCountDesc += "\n\n"+MyUtil.fordit(R.string.Known_and_not_checked)+": "+ (wordKnown-wordChecked)+MyUtil.fordit(R.string._word_s_)+" ";
	     wordCountDesc += "\n"+MyUtil.fordit(R.string.Known_and_checked)+": "+ (wordChecked)+MyUtil.fordit(R.string._word_s_)+" ";
	     
	     wordCountDesc += "\n\n"+MyUtil.fordit(R.string.Example_sentences)+": ";
	     wordCountDesc += "\n"+MyUtil.fordit(R.string.Checked)+": "+ (exampleChecked)+" "+MyUtil.fordit(R.string.example_sentence__s__for_the_words)+" ";
	     
		TextView categoryCountTextView = (TextView) inflatedView.findViewById(R.id.categoryCountTextView);
		categoryCountTextView.setText( wordCountDesc );
		
	}

	
	RadioButton randomOrderRadioButton;
	RadioButton timeOrderRadioButton;
	RadioButton abcOrderRadioButton;

	RadioButton enhuWordModeRadioButton;
	RadioButton enhuExampleModeRadioButton;
	RadioButton huenWordModeRadioButton;
	RadioButton huenExampleModeRadioButton;

	MyComboBox withStepToNextWordMyComboBox;
	MyComboBox repeatMinutesMyComboBox;
	CheckBox withRepeat5CheckBox;
	MyComboBox repeatHuWordMyComboBox;
	MyComboBox repeatHuExampleMyComboBox;
	MyComboBox repeatEnWordMyComboBox;
	MyComboBox repeatEnExampleMyComboBox;
	MyComboBox textSizeMyComboBox;
	MyComboBox imageSizeMyComboBox;
	CheckBox examplePlayOrSpeakCheckBox;
	
	MyComboBox displayUnknownCountMyComboBox;
	CheckBox displayKnownCheckBox;
	CheckBox displayUnknownCheckBox;  
	CheckBox displayCheckedCheckBox;
	CheckBox displayCheckedExampleCheckBox;  

	LinearLayout isExampleCheckLinearLayout;
	LinearLayout exampleModeLinearLayout;
	LinearLayout playLayout;
	TextView wordModeTextView;
	TextView exampleModeTextView;  
	CheckBox isExampleCheckCheckBox;

	/**
	 * Chooses between the learn screen and the check screen in loadMode; it must be set before
	 * loadMode is called.
	 */
	boolean learnChoosed = false; 
	
	/**
	 * Replaces the first screen with the mode-choice layout. The title and visible buttons depend
	 * on learnChoosed: learning shows the three learn buttons, and checking shows the two check
	 * buttons.
	 */
	public void loadMode() throws Throwable {
		this.setTitle( learnChoosed?MyUtil.fordit(R.string.Learn):MyUtil.fordit(R.string.Check) );                  

		LayoutInflater li = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout inflatedView = (LinearLayout)li.inflate(R.layout.layout_startplay_choose,  null);
		this.setContentView(inflatedView);
		
		Button learnQuickButton = (Button) inflatedView.findViewById(R.id.learnQuickButton);
		learnQuickButton.setClickable(true);            
		learnQuickButton.setOnClickListener( this );        
		learnQuickButton.setTag("LEARNQUICK");  
		// Hidden buttons use GONE rather than INVISIBLE, so they take up no space in the layout.
		if (!learnChoosed) learnQuickButton.setVisibility(Button.GONE);
		
		Button learnButton = (Button) inflatedView.findViewById(R.id.learnButton);
		learnButton.setClickable(true);            
		learnButton.setOnClickListener( this );        
		learnButton.setTag("LEARN");  
		if (!learnChoosed) learnButton.setVisibility(Button.GONE);

		Button learnExampleButton = (Button) inflatedView.findViewById(R.id.learnExampleButton);
		learnExampleButton.setClickable(true);            
		learnExampleButton.setOnClickListener( this );        
		learnExampleButton.setTag("LEARNEXAMPLE");  
		if (!learnChoosed) learnExampleButton.setVisibility(Button.GONE);

		Button checkWordButton = (Button) inflatedView.findViewById(R.id.checkWordButton);
		checkWordButton.setClickable(true);            
		checkWordButton.setOnClickListener( this );        
		checkWordButton.setTag("CHECK");
		// The check buttons follow the opposite rule to the learn buttons, so exactly one group is
		// ever visible.
		if (learnChoosed) checkWordButton.setVisibility(Button.GONE);
		
		Button checkExampleButton = (Button) inflatedView.findViewById(R.id.checkExampleButton);
		checkExampleButton.setClickable(true);            
		checkExampleButton.setOnClickListener( this );        
		checkExampleButton.setTag("CHECKEXAMPLE");
		if (learnChoosed) checkExampleButton.setVisibility(Button.GONE);
		
		TextView categoryTextView = (TextView) inflatedView.findViewById(R.id.categoryTextView);
		categoryTextView.setText( module_code + " / " + category_name );
		if ("CUSTOM".equals(module_code)) categoryTextView.setText( MyUtil.fordit(R.string.Own) + " / " + category_name );
        

	}

	String learnMode = "";

	/**
	 * Filled in by loadMain from the database and kept on the dialog after that; zero until then.
	 */
	int wordCount = 0;
	int wordKnown = 0;
	int wordChecked = 0;
	int exampleChecked = 0;

}
