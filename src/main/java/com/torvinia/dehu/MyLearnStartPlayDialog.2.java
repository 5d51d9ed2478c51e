/*
 * Builds the parameter screen shown before a learning or checking session starts. It titles the
 * dialog from the module, category and mode, inflates the parameter layout, and routes four action
 * buttons to this dialog's own click handler. It then labels and fills every selector, applies
 * defaults and visibility for the chosen mode, and finally passes a help text for that mode to
 * AppUIUtil.showPropertyDialog, in the language picked by the AppConstants version flags.
 * learnMode, module_code and category_name must be set before loadParameters runs, because the
 * title and every mode branch read them; the widget fields are assigned only inside
 * loadParameters.
 */
package com.torvinia.dehu;

import android.content.Context;
import android.content.DialogInterface;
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
import com.torvinia.dehu.uiutil.MyCollapseLinearLayout;
import com.torvinia.dehu.uiutil.MyComboBox;
import com.torvinia.dehu.util.MyDialog;
import com.torvinia.dehu.util.MyUtil;

/**
 * Dialog that sets up the start-play parameters, builds its controls and shows
 * the mode description for the chosen learning mode.
 */
public final class MyLearnStartPlayDialog extends MyDialog implements View.OnClickListener {
	
	/**
	 * Always compared with equals against the five constants. Any other value, including the
	 * initial empty string, gets no title prefix, no mode defaults and no help text.
	 */
	String learnMode = ""; // learning mode: LEARN, LEARNEXAMPLE, LEARNQUICK, CHECK, CHECKEXAMPLE
	/**
	 * Shown in the title as given, except that the value CUSTOM is replaced by the R.string.Own
	 * text. A null value prints as "null" through string concatenation.
	 */
	String module_code;
	/**
	 * Appended after the module part of the title with " / " between them, e.g. module CUSTOM and
	 * category Food give "<Own text> / Food".
	 */
	String category_name;
	
	/**
	 * The four repeat selectors hold the same eleven items keyed "0" to "10". The mode blocks
	 * select by key, not by label: for example, LEARNEXAMPLE selects "7" here for the En example
	 * combo, so any new key must be added to all four lists.
	 */
	MyComboBox repeatEnWordMyComboBox; // 0-10
	MyComboBox repeatHuWordMyComboBox; // 0-10
	MyComboBox repeatEnExampleMyComboBox; // 0-10
	MyComboBox repeatHuExampleMyComboBox; // 0-10
	/**
	 * Keys are "0" and the decades "10" to "90". Both checking modes, LEARNQUICK and LEARNEXAMPLE
	 * force "0".
	 */
	MyComboBox repeatMinutesMyComboBox; // 0: neverending playing, otherwise 10-90 minutes
	/**
	 * Both checking modes select YES and then hide this combo, so in those modes the user cannot
	 * change it.
	 */
	MyComboBox withStepToNextWordMyComboBox; // YES: jump to the next word automatically, NO: jump with the next button
	
	/**
	 * Display filter checkboxes. Their values depend on which mode blocks run, and
	 * displayKnownCheckBox also drives displayUnknownCountMyComboBox through the listener attached
	 * in loadParameters.
	 */
	CheckBox displayUnknownCheckBox;
	CheckBox displayKnownCheckBox;
	CheckBox displayCheckedCheckBox;
	CheckBox displayCheckedExampleCheckBox;
	/**
	 * Key "0" stands for all unknown words; the keys 10 to 150 are the counts substituted into the
	 * Last____unknown_words text. While displayKnownCheckBox is checked, the listener disables
	 * this combo and selects "0".
	 */
	MyComboBox displayUnknownCountMyComboBox;
	
	/**
	 * Ordering choice. No mode block in loadParameters selects any of these three buttons.
	 */
	RadioButton timeOrderRadioButton;
	RadioButton abcOrderRadioButton;
	RadioButton randomOrderRadioButton;
	
	/**
	 * Hidden in CHECK and CHECKEXAMPLE; loadParameters never changes whether it is checked.
	 */
	CheckBox withRepeat5CheckBox;
	
	/**
	 * Direction of word playback. Labels depend on the version flag, and both checking modes
	 * select the second button and clear the first.
	 */
	RadioButton enhuWordModeRadioButton;
	RadioButton huenWordModeRadioButton;
	
	/**
	 * The same pair of choices for example sentences. The second label uses the difficult_level
	 * resource family instead of the word one.
	 */
	RadioButton enhuExampleModeRadioButton;
	RadioButton huenExampleModeRadioButton;

	/**
	 * Forced on and hidden (with its row) for CHECKEXAMPLE, forced off and hidden for the three
	 * learning modes. For CHECK its row stays visible with whatever state it already has.
	 */
	CheckBox isExampleCheckCheckBox;
	
	/**
	 * Text size keys run XS to XL with no "0" option; both checking modes select S.
	 */
	MyComboBox textSizeMyComboBox;
	/**
	 * Image size adds key "0" for no images ahead of XS to XL. No mode block selects an image
	 * size.
	 */
	MyComboBox imageSizeMyComboBox;
	TextView exampleModeTextView;
	/**
	 * Its row is hidden by loadParameters in every mode.
	 */
	CheckBox examplePlayOrSpeakCheckBox;
	/**
	 * Hidden for CHECKEXAMPLE and for all three learning modes, so it stays visible only in CHECK.
	 */
	LinearLayout isExampleCheckLinearLayout;
	/**
	 * Hidden only by the learning-mode block, so the example direction row stays visible in both
	 * checking modes.
	 */
	LinearLayout exampleModeLinearLayout;
	TextView wordModeTextView;
	/**
	 * Root of the inflated layout. Every lookup after the buttons goes through this field, so it
	 * must be assigned before them.
	 */
	LinearLayout playLayout;
	LinearLayout extraLinearLayout;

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

}
