/*
 * Starts the app against the site from StandInSite, downloads level A1, starts learning the FREE
 * category, and then checks the drawer that the menu key opens over the play panel. NEXT and
 * PREVIOUS move the panel's "4/x" text, and the add-to-list row opens the category chooser. The
 * Synchronization and Blog rows must show badges equal to the sync upload count and the unread
 * blog count. badge() finds a row by the start of its first text and reads its last child.
 */
package com.torvinia.dehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.torvinia.dehu.prgutil.AppUIUtil;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.standin.StandInSite;
import com.torvinia.dehu.sync.MySyncDisplayThread;
import com.torvinia.dehu.uiutil.MyBadgeView;
import com.torvinia.dehu.util.MyUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The drawer in the play panel: its special rows and the sync and blog badges. */
@RunWith(RobolectricTestRunner.class)
public class PlayDrawerTest {

	@Test
	public void inThePlayPanelTheDrawerStepsToNextAndPreviousAndAddsToAListAndShowsTheBadges() throws Throwable {
		TorviNiaActivity activity = AppHost.start(StandInSite.start());
		AppHost.downloadLevel("A1");
		BackTest.startLearning("FREE");
		// The drawer is closed first so that the menu key below can be seen to open it.
		DrawerTest.closeDrawer(activity);
		assertTrue(StartTest.texts(AppUIUtil.myLearnPlayPanel).contains("4/1"));

		MenuTest.key(activity, KeyEvent.KEYCODE_MENU);
		assertTrue(DrawerTest.drawerOpen(activity));
		// badge() returns "" when there is no badge view, and String.valueOf never gives "", so
		// these checks also require both badges to be present.
		assertEquals(String.valueOf(MySyncDisplayThread.getSyncUploadCount()), badge(activity, R.string.Synchronization));
		assertEquals(String.valueOf(AppUtil.sysDataDb.getBlogUnreadCount()), badge(activity, R.string.Blog));
		DrawerTest.clickRow(activity, "NEXT");
		assertTrue(StartTest.texts(AppUIUtil.myLearnPlayPanel).contains("4/2"));
		DrawerTest.clickRow(activity, "PREVIOUS");
		assertTrue(StartTest.texts(AppUIUtil.myLearnPlayPanel).contains("4/1"));
		DrawerTest.clickRow(activity, "BibleDiscovery.ADD_TO_LIST");
		// The chooser's texts are joined into one string, which also serves as the failure
		// message.
		String chooser = StartTest.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).toString();
		assertTrue(chooser, chooser.contains(MyUtil.fordit(R.string.Please_select_a_category)));
	}

	/** The badge text on the drawer row whose text starts with the string; "" without a badge. */
	private static String badge(TorviNiaActivity activity, int text) {
		// The rows are the children of the drawer's first child.
		ViewGroup rows = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.left_drawer)).getChildAt(0);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			// Rows that are not ViewGroups are skipped, and only the first text of each row is
			// compared, so the first row starting with the translated string is used.
			if (row instanceof ViewGroup && StartTest.texts(row).get(0).startsWith(MyUtil.fordit(text))) {
				View last = ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1);
				return last instanceof MyBadgeView ? ((TextView) last).getText().toString() : "";
			}
		}
		// When no row matches, the test fails here rather than returning "".
		throw new AssertionError("no row " + MyUtil.fordit(text));
	}
}
