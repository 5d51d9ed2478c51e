package com.torvinia.dehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import com.torvinia.dehu.prgutil.AppUIUtil;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.standin.StandInSite;
import com.torvinia.dehu.uiutil.MyToolBarButton;
import com.torvinia.dehu.util.MyDataStore;
import com.torvinia.dehu.util.MyUtil;
import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The learn modes from the category panel's start dialog: what each one shows and plays, and
 * what its buttons leave in the learn tables and the day's statistics. Also the steps between
 * words, the end of the list and a rotation during a word step.
 */
@RunWith(RobolectricTestRunner.class)
public class LearnModesTest {

	@Test
	public void eachLearnModeMarksTheShownWordKnownForTheDay() throws Throwable {
		StandInSite site = StandInSite.start();
		try {
			TorviNiaActivity activity = AppHost.start(site);
			AppHost.downloadLevel("A1");

			// quick listening: the word and its voice, then the meaning by itself; known; next, previous
			play(mode("FREE", "CHOOSELEARN", "LEARNQUICK"));
			String first = shownWord();
			assertTrue(played(first + " DE_WORD"));
			AppHost.waitFor(() -> played(first + " HU_WORD") && !"".equals(text(R.id.huWordTextView)), 10000);
			click(panel(), "KNOWN_WORD");
			assertTrue(AppUtil.sysDataDb.isLearnWordKnown(first));
			assertEquals(1, stat("day_known_count_ok"));
			click(panel(), "NEXT");
			AppHost.waitFor(() -> !first.equals(panel().curWordCode), 5000);
			assertEquals("4/2", text(R.id.playCountTextView));
			panel().onClick(new MyToolBarButton(activity, "", "PREVIOUS"));
			AppHost.waitFor(() -> first.equals(panel().curWordCode), 5000);
			AppUIUtil.back();
			assertEquals(1, panel().curPanel);
			assertEquals("4 /1" + MyUtil.fordit(R.string._word_s_), row("FREE", R.id.categoryCountTextView));
			assertEquals("25%", row("FREE", R.id.knownTextView));

			// learning with repetition: known toggles; a rotation in the word step keeps the word
			play(mode("FREE", "CHOOSELEARN", "LEARN"));
			String second = shownWord();
			assertNotEquals(first, second);
			String german = text(R.id.enWordTextView);
			RuntimeEnvironment.setQualifiers("+land");
			activity.onConfigurationChanged(activity.getResources().getConfiguration());
			assertEquals(second, panel().curWordCode);
			assertEquals(german, text(R.id.enWordTextView));
			assertEquals(View.GONE, panel().findViewById(R.id.imageLinearLayout).getVisibility());
			click(panel(), "KNOWN_WORD");
			click(panel(), "KNOWN_WORD");
			assertFalse(AppUtil.sysDataDb.isLearnWordKnown(second));
			assertEquals(1, stat("day_known_count_notok"));
			AppUIUtil.back();

			// learning with example sentences starts at once: the host speaks German
			play(mode("FREE", "CHOOSELEARN", "LEARNEXAMPLE"));
			String third = shownWord();
			click(panel(), "KNOWN_WORD");
			assertTrue(AppUtil.sysDataDb.isLearnWordKnown(third));
			assertEquals(3, stat("day_known_count_ok"));
			AppUIUtil.back();

			// the rest known in quick listening; past the last word the list is empty
			play(mode("FREE", "CHOOSELEARN", "LEARNQUICK"));
			for (int i = 0; i < 2; i++) {
				String word = shownWord();
				click(panel(), "KNOWN_WORD");
				click(panel(), "NEXT");
				AppHost.waitFor(() -> !word.equals(panel().curWordCode), 5000);
			}
			AppHost.waitFor(() -> panel().curPanel == 1, 5000);
			assertTrue(StartTest.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).toString()
					.contains(MyUtil.fordit(R.string.No__more__suitable_words_in_this_category_for_the_selected_terms_)));
			assertEquals(4, AppUtil.sysDataDb.getLearnCategoryDetailCount("A1", "FREE", null, true, false, true, true, true, true));
			assertEquals(5, stat("day_known_count_ok"));
			assertTrue(stat("day_displayed_count_learn") >= 5);
		} finally {
			site.stop();
		}
	}

	static MyLearnPlayPanel panel() {
		return AppUIUtil.myLearnPlayPanel;
	}

	/** Taps a category row and returns the start dialog it opens. */
	static Dialog dialog(String category) {
		AppHost.findTagged(panel(), category).performClick();
		AppHost.idle();
		return ShadowDialog.getLatestDialog();
	}

	/** The start dialog of a category on the parameter screen of a mode (no confirmation asked). */
	static Dialog mode(String category, String choice, String mode) {
		Dialog d = dialog(category);
		click(d.getWindow().getDecorView(), choice);
		click(d.getWindow().getDecorView(), mode);
		return d;
	}

	/** Presses the dialog's start button and waits for the play panel. */
	static void play(Dialog d) {
		click(d.getWindow().getDecorView(), "STARTPLAY");
		AppHost.waitFor(() -> panel().curPanel == 2, 5000);
	}

	static void click(View root, String tag) {
		root.findViewWithTag(tag).performClick();
		AppHost.idle();
	}

	/** A text of a category row of the category panel. */
	static String row(String category, int id) {
		return ((TextView) AppHost.findTagged(panel(), category).findViewById(id)).getText().toString();
	}

	static String text(int id) {
		return ((TextView) panel().findViewById(id)).getText().toString();
	}

	/** The word of the play panel once its queue has counted it as displayed. */
	static String shownWord() {
		AppHost.waitFor(() -> !MyUtil.isEmpty(panel().curWordCode) && !panel().myPlayMp3.playOperationV.contains("DISPLAYED")
				&& displayed(panel().curWordCode) > 0, 10000);
		return panel().curWordCode;
	}

	static int displayed(String word) {
		try {
			MyDataStore ds = AppUtil.sysDataDb.getLearnWords("A1", word, true, true, true, true, true, true, false);
			return ds.getIntegerValueAt(0, "displayed");
		} catch (Throwable t) {
			throw new AssertionError(t);
		}
	}

	/** True when the last two MP3 files handed to MediaPlayer hold the clip of the word type ("<word> <type>"). */
	static boolean played(String clip) {
		for (String name : new String[] {".test.mp3", ".test2.mp3"}) {
			try {
				File f = new File(MyUtil.getUserHomeDirPath(), name);
				if (f.isFile() && new String(Files.readAllBytes(f.toPath()), "ISO-8859-1").endsWith(clip)) {
					return true;
				}
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
		return false;
	}

	/** A column of today's A1 row of the learn statistics. */
	static int stat(String column) throws Throwable {
		MyDataStore ds = AppUtil.sysDataDb.getLearnStats(new Date(), "A1");
		return ds.getRowCount() == 0 ? 0 : ds.getIntegerValueAt(0, column);
	}
}
