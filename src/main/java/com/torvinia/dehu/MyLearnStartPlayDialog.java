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
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import com.torvinia.dehu.prgutil.AppConstants;
import com.torvinia.dehu.prgutil.AppUIUtil;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.SpecUtil;
import com.torvinia.dehu.uiutil.MyCollapseLinearLayout;
import com.torvinia.dehu.uiutil.MyComboBox;
import com.torvinia.dehu.uiutil.MyToolBarButton;
import com.torvinia.dehu.util.MyDialog;
import com.torvinia.dehu.util.MyUtil;
import java.util.Date;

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

	/**
	 * Builds the whole dialog content in one pass. It is declared to throw Throwable, so a failed
	 * lookup, a failed cast or an exception from a helper reaches the caller instead of being
	 * handled here. Calling it again sets a new content view and rebinds every field to the new
	 * tree.
	 */
	public void loadParameters() throws Throwable {
		// The title is built in two layers: first module / category, then a mode prefix. Example:
		// with learnMode CHECK, module_code CUSTOM and category Food, the title becomes
		// "<Checking_words text>: <Own text> / Food". With an unknown mode, only the module /
		// category part remains.
		String title=module_code+" / "+category_name;
		if ("CUSTOM".equals(module_code)) {
			title=MyUtil.fordit(R.string.Own)+" / "+category_name;
		}
		if ("LEARN".equals(learnMode)) title=MyUtil.fordit(R.string.Learn)+": "+title;
		else if ("LEARNEXAMPLE".equals(learnMode)) title=MyUtil.fordit(R.string.Learn_with_example_sentences)+": "+title;
		else if ("LEARNQUICK".equals(learnMode)) title=MyUtil.fordit(R.string.Quick_listening)+": "+title;
		else if ("CHECK".equals(learnMode)) title=MyUtil.fordit(R.string.Checking_words)+": "+title;
		else if ("CHECKEXAMPLE".equals(learnMode)) title=MyUtil.fordit(R.string.Checking_example_sentences)+": "+title;
		setTitle(title);
	
		LayoutInflater li;
		// The inflater comes from the dialog context's system service. The layout is inflated
		// without a parent, so it becomes the sole content view set just after.
		li=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout=(LinearLayout)li.inflate(R.layout.layout_startplay_parameters, null);
		setContentView(layout); 	
		playLayout = layout;

		// All four action buttons use this dialog as their single listener. Each one also carries
		// a distinct string tag that stays on the view passed to that shared handler.
		Button startPlayButton=(Button)layout.findViewById(R.id.startPlayButton);
		startPlayButton.setClickable(true);
		startPlayButton.setOnClickListener(this);
		startPlayButton.setTag("STARTPLAY");
		
		Button otherButton=(Button)layout.findViewById(R.id.otherButton);
		otherButton.setClickable(true);
		otherButton.setOnClickListener(this);
		otherButton.setTag("OTHER");

		ImageButton saveParametersImageButton = (ImageButton)layout.findViewById(R.id.saveParametersImageButton);
		saveParametersImageButton.setClickable(true);
		saveParametersImageButton.setOnClickListener(this);
		saveParametersImageButton.setTag("SAVEPARAMETERS");

		ImageButton resetParametersImageButton = (ImageButton)layout.findViewById(R.id.resetParametersImageButton);
		resetParametersImageButton.setClickable(true);
		resetParametersImageButton.setOnClickListener(this);
		resetParametersImageButton.setTag("RESETPARAMETERS");
		
		// The collapsible section starts hidden in every mode.
		MyCollapseLinearLayout myCollapseLinearLayout = (MyCollapseLinearLayout)layout.findViewById(R.id.myCollapseLinearLayout);
		myCollapseLinearLayout.setVisibility(View.GONE);
		
		setOtherButtonBackground(false);
		
		// Kept in a local variable so that the CHECKEXAMPLE block further down can hide the whole
		// word-direction row.
		LinearLayout enhuWordModeLinearLayout = (LinearLayout)playLayout.findViewById(R.id.enhuWordModeLinearLayout);
		wordModeTextView = (TextView)playLayout.findViewById(R.id.wordModeTextView);
		enhuWordModeRadioButton = (RadioButton)playLayout.findViewById(R.id.enhuWordModeRadioButton);
		// Every version-dependent label follows the same chain: ENRU, ENDE, ENSK, DEHU, then the
		// enhu default. The first flag that is true wins, so if several were true the earlier one
		// would decide. A new version needs a branch in each label chain and in the help-text
		// chain at the end.
		if (AppConstants.isENRU_VERSION) {
			enhuWordModeRadioButton.setText(MyUtil.fordit(R.string.First_English__then_Hungarian_enru));
		} else if (AppConstants.isENDE_VERSION) {
			enhuWordModeRadioButton.setText(MyUtil.fordit(R.string.First_English__then_Hungarian_ende));
		} else if (AppConstants.isENSK_VERSION) {
			enhuWordModeRadioButton.setText(MyUtil.fordit(R.string.First_English__then_Hungarian_ensk));
		} else if (AppConstants.isDEHU_VERSION) {
			enhuWordModeRadioButton.setText(MyUtil.fordit(R.string.First_English__then_Hungarian_dehu));
		} else {
			enhuWordModeRadioButton.setText(MyUtil.fordit(R.string.First_English__then_Hungarian_enhu));
		}
		// The same flag chain, choosing the reverse-direction resource variant with the matching
		// suffix.
		huenWordModeRadioButton = (RadioButton)playLayout.findViewById(R.id.huenWordModeRadioButton);
		if (AppConstants.isENRU_VERSION) {
			huenWordModeRadioButton.setText(MyUtil.fordit(R.string.First_Hungarian__then_English_enru));
		} else if (AppConstants.isENDE_VERSION) {
			huenWordModeRadioButton.setText(MyUtil.fordit(R.string.First_Hungarian__then_English_ende));
		} else if (AppConstants.isENSK_VERSION) {
			huenWordModeRadioButton.setText(MyUtil.fordit(R.string.First_Hungarian__then_English_ensk));
		} else if (AppConstants.isDEHU_VERSION) {
			huenWordModeRadioButton.setText(MyUtil.fordit(R.string.First_Hungarian__then_English_dehu));
		} else {
			huenWordModeRadioButton.setText(MyUtil.fordit(R.string.First_Hungarian__then_English_enhu));
		}

		// Labels for the four repeat selectors take the same chain, each with its own resource
		// family.
		TextView readHuWordTextView = (TextView)playLayout.findViewById(R.id.readHuWordTextView);
		if (AppConstants.isENRU_VERSION) {
			readHuWordTextView.setText(MyUtil.fordit(R.string.Read_Hungarian_words__enru));
		} else if (AppConstants.isENDE_VERSION) {
			readHuWordTextView.setText(MyUtil.fordit(R.string.Read_Hungarian_words__ende));
		} else if (AppConstants.isENSK_VERSION) {
			readHuWordTextView.setText(MyUtil.fordit(R.string.Read_Hungarian_words__ensk));
		} else if (AppConstants.isDEHU_VERSION) {
			readHuWordTextView.setText(MyUtil.fordit(R.string.Read_Hungarian_words__dehu));
		} else {
			readHuWordTextView.setText(MyUtil.fordit(R.string.Read_Hungarian_words__enhu));
		}

		TextView repeatHuExampleTextView = (TextView)playLayout.findViewById(R.id.repeatHuExampleTextView);
		if (AppConstants.isENRU_VERSION) {
			repeatHuExampleTextView.setText(MyUtil.fordit(R.string.Read_Hungarian_example_sentences__enru));
		} else if (AppConstants.isENDE_VERSION) {
			repeatHuExampleTextView.setText(MyUtil.fordit(R.string.Read_Hungarian_example_sentences__ende));
		} else if (AppConstants.isENSK_VERSION) {
			repeatHuExampleTextView.setText(MyUtil.fordit(R.string.Read_Hungarian_example_sentences__ensk));
		} else if (AppConstants.isDEHU_VERSION) {
			repeatHuExampleTextView.setText(MyUtil.fordit(R.string.Read_Hungarian_example_sentences__dehu));
		} else {
			repeatHuExampleTextView.setText(MyUtil.fordit(R.string.Read_Hungarian_example_sentences__enhu));
		}

		TextView repeatEnWordTextView = (TextView)playLayout.findViewById(R.id.repeatEnWordTextView);
		if (AppConstants.isENRU_VERSION) {
			repeatEnWordTextView.setText(MyUtil.fordit(R.string.Read_English_words__enru));
		} else if (AppConstants.isENDE_VERSION) {
			repeatEnWordTextView.setText(MyUtil.fordit(R.string.Read_English_words__ende));
		} else if (AppConstants.isENSK_VERSION) {
			repeatEnWordTextView.setText(MyUtil.fordit(R.string.Read_English_words__ensk));
		} else if (AppConstants.isDEHU_VERSION) {
			repeatEnWordTextView.setText(MyUtil.fordit(R.string.Read_English_words__dehu));
		} else {
			repeatEnWordTextView.setText(MyUtil.fordit(R.string.Read_English_words__enhu));
		}
		
		TextView repeatEnExampleTextView = (TextView)playLayout.findViewById(R.id.repeatEnExampleTextView);
		if (AppConstants.isENRU_VERSION) {
			repeatEnExampleTextView.setText(MyUtil.fordit(R.string.Read_English_example_sentences__enru));
		} else if (AppConstants.isENDE_VERSION) {
			repeatEnExampleTextView.setText(MyUtil.fordit(R.string.Read_English_example_sentences__ende));
		} else if (AppConstants.isENSK_VERSION) {
			repeatEnExampleTextView.setText(MyUtil.fordit(R.string.Read_English_example_sentences__ensk));
		} else if (AppConstants.isDEHU_VERSION) {
			repeatEnExampleTextView.setText(MyUtil.fordit(R.string.Read_English_example_sentences__dehu));
		} else {
			repeatEnExampleTextView.setText(MyUtil.fordit(R.string.Read_English_example_sentences__enhu));
		}
		
		// Both rows are kept in fields so the mode blocks below can hide them.
		isExampleCheckLinearLayout = (LinearLayout)playLayout.findViewById(R.id.isExampleCheckLinearLayout);
		exampleModeLinearLayout = (LinearLayout)playLayout.findViewById(R.id.exampleModeLinearLayout);
		exampleModeTextView = (TextView)playLayout.findViewById(R.id.exampleModeTextView);
		isExampleCheckCheckBox = (CheckBox)playLayout.findViewById(R.id.isExampleCheckCheckBox);
		// The first example-direction label reuses the word-direction resources, so the two first
		// options always read alike.
		enhuExampleModeRadioButton = (RadioButton)playLayout.findViewById(R.id.enhuExampleModeRadioButton);
		if (AppConstants.isENRU_VERSION) {
			enhuExampleModeRadioButton.setText(MyUtil.fordit(R.string.First_English__then_Hungarian_enru));
		} else if (AppConstants.isENDE_VERSION) {
			enhuExampleModeRadioButton.setText(MyUtil.fordit(R.string.First_English__then_Hungarian_ende));
		} else if (AppConstants.isENSK_VERSION) {
			enhuExampleModeRadioButton.setText(MyUtil.fordit(R.string.First_English__then_Hungarian_ensk));
		} else if (AppConstants.isDEHU_VERSION) {
			enhuExampleModeRadioButton.setText(MyUtil.fordit(R.string.First_English__then_Hungarian_dehu));
		} else {
			enhuExampleModeRadioButton.setText(MyUtil.fordit(R.string.First_English__then_Hungarian_enhu));
		}
		// Only this reverse example option draws on the difficult_level resources; the reverse
		// word option does not.
		huenExampleModeRadioButton = (RadioButton)playLayout.findViewById(R.id.huenExampleModeRadioButton);
		if (AppConstants.isENRU_VERSION) {
			huenExampleModeRadioButton.setText(MyUtil.fordit(R.string.First_Hungarian__then_English__difficult_level__enru));
		} else if (AppConstants.isENDE_VERSION) {
			huenExampleModeRadioButton.setText(MyUtil.fordit(R.string.First_Hungarian__then_English__difficult_level__ende));
		} else if (AppConstants.isENSK_VERSION) {
			huenExampleModeRadioButton.setText(MyUtil.fordit(R.string.First_Hungarian__then_English__difficult_level__ensk));
		} else if (AppConstants.isDEHU_VERSION) {
			huenExampleModeRadioButton.setText(MyUtil.fordit(R.string.First_Hungarian__then_English__difficult_level__dehu));
		} else {
			huenExampleModeRadioButton.setText(MyUtil.fordit(R.string.First_Hungarian__then_English__difficult_level__enhu));
		}
		
		// repeat count of the English word
		repeatEnWordMyComboBox = (MyComboBox)playLayout.findViewById(R.id.repeatEnWordMyComboBox);
		// clearItems comes first so the combo holds exactly these eleven items, even when
		// loadParameters runs a second time.
		repeatEnWordMyComboBox.clearItems();
		// Keys map to four label groups: 0 No_repeat, 1 to 2 Repeat_a_few_times, 3 to 4
		// Normal_repeat_number, 5 to 10 Repeat_many_times. Each label is followed by the count, so
		// key "4" shows "<Normal_repeat_number text> (4x)".
		repeatEnWordMyComboBox.addItem("0",MyUtil.fordit(R.string.No_repeat)+" (0x)");
		repeatEnWordMyComboBox.addItem("1",MyUtil.fordit(R.string.Repeat_a_few_times)+" (1x)");
		repeatEnWordMyComboBox.addItem("2",MyUtil.fordit(R.string.Repeat_a_few_times)+" (2x)");
		repeatEnWordMyComboBox.addItem("3",MyUtil.fordit(R.string.Normal_repeat_number)+" (3x)");
		repeatEnWordMyComboBox.addItem("4",MyUtil.fordit(R.string.Normal_repeat_number)+" (4x)");
		repeatEnWordMyComboBox.addItem("5",MyUtil.fordit(R.string.Repeat_many_times)+" (5x)");
		repeatEnWordMyComboBox.addItem("6",MyUtil.fordit(R.string.Repeat_many_times)+" (6x)");
		repeatEnWordMyComboBox.addItem("7",MyUtil.fordit(R.string.Repeat_many_times)+" (7x)");
		repeatEnWordMyComboBox.addItem("8",MyUtil.fordit(R.string.Repeat_many_times)+" (8x)");
		repeatEnWordMyComboBox.addItem("9",MyUtil.fordit(R.string.Repeat_many_times)+" (9x)");
		repeatEnWordMyComboBox.addItem("10",MyUtil.fordit(R.string.Repeat_many_times)+" (10x)");

		// repeat count of the Hungarian word
		repeatHuWordMyComboBox = (MyComboBox)playLayout.findViewById(R.id.repeatHuWordMyComboBox);
		// The same eleven items as the En word combo. The lists must stay identical, because the
		// mode blocks select keys such as "0", "1" and "5" by value.
		repeatHuWordMyComboBox.clearItems();
		repeatHuWordMyComboBox.addItem("0",MyUtil.fordit(R.string.No_repeat)+" (0x)");
		repeatHuWordMyComboBox.addItem("1",MyUtil.fordit(R.string.Repeat_a_few_times)+" (1x)");
		repeatHuWordMyComboBox.addItem("2",MyUtil.fordit(R.string.Repeat_a_few_times)+" (2x)");
		repeatHuWordMyComboBox.addItem("3",MyUtil.fordit(R.string.Normal_repeat_number)+" (3x)");
		repeatHuWordMyComboBox.addItem("4",MyUtil.fordit(R.string.Normal_repeat_number)+" (4x)");
		repeatHuWordMyComboBox.addItem("5",MyUtil.fordit(R.string.Repeat_many_times)+" (5x)");
		repeatHuWordMyComboBox.addItem("6",MyUtil.fordit(R.string.Repeat_many_times)+" (6x)");
		repeatHuWordMyComboBox.addItem("7",MyUtil.fordit(R.string.Repeat_many_times)+" (7x)");
		repeatHuWordMyComboBox.addItem("8",MyUtil.fordit(R.string.Repeat_many_times)+" (8x)");
		repeatHuWordMyComboBox.addItem("9",MyUtil.fordit(R.string.Repeat_many_times)+" (9x)");
		repeatHuWordMyComboBox.addItem("10",MyUtil.fordit(R.string.Repeat_many_times)+" (10x)");

		// repeat count of the English example sentence
		repeatEnExampleMyComboBox = (MyComboBox)playLayout.findViewById(R.id.repeatEnExampleMyComboBox);
		// The same list again. LEARNEXAMPLE selects the highest default here ("7"), and the
		// checking modes select "0".
		repeatEnExampleMyComboBox.clearItems();
		repeatEnExampleMyComboBox.addItem("0",MyUtil.fordit(R.string.No_repeat)+" (0x)");
		repeatEnExampleMyComboBox.addItem("1",MyUtil.fordit(R.string.Repeat_a_few_times)+" (1x)");
		repeatEnExampleMyComboBox.addItem("2",MyUtil.fordit(R.string.Repeat_a_few_times)+" (2x)");
		repeatEnExampleMyComboBox.addItem("3",MyUtil.fordit(R.string.Normal_repeat_number)+" (3x)");
		repeatEnExampleMyComboBox.addItem("4",MyUtil.fordit(R.string.Normal_repeat_number)+" (4x)");
		repeatEnExampleMyComboBox.addItem("5",MyUtil.fordit(R.string.Repeat_many_times)+" (5x)");
		repeatEnExampleMyComboBox.addItem("6",MyUtil.fordit(R.string.Repeat_many_times)+" (6x)");
		repeatEnExampleMyComboBox.addItem("7",MyUtil.fordit(R.string.Repeat_many_times)+" (7x)");
		repeatEnExampleMyComboBox.addItem("8",MyUtil.fordit(R.string.Repeat_many_times)+" (8x)");
		repeatEnExampleMyComboBox.addItem("9",MyUtil.fordit(R.string.Repeat_many_times)+" (9x)");
		repeatEnExampleMyComboBox.addItem("10",MyUtil.fordit(R.string.Repeat_many_times)+" (10x)");

		// repeat count of the Hungarian example sentence
		repeatHuExampleMyComboBox = (MyComboBox)playLayout.findViewById(R.id.repeatHuExampleMyComboBox);
		// The last copy of the list. LEARNEXAMPLE selects "1" here, and the checking modes and
		// LEARNQUICK select "0".
		repeatHuExampleMyComboBox.clearItems();
		repeatHuExampleMyComboBox.addItem("0",MyUtil.fordit(R.string.No_repeat)+" (0x)");
		repeatHuExampleMyComboBox.addItem("1",MyUtil.fordit(R.string.Repeat_a_few_times)+" (1x)");
		repeatHuExampleMyComboBox.addItem("2",MyUtil.fordit(R.string.Repeat_a_few_times)+" (2x)");
		repeatHuExampleMyComboBox.addItem("3",MyUtil.fordit(R.string.Normal_repeat_number)+" (3x)");
		repeatHuExampleMyComboBox.addItem("4",MyUtil.fordit(R.string.Normal_repeat_number)+" (4x)");
		repeatHuExampleMyComboBox.addItem("5",MyUtil.fordit(R.string.Repeat_many_times)+" (5x)");
		repeatHuExampleMyComboBox.addItem("6",MyUtil.fordit(R.string.Repeat_many_times)+" (6x)");
		repeatHuExampleMyComboBox.addItem("7",MyUtil.fordit(R.string.Repeat_many_times)+" (7x)");
		repeatHuExampleMyComboBox.addItem("8",MyUtil.fordit(R.string.Repeat_many_times)+" (8x)");
		repeatHuExampleMyComboBox.addItem("9",MyUtil.fordit(R.string.Repeat_many_times)+" (9x)");
		repeatHuExampleMyComboBox.addItem("10",MyUtil.fordit(R.string.Repeat_many_times)+" (10x)");

		repeatMinutesMyComboBox = (MyComboBox)playLayout.findViewById(R.id.repeatMinutesMyComboBox);
		repeatMinutesMyComboBox.clearItems();
		// Key "0" is the endless option and the only item without a minute count.
		repeatMinutesMyComboBox.addItem("0",MyUtil.fordit(R.string.Neverending_playing));

		// Each timed item puts its own number in place of the ## placeholder, so the key and the
		// shown number are always equal, e.g. key "30" shows the template text with 30.
		repeatMinutesMyComboBox.addItem("10",MyUtil.replaceAll(MyUtil.fordit(R.string.___minutes_learning__sleep_mode_),"##","10"));
		repeatMinutesMyComboBox.addItem("20",MyUtil.replaceAll(MyUtil.fordit(R.string.___minutes_learning__sleep_mode_),"##","20"));
		repeatMinutesMyComboBox.addItem("30",MyUtil.replaceAll(MyUtil.fordit(R.string.___minutes_learning__sleep_mode_),"##","30"));
		repeatMinutesMyComboBox.addItem("40",MyUtil.replaceAll(MyUtil.fordit(R.string.___minutes_learning__sleep_mode_),"##","40"));
		repeatMinutesMyComboBox.addItem("50",MyUtil.replaceAll(MyUtil.fordit(R.string.___minutes_learning__sleep_mode_),"##","50"));
		repeatMinutesMyComboBox.addItem("60",MyUtil.replaceAll(MyUtil.fordit(R.string.___minutes_learning__sleep_mode_),"##","60"));
		repeatMinutesMyComboBox.addItem("70",MyUtil.replaceAll(MyUtil.fordit(R.string.___minutes_learning__sleep_mode_),"##","70"));
		repeatMinutesMyComboBox.addItem("80",MyUtil.replaceAll(MyUtil.fordit(R.string.___minutes_learning__sleep_mode_),"##","80"));
		repeatMinutesMyComboBox.addItem("90",MyUtil.replaceAll(MyUtil.fordit(R.string.___minutes_learning__sleep_mode_),"##","90"));


		withStepToNextWordMyComboBox = (MyComboBox)playLayout.findViewById(R.id.withStepToNextWordMyComboBox);
		// Only two keys, YES and NO; both checking modes select YES.
		withStepToNextWordMyComboBox.clearItems();
		withStepToNextWordMyComboBox.addItem("YES",MyUtil.fordit(R.string.Automatically_jump_to_the_next_word));
		withStepToNextWordMyComboBox.addItem("NO",MyUtil.fordit(R.string.Jump_with_the__next__button));

		// image size options
		imageSizeMyComboBox = (MyComboBox)playLayout.findViewById(R.id.imageSizeMyComboBox);
		// Unlike text size, this combo has a "0" key in front of the five sizes. Its labels pass
		// plain English text, not resource ids, to MyUtil.fordit.
		imageSizeMyComboBox.clearItems();
		imageSizeMyComboBox.addItem("0",MyUtil.fordit("Don't display images"));
		imageSizeMyComboBox.addItem("XS",MyUtil.fordit("Image size")+": "+MyUtil.fordit("Extra small size"));
		imageSizeMyComboBox.addItem("S",MyUtil.fordit("Image size")+": "+MyUtil.fordit("Small size"));
		imageSizeMyComboBox.addItem("M",MyUtil.fordit("Image size")+": "+MyUtil.fordit("Medium size"));
		imageSizeMyComboBox.addItem("L",MyUtil.fordit("Image size")+": "+MyUtil.fordit("Large size"));
		imageSizeMyComboBox.addItem("XL",MyUtil.fordit("Image size")+": "+MyUtil.fordit("Extra large size"));
		
		textSizeMyComboBox = (MyComboBox)playLayout.findViewById(R.id.textSizeMyComboBox);
		// Five size keys with no "0"; the label text is built the same way as for image size.
		textSizeMyComboBox.clearItems();
		textSizeMyComboBox.addItem("XS",MyUtil.fordit("Text size")+": "+MyUtil.fordit("Extra small size"));
		textSizeMyComboBox.addItem("S",MyUtil.fordit("Text size")+": "+MyUtil.fordit("Small size"));
		textSizeMyComboBox.addItem("M",MyUtil.fordit("Text size")+": "+MyUtil.fordit("Medium size"));
		textSizeMyComboBox.addItem("L",MyUtil.fordit("Text size")+": "+MyUtil.fordit("Large size"));
		textSizeMyComboBox.addItem("XL",MyUtil.fordit("Text size")+": "+MyUtil.fordit("Extra large size"));

		extraLinearLayout = (LinearLayout)playLayout.findViewById(R.id.extraLinearLayout);
		
		// These lookups must come before the listener below, which reads displayKnownCheckBox and
		// writes displayUnknownCountMyComboBox.
		displayUnknownCheckBox = (CheckBox)playLayout.findViewById(R.id.displayUnknownCheckBox);
		displayKnownCheckBox = (CheckBox)playLayout.findViewById(R.id.displayKnownCheckBox);
		displayCheckedCheckBox = (CheckBox)playLayout.findViewById(R.id.displayCheckedCheckBox);
		displayCheckedExampleCheckBox = (CheckBox)playLayout.findViewById(R.id.displayCheckedExampleCheckBox);
		displayUnknownCountMyComboBox = (MyComboBox)playLayout.findViewById(R.id.displayUnknownCountMyComboBox);
		// Key "0" stands for all unknown words. The keys 10 to 150 are substituted for ## in
		// Last____unknown_words, e.g. key "75" shows that text with 75.
		displayUnknownCountMyComboBox.clearItems();
		displayUnknownCountMyComboBox.addItem("0",MyUtil.fordit(R.string.All_unknown_words));
		displayUnknownCountMyComboBox.addItem("10",MyUtil.replaceAll(MyUtil.fordit(R.string.Last____unknown_words),"##","10"));
		displayUnknownCountMyComboBox.addItem("25",MyUtil.replaceAll(MyUtil.fordit(R.string.Last____unknown_words),"##","25"));
		displayUnknownCountMyComboBox.addItem("50",MyUtil.replaceAll(MyUtil.fordit(R.string.Last____unknown_words),"##","50"));
		displayUnknownCountMyComboBox.addItem("75",MyUtil.replaceAll(MyUtil.fordit(R.string.Last____unknown_words),"##","75"));
		displayUnknownCountMyComboBox.addItem("100",MyUtil.replaceAll(MyUtil.fordit(R.string.Last____unknown_words),"##","100"));
		displayUnknownCountMyComboBox.addItem("125",MyUtil.replaceAll(MyUtil.fordit(R.string.Last____unknown_words),"##","125"));
		displayUnknownCountMyComboBox.addItem("150",MyUtil.replaceAll(MyUtil.fordit(R.string.Last____unknown_words),"##","150"));

		// showing the known words too disables the limit on the unknown words
		displayKnownCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// The listener is attached before the mode blocks, so their setChecked calls on
			// displayKnownCheckBox fire it whenever they change its state. CompoundButton notifies
			// only on an actual change, so if the box was already checked the combo keeps its
			// enabled state. That is why the checking modes also select "0" on the combo directly.
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Reads the box itself rather than the isChecked parameter; both hold the same
				// value during the callback.
				if (displayKnownCheckBox.isChecked()) {
					displayUnknownCountMyComboBox.setEnabled(false);
					displayUnknownCountMyComboBox.setSelectedItem("0");
				}
				else {
					// Unchecking only re-enables the combo. It keeps whatever key is selected,
					// which is "0" if a check forced it.
					displayUnknownCountMyComboBox.setEnabled(true);
				}
			}               
		});	
		
		// None of the mode blocks touch the order buttons, so their state is whatever the layout,
		// or fillFromSavedParameters, leaves.
		timeOrderRadioButton = (RadioButton)playLayout.findViewById(R.id.timeOrderRadioButton);
		abcOrderRadioButton = (RadioButton)playLayout.findViewById(R.id.abcOrderRadioButton);
		randomOrderRadioButton = (RadioButton)playLayout.findViewById(R.id.randomOrderRadioButton);
		
		withRepeat5CheckBox = (CheckBox)playLayout.findViewById(R.id.withRepeat5CheckBox);
		
		LinearLayout examplePlayOrSpeakLinearLayout = (LinearLayout)playLayout.findViewById(R.id.examplePlayOrSpeakLinearLayout);
		examplePlayOrSpeakCheckBox = (CheckBox)playLayout.findViewById(R.id.examplePlayOrSpeakCheckBox);
		// The row is hidden whatever the mode, so the user never sees this checkbox from this
		// screen.
		examplePlayOrSpeakLinearLayout.setVisibility(View.GONE);

		// Shared setup for both checking modes. The repeat row and the repeat-related combos are
		// hidden but still given fixed values: one play per word, no example repeats, endless time
		// and automatic stepping. The second direction is selected for both words and examples, so
		// the user cannot alter these defaults in these modes.
		if ("CHECK".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode)) {
			LinearLayout repeatLinearLayout = (LinearLayout)playLayout.findViewById(R.id.repeatLinearLayout);
			repeatLinearLayout.setVisibility(View.GONE);
			wordModeTextView.setText(MyUtil.fordit(R.string.Mode_of_word_checking_));
			repeatEnWordMyComboBox.setSelectedItem("1");
			repeatEnWordMyComboBox.setVisibility(View.GONE);
			repeatHuWordMyComboBox.setSelectedItem("1");
			repeatHuWordMyComboBox.setVisibility(View.GONE);
			repeatEnExampleMyComboBox.setSelectedItem("0");
			repeatEnExampleMyComboBox.setVisibility(View.GONE);
			repeatHuExampleMyComboBox.setSelectedItem("0");
			repeatHuExampleMyComboBox.setVisibility(View.GONE);
			repeatMinutesMyComboBox.setSelectedItem("0");
			repeatMinutesMyComboBox.setVisibility(View.GONE);
			withStepToNextWordMyComboBox.setSelectedItem("YES");
			withStepToNextWordMyComboBox.setVisibility(View.GONE);
			textSizeMyComboBox.setSelectedItem("S");
			// In this shared block only known words are on. CHECKEXAMPLE turns unknown words back
			// on in its own block just below.
			displayUnknownCheckBox.setChecked(false);
			displayUnknownCheckBox.setEnabled(true);
			// This setChecked can fire the listener, which disables the count combo and selects
			// "0".
			displayKnownCheckBox.setChecked(true);
			displayKnownCheckBox.setEnabled(true);
			displayCheckedCheckBox.setChecked(false);
			displayCheckedExampleCheckBox.setChecked(false);
			// Selected explicitly as well, because the listener only fires when the box actually
			// changes state.
			displayUnknownCountMyComboBox.setSelectedItem("0");
			displayUnknownCountMyComboBox.setVisibility(View.GONE);
			withRepeat5CheckBox.setVisibility(View.GONE);
			enhuWordModeRadioButton.setChecked(false);
			huenWordModeRadioButton.setChecked(true);
			enhuExampleModeRadioButton.setChecked(false);
			huenExampleModeRadioButton.setChecked(true);
		}
		// Runs after the shared checking block, so it overrides some of its values. For
		// CHECKEXAMPLE, displayUnknownCheckBox goes from false to true, and displayCheckedCheckBox
		// goes from false to true and is hidden. The example check is forced on and its row
		// hidden, so only example sentences are offered.
		if ("CHECKEXAMPLE".equals(learnMode)) {
			// Hides the word direction row, leaving only the example direction visible in this
			// mode.
			enhuWordModeLinearLayout.setVisibility(View.GONE);
			isExampleCheckLinearLayout.setVisibility(View.GONE);
			isExampleCheckCheckBox.setChecked(true);
			displayCheckedCheckBox.setVisibility(View.GONE);
			displayCheckedCheckBox.setChecked(true);
			displayUnknownCheckBox.setChecked(true);
			displayUnknownCheckBox.setEnabled(true);
			displayKnownCheckBox.setChecked(true);
			displayKnownCheckBox.setEnabled(true);
		}
		
		// All three learning modes clear and hide both checked-item filters and the example-check
		// option. This prevents leftover layout state from turning these filters on while
		// learning.
		if ("LEARN".equals(learnMode) || "LEARNEXAMPLE".equals(learnMode) || "LEARNQUICK".equals(learnMode)) {
			displayCheckedCheckBox.setChecked(false);
			displayCheckedCheckBox.setVisibility(View.GONE);
			displayCheckedExampleCheckBox.setChecked(false);
			displayCheckedExampleCheckBox.setVisibility(View.GONE);
			isExampleCheckCheckBox.setChecked(false);
			exampleModeLinearLayout.setVisibility(View.GONE);
			isExampleCheckLinearLayout.setVisibility(View.GONE);			
		}

		// LEARNQUICK sets every repeat count and the time to "0". The combos stay visible here, so
		// the user can still raise them before starting.
		if ("LEARNQUICK".equals(learnMode)) {
			repeatEnWordMyComboBox.setSelectedItem("0");
			repeatHuWordMyComboBox.setSelectedItem("0");
			repeatEnExampleMyComboBox.setSelectedItem("0");
			repeatHuExampleMyComboBox.setSelectedItem("0");		
			repeatMinutesMyComboBox.setSelectedItem("0");
		}
		
		// LEARNEXAMPLE defaults: words 5 each, the En example 7, the Hu example 1, endless time.
		if ("LEARNEXAMPLE".equals(learnMode)) {
			repeatEnWordMyComboBox.setSelectedItem("5");
			repeatHuWordMyComboBox.setSelectedItem("5");
			repeatEnExampleMyComboBox.setSelectedItem("7");
			repeatHuExampleMyComboBox.setSelectedItem("1");
			repeatMinutesMyComboBox.setSelectedItem("0");
			// Copies both display filters into the shared play panel at this moment, before
			// fillFromSavedParameters runs. No block above changes these boxes in this mode, so
			// the panel receives their state as inflated. Changes made afterwards by saved
			// parameters or by the user are not copied by this code.
			AppUIUtil.myLearnPlayPanel.displayUnknown=displayUnknownCheckBox.isChecked();
			AppUIUtil.myLearnPlayPanel.displayKnown=displayKnownCheckBox.isChecked();
		}
		
		// Runs after all mode defaults, so anything it selects overrides them. It also runs before
		// the help text is shown.
		fillFromSavedParameters();

		// description of the chosen mode, in the language of the app version
		if (AppConstants.isENRU_VERSION) {
			// Stays null in every branch, so OK on the help dialog triggers no further action from
			// here.
			DialogInterface.OnClickListener nextOkListener = null;
			String message = "";
			if ("LEARNQUICK".equals(learnMode)) {
				// Russian quick-listening text. It explains that words already known can be marked
				// quickly, and that by default each item is repeated once, without the extra
				// repetition after every five unknown words.
				message = "<html>";
				message += "<h3>Описание применения режима 'Быстро прослушать'</h3>";
				message += "<br>";
				message += "В режиме 'Быстро прослушать' те слова, которые Вы уже знаете (например учили в школе) <b>можете наметить быстро знаемыми</b>. Те слова, которые Вы не наметили знаемыми, стоит позднее выучить в другом учебном режиме (например учёба с примерными предложениями).<br>";
				message += "<br>";
				message += "Отличается от других учебных режимах тем, что в основном положении:<br>";
				message += "- только один раз повторяет слова и примерные предложения,<br>";
				message += "- и нет заново повторения после каждых пяти незнакомых слов.<br>";
				message += "</html>";
				nextOkListener=null;
				// The id is built from the mode, e.g. QUESTION_STARTPLAY_LEARNQUICK, so each mode
				// has its own key. The name is empty, and the flags request an OK button with no
				// cancel.
				String predLinkId = "QUESTION_STARTPLAY_"+learnMode;
				String predLinkName = "";
				boolean hasOkButton = true;
				boolean hasCancelButton = false;
				// AppUtil.bibleDiscovery is passed through unchanged in all twenty-five calls.
				AppUIUtil.showPropertyDialog(predLinkName, message, predLinkId, hasOkButton, hasCancelButton, AppUtil.bibleDiscovery, nextOkListener);				
			}
			else if ("LEARN".equals(learnMode)) {
				// Russian text for learning with repetition. It explains that learned words must
				// be marked as known before they can be checked, and that this mode repeats many
				// times and replays the last five unknown words as a group.
				message = "<html>";
				message += "<h3>Описание применения режима 'Учить с повторением'</h3>";
				message += "<br>";
				message += "Польза применения режима 'Учить с повторением' в том, что программа <b>глубоко закладывает в память еще не знакомые нам слова</b>. Выученные слова надо наметить знакомыми, потому что только знакомые слова можно позднее опросить с помощью программы.<br>";
				message += "<br>";
				message += "Отличается от режима 'Быстро прослушать' в том, что в основном положении:<br>";
				message += "- много раз повторяет слова и примерные предложения,<br>";
				message += "- а также заново повторяет 5 последних незнакомых слов (по группам), для того, чтобы лучше  запомнилось значение.<br>";
				message += "</html>";
				nextOkListener=null;
				String predLinkId = "QUESTION_STARTPLAY_"+learnMode;
				String predLinkName = "";
				boolean hasOkButton = true;
				boolean hasCancelButton = false;
				AppUIUtil.showPropertyDialog(predLinkName, message, predLinkId, hasOkButton, hasCancelButton, AppUtil.bibleDiscovery, nextOkListener);				
			}
			else if ("LEARNEXAMPLE".equals(learnMode)) {
				// Russian text for learning with example sentences. It lists fewer word repeats
				// and more repeats of the example sentences as the difference from learning with
				// repetition.
				message = "<html>";
				message += "<h3>Описание применения режима 'Учить с примерными предложениями'</h3>";
				message += "<br>";
				message += "Режим 'Учить с примерными предложениями' старается научить нам слова с <b>многочисленным повторением английских примерных предложений<b>. На опыте проверено, что эффективней и легче выучить целое предложение, чем одно слово. Таким образом слова сразу можем применять, потому что они уже находятся в предложении. Легче так запомнить слова, если они связываются с одним чувством, характерным местом и т.д.<br>";
				message += "<br>";
				message += "Режим 'Учить с повторением' отличается в том, что в основном положении:<br>";
				message += "- не много раз повторяет слова,<br>";
				message += "- но много раз повторяет английские примерные предложения.<br>";
				message += "</html>";
				nextOkListener=null;
				String predLinkId = "QUESTION_STARTPLAY_"+learnMode;
				String predLinkName = "";
				boolean hasOkButton = true;
				boolean hasCancelButton = false;
				AppUIUtil.showPropertyDialog(predLinkName, message, predLinkId, hasOkButton, hasCancelButton, AppUtil.bibleDiscovery, nextOkListener);				
			}
			else if ("CHECK".equals(learnMode)) {
				// Russian checking text. It describes a random order: first the reverse-language
				// word, a pause, then the answer after the next button, and finally a tick or
				// question button, where the question button returns the word to those still being
				// learned.
				message = "<html>";
				message += "<h3>Описание применения режима 'Опрашивание'</h3>";
				message += "<br>";
				message += "Режим 'Опрашивание' <b>опрашивает намеченные знакомыми слова</b>. Опрашивает также принадлежащие к слову примерные предложения, из-за этого еще лучше фиксируется значение слова. Стоит в тот же день опросить слова, когда выучили их.<br>";
				message += "<br>";
				message += "В основном положении опрос выполняется в случайной очереди следующим образом:<br>";
				message += "- Сначала показывает русское слово (специально наоборот, как в режимах учения).<br>";
				message += "- После этого программа останавливается и ждёт того, чтобы мы угадали (сказали вслух) английское значение слова.<br>";
				message += "- Нажимая кнопку 'Дальше' программа показывает и говорит английское значение слова. После этого мы можем определить, что действительно знаем ли слово: кнопка галочка , если знали; кнопка вопрос, если нет. Кнопка вопрос поставит слова обратно к еще обучаемым словам.<br>";
				message += "- После этого следует опрос принадлежащих к слову предложений похожим методом.<br>";
				message += "</html>";
				nextOkListener=null;
				String predLinkId = "QUESTION_STARTPLAY_"+learnMode;
				String predLinkName = "";
				boolean hasOkButton = true;
				boolean hasCancelButton = false;
				AppUIUtil.showPropertyDialog(predLinkName, message, predLinkId, hasOkButton, hasCancelButton, AppUtil.bibleDiscovery, nextOkListener);				
			}
			else if ("CHECKEXAMPLE".equals(learnMode)) {
				// Russian text for checking example sentences only. The example sentence is shown
				// first, the translation follows the next button, and the user grades it with the
				// tick or question button.
				message = "<html>";
				message += "<h3>Описание применения режима 'Опрашивание примерных предложений' </h3>";
				message += "<br>";
				message += "В независимости от слов <b>опрашивает только примерные предложения</b>. Развивает переводные навыки. Развивает определение значения незнакомых слов из состава предложения.<br>";
				message += "<br>";
				message += "В основном положении опрос выполняется в случайной очереди следующим образом:<br>";
				message += "- Сначала показывает английское примерное предложение.<br>";
				message += "- После этого программа останавливается и ждёт того, чтобы мы угадали (сказали вслух) русский перевод.<br>";
				message += "- Нажимая кнопку 'Дальше' программа показывает и говорит русское примерное предложение, после этого мы можем определить, что действительно хорошо делали ли перевод. Кнопка галочка , если знали; кнопка вопрос, если нет.<br>";
				message += "</html>";
				nextOkListener=null;
				String predLinkId = "QUESTION_STARTPLAY_"+learnMode;
				String predLinkName = "";
				boolean hasOkButton = true;
				boolean hasCancelButton = false;
				AppUIUtil.showPropertyDialog(predLinkName, message, predLinkId, hasOkButton, hasCancelButton, AppUtil.bibleDiscovery, nextOkListener);				
			}
		}
		else if (AppConstants.isENDE_VERSION) {
			// German branch. It has the same five-mode structure and the same call arguments as
			// the Russian branch; only the text differs.
			DialogInterface.OnClickListener nextOkListener = null;
			String message = "";
			if ("LEARNQUICK".equals(learnMode)) {
				// German quick-listening text, with the same points: quick marking of known words,
				// single repetition, and no regrouped repetition after every fifth word.
				message = "<html>";
				message += "<h3>Modusbeschreibung „Schnell anhören”</h3>";
				message += "<br>";
				message += "Im Modus ’Schnell anhören’ können schon bekannte Wörter (z.B. bereits in der Schule gelernte) <b>schnell als ’bekannt’ gekennzeichnet werden</b>. Die als ’nicht bekannt’ gekennzeichneten Wörter sollten später besser in einer anderen Lernart gelernt werden. (z.B. beim Lernen mit Beispielssätzen)<br>";
				message += "<br>";
				message += "Der Unterschied zu den anderen Lernarten besteht darin, dass:<br>";
				message += "- die Wörter und Beispielssätze nur einmal wiederholt werden,<br>";
				message += "- nicht nach jedem fünften Wort wiederholt wird.<br>";
				message += "</html>";
				nextOkListener=null;
				String predLinkId = "QUESTION_STARTPLAY_"+learnMode;
				String predLinkName = "";
				boolean hasOkButton = true;
				boolean hasCancelButton = false;
				AppUIUtil.showPropertyDialog(predLinkName, message, predLinkId, hasOkButton, hasCancelButton, AppUtil.bibleDiscovery, nextOkListener);				
			}
			else if ("LEARN".equals(learnMode)) {
				// German text for learning with repetition: several repeats plus a group replay of
				// the last five unknown words, with learned words to be marked as known.
				message = "<html>";
				message += "<h3>Modusbeschreibung „Lernen mit Wiederholung”</h3>";
				message += "<br>";
				message += "Der Vorteil des Modus „Lernen mit Wiederholung” besteht darin, dass vom Programm <b>die noch unbekannten Wörter eingedrillt werden</b>. Die gelernten Wörter müssen als ’bekannt’ gekennzeichnet werden, da später nur diese vom Programm abgefragt werden können.<br>";
				message += "<br>";
				message += "Der Unterschied zum Modus „Schnell anhören” besteht darin, dass:<br>";
				message += "- die Wörter und Beispielssätze mehrmals wiederholt werden,<br>";
				message += "- die letzten 5 unbekannten Wörter (als Gruppe) zur besseren Vertiefung nochmals wiederholt werden.<br>";
				message += "</html>";
				nextOkListener=null;
				String predLinkId = "QUESTION_STARTPLAY_"+learnMode;
				String predLinkName = "";
				boolean hasOkButton = true;
				boolean hasCancelButton = false;
				AppUIUtil.showPropertyDialog(predLinkName, message, predLinkId, hasOkButton, hasCancelButton, AppUtil.bibleDiscovery, nextOkListener);				
			}
			else if ("LEARNEXAMPLE".equals(learnMode)) {
				// German text for learning with example sentences, contrasting fewer word repeats
				// with more sentence repeats.
				message = "<html>";
				message += "<h3>Modusbeschreibung „Lernen mit Beispielssätzen”</h3>";
				message += "<br>";
				message += "Der Modus „Lernen mit Beispielssätzen” bemüht sich durch mehrmaliges Wiederholen der englischen Beispielssätze die Wörter zu lehren. Erfahrungen zeigen, dass es wirksamer und leichter ist, einen ganzen Satz zu lernen als ein einziges Wort. So können die Wörter sofort benutzt werden, da sie in Sätzen formuliert sind. Man kann sie sich auch leichter merken, da sie mit einem Gefühl, einer bestimmten Situation, etc. verbunden sind.<br>";
				message += "<br>";
				message += "Der Unterschied zum Modus „Lernen mit Wiederholung” besteht darin, dass:<br>";
				message += "- die Wörter weniger wiederholt werden,<br>";
				message += "- die Beispielssätze jedoch öfter wiederholt werden.<br>";
				message += "</html>";
				nextOkListener=null;
				String predLinkId = "QUESTION_STARTPLAY_"+learnMode;
				String predLinkName = "";
				boolean hasOkButton = true;
				boolean hasCancelButton = false;
				AppUIUtil.showPropertyDialog(predLinkName, message, predLinkId, hasOkButton, hasCancelButton, AppUtil.bibleDiscovery, nextOkListener);				
			}
			else if ("CHECK".equals(learnMode)) {
				// German checking text. It shows the word first, waits, reveals the meaning on the
				// next button, and lets the tick or question-mark button decide whether the word
				// goes back to learning.
				message = "<html>";
				message += "<h3>Modusbeschreibung „Abfragen”</h3>";
				message += "<br>";
				message += "Hier werden die im Lernmodus als schon ’bekannt’ gekennzeichneten Wörter abgefragt. Es werden auch die zum Wort gehörenden Beispielssätze abgefragt, wodurch sich die Bedeutung des Wortes noch besser einprägt. Es ist besser, die Wörter nicht am selben Tag abzufragen, an dem sie gelernt wurden.<br>";
				message += "<br>";
				message += "Das Abfragen in zufälliger Reihenfolge geschieht wie folgt:<br>";
				message += "- Zuerst erscheint das deutsche Wort (genau umgekehrt wie im Lernmodus).<br>";
				message += "- Dann stoppt das Programm und wartet, dass die englische Bedeutung gefunden (ausgesprochen) wird.<br>";
				message += "- Beim Drücken der Taste ’weiter’ wird die englische Bedeutung gezeigt und ausgesprochen. Danach kann entschieden werden, ob man das Wort wusste: wenn ja: Taste ’abhaken’, wenn nein: Taste ’Fragezeichen’. Durch die Taste ’Fragezeichen’ gelangt das Wort wieder zurück in die Liste der zu lernenden Wörter.<br>";
				message += "- Dann erfolgt in gleicher Weise das Abfragen des zum Wort gehörenden Beispielsatzes.<br>";
				message += "</html>";
				nextOkListener=null;
				String predLinkId = "QUESTION_STARTPLAY_"+learnMode;
				String predLinkName = "";
				boolean hasOkButton = true;
				boolean hasCancelButton = false;
				AppUIUtil.showPropertyDialog(predLinkName, message, predLinkId, hasOkButton, hasCancelButton, AppUtil.bibleDiscovery, nextOkListener);				
			}
			else if ("CHECKEXAMPLE".equals(learnMode)) {
				// German text for checking example sentences independently of words, graded with
				// the tick or question-mark button.
				message = "<html>";
				message += "<h3>Modusbeschreibung „Abfragen der Beispielssätze”</h3>";
				message += "<br>";
				message += "Hier werden unabhängig von den Wörtern nur die Beispielssätze abgefragt. Es wird die Fähigkeit zum Übersetzen sowie das Schlussfolgern der Bedeutung unbekannter Wörter aus den Kontext entwickelt.<br>";
				message += "<br>";
				message += "Das Abfragen in zufälliger Reihenfolge geschieht wie folgt:<br>";
				message += "- Zuerst erscheint der englische Beispielsatz.<br>";
				message += "- Dann stoppt das Programm und wartet, dass die deutsche Übersetzung gefunden (ausgesprochen) wird.<br>";
				message += "- Beim Drücken der Taste ’weiter’ erscheint der deutsche Beispielsatz und wird ausgesprochen. Danach kann entschieden werden, ob richtig übersetzt wurde: Taste ’abhaken’ = richtig, Taste ’Fragezeichen’ = falsch.<br>";
				message += "</html>";
				nextOkListener=null;
				String predLinkId = "QUESTION_STARTPLAY_"+learnMode;
				String predLinkName = "";
				boolean hasOkButton = true;
				boolean hasCancelButton = false;
				AppUIUtil.showPropertyDialog(predLinkName, message, predLinkId, hasOkButton, hasCancelButton, AppUtil.bibleDiscovery, nextOkListener);				
			}
		}
		else if (AppConstants.isENSK_VERSION) {
			// Slovak branch, structured like the others: five mode texts, each passed to the same
			// dialog call.
			DialogInterface.OnClickListener nextOkListener = null;
			String message = "";
			if ("LEARNQUICK".equals(learnMode)) {
				// Slovak quick-listening text: quick marking of known words, single repetition,
				// and no repetition after every five unknown words.
				message = "<html>";
				message += "<h3>Návod na používanie režimu „Rýchle vypočutie”</h3>";
				message += "<br>";
				message += "V režime „Rýchle vypočutie” si môžete vypočuť tie slová, ktoré už poznáte (napr. osvojili ste ich v škole) <b> môžete vyznačiť za rýchlo známe </b>. Nevyznačené slová za známe navrhujeme sa naučiť neskôr, v\u00a0inom režime (napr. učenie s vetami).<br>";
				message += "<br>";
				message += "Od režimu iné učenie sa líši v tom, že zásadne:<br>";
				message += "- slová a vety zopakuje len raz,<br>";
				message += "- nie je opakovanie po každých 5 neznámych slovách.<br>";
				message += "</html>";
				nextOkListener=null;
				String predLinkId = "QUESTION_STARTPLAY_"+learnMode;
				String predLinkName = "";
				boolean hasOkButton = true;
				boolean hasCancelButton = false;
				AppUIUtil.showPropertyDialog(predLinkName, message, predLinkId, hasOkButton, hasCancelButton, AppUtil.bibleDiscovery, nextOkListener);				
			}
			else if ("LEARN".equals(learnMode)) {
				// Slovak text for learning with repetition, including the group replay of the last
				// five unknown words.
				message = "<html>";
				message += "<h3>Návod na používanie režimu „Výučba s opakovaním”</h3>";
				message += "<br>";
				message += "Výhodou režimu „Výučba s opakovaním” je, že program <b>do nás dostane  pre nás ešte neznáme slová </b>. Osvojené slová si treba označiť za známe, lebo program nás preskúša len zo známych slov.<br>";
				message += "<br>";
				message += "Od režimu „rýchle vypočutie” sa líši v tom, že zásadne:<br>";
				message += "- viackrát zopakuje slová a\u00a0vety,<br>";
				message += "- znova zopakuje  5 posledných neznámych slov (skupinovo), aby sa význam ešte viac zafixoval.<br>";
				message += "</html>";
				nextOkListener=null;
				String predLinkId = "QUESTION_STARTPLAY_"+learnMode;
				String predLinkName = "";
				boolean hasOkButton = true;
				boolean hasCancelButton = false;
				AppUIUtil.showPropertyDialog(predLinkName, message, predLinkId, hasOkButton, hasCancelButton, AppUtil.bibleDiscovery, nextOkListener);				
			}
			else if ("LEARNEXAMPLE".equals(learnMode)) {
				// Slovak text for learning with example sentences, with fewer word repeats and
				// more sentence repeats.
				message = "<html>";
				message += "<h3>Návod na používanie režimu „Výučba s vetami”</h3>";
				message += "<br>";
				message += "Režim „Výučba s vetami” nám pomáha naučiť sa slová <b> s\u00a0viacnásobným zopakovaním viet </b> v\u00a0slovenskom jazyku. Podľa skúseností je účinnejšie a ľahšie sa naučiť celú vetu ako jedno slovo. Takto slová vieme hneď aj použiť, pretože sa nachádzajú vo vete. Slová sa ľahšie zapamätajú, ak sú pripojené k určitému pocitu, charakteristickej situácii, pod.<br>";
				message += "<br>";
				message += "Od režimu „výučba s opakovaním” sa líši v tom, že zásadne:<br>";
				message += "- slová zopakuje menej,<br>";
				message += "- ale viackrát zopakuje slovenské vety.<br>";
				message += "</html>";
				nextOkListener=null;
				String predLinkId = "QUESTION_STARTPLAY_"+learnMode;
				String predLinkName = "";
				boolean hasOkButton = true;
				boolean hasCancelButton = false;
				AppUIUtil.showPropertyDialog(predLinkName, message, predLinkId, hasOkButton, hasCancelButton, AppUtil.bibleDiscovery, nextOkListener);				
			}
			else if ("CHECK".equals(learnMode)) {
				// Slovak checking text, describing the random order, the pause, the next button
				// and the tick or question-mark grading.
				message = "<html>";
				message += "<h3>Návod na používanie režimu „Preskúšanie”</h3>";
				message += "<br>";
				message += "V režime výučby <b> preskúša slová už označené za známe </b>. Preskúša aj vety patriace k slovu, tým sa význam slova lepšie zafixuje. Navrhuje sa slová nepreskúšať v ten istý deň, v ktorý sa osvojili.<br>";
				message += "<br>";
				message += "Preskúšanie zásadne prebieha v náhodnom poradí, nasledovne:<br>";
				message += "- Najprv sa objaví slovenské slovo (naschvál opačne ako v režime výučby)<br>";
				message += "- Následne program zastane a čaká, aby sme uhádli (vyslovili) slovenský význam.<br>";
				message += "- Stlačením tlačidla ďalej program znázorní a vysloví slovenský význam. Môžeme sa rozhodnúť,  či sme slovo skutočne vedeli: tlačidlo fajka, ak áno; tlačidlo otáznik, ak nie. Tlačidlo otáznik vráti slovo späť medzi tie, ktoré sa ešte neosvojili.<br>";
				message += "- Potom prichádza k preskúšaniu viet patriacich k slovu, podobným spôsobom. <br>";
				message += "</html>";
				nextOkListener=null;
				String predLinkId = "QUESTION_STARTPLAY_"+learnMode;
				String predLinkName = "";
				boolean hasOkButton = true;
				boolean hasCancelButton = false;
				AppUIUtil.showPropertyDialog(predLinkName, message, predLinkId, hasOkButton, hasCancelButton, AppUtil.bibleDiscovery, nextOkListener);				
			}
			else if ("CHECKEXAMPLE".equals(learnMode)) {
				// Slovak text for checking example sentences only, graded the same way.
				message = "<html>";
				message += "<h3>Návod na používanie režimu „Preskúšanie viet”</h3>";
				message += "<br>";
				message += "Nezávisle od slov <b>  preskúša len z viet </b>. Rozvíja prekladateľskú kompetenciu. Podporuje zistenie významu neznámeho slova z kontextu.<br>";
				message += "<br>";
				message += "Preskúšanie zásadne prebieha v náhodnom poradí, nasledovne:<br>";
				message += "- Najprv sa objaví slovenská veta.<br>";
				message += "- Následne program zastane a čaká, aby sme uhádli (vyslovili) slovenský preklad.<br>";
				message += "- Stlačením tlačidla ďalej program znázorní a vysloví slovenskú vetu. Môžeme sa rozhodnúť,  či sme naozaj dobre prekladali. Tlačidlo fajka, ak sme vedeli; tlačidlo otáznik, ak nie.<br>";
				message += "</html>";
				nextOkListener=null;
				String predLinkId = "QUESTION_STARTPLAY_"+learnMode;
				String predLinkName = "";
				boolean hasOkButton = true;
				boolean hasCancelButton = false;
				AppUIUtil.showPropertyDialog(predLinkName, message, predLinkId, hasOkButton, hasCancelButton, AppUtil.bibleDiscovery, nextOkListener);				
			}
		}
		else if (AppConstants.isDEHU_VERSION) {
			// Hungarian branch for DEHU. Its texts match the default branch below, except that the
			// sentences about examples refer to German rather than English.
			DialogInterface.OnClickListener nextOkListener = null;
			String message = "";
			if ("LEARNQUICK".equals(learnMode)) {
				// Hungarian quick-listening text: quick marking of known words, single repetition,
				// and no repetition after every five unknown words.
				message = "<html>";
				message += "<h3>'Gyors végighallgatás' üzemmód használati leírása</h3>";
				message += "<br>";
				message += "A 'gyors végighallgatás' üzemmódban azokat a szavakat, amelyeket már ismer (pl. iskolában megtanulta) <b>gyorsan ismertnek tudja jelölni</b>. Az ismertnek nem bejelölt szavakat később más tanulás üzemmóddal érdemes megtanulni. (pl. példamondatokkal tanulással)<br>";
				message += "<br>";
				message += "A többi tanulás üzemmódtól abban különbözik, hogy alapértelmezetten:<br>";
				message += "- csak egyszer ismétli a szavakat és a példamondatokat,<br>";
				message += "- és nincs újra ismétlés minden 5 ismeretlen szó után.<br>";
				message += "</html>";
				nextOkListener=null;
				String predLinkId = "QUESTION_STARTPLAY_"+learnMode;
				String predLinkName = "";
				boolean hasOkButton = true;
				boolean hasCancelButton = false;
				AppUIUtil.showPropertyDialog(predLinkName, message, predLinkId, hasOkButton, hasCancelButton, AppUtil.bibleDiscovery, nextOkListener);				
			}
			else if ("LEARN".equals(learnMode)) {
				// Hungarian text for learning with repetition, with the group replay of the last
				// five unknown words.
				message = "<html>";
				message += "<h3>'Ismétléssel tanulás' üzemmód használati leírása</h3>";
				message += "<br>";
				message += "Az 'ismétléssel tanulás' üzemmód előnye, hogy a program <b>mélyen belénk sulykolja a még nem ismert szavakat</b>. A megtanult szavakat be kell jelölni ismertnek, mert csak az ismert szavakat lehet később kikérdeztetni a programmal.<br>";
				message += "<br>";
				message += "A 'gyors végighallgatás' üzemmódtól abban különbözik, hogy alapértelmezetten:<br>";
				message += "- többször ismétli a szavakat és a példamondatokat,<br>";
				message += "- valamint újra ismételi az 5 utolsó ismeretlen szót (csoportonként), hogy még jobban elmélyüljön a jelentés.<br>";
				message += "</html>";
				nextOkListener=null;
				String predLinkId = "QUESTION_STARTPLAY_"+learnMode;
				String predLinkName = "";
				boolean hasOkButton = true;
				boolean hasCancelButton = false;
				AppUIUtil.showPropertyDialog(predLinkName, message, predLinkId, hasOkButton, hasCancelButton, AppUtil.bibleDiscovery, nextOkListener);				
			}
			else if ("LEARNEXAMPLE".equals(learnMode)) {
				// Unlike the default branch, this text names German example sentences as the ones
				// repeated many times.
				message = "<html>";
				message += "<h3>'Példamondatokkal tanulás' üzemmód használati leírása</h3>";
				message += "<br>";
				message += "A 'példamondatokkal tanulás' üzemmód a német nyelvű <b>példamondatok sokszori ismétlésén keresztül</b> igyekszik megtanítani a szavakat. Tapasztalat az, hogy hatékonyabb és könnyebb megtanulni egy egész mondatot, mint egyetlen szót. Így a szavakat rögtön használni is tudjuk, mert mondatba vannak foglalva. Könnyebb így megjegyezni a szavakat, mert hozzá vannak kapcsolva egy érzéshez, jellemző helyzethez, stb.<br>";
				message += "<br>";
				message += "Az 'ismétléssel tanulás' üzemmódtól abban különbözik, hogy alapértelmezetten:<br>";
				message += "- kevesebbszer ismétli a szavakat,<br>";
				message += "- de többször ismétli a német példamondatokat.<br>";
				message += "</html>";
				nextOkListener=null;
				String predLinkId = "QUESTION_STARTPLAY_"+learnMode;
				String predLinkName = "";
				boolean hasOkButton = true;
				boolean hasCancelButton = false;
				AppUIUtil.showPropertyDialog(predLinkName, message, predLinkId, hasOkButton, hasCancelButton, AppUtil.bibleDiscovery, nextOkListener);				
			}
			else if ("CHECK".equals(learnMode)) {
				// Hungarian checking text. The Hungarian word comes first, and the answer asked
				// for is the German meaning.
				message = "<html>";
				message += "<h3>'Kikérdezés üzemmód' használati leírása</h3>";
				message += "<br>";
				message += "A tanulási üzemmódban <b>már ismertnek bejelölt szavakat kérdezi ki</b>. A szóhoz tartozó példamondatokat is kikérdezi, amely által még jobban rögzül a szó jelentése. Érdemes nem ugyanazon a napon kikérdezni a szavakat, mint amelyen megtanultuk.<br>";
				message += "<br>";
				message += "Alapértelmezetten véletlen sorrendben történik a kikérdezés a következő módon:<br>";
				message += "- Először a magyar szót jeleníti meg (direkt fordítva, mint a tanulás üzemmódokban).<br>";
				message += "- Utána megáll a program és vár, hogy kitaláljuk (kimondjuk) a német jelentést.<br>";
				message += "- A tovább gombot megnyomva a program megjeleníti és kimondja a német jelentést. Ezután eldönthetjük, hogy valóban tudtuk-e a szót: pipa gomb, ha tudtuk; kérdőjel gomb, ha nem. A kérdőjel gomb visszateszi a szót a megtanulandók közé.<br>";
				message += "- Ezután a szóhoz tartozó példamondat kikérdezése következik hasonló módon.<br>";
				message += "</html>";
				nextOkListener=null;
				String predLinkId = "QUESTION_STARTPLAY_"+learnMode;
				String predLinkName = "";
				boolean hasOkButton = true;
				boolean hasCancelButton = false;
				AppUIUtil.showPropertyDialog(predLinkName, message, predLinkId, hasOkButton, hasCancelButton, AppUtil.bibleDiscovery, nextOkListener);				
			}
			else if ("CHECKEXAMPLE".equals(learnMode)) {
				// Hungarian text for checking example sentences, where the German sentence is
				// shown first and the Hungarian translation follows.
				message = "<html>";
				message += "<h3>'Példamondatok kikérdezése' üzemmód használati leírása</h3>";
				message += "<br>";
				message += "Szavaktól függetlenül <b>csak a példamondatokat kikérdezi ki</b>. Fejleszti a fordítási készséget. Fejleszti az ismeretlen szavak jelentésének kikövetkeztetését a mondatkörnyezetből.<br>";
				message += "<br>";
				message += "Alapértelmezetten véletlen sorrendben történik a kikérdezés a következő módon:<br>";
				message += "- Először a német példamondatot jeleníti meg.<br>";
				message += "- Utána megáll a program és vár, hogy kitaláljuk (kimondjuk) a magyar fordítását.<br>";
				message += "- A tovább gombot megnyomva a program megjeleníti és kimondja a magyar példamondatot, ezután eldönthetjük, hogy valóban jól fordítottuk-e le. Pipa gomb, ha tudtuk; kérdőjel gomb, ha nem.<br>";
				message += "</html>";
				nextOkListener=null;
				String predLinkId = "QUESTION_STARTPLAY_"+learnMode;
				String predLinkName = "";
				boolean hasOkButton = true;
				boolean hasCancelButton = false;
				AppUIUtil.showPropertyDialog(predLinkName, message, predLinkId, hasOkButton, hasCancelButton, AppUtil.bibleDiscovery, nextOkListener);				
			}
		}
		else { // enhu
			// Default branch, taken when no version flag is true. It has the same structure as the
			// DEHU branch, with English named in the example and answer sentences.
			DialogInterface.OnClickListener nextOkListener = null;
			String message = "";
			if ("LEARNQUICK".equals(learnMode)) {
				// Hungarian quick-listening text, word for word the same as the DEHU branch.
				message = "<html>";
				message += "<h3>'Gyors végighallgatás' üzemmód használati leírása</h3>";
				message += "<br>";
				message += "A 'gyors végighallgatás' üzemmódban azokat a szavakat, amelyeket már ismer (pl. iskolában megtanulta) <b>gyorsan ismertnek tudja jelölni</b>. Az ismertnek nem bejelölt szavakat később más tanulás üzemmóddal érdemes megtanulni. (pl. példamondatokkal tanulással)<br>";
				message += "<br>";
				message += "A többi tanulás üzemmódtól abban különbözik, hogy alapértelmezetten:<br>";
				message += "- csak egyszer ismétli a szavakat és a példamondatokat,<br>";
				message += "- és nincs újra ismétlés minden 5 ismeretlen szó után.<br>";
				message += "</html>";
				nextOkListener=null;
				String predLinkId = "QUESTION_STARTPLAY_"+learnMode;
				String predLinkName = "";
				boolean hasOkButton = true;
				boolean hasCancelButton = false;
				AppUIUtil.showPropertyDialog(predLinkName, message, predLinkId, hasOkButton, hasCancelButton, AppUtil.bibleDiscovery, nextOkListener);				
			}
			else if ("LEARN".equals(learnMode)) {
				// Hungarian text for learning with repetition, the same as the DEHU branch.
				message = "<html>";
				message += "<h3>'Ismétléssel tanulás' üzemmód használati leírása</h3>";
				message += "<br>";
				message += "Az 'ismétléssel tanulás' üzemmód előnye, hogy a program <b>mélyen belénk sulykolja a még nem ismert szavakat</b>. A megtanult szavakat be kell jelölni ismertnek, mert csak az ismert szavakat lehet később kikérdeztetni a programmal.<br>";
				message += "<br>";
				message += "A 'gyors végighallgatás' üzemmódtól abban különbözik, hogy alapértelmezetten:<br>";
				message += "- többször ismétli a szavakat és a példamondatokat,<br>";
				message += "- valamint újra ismételi az 5 utolsó ismeretlen szót (csoportonként), hogy még jobban elmélyüljön a jelentés.<br>";
				message += "</html>";
				nextOkListener=null;
				String predLinkId = "QUESTION_STARTPLAY_"+learnMode;
				String predLinkName = "";
				boolean hasOkButton = true;
				boolean hasCancelButton = false;
				AppUIUtil.showPropertyDialog(predLinkName, message, predLinkId, hasOkButton, hasCancelButton, AppUtil.bibleDiscovery, nextOkListener);				
			}
			else if ("LEARNEXAMPLE".equals(learnMode)) {
				// Learning with example sentences, naming English example sentences as the ones
				// repeated many times.
				message = "<html>";
				message += "<h3>'Példamondatokkal tanulás' üzemmód használati leírása</h3>";
				message += "<br>";
				message += "A 'példamondatokkal tanulás' üzemmód az angol nyelvű <b>példamondatok sokszori ismétlésén keresztül</b> igyekszik megtanítani a szavakat. Tapasztalat az, hogy hatékonyabb és könnyebb megtanulni egy egész mondatot, mint egyetlen szót. Így a szavakat rögtön használni is tudjuk, mert mondatba vannak foglalva. Könnyebb így megjegyezni a szavakat, mert hozzá vannak kapcsolva egy érzéshez, jellemző helyzethez, stb.<br>";
				message += "<br>";
				message += "Az 'ismétléssel tanulás' üzemmódtól abban különbözik, hogy alapértelmezetten:<br>";
				message += "- kevesebbszer ismétli a szavakat,<br>";
				message += "- de többször ismétli az angol példamondatokat.<br>";
				message += "</html>";
				nextOkListener=null;
				String predLinkId = "QUESTION_STARTPLAY_"+learnMode;
				String predLinkName = "";
				boolean hasOkButton = true;
				boolean hasCancelButton = false;
				AppUIUtil.showPropertyDialog(predLinkName, message, predLinkId, hasOkButton, hasCancelButton, AppUtil.bibleDiscovery, nextOkListener);				
			}
			else if ("CHECK".equals(learnMode)) {
				// Checking text where the Hungarian word comes first and the English meaning is
				// the answer.
				message = "<html>";
				message += "<h3>'Kikérdezés üzemmód' használati leírása</h3>";
				message += "<br>";
				message += "A tanulási üzemmódban <b>már ismertnek bejelölt szavakat kérdezi ki</b>. A szóhoz tartozó példamondatokat is kikérdezi, amely által még jobban rögzül a szó jelentése. Érdemes nem ugyanazon a napon kikérdezni a szavakat, mint amelyen megtanultuk.<br>";
				message += "<br>";
				message += "Alapértelmezetten véletlen sorrendben történik a kikérdezés a következő módon:<br>";
				message += "- Először a magyar szót jeleníti meg (direkt fordítva, mint a tanulás üzemmódokban).<br>";
				message += "- Utána megáll a program és vár, hogy kitaláljuk (kimondjuk) az angol jelentést.<br>";
				message += "- A tovább gombot megnyomva a program megjeleníti és kimondja az angol jelentést. Ezután eldönthetjük, hogy valóban tudtuk-e a szót: pipa gomb, ha tudtuk; kérdőjel gomb, ha nem. A kérdőjel gomb visszateszi a szót a megtanulandók közé.<br>";
				message += "- Ezután a szóhoz tartozó példamondat kikérdezése következik hasonló módon.<br>";
				message += "</html>";
				nextOkListener=null;
				String predLinkId = "QUESTION_STARTPLAY_"+learnMode;
				String predLinkName = "";
				boolean hasOkButton = true;
				boolean hasCancelButton = false;
				AppUIUtil.showPropertyDialog(predLinkName, message, predLinkId, hasOkButton, hasCancelButton, AppUtil.bibleDiscovery, nextOkListener);				
			}
			else if ("CHECKEXAMPLE".equals(learnMode)) {
				// Text for checking example sentences: the English sentence first, then the
				// Hungarian translation after the next button, graded with the tick or
				// question-mark button.
				message = "<html>";
				message += "<h3>'Példamondatok kikérdezése' üzemmód használati leírása</h3>";
				message += "<br>";
				message += "Szavaktól függetlenül <b>csak a példamondatokat kikérdezi ki</b>. Fejleszti a fordítási készséget. Fejleszti az ismeretlen szavak jelentésének kikövetkeztetését a mondatkörnyezetből.<br>";
				message += "<br>";
				message += "Alapértelmezetten véletlen sorrendben történik a kikérdezés a következő módon:<br>";
				message += "- Először az angol példamondatot jeleníti meg.<br>";
				message += "- Utána megáll a program és vár, hogy kitaláljuk (kimondjuk) a magyar fordítását.<br>";
				message += "- A tovább gombot megnyomva a program megjeleníti és kimondja a magyar példamondatot, ezután eldönthetjük, hogy valóban jól fordítottuk-e le. Pipa gomb, ha tudtuk; kérdőjel gomb, ha nem.<br>";
				message += "</html>";
				nextOkListener=null;
				String predLinkId = "QUESTION_STARTPLAY_"+learnMode;
				String predLinkName = "";
				boolean hasOkButton = true;
				boolean hasCancelButton = false;
				AppUIUtil.showPropertyDialog(predLinkName, message, predLinkId, hasOkButton, hasCancelButton, AppUtil.bibleDiscovery, nextOkListener);				
			}
		}
	}

    /**
     * For each setting it first works out a default from the mode, then calls getProperty(key,
     * default), so a stored value always wins and the default only applies when no value is
     * stored. The result then goes into the widget. Widgets must already exist, since each one is
     * used without a null check.
     */
    public void fillFromSavedParameters() throws Throwable {
        String defaultEnhuWordMode = "YES";
        // In the two check modes the word direction defaults to the hu-en button.
        if ("CHECK".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode)) {
            defaultEnhuWordMode = "NO";
        }

        String enhuWordMode = AppUtil.sysDataDb.getProperty(learnMode + "_ENHUMODE", defaultEnhuWordMode);
        enhuWordModeRadioButton.setChecked("YES".equals(enhuWordMode));
        // The buttons get opposite states from one test, so any stored value other than "YES",
        // including "NO", selects hu-en.
        huenWordModeRadioButton.setChecked(!"YES".equals(enhuWordMode));

        String isExampleCheck = "NO";
        if ("CHECK".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode)) {
            isExampleCheck = "YES";
        }
        isExampleCheck = AppUtil.sysDataDb.getProperty(learnMode + "_ISEXAMPLECHECK", isExampleCheck);
        isExampleCheckCheckBox.setChecked("YES".equals(isExampleCheck));

        String enhuExampleMode = "YES";
        if ("CHECK".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode)) {
            enhuExampleMode = "NO";
            // The module_code test sits inside the check-mode branch, so "A1" and "A2" only change
            // the default there; in every other mode the default is already "YES".
            if ("A1".equals(module_code) || "A2".equals(module_code)) {
                enhuExampleMode = "YES";
            }
        }
        enhuExampleMode = AppUtil.sysDataDb.getProperty(learnMode + "_ENHUEXAMPLEMODE", enhuExampleMode);
        enhuExampleModeRadioButton.setChecked("YES".equals(enhuExampleMode));
        huenExampleModeRadioButton.setChecked(!"YES".equals(enhuExampleMode));

        // Default English word repeats: 1 for CHECK, CHECKEXAMPLE and LEARNQUICK, 3 for
        // LEARNEXAMPLE, 4 for any other mode. For example, LEARNEXAMPLE with nothing stored
        // selects "3".
        String defaultRepeatCount = "4";
        if (("CHECK".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode))) {
            defaultRepeatCount = "1";
        } else if ("LEARNQUICK".equals(learnMode)) {
            defaultRepeatCount = "1";
        } else if ("LEARNEXAMPLE".equals(learnMode)) {
            defaultRepeatCount = "3";
        }
        String repeatCount = AppUtil.sysDataDb.getProperty(learnMode + "_REPEATENWORDCOUNT", defaultRepeatCount);
        repeatEnWordMyComboBox.setSelectedItem(repeatCount);

        // The shared variable is set again from scratch because the previous block left a
        // mode-specific value in it; the table here matches the English word one.
        defaultRepeatCount = "4";
        if (("CHECK".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode))) {
            defaultRepeatCount = "1";
        } else if ("LEARNQUICK".equals(learnMode)) {
            defaultRepeatCount = "1";
        } else if ("LEARNEXAMPLE".equals(learnMode)) {
            defaultRepeatCount = "3";
        }
        repeatCount = AppUtil.sysDataDb.getProperty(learnMode + "_REPEATHUWORDCOUNT", defaultRepeatCount);
        repeatHuWordMyComboBox.setSelectedItem(repeatCount);

        // Example repeat defaults follow a separate table: 0 in the check modes, so examples are
        // not repeated there by default, 1 for LEARNQUICK, 7 for LEARNEXAMPLE, 3 otherwise.
        defaultRepeatCount = "3";
        if (("CHECK".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode))) {
            defaultRepeatCount = "0";
        } else if ("LEARNQUICK".equals(learnMode)) {
            defaultRepeatCount = "1";
        } else if ("LEARNEXAMPLE".equals(learnMode)) {
            defaultRepeatCount = "7";
        }
        repeatCount = AppUtil.sysDataDb.getProperty(learnMode + "_REPEATENEXAMPLECOUNT", defaultRepeatCount);
        repeatEnExampleMyComboBox.setSelectedItem(repeatCount);

        // Same as the English example table, except that LEARNEXAMPLE defaults to 1 here instead
        // of 7.
        defaultRepeatCount = "3";
        if (("CHECK".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode))) {
            defaultRepeatCount = "0";
        } else if ("LEARNQUICK".equals(learnMode)) {
            defaultRepeatCount = "1";
        } else if ("LEARNEXAMPLE".equals(learnMode)) {
            defaultRepeatCount = "1";
        }
        repeatCount = AppUtil.sysDataDb.getProperty(learnMode + "_REPEATHUEXAMPLECOUNT", defaultRepeatCount);
        repeatHuExampleMyComboBox.setSelectedItem(repeatCount);

        // Repeat minutes default to "0" in every mode.
        String repeatMinutes = AppUtil.sysDataDb.getProperty(learnMode + "_REPEATMINUTES", "0");
        repeatMinutesMyComboBox.setSelectedItem(repeatMinutes);

        String withStepToNextWord = AppUtil.sysDataDb.getProperty(learnMode + "_WITHSTEPTONEXTWORD", "YES");
        withStepToNextWordMyComboBox.setSelectedItem(withStepToNextWord);

        // The 10-inch test runs first, so when both screen tests pass the larger size "L" is
        // chosen; "M" needs only the 7-inch test, and "S" is left for smaller screens.
        String defaultImageSize = "S";
        if (SpecUtil.isMin10Inch()) {
            defaultImageSize = "L";
        } else if (SpecUtil.isMin7Inch()) {
            defaultImageSize = "M";
        }

        String imageSize = AppUtil.sysDataDb.getProperty(learnMode + "_IMAGESIZE", defaultImageSize);
        imageSizeMyComboBox.setSelectedItem(imageSize);

        // Text size uses the same screen rule as image size but its own key, so the two can be
        // changed separately.
        String defaultTextSize = "S";
        if (SpecUtil.isMin10Inch()) {
            defaultTextSize = "L";
        } else if (SpecUtil.isMin7Inch()) {
            defaultTextSize = "M";
        }
        String textSize = AppUtil.sysDataDb.getProperty(learnMode + "_TEXTSIZE", defaultTextSize);
        textSizeMyComboBox.setSelectedItem(textSize);

        // Unlike most flags here, only CHECK changes this default, not CHECKEXAMPLE.
        String displayUnknownFlag = "YES";
        if ("CHECK".equals(learnMode)) {
            displayUnknownFlag = "NO";
        }
        displayUnknownFlag = AppUtil.sysDataDb.getProperty(learnMode + "_DISPLAYUNKNOWN", displayUnknownFlag);
        displayUnknownCheckBox.setChecked("YES".equals(displayUnknownFlag));

        String displayKnownFlag = "NO";
        if ("CHECK".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode)) {
            displayKnownFlag = "YES";
        }
        displayKnownFlag = AppUtil.sysDataDb.getProperty(learnMode + "_DISPLAYKNOWN", displayKnownFlag);
        displayKnownCheckBox.setChecked("YES".equals(displayKnownFlag));

        String displayCheckedFlag = AppUtil.sysDataDb.getProperty(learnMode + "_DISPLAYCHECKED", "NO");
        displayCheckedCheckBox.setChecked("YES".equals(displayCheckedFlag));

        String displayUnknownCount = "150";
        if (("CHECK".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode))) {
            displayUnknownCount = "0";
        }
        displayUnknownCount = AppUtil.sysDataDb.getProperty(learnMode + "_DISPLAYUNKNOWNCOUNT", displayUnknownCount);
        displayUnknownCountMyComboBox.setSelectedItem(displayUnknownCount);
        // This must run after displayKnownCheckBox was set above. When it is checked, the combo is
        // disabled and forced to "0", which overrides the stored count; otherwise the combo is
        // enabled again with the value just read.
        if (this.displayKnownCheckBox.isChecked()) {
            displayUnknownCountMyComboBox.setEnabled(false);
            displayUnknownCountMyComboBox.setSelectedItem("0");
        } else {
            displayUnknownCountMyComboBox.setEnabled(true);
        }

        String displayCheckedExampleFlag = "NO";
        if ("CHECK".equals(learnMode)) {
            displayCheckedExampleFlag = "YES";
        }
        displayCheckedExampleFlag = AppUtil.sysDataDb.getProperty(learnMode + "_DISPLAYCHECKEDEXAMPLE", displayCheckedExampleFlag);
        displayCheckedExampleCheckBox.setChecked("YES".equals(displayCheckedExampleFlag));

        // Every mode defaults to RANDOM. Each button compares with one value, so a stored value
        // other than TIME, ABC or RANDOM leaves all three unchecked.
        String order = "RANDOM";
        if (("CHECK".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode))) {
            order = "RANDOM";
        }
        order = AppUtil.sysDataDb.getProperty(learnMode + "_ORDER", order);
        timeOrderRadioButton.setChecked("TIME".equals(order));
        abcOrderRadioButton.setChecked("ABC".equals(order));
        randomOrderRadioButton.setChecked("RANDOM".equals(order));

        // Only LEARNQUICK defaults to "NO" here.
        String defaultIsWithRepeat5 = "YES";
        if ("LEARNQUICK".equals(learnMode)) {
            defaultIsWithRepeat5 = "NO";
        }
        String isWithRepeat5 = AppUtil.sysDataDb.getProperty(learnMode + "_WITHREPEAT5", defaultIsWithRepeat5);
        withRepeat5CheckBox.setChecked("YES".equals(isWithRepeat5));

    }

    /**
     * Writes each widget's state under the same keys fill reads, so a later fill for the same mode
     * shows these choices again. Combo values are stored as the selected item code, and fill hands
     * them back to setSelectedItem, so the codes must match the combo items for a setting to come
     * back.
     */
    public void saveParameters() throws Throwable {
        String enhuWordMode = "YES";
        AppUIUtil.myLearnPlayPanel.enhuWordMode = true;
        // If neither button is checked, the initial "YES" is what gets stored.
        if (enhuWordModeRadioButton.isChecked()) {
            enhuWordMode = "YES";
        } else if (huenWordModeRadioButton.isChecked()) {
            enhuWordMode = "NO";
        }
        AppUtil.sysDataDb.setProperty(learnMode + "_ENHUMODE", enhuWordMode);

        String isExampleCheck = "NO";
        AppUIUtil.myLearnPlayPanel.isExampleCheck = true;
        if (isExampleCheckCheckBox.isChecked()) {
            isExampleCheck = "YES";
        } else if (isExampleCheckCheckBox.isChecked()) {
            isExampleCheck = "NO";
        }
        AppUtil.sysDataDb.setProperty(learnMode + "_ISEXAMPLECHECK", isExampleCheck);

        String enhuWordExampleMode = "NO";
        AppUIUtil.myLearnPlayPanel.enhuExampleMode = true;
        if (enhuExampleModeRadioButton.isChecked()) {
            enhuWordExampleMode = "YES";
        } else if (huenExampleModeRadioButton.isChecked()) {
            enhuWordExampleMode = "NO";
        }
        AppUtil.sysDataDb.setProperty(learnMode + "_ENHUEXAMPLEMODE", enhuWordExampleMode);

        AppUIUtil.myLearnPlayPanel.repeatEnWordCount = 4;
        // The cast works only if the combo's item code is a String; any other type throws
        // ClassCastException here, and that exception leaves the method, which declares Throwable.
        String repeatCount = (String)repeatEnWordMyComboBox.getSelectedItemCode();
        AppUtil.sysDataDb.setProperty(learnMode + "_REPEATENWORDCOUNT", repeatCount);

        AppUIUtil.myLearnPlayPanel.repeatHuWordCount = 4;
        repeatCount = (String)repeatHuWordMyComboBox.getSelectedItemCode();
        AppUtil.sysDataDb.setProperty(learnMode + "_REPEATHUWORDCOUNT", repeatCount);

        AppUIUtil.myLearnPlayPanel.repeatEnExampleCount = 4;
        repeatCount = (String)repeatEnExampleMyComboBox.getSelectedItemCode();
        AppUtil.sysDataDb.setProperty(learnMode + "_REPEATENEXAMPLECOUNT", repeatCount);

        AppUIUtil.myLearnPlayPanel.repeatHuExampleCount = 4;
        repeatCount = (String)repeatHuExampleMyComboBox.getSelectedItemCode();
        AppUtil.sysDataDb.setProperty(learnMode + "_REPEATHUEXAMPLECOUNT", repeatCount);

        AppUIUtil.myLearnPlayPanel.repeatMinutes = 0;
        String repeatMinutes = (String)repeatMinutesMyComboBox.getSelectedItemCode();
        AppUtil.sysDataDb.setProperty(learnMode + "_REPEATMINUTES", repeatMinutes);

        AppUIUtil.myLearnPlayPanel.withStepToNextWord = true;
        String withStepToNextWord = (String)withStepToNextWordMyComboBox.getSelectedItemCode();
        AppUtil.sysDataDb.setProperty(learnMode + "_WITHSTEPTONEXTWORD", withStepToNextWord);

        AppUIUtil.myLearnPlayPanel.imageSize = "S";
        String imageSize = (String)imageSizeMyComboBox.getSelectedItemCode();
        AppUtil.sysDataDb.setProperty(learnMode + "_IMAGESIZE", imageSize);

        AppUIUtil.myLearnPlayPanel.textSize = "S";
        String textSize = (String)textSizeMyComboBox.getSelectedItemCode();
        AppUtil.sysDataDb.setProperty(learnMode + "_TEXTSIZE", textSize);

        // Each checkbox becomes "YES" when checked and "NO" otherwise, which matches fill's
        // "YES".equals test, so save and fill round-trip exactly.
        String yesNoFlag = "YES";
        if (this.displayUnknownCheckBox.isChecked()) {
            yesNoFlag = "YES";
        } else {
            yesNoFlag = "NO";
        }
        AppUtil.sysDataDb.setProperty(learnMode + "_DISPLAYUNKNOWN", yesNoFlag);

        if (this.displayKnownCheckBox.isChecked()) {
            yesNoFlag = "YES";
        } else {
            yesNoFlag = "NO";
        }
        AppUtil.sysDataDb.setProperty(learnMode + "_DISPLAYKNOWN", yesNoFlag);

        if (this.displayCheckedCheckBox.isChecked()) {
            yesNoFlag = "YES";
        } else {
            yesNoFlag = "NO";
        }
        AppUtil.sysDataDb.setProperty(learnMode + "_DISPLAYCHECKED", yesNoFlag);

        if (this.displayCheckedExampleCheckBox.isChecked()) {
            yesNoFlag = "YES";
        } else {
            yesNoFlag = "NO";
        }
        AppUtil.sysDataDb.setProperty(learnMode + "_DISPLAYCHECKEDEXAMPLE", yesNoFlag);

        AppUIUtil.myLearnPlayPanel.displayUnknownCount = 0;
        // When displayKnown was checked during fill, the combo was forced to "0", so "0" is what
        // gets stored here unless the selection changed after that.
        String displayUnknownCount = (String)displayUnknownCountMyComboBox.getSelectedItemCode();
        AppUtil.sysDataDb.setProperty(learnMode + "_DISPLAYUNKNOWNCOUNT", displayUnknownCount);

        // If no order button is checked, RANDOM is stored, the same value fill uses as its
        // default.
        String order = "RANDOM";
        if (timeOrderRadioButton.isChecked()) {
            order = "TIME";
        } else if (abcOrderRadioButton.isChecked()) {
            order = "ABC";
        } else if (randomOrderRadioButton.isChecked()) {
            order = "RANDOM";
        }
        AppUtil.sysDataDb.setProperty(learnMode + "_ORDER", order);

        // The initial "YES" is always replaced, since both branches assign a value.
        String isWithRepeat5 = "YES";
        if (this.withRepeat5CheckBox.isChecked()) {
            isWithRepeat5 = "YES";
        } else {
            isWithRepeat5 = "NO";
        }
        AppUtil.sysDataDb.setProperty(learnMode + "_WITHREPEAT5", isWithRepeat5);

    }

    /**
     * Deletes the stored keys for the current mode only; other modes keep theirs. After this,
     * fillFromSavedParameters finds no stored values and shows the mode, module and screen
     * defaults. The widgets do not change until fill runs again.
     */
    public void resetParameters() throws Throwable {
        AppUtil.sysDataDb.removeProperty(learnMode + "_ENHUMODE");
        AppUtil.sysDataDb.removeProperty(learnMode + "_ENHUEXAMPLEMODE");
        AppUtil.sysDataDb.removeProperty(learnMode + "_ISEXAMPLECHECK");
        AppUtil.sysDataDb.removeProperty(learnMode + "_REPEATCOUNT");
        AppUtil.sysDataDb.removeProperty(learnMode + "_REPEATENWORDCOUNT");
        AppUtil.sysDataDb.removeProperty(learnMode + "_REPEATHUWORDCOUNT");
        AppUtil.sysDataDb.removeProperty(learnMode + "_REPEATENEXAMPLECOUNT");
        AppUtil.sysDataDb.removeProperty(learnMode + "_REPEATHUEXAMPLECOUNT");
        AppUtil.sysDataDb.removeProperty(learnMode + "_REPEATMINUTES");
        AppUtil.sysDataDb.removeProperty(learnMode + "_WITHSTEPTONEXTWORD");
        AppUtil.sysDataDb.removeProperty(learnMode + "_IMAGESIZE");
        AppUtil.sysDataDb.removeProperty(learnMode + "_TEXTSIZE");
        AppUtil.sysDataDb.removeProperty(learnMode + "_DISPLAYUNKNOWN");
        AppUtil.sysDataDb.removeProperty(learnMode + "_DISPLAYKNOWN");
        AppUtil.sysDataDb.removeProperty(learnMode + "_DISPLAYCHECKED");
        AppUtil.sysDataDb.removeProperty(learnMode + "_DISPLAYCHECKEDEXAMPLE");
        AppUtil.sysDataDb.removeProperty(learnMode + "_DISPLAYUNKNOWNCOUNT");
        AppUtil.sysDataDb.removeProperty(learnMode + "_ORDER");
        AppUtil.sysDataDb.removeProperty(learnMode + "_WITHREPEAT5");
        AppUtil.sysDataDb.removeProperty(learnMode + "_EXAMPLEPLAY");
    }
    
    /**
     * Derives the arrow from the panel's current visibility, so the button can be refreshed
     * without knowing the panel's state.
     */
    public void setOtherButtonBackground()
    {
        MyCollapseLinearLayout myCollapseLinearLayout = (MyCollapseLinearLayout) playLayout.findViewById(R.id.myCollapseLinearLayout);
        setOtherButtonBackground(myCollapseLinearLayout.getVisibility() == View.VISIBLE);
    }
    
    /**
     * A throwaway MyToolBarButton is built only to obtain the icon drawable. The icon is a down
     * arrow while the panel is open and a next arrow while it is closed, and it is set as the
     * button's right-hand compound drawable.
     */
    public void setOtherButtonBackground(boolean visible)
    {
        Button otherButton = (Button) playLayout.findViewById(R.id.otherButton);

        MyToolBarButton B = new MyToolBarButton(getContext(), "");
        if (visible)
          B.setImageResource(SpecUtil.getArrowDown2_24Icon());
        else
          B.setImageResource(SpecUtil.getArrowNext2_24Icon());
        Drawable d = B.getDrawable();

        otherButton.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
    }
    
    /**
     * Dispatches on the view's tag, which is cast to String, and ignores views without a tag. Any
     * Throwable, including a failed cast, is shown through msgError with the dialog's context.
     */
    @Override
    public void onClick(View view)
      {
        String tag;
        try
          {
            if (view.getTag() != null)
              {
                tag = (String) view.getTag();
                
                if ("CHOOSELEARN".equals(tag))
                  {
                    learnChoosed = true;
                    loadMode();
                  }
                else
                if ("CHOOSECHECK".equals(tag))
                  {
                    learnChoosed = false;
                    loadMode();
                  }
                else
                if ("LEARN".equals(tag) || "LEARNEXAMPLE".equals(tag) || "LEARNQUICK".equals(tag))
                  {
                    // The start action is wrapped in a listener so the same code runs either from
                    // the Yes button of the confirmation or directly, called with a null dialog.
                    DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener()
                      {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                          try
                          {
                            learnMode = tag;
                            loadParameters();
                          }
                          catch (Throwable e)
                          {
                            MyUtil.msgError(e);
                          }
                        }
                      };
                    // For example, wordCount 20 and wordKnown 20 gives 0 unknown words, so the
                    // user must confirm; with wordKnown 15 the mode starts at once.
                    if (wordCount - wordKnown == 0)
                      MyUtil.msgYesNo("", MyUtil.fordit(R.string.There_is_no_more_unknown_word_in_this_category_that_you_can_learn___In__Other_settings__you_can_select_displaying_known_words__Are_you_sure_you_want_to_continue_), AppUtil.bibleDiscovery, yesListener, null);
                    else
                      yesListener.onClick(null, 0);
                  }
                else
                if ("CHECK".equals(tag))
                  {
                    DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener()
                      {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                          try
                          {
                            learnMode = "CHECK";
                            loadParameters();
                          }
                          catch (Throwable e)
                          {
                            MyUtil.msgError(e);
                          }
                        }
                      };
                    // The first else binds to the inner if and the second to the outer one. With
                    // wordKnown 0 the "no learned word yet" text is shown; with wordKnown 5 and
                    // wordChecked 5 the "no more to check" text is shown; with wordChecked 3 there
                    // is no prompt.
                    if (wordKnown - wordChecked == 0)
                      if (wordKnown == 0)
                        MyUtil.msgYesNo("", MyUtil.fordit(R.string.There_is_no_learned_word_in_this_category_yet_that_can_be_checked___First_you_should_mark_some_words_as_learned_in_one_of_the_learning_modes__Are_you_sure_you_want_to_continue_), AppUtil.bibleDiscovery, yesListener, null);
                      else
                        MyUtil.msgYesNo("", MyUtil.fordit(R.string.There_is_no_more_learned_word_in_this_category_that_can_be_checked___In__Other_settings__you_can_select_displaying_checked_words__Are_you_sure_you_want_to_continue_), AppUtil.bibleDiscovery, yesListener, null);
                    else
                      yesListener.onClick(null, 0);
                  }
                else
                if ("CHECKEXAMPLE".equals(tag))
                  {
                    DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener()
                      {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                          try
                          {
                            learnMode = "CHECKEXAMPLE";
                            loadParameters();
                          }
                          catch (Throwable e)
                          {
                            MyUtil.msgError(e);
                          }
                        }
                      };
                    // Uses <= so a checked-example count that exceeds wordCount also asks for
                    // confirmation.
                    if (wordCount <= exampleChecked)
                      MyUtil.msgYesNo("", MyUtil.fordit(R.string.There_is_no_more_example_sentence_in_this_category_that_can_be_checked___In__Other_settings__you_can_select_displaying_checked_example_sentences__Are_you_sure_you_want_to_continue_), AppUtil.bibleDiscovery, yesListener, null);
                    else
                      yesListener.onClick(null, 0);
                  }
                else
                if ("OTHER".equals(tag))
                  {
                    MyCollapseLinearLayout myCollapseLinearLayout = (MyCollapseLinearLayout) playLayout.findViewById(R.id.myCollapseLinearLayout);
                    // Visibility is read before toggling, so the arrow is set to the state the
                    // panel is about to have, then the panel is collapsed or expanded.
                    boolean visible = myCollapseLinearLayout.getVisibility() == View.VISIBLE;
                    setOtherButtonBackground(!visible);
                    
                    if (visible)
                      MyCollapseLinearLayout.collapse(myCollapseLinearLayout);
                    else
                      MyCollapseLinearLayout.expand(myCollapseLinearLayout);
                  }
                else
                if ("SAVEPARAMETERS".equals(tag))
                  {
                    saveParameters();
                    MyUtil.myToast(MyUtil.fordit(R.string.Settings_of_this_mode_have_been_saved));
                  }
                else
                if ("RESETPARAMETERS".equals(tag))
                  {
                    // After resetting, the saved values are loaded back so the controls show the
                    // defaults.
                    resetParameters();
                    fillFromSavedParameters();
                    MyUtil.myToast(MyUtil.fordit(R.string.Settings_of_this_mode_have_been_restored_to_the_default_values));
                  }
                else
                if ("STARTPLAY".equals(tag))
                  {
                    // Defaults to English-to-Hungarian when neither direction radio button is
                    // checked.
                    AppUIUtil.myLearnPlayPanel.enhuWordMode = true;
                    if (enhuWordModeRadioButton.isChecked()) AppUIUtil.myLearnPlayPanel.enhuWordMode = true;
                    else
                    if (huenWordModeRadioButton.isChecked()) AppUIUtil.myLearnPlayPanel.enhuWordMode = false;
                    
                    AppUIUtil.myLearnPlayPanel.isExampleCheck = isExampleCheckCheckBox.isChecked();
                    
                    // The example direction follows the word direction unless a check mode reads
                    // its own radio buttons.
                    AppUIUtil.myLearnPlayPanel.enhuExampleMode = AppUIUtil.myLearnPlayPanel.enhuWordMode;
                    if ("CHECK".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode))
                      {
                        if (enhuExampleModeRadioButton.isChecked()) AppUIUtil.myLearnPlayPanel.enhuExampleMode = true;
                        else
                        if (huenExampleModeRadioButton.isChecked()) AppUIUtil.myLearnPlayPanel.enhuExampleMode = false;
                      }
                    
                    String sValue = (String) repeatEnWordMyComboBox.getSelectedItemCode();
                    AppUIUtil.myLearnPlayPanel.repeatEnWordCount = MyUtil.stringToInt(sValue);
                    sValue = (String) repeatHuWordMyComboBox.getSelectedItemCode();
                    AppUIUtil.myLearnPlayPanel.repeatHuWordCount = MyUtil.stringToInt(sValue);
                    sValue = (String) repeatEnExampleMyComboBox.getSelectedItemCode();
                    AppUIUtil.myLearnPlayPanel.repeatEnExampleCount = MyUtil.stringToInt(sValue);
                    sValue = (String) repeatHuExampleMyComboBox.getSelectedItemCode();
                    AppUIUtil.myLearnPlayPanel.repeatHuExampleCount = MyUtil.stringToInt(sValue);
                    sValue = (String) repeatMinutesMyComboBox.getSelectedItemCode();
                    // Check modes ignore the minutes combo box.
                    if ("CHECK".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode)) sValue = "0";
                    AppUIUtil.myLearnPlayPanel.repeatMinutes = MyUtil.stringToInt(sValue); 
                    
                    AppUIUtil.myLearnPlayPanel.startTime = new Date();
                    
                    // If all four repeat counts are zero, both word counts become 1 so that
                    // something is still played. In check modes the English word count is reset to
                    // 0 again further down.
                    if (AppUIUtil.myLearnPlayPanel.repeatEnWordCount == 0 && AppUIUtil.myLearnPlayPanel.repeatHuWordCount == 0 && AppUIUtil.myLearnPlayPanel.repeatEnExampleCount == 0 && AppUIUtil.myLearnPlayPanel.repeatHuExampleCount == 0) { AppUIUtil.myLearnPlayPanel.repeatEnWordCount = 1; AppUIUtil.myLearnPlayPanel.repeatHuWordCount = 1; } 

                    sValue = (String) withStepToNextWordMyComboBox.getSelectedItemCode();
                    if ("CHECK".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode)) sValue = "YES";
                    AppUIUtil.myLearnPlayPanel.withStepToNextWord = MyUtil.stringToBoolean(sValue);
                    
                    sValue = (String) imageSizeMyComboBox.getSelectedItemCode();
                    AppUIUtil.myLearnPlayPanel.imageSize = sValue;                    
                    
                    sValue = (String) textSizeMyComboBox.getSelectedItemCode();
                    AppUIUtil.myLearnPlayPanel.textSize = sValue;                    
                    
                    AppUIUtil.myLearnPlayPanel.displayUnknown = displayUnknownCheckBox.isChecked();
                    AppUIUtil.myLearnPlayPanel.displayKnown = displayKnownCheckBox.isChecked();
                    sValue = (String) displayUnknownCountMyComboBox.getSelectedItemCode();
                    if ("CHECK".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode)) sValue = "0";
                    // When known words are shown too, the unknown count is forced to 0, as it is
                    // in check modes.
                    if (displayKnownCheckBox.isChecked()) sValue = "0";
                    AppUIUtil.myLearnPlayPanel.displayUnknownCount = MyUtil.stringToInt(sValue);
                    
                    // If no order radio button is checked, orderType keeps whatever value the
                    // panel already had.
                    if (timeOrderRadioButton.isChecked()) AppUIUtil.myLearnPlayPanel.orderType = "TIME";
                    else
                    if (abcOrderRadioButton.isChecked()) AppUIUtil.myLearnPlayPanel.orderType = "ABC"; 
                    else
                    if (randomOrderRadioButton.isChecked()) AppUIUtil.myLearnPlayPanel.orderType = "RANDOM"; 
                    AppUIUtil.myLearnPlayPanel.withRepeat5 = withRepeat5CheckBox.isChecked(); 
                    
                    AppUIUtil.myLearnPlayPanel.examplePlayOrSpeak = true;
                    
                    AppUIUtil.myLearnPlayPanel.learnMode = learnMode;
                    if ("LEARNEXAMPLE".equals(learnMode)) AppUIUtil.myLearnPlayPanel.learnMode = "LEARN";
                    // Check modes turn off repeat5, silence the English word, always show
                    // unchecked words, and take the "show checked" flags from their checkboxes.
                    if ("CHECK".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode)) 
                      {
                        AppUIUtil.myLearnPlayPanel.withRepeat5 = false;
                        AppUIUtil.myLearnPlayPanel.repeatEnWordCount = 0;          
                        
                        AppUIUtil.myLearnPlayPanel.displayUnchecked = true; 
                        AppUIUtil.myLearnPlayPanel.displayChecked = displayCheckedCheckBox.isChecked();
                        
                        AppUIUtil.myLearnPlayPanel.displayUncheckedExample = true; 
                        AppUIUtil.myLearnPlayPanel.displayCheckedExample = displayCheckedExampleCheckBox.isChecked();
                      }
                    
                    // Example checking also forces example check on and shows both checked and
                    // unchecked words, overriding the checkbox values set just above.
                    if ("CHECKEXAMPLE".equals(learnMode)) 
                      {
                        AppUIUtil.myLearnPlayPanel.isExampleCheck = true; 
                        
                        AppUIUtil.myLearnPlayPanel.displayUnchecked = true; 
                        AppUIUtil.myLearnPlayPanel.displayChecked = true; 
                      }
                    
                    // Closes the open learning statistics before the play panel is loaded for this
                    // category. Errors are reported with the dialog's context.
                    final Runnable okRunnable = new Runnable()
                      {
                        @Override
                        public void run()
                        {
                          try
                          {
                            AppUtil.sysDataDb.updateLearnStatCloseAll();
                            
                            AppUIUtil.myLearnPlayPanel.loadPlayPanel2(category_code, category_name, true);
                          }
                          catch (Throwable e)
                          {
                            MyUtil.msgError(e, context);                                  
                          }
                        }  
                    };
                    
                    if ("LEARNEXAMPLE".equals(learnMode))
                      {
                        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
                          {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                              try
                              {
                                MyUtil.post(okRunnable);
                              }
                              catch (Throwable e)
                              {
                                MyUtil.msgError(e);
                              }
                            }
                          };
                        // If speech for the example sentences (German in DEHU, as the play panel
                        // speaks them) cannot be initialised, an info message is shown and
                        // playback starts only after the user dismisses it; the missing voice does
                        // not cancel the start.
                        if ( ! AppUIUtil.myLearnPlayPanel.myPlayMp3.initTTS(0, AppConstants.isDEHU_VERSION ? "DE" : "US", false) ) 
                          {
                            String s = "";
                            s += MyUtil.fordit(R.string.An_English_speech_generator_is_required_to_learn_with_example_sentences__but_the_default_speech_generator_of_the_system_does_not_support_English_language__Therefore_you_can_not_read_the_example_sentences_)+"<br><br><br>";
                            s = "<html>" + s + "</html>";

                            MyUtil.msgInfo("", s, context, okListener);
                          }
                        else
                          MyUtil.post(okRunnable);
                      }
                    else
                      MyUtil.post(okRunnable);
                    
                    // Dismissal happens here for every start path, right after the start is posted
                    // or the info message is shown.
                    dismiss();
                  }
              }
          }
        catch (Throwable ee)
          {
            MyUtil.msgError(ee, context);
          }
      }       
    
    // Volume keys are forwarded to the main activity
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
      {
        // The handler's return value is passed back, so the main activity decides whether the key
        // was consumed.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP))
          {
            return AppUtil.bibleDiscovery.onKeyDown(keyCode, event);
          }

        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN))
          {
            return AppUtil.bibleDiscovery.onKeyDown(keyCode, event);
          }

        // All other keys get the dialog's default handling.
        return super.onKeyDown(keyCode, event);  
      }
    
    /**
     * Mirrors onKeyDown, so the press and the release of a volume key reach the same receiver.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
      {
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP))
          {
            return AppUtil.bibleDiscovery.onKeyUp(keyCode, event);
          }

        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN))
          {
            return AppUtil.bibleDiscovery.onKeyUp(keyCode, event);
          }

        return super.onKeyUp(keyCode, event);  
      }

}
