package com.torvinia.dehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import com.torvinia.dehu.prgutil.AppUIUtil;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.util.MyUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** The options menu, the menu, home and back keys on the main panel, from the app's start, and the exit. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void theStartOpensTheDrawerMenuKeysToggleItBackClosesItThenAsksToExitAndYesClosesTheApp() throws Throwable {
		TorviNiaActivity activity = AppHost.start();
		assertTrue(DrawerTest.drawerOpen(activity));

		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(TorviNiaActivity.OPTIONS_MENU_MENU));
		assertFalse(DrawerTest.drawerOpen(activity));
		key(activity, KeyEvent.KEYCODE_MENU);
		assertTrue(DrawerTest.drawerOpen(activity));
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertFalse(DrawerTest.drawerOpen(activity));
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(DrawerTest.drawerOpen(activity));

		key(activity, KeyEvent.KEYCODE_BACK);
		assertFalse(DrawerTest.drawerOpen(activity));
		assertEquals(0, AppUIUtil.myLearnPlayPanel.curPanel);
		activity.onOptionsItemSelected(menu.findItem(TorviNiaActivity.OPTIONS_MENU_BACK));
		AppHost.idle();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		String question = StartTest.texts(exit.getWindow().getDecorView()).toString();
		assertTrue(question, question.contains(MyUtil.fordit(R.string.Are_you_sure_that_you_want_to_exit_)));
		assertFalse(activity.isFinishing());
		assertNotNull(AppUtil.myInAppBilling.mHelper);

		// Yes runs windowClosing, which closes down and finishes the activity, then posts System.exit.
		// Only the tasks up to the finish are run; the test ends before the looper runs again, and
		// Robolectric drops the queued tasks at the end of a test.
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 10 && !activity.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertTrue(activity.isFinishing());
		assertNull(AppUtil.myInAppBilling.mHelper);
	}

	static void key(TorviNiaActivity activity, int code) {
		activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}
}
