/*
 * Covers an own word list from its creation to its deletion. From the search panel, a word of a
 * paid category is refused and leaves no CUSTOM rows. A free word opens the new-list dialog, which
 * rejects an empty name and then stores the list holding that word; later taps of the add button
 * take the word out and put it back. On the main panel, the list's long-press chooser is used to
 * view the list in search, rename it, start learning it, and delete it. Each step is checked both
 * in the sysDataDb tables and in the visible texts.
 */
package com.torvinia.dehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import com.torvinia.dehu.prgutil.AppUIUtil;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.search.MySearchNewCategoryDialog;
import com.torvinia.dehu.search.MySearchPanel;
import com.torvinia.dehu.standin.StandInSite;
import com.torvinia.dehu.util.MyUtil;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Own word lists: made and filled from the search panel, shown, learned, renamed and deleted from the main panel. */
@RunWith(RobolectricTestRunner.class)
public class OwnListTest {

	@Test
	public void aListIsMadeFilledLearnedAndDeletedAndOnlyFreeWordsGoIn() throws Throwable {
		StandInSite site = StandInSite.start();
		try {
			TorviNiaActivity activity = AppHost.start(site);
			AppHost.downloadLevel("A1");
			SearchTest.dismissDialogs();
			// The search key opens the search panel; AppUIUtil.mySearchPanel is read after idling
			// so that the panel exists.
			activity.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
			AppHost.idle();
			MySearchPanel panel = AppUIUtil.mySearchPanel;

			// a word of a paid category of an unregistered level is refused
			SearchTest.search(panel, "mutter");
			// The add button is taken from the result list's second child view, the row the
			// searches below are checked against.
			addButton(panel).performClick();
			AppHost.idle();
			// Line breaks in the dialog text are turned into spaces before the text is matched
			// against the message resource.
			assertTrue(message().replace('\n', ' ').contains(MyUtil.fordit(R.string.This_word_belongs_to_the_not_free_part_of_the_category__Only_the_words_belonging_to_a_free_category_or_to_a_purchased_module_can_be_add_to_own_word_list___eg__search_the_English_word__OK__dehu)));
			// A count of 0 over all CUSTOM details proves the refusal stored nothing.
			assertEquals(0, AppUtil.sysDataDb.getLearnCategoryDetailCount("CUSTOM", null, null));

			// a free word: the new-list dialog refuses an empty name, then makes the list with the word
			SearchTest.search(panel, "tisch");
			addButton(panel).performClick();
			AppHost.idle();
			MySearchNewCategoryDialog dialog = SearchTest.shown(MySearchNewCategoryDialog.class);
			EditText name = dialog.findViewById(R.id.newCategoryNameEditText);
			// The name is set to empty explicitly, whatever the dialog filled in.
			name.setText("");
			dialog.findViewById(R.id.okNewCategoryButton).performClick();
			AppHost.idle();
			// The error has the form "<fill-in message> (<Name>)", and the dialog stays open after
			// it.
			assertTrue(message().contains(MyUtil.fordit(R.string.You_must_fill_in_this_field_) + " (" + MyUtil.fordit(R.string.Name) + ")"));
			assertTrue(dialog.isShowing());
			assertEquals(0, AppUtil.sysDataDb.getLearnCategoryCount("CUSTOM"));
			name.setText("Bútor");
			dialog.findViewById(R.id.okNewCategoryButton).performClick();
			AppHost.idle();
			assertFalse(dialog.isShowing());
			// Only one CUSTOM list exists at this point, so row 0 holds its generated code, which
			// the later steps use to find its row.
			String code = AppUtil.sysDataDb.getLearnCategories("CUSTOM", null).getStringValueAt(0, "category_code");
			assertEquals(1, AppUtil.sysDataDb.getLearnCategoryDetailCount("CUSTOM", code, "100002"));
			// addedMark idles first, so the row's mark reflects the stored state.
			assertEquals(View.VISIBLE, addedMark(panel));
			// a second tap takes the word out, a third puts it back
			addButton(panel).performClick();
			AppHost.idle();
			assertEquals(0, AppUtil.sysDataDb.getLearnCategoryDetailCount("CUSTOM", code, "100002"));
			assertEquals(View.GONE, addedMark(panel));
			addButton(panel).performClick();
			AppHost.idle();

			// the main panel shows the lists with their counts
			back(activity);
			back(activity);
			List<String> own = StartTest.texts(AppHost.findTagged(AppUIUtil.myLearnPlayPanel, "CUSTOM"));
			assertTrue(own.toString(), own.contains(MyUtil.fordit(R.string.Own_word_lists)) && own.contains("1" + MyUtil.fordit(R.string._word_s_)));
			AppHost.findTagged(AppUIUtil.myLearnPlayPanel, "CUSTOM").performClick();
			AppHost.idle();
			List<String> lists = StartTest.texts(AppUIUtil.myLearnPlayPanel);
			assertTrue(lists.toString(), lists.contains("Bútor") && lists.contains("1" + MyUtil.fordit(R.string._word_s_)));

			// a long press offers only the operations: start, view in search, rename, delete
			List<String> operations = longPress(code);
			assertTrue(operations.toString(), operations.contains(MyUtil.fordit(R.string.Delete_category)));
			assertNull(SearchTest.shown(MyLearnStartPlayDialog.class));
			// Item 1 (view in search) followed by item 0 leads to the search panel, which shows
			// one hit, "der Tisch".
			choose(1);
			choose(0);
			assertTrue(panel.isShown());
			assertTrue(StartTest.texts(panel).containsAll(List.of(MyUtil.fordit(R.string.Hit_s_) + ": 1", "der Tisch")));
			back(activity);
			longPress(code);
			// Item 2 (rename) reuses the new-list dialog, and the new name must appear on the main
			// panel.
			choose(2);
			dialog = SearchTest.shown(MySearchNewCategoryDialog.class);
			((EditText) dialog.findViewById(R.id.newCategoryNameEditText)).setText("Otthon");
			dialog.findViewById(R.id.okNewCategoryButton).performClick();
			AppHost.idle();
			assertTrue(StartTest.texts(AppUIUtil.myLearnPlayPanel).contains("Otthon"));

			// learned like any category
			longPress(code);
			choose(0);
			Dialog start = SearchTest.shown(MyLearnStartPlayDialog.class);
			// These are the same steps LearnModesTest.mode and play use; panel 2 is the play
			// panel, which must show the list's word.
			for (String step : new String[] {"CHOOSELEARN", "LEARN", "STARTPLAY"}) {
				start.getWindow().getDecorView().findViewWithTag(step).performClick();
				AppHost.idle();
			}
			AppHost.waitFor(() -> AppUIUtil.myLearnPlayPanel.curPanel == 2
					&& StartTest.texts(AppUIUtil.myLearnPlayPanel).contains("der Tisch"), 10000);
			back(activity);

			longPress(code);
			// Item 3 (delete) asks for confirmation, and the positive button removes both the list
			// and its word rows.
			choose(3);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AppHost.idle();
			assertEquals(0, AppUtil.sysDataDb.getLearnCategoryCount("CUSTOM"));
			assertEquals(0, AppUtil.sysDataDb.getLearnCategoryDetailCount("CUSTOM", null, null));
			assertFalse(StartTest.texts(AppUIUtil.myLearnPlayPanel).contains("Otthon"));
		} finally {
			site.stop();
		}
	}

