/*
 * Keeps the settings of a learning session, one set per learn mode, and moves them between the
 * dialog's widgets and AppUtil.sysDataDb. Every setting is stored under the key learnMode plus a
 * fixed suffix, either as "YES"/"NO" or as a combo item code, so each mode keeps its own values.
 * fillFromSavedParameters picks a default from learnMode, module_code and screen size, reads each
 * key with that default and sets the widget. saveParameters reads the widgets back into the same
 * keys, and resetParameters deletes them so that the next fill shows the defaults again. learnMode
 * must be set and the widgets created before any of these runs.
 */
package com.torvinia.dehu;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import com.torvinia.dehu.prgutil.AppUIUtil;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.SpecUtil;
import com.torvinia.dehu.uiutil.MyComboBox;
import com.torvinia.dehu.util.MyDialog;

public final class MyLearnStartPlayDialog extends MyDialog implements View.OnClickListener {
    RadioButton enhuWordModeRadioButton;
    RadioButton huenWordModeRadioButton;
    CheckBox isExampleCheckCheckBox;
    RadioButton enhuExampleModeRadioButton;
    RadioButton huenExampleModeRadioButton;
    MyComboBox imageSizeMyComboBox;
    MyComboBox repeatEnWordMyComboBox;
    MyComboBox repeatHuWordMyComboBox;
    MyComboBox repeatEnExampleMyComboBox;
    MyComboBox repeatHuExampleMyComboBox;
    MyComboBox repeatMinutesMyComboBox;
    MyComboBox withStepToNextWordMyComboBox;
    MyComboBox textSizeMyComboBox;
    MyComboBox displayUnknownCountMyComboBox;
    CheckBox displayUnknownCheckBox;
    CheckBox displayKnownCheckBox;
    CheckBox displayCheckedCheckBox;
    CheckBox displayCheckedExampleCheckBox;
    RadioButton timeOrderRadioButton;
    RadioButton abcOrderRadioButton;
    RadioButton randomOrderRadioButton;
    CheckBox withRepeat5CheckBox;
    /**
     * Only read when choosing the default example direction: "A1" or "A2" turns that default back
     * to "YES" in the CHECK and CHECKEXAMPLE modes.
     */
    String module_code;
    /**
     * Prefix of every stored key, so it must hold the intended mode before fill, save or reset is
     * called; otherwise they act on a different set of keys.
     */
    String learnMode = "";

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
}
