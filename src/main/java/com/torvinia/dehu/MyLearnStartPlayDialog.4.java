/*
 * Shows a setup dialog where the user picks a learning or checking mode for one category, tunes
 * play settings, and then starts playback. Mode buttons store their tag in learnMode, and some ask
 * for confirmation first when the word counts show there is nothing left to practise. The
 * STARTPLAY button then copies every control's value into the shared AppUIUtil.myLearnPlayPanel
 * and applies overrides for the check modes. Because STARTPLAY reads learnMode and every control
 * field, a mode must be chosen and the views assigned before it is pressed.
 */
package com.torvinia.dehu;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import com.torvinia.dehu.prgutil.AppUIUtil;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.SpecUtil;
import com.torvinia.dehu.uiutil.MyCollapseLinearLayout;
import com.torvinia.dehu.uiutil.MyComboBox;
import com.torvinia.dehu.uiutil.MyToolBarButton;
import com.torvinia.dehu.util.MyDialog;
import com.torvinia.dehu.util.MyUtil;

import java.util.Date;

public final class MyLearnStartPlayDialog extends MyDialog implements View.OnClickListener
  {
    /**
     * Its selected code is turned into a boolean with stringToBoolean, but the check modes force
     * it to "YES".
     */
    MyComboBox withStepToNextWordMyComboBox;
    MyComboBox imageSizeMyComboBox;
    MyComboBox textSizeMyComboBox;
    CheckBox displayUnknownCheckBox;
    CheckBox displayKnownCheckBox;
    MyComboBox displayUnknownCountMyComboBox;
    RadioButton timeOrderRadioButton;
    RadioButton abcOrderRadioButton;
    RadioButton randomOrderRadioButton;
    CheckBox withRepeat5CheckBox;
    RadioButton enhuWordModeRadioButton;
    RadioButton huenWordModeRadioButton;
    MyComboBox repeatEnWordMyComboBox;
    MyComboBox repeatHuWordMyComboBox;
    MyComboBox repeatEnExampleMyComboBox;
    MyComboBox repeatHuExampleMyComboBox;
    RadioButton enhuExampleModeRadioButton;
    RadioButton huenExampleModeRadioButton;
    CheckBox isExampleCheckCheckBox;
    CheckBox displayCheckedCheckBox;
    CheckBox displayCheckedExampleCheckBox;
    /**
     * Minutes of repetition; the check modes always force this to 0 whatever is selected.
     */
    MyComboBox repeatMinutesMyComboBox;
    /**
     * Root view that findViewById searches for the collapsible settings panel and the otherButton.
     */
    LinearLayout playLayout;

    /**
     * Set by the CHOOSELEARN and CHOOSECHECK tags just before loadMode is called.
     */
    boolean learnChoosed = false;
    Activity context;
    /**
     * Holds the tag of the last mode button that was confirmed, and stays empty until then; it is
     * copied to the play panel with LEARNEXAMPLE mapped to LEARN.
     */
    String learnMode = "";
    /**
     * This and the three counts below are used in this class only to decide whether a start needs
     * a confirmation dialog.
     */
    int wordCount = 0;
    int wordKnown = 0;
    int wordChecked = 0;
    int exampleChecked = 0; 
    /**
     * Passed with category_name to loadPlayPanel2 when playback starts.
     */
    String category_code;
    String category_name;
    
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
                        // If English speech cannot be initialised, an info message is shown and
                        // playback starts only after the user dismisses it; the missing voice does
                        // not cancel the start.
                        if ( ! AppUIUtil.myLearnPlayPanel.myPlayMp3.initTTS(0, "US", false) ) 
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