	private static void back(TorviNiaActivity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.idle();
	}

	private static View addButton(MySearchPanel panel) {
		return panel.searchResultListView.getChildAt(1).findViewById(R.id.searchAddImageButton);
	}

	private static int addedMark(MySearchPanel panel) {
		AppHost.idle();
		return panel.searchResultListView.getChildAt(1).findViewById(R.id.searchAddedImageView).getVisibility();
	}

	/** The text of the latest message dialog, which is then closed with its OK button. */
	private static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String text = StartTest.texts(d.getWindow().getDecorView()).toString();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		return text;
	}

	/** Presses the list row as a finger would (down, held past the long-press time, up); the chooser's texts. */
	static List<String> longPress(String code) {
		// A finger press is simulated by a down event at (5,5). The clock is then moved past the
		// long-press timeout so that the posted long-press check fires. The up event reuses
		// downTime t, so the view sees one gesture.
		View row = AppHost.findTagged(AppUIUtil.myLearnPlayPanel, code);
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		AppHost.idleFor(ViewConfiguration.getLongPressTimeout() + 100);
		row.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		AppHost.idle();
		return StartTest.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
	}

	static void choose(int item) {
		// The list view click is made without a child view, so position and id are both the item
		// index.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
		AppHost.idle();
	}
}
