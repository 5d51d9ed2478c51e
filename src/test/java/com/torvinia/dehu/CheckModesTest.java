/*
 * Plays level A1's FREE category in learn-quick mode to mark two words known. It then runs the
 * word check and the example-sentence check through the play panel's tagged buttons. After each
 * judgement the test checks the start dialog's counts, the known and checked counts in sysDataDb
 * and the daily statistics. asked and chooseAsked wait for the two pauses of a check round: first
 * the word asked with only the start button showing, then the answer shown with the judgement
 * buttons visible.
 */
package com.torvinia.dehu;

import static com.torvinia.dehu.LearnModesTest.click;
import static com.torvinia.dehu.LearnModesTest.dialog;
import static com.torvinia.dehu.LearnModesTest.mode;
import static com.torvinia.dehu.LearnModesTest.panel;
import static com.torvinia.dehu.LearnModesTest.play;
import static com.torvinia.dehu.LearnModesTest.shownWord;
import static com.torvinia.dehu.LearnModesTest.stat;
import static com.torvinia.dehu.LearnModesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import com.torvinia.dehu.prgutil.AppUIUtil;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.standin.StandInSite;
import com.torvinia.dehu.util.MyUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The check modes: a known word is asked, revealed and judged; an example sentence likewise,
 * with a rotation between the reveal and the judgement.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckModesTest {

	@Test
	public void checkModesMarkTheWordAndTheExampleSentenceChecked() throws Throwable {
		StandInSite site = StandInSite.start();
		try {
			TorviNiaActivity activity = AppHost.start(site);
			AppHost.downloadLevel("A1");
			play(mode("FREE", "CHOOSELEARN", "LEARNQUICK"));
			// Each round waits for a shown word, marks it known and moves on, so exactly two words
			// become known.
			for (int i = 0; i < 2; i++) {
				shownWord();
				click(panel(), "KNOWN_WORD");
				click(panel(), "NEXT");
			}
			AppUIUtil.back();

			// the first screen counts the two known words; the word check without example sentences
			Dialog d = dialog("FREE");
			String counts = StartTest.texts(d.getWindow().getDecorView()).toString();
			// Two known words at 50% fits four words in FREE. None of them is checked yet, so the
			// known-and-not-checked line also reads 2.
			assertTrue(counts, counts.contains(MyUtil.fordit(R.string.Known) + ": 2" + MyUtil.fordit(R.string._word_s_) + ", 50%") && counts.contains(MyUtil.fordit(R.string.Known_and_not_checked) + ": 2" + MyUtil.fordit(R.string._word_s_)));
			click(d.getWindow().getDecorView(), "CHOOSECHECK");
			click(d.getWindow().getDecorView(), "CHECK");
			((CheckBox) d.findViewById(R.id.isExampleCheckCheckBox)).setChecked(false);
			play(d);
			String checked = asked();
			// While the word is asked, the translation view shows "?"; START_STOP plays on to the
			// reveal, which replaces it.
			assertEquals("?", text(R.id.enWordTextView));
			click(panel(), "START_STOP");
			chooseAsked();
			assertNotEquals("?", text(R.id.enWordTextView));
			click(panel(), "CHECKED_WORD");
			String unchecked = asked();
			// CHECKED_WORD judges the first word right and moves on, so the next asked word must
			// be a different one.
			assertNotEquals(checked, unchecked);
			click(panel(), "START_STOP");
			chooseAsked();
			click(panel(), "UNCHECKED_WORD");
			// UNCHECKED_WORD judges the second word wrong, and it loses its known mark. The first
			// word keeps its mark with one check, so the day's ok and notok counts are one each.
			assertEquals(1, AppUtil.sysDataDb.getLearnWordCheckedCount(checked));
			assertTrue(AppUtil.sysDataDb.isLearnWordKnown(checked));
			assertFalse(AppUtil.sysDataDb.isLearnWordKnown(unchecked));
			assertEquals(1, stat("day_checked_count_ok"));
			assertEquals(1, stat("day_checked_count_notok"));
			AppUIUtil.back();

			// the example sentence check; its buttons keep judging the sentence after a rotation
			play(mode("FREE", "CHOOSECHECK", "CHECKEXAMPLE"));
			String word = asked();
			int wordChecks = AppUtil.sysDataDb.getLearnWordCheckedCount(word);
			click(panel(), "START_STOP");
			chooseAsked();
			// onConfigurationChanged is called on the same activity after the switch to landscape.
			// The asked word must still be curWordCode.
			RuntimeEnvironment.setQualifiers("+land");
			activity.onConfigurationChanged(activity.getResources().getConfiguration());
			assertEquals(word, panel().curWordCode);
			// The known button, looked up again after the rotation, judges example sentence 0. Its
			// count becomes 1 while the word's own check count stays the same. day_checked_count
			// stays at the two earlier word judgements.
			panel().findViewById(R.id.knownImageButton).performClick();
			AppHost.idle();
			assertEquals(1, AppUtil.sysDataDb.getLearnExampleCheckedCount(word, 0));
			assertEquals(wordChecks, AppUtil.sysDataDb.getLearnWordCheckedCount(word));
			assertEquals(1, stat("day_example_checked_count_ok"));
			assertEquals(2, stat("day_checked_count"));
		} finally {
			site.stop();
		}
	}

	/** The word the check stops at for the user to think (only the start button shown). */
	private static String asked() {
		// isStoppedPlaying alone also holds at the judgement pause. The visible start button with
		// a hidden known button marks the asked pause instead.
		AppHost.waitFor(() -> panel().myPlayMp3.isStoppedPlaying
				&& panel().findViewById(R.id.startImageButton).getVisibility() == View.VISIBLE
				&& panel().findViewById(R.id.knownImageButton).getVisibility() != View.VISIBLE, 20000);
		return panel().curWordCode;
	}

	/** Waits until the answer is shown and the check stops for the user's judgement. */
	private static void chooseAsked() {
		// Once playback stops, a visible known button means the answer has been revealed and the
		// round waits for a judgement.
		AppHost.waitFor(() -> panel().myPlayMp3.isStoppedPlaying
				&& panel().findViewById(R.id.knownImageButton).getVisibility() == View.VISIBLE, 10000);
	}
}
