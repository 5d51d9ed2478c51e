package com.torvinia.dehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.ViewGroup;
import com.torvinia.dehu.prgutil.AppUIUtil;
import com.torvinia.dehu.standin.StandInSite;
import com.torvinia.dehu.util.MyUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** The back key, the Search item and the drawer's Search and Learn rows once A1 is downloaded: play panel, categories, main panel, search. */
@RunWith(RobolectricTestRunner.class)
public class BackTest {

	@Test
	public void backGoesFromPlayToCategoriesToMainAndFromSearchToLearning() throws Throwable {
		TorviNiaActivity activity = AppHost.start(StandInSite.start());
		AppHost.downloadLevel("A1");
		startLearning("FREE");
		// The drawer is closed first, so that the following back presses are judged against the
		// panels alone.
		DrawerTest.closeDrawer(activity);

		// The first back goes from the play panel (2) to the categories (1), which still list the
		// FREE category's title. The second goes to the main panel (0), recognised by its
		// translated own-word-lists label.
		MenuTest.key(activity, KeyEvent.KEYCODE_BACK);
		assertEquals(1, AppUIUtil.myLearnPlayPanel.curPanel);
		assertTrue(StartTest.texts(AppUIUtil.myLearnPlayPanel).contains("Ingyenes szavak"));
		MenuTest.key(activity, KeyEvent.KEYCODE_BACK);
		assertEquals(0, AppUIUtil.myLearnPlayPanel.curPanel);
		assertTrue(StartTest.texts(AppUIUtil.myLearnPlayPanel).contains(MyUtil.fordit(R.string.Own_word_lists)));

		DrawerTest.clickRow(activity, "BibleDiscovery.SEARCH_PANEL");
		assertSame(AppUIUtil.mySearchPanel, content(activity));
		MenuTest.key(activity, KeyEvent.KEYCODE_BACK);
		assertSame(AppUIUtil.myLearnPlayPanel, content(activity));

		// onCreateOptionsMenu fills the bare RoboMenu, so that the Search item can be looked up by
		// its id and handed to onOptionsItemSelected. idle then runs whatever the selection
		// queued.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(TorviNiaActivity.OPTIONS_MENU_SEARCH));
		AppHost.idle();
		assertSame(AppUIUtil.mySearchPanel, content(activity));
		DrawerTest.clickRow(activity, "BibleDiscovery.LEARN_PANEL");
		assertSame(AppUIUtil.myLearnPlayPanel, content(activity));
	}

	/** Taps the category on the category panel and starts learning it with the start dialog's Learn, Learn and Start. */
	static void startLearning(String category) {
		AppHost.findTagged(AppUIUtil.myLearnPlayPanel, category).performClick();
		AppHost.idle();
		// Earlier dialogs stay in ShadowDialog's shown list, so only a MyLearnStartPlayDialog that
		// is still showing counts; get() throws if there is none.
		Dialog dialog = ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof MyLearnStartPlayDialog && d.isShowing()).findFirst().get();
		// The tags are clicked in this order, with an idle after each so that the dialog's next
		// step has been laid out. The wait ends on curPanel 2, the play panel.
		for (String tag : new String[] {"CHOOSELEARN", "LEARN", "STARTPLAY"}) {
			dialog.getWindow().getDecorView().findViewWithTag(tag).performClick();
			AppHost.idle();
		}
		AppHost.waitFor(() -> AppUIUtil.myLearnPlayPanel.curPanel == 2, 10000);
	}

	private static Object content(TorviNiaActivity activity) {
		// The frame's first child is the panel on show; callers compare it by identity with
		// AppUIUtil's panel fields.
		return ((ViewGroup) activity.findViewById(R.id.content_frame)).getChildAt(0);
	}
}
