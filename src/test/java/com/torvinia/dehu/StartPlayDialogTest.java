/*
 * Downloads level A1 and walks the start dialog opened through LearnModesTest's helpers. With
 * nothing learned, the check mode asks for confirmation first. The "other settings" section opens
 * at once and closes after a wait. The LEARN mode's parameters are saved as LEARN_ properties in
 * sysDataDb, reloaded in a new dialog, and removed by reset, which also restores the defaults. The
 * paid categories FAMILY and "" open MyLearnSharewareDialog instead of the start dialog, the play
 * panel stays on panel 1, and no start dialog is left showing.
 */
package com.torvinia.dehu;

import static com.torvinia.dehu.LearnModesTest.click;
import static com.torvinia.dehu.LearnModesTest.dialog;
import static com.torvinia.dehu.LearnModesTest.mode;
import static com.torvinia.dehu.LearnModesTest.panel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import com.torvinia.dehu.pay.MyLearnSharewareDialog;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.standin.StandInSite;
import com.torvinia.dehu.uiutil.MyComboBox;
import com.torvinia.dehu.util.MyUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The start dialog's screens and a mode's saved parameters; paid categories open the purchase dialog instead. */
@RunWith(RobolectricTestRunner.class)
public class StartPlayDialogTest {

	@Test
	public void theDialogAsksBeforeAnEmptyCheckAndKeepsAModesSavedParametersUntilReset() throws Throwable {
		StandInSite site = StandInSite.start();
		try {
			AppHost.start(site);
			AppHost.downloadLevel("A1");

			// nothing learned yet: the check asks first; "other settings" opens and closes
			Dialog d = dialog("FREE");
			String counts = StartTest.texts(d.getWindow().getDecorView()).toString();
			// With nothing learned, all 4 words are unknown, so the dialog shows 4 of 4, or 100%.
			assertTrue(counts, counts.contains(MyUtil.fordit(R.string.Total) + ": 4" + MyUtil.fordit(R.string._word_s_)) && counts.contains(MyUtil.fordit(R.string.Unknown) + ": 4" + MyUtil.fordit(R.string._word_s_) + ", 100%"));
			click(d.getWindow().getDecorView(), "CHOOSECHECK");
			click(d.getWindow().getDecorView(), "CHECK");
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(StartTest.texts(ask.getWindow().getDecorView()).toString().contains(MyUtil.fordit(R.string.There_is_no_learned_word_in_this_category_yet_that_can_be_checked___First_you_should_mark_some_words_as_learned_in_one_of_the_learning_modes__Are_you_sure_you_want_to_continue_)));
			// While the question is open, the dialog has no start button yet.
			assertNull(d.findViewById(R.id.startPlayButton));
			// Confirming lets the check mode continue despite having no learned words.
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppHost.idle();
			View other = d.findViewById(R.id.myCollapseLinearLayout);
			assertEquals(View.GONE, other.getVisibility());
			click(d.getWindow().getDecorView(), "OTHER");
			assertEquals(View.VISIBLE, other.getVisibility());
			click(d.getWindow().getDecorView(), "OTHER");
			// The section opens at once, but closing is checked only after two seconds of idling.
			AppHost.idleFor(2000);
			assertEquals(View.GONE, other.getVisibility());
			d.dismiss();

			// a mode's parameters are stored under its name, shown again, and removed by reset
			d = mode("FREE", "CHOOSELEARN", "LEARN");
			((MyComboBox) d.findViewById(R.id.repeatEnWordMyComboBox)).setSelectedItem("7");
			((MyComboBox) d.findViewById(R.id.withStepToNextWordMyComboBox)).setSelectedItem("NO");
			((RadioButton) d.findViewById(R.id.abcOrderRadioButton)).setChecked(true);
			((CheckBox) d.findViewById(R.id.displayKnownCheckBox)).setChecked(true);
			// The four controls set above are saved together.
			click(d.getWindow().getDecorView(), "SAVEPARAMETERS");
			assertEquals("7", AppUtil.sysDataDb.getProperty("LEARN_REPEATENWORDCOUNT"));
			// The ABC order radio button is stored as "ABC".
			assertEquals("ABC", AppUtil.sysDataDb.getProperty("LEARN_ORDER"));
			d.dismiss();
			// A new dialog shows the values read back from the stored properties.
			d = mode("FREE", "CHOOSELEARN", "LEARN");
			assertEquals("7", ((MyComboBox) d.findViewById(R.id.repeatEnWordMyComboBox)).getSelectedItemCode());
			assertEquals("NO", ((MyComboBox) d.findViewById(R.id.withStepToNextWordMyComboBox)).getSelectedItemCode());
			assertTrue(((RadioButton) d.findViewById(R.id.abcOrderRadioButton)).isChecked());
			assertTrue(((CheckBox) d.findViewById(R.id.displayKnownCheckBox)).isChecked());
			// With these saved values, the unknown-count combo is disabled.
			assertFalse(d.findViewById(R.id.displayUnknownCountMyComboBox).isEnabled());
			// Reset removes the properties and puts the open dialog back to its defaults: "4",
			// random order, and known words hidden.
			click(d.getWindow().getDecorView(), "RESETPARAMETERS");
			assertNull(AppUtil.sysDataDb.getProperty("LEARN_REPEATENWORDCOUNT"));
			assertNull(AppUtil.sysDataDb.getProperty("LEARN_ORDER"));
			assertEquals("4", ((MyComboBox) d.findViewById(R.id.repeatEnWordMyComboBox)).getSelectedItemCode());
			assertTrue(((RadioButton) d.findViewById(R.id.randomOrderRadioButton)).isChecked());
			assertFalse(((CheckBox) d.findViewById(R.id.displayKnownCheckBox)).isChecked());
			d.dismiss();

			// paid categories, and all words, with the licence unregistered: the purchase dialog
			for (String paid : new String[] {"FAMILY", ""}) {
				// Without a registered licence, each of these opens the purchase dialog instead of
				// the start dialog.
				Dialog shown = dialog(paid);
				assertTrue(String.valueOf(shown), shown instanceof MyLearnSharewareDialog && shown.isShowing());
				shown.dismiss();
			}
			// The play panel stays on panel 1, and no start dialog is left showing.
			assertEquals(1, panel().curPanel);
			for (Dialog shown : ShadowDialog.getShownDialogs()) {
				assertFalse(shown instanceof MyLearnStartPlayDialog && shown.isShowing());
			}
		} finally {
			// The site is stopped even when an assertion fails.
			site.stop();
		}
	}
}
