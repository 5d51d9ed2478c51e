package com.torvinia.dehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import com.torvinia.dehu.dialogs.MyAboutDialog;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.MyHomePageUtil;
import com.torvinia.dehu.prgutil.MyLanguageUtil;
import com.torvinia.dehu.reg.MyRegUtil;
import com.torvinia.dehu.standin.StandInSite;
import com.torvinia.dehu.util.MyReturn;
import com.torvinia.dehu.util.MyUtil;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The navigation drawer's rows from the app's start, and the drawer steps the other tests here use. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

	@Test
	public void theAboutRowShowsNameVersionAuthorHomePageTheLicenceAssetAndTheLibraryNotices() throws Throwable {
		TorviNiaActivity activity = AppHost.start(StandInSite.start());
		clickRow(activity, "BibleDiscovery.ABOUT_PANEL");

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MyAboutDialog && dialog.isShowing());
		String text = String.join("\n", StartTest.texts(dialog.getWindow().getDecorView()));
		assertTrue(text, text.contains(AppUtil.getProgramNameStr() + " v" + MyRegUtil.getProgramVersion()));
		assertTrue(text, text.contains(AppUtil.getAuthorStr()));
		assertTrue(text, text.contains(MyHomePageUtil.getMyHomePage(true)));
		try (InputStream in = activity.getAssets().open("license/license_hu.txt")) {
			for (String line : new String(in.readAllBytes(), Charset.forName("ISO-8859-2")).split("\n")) {
				assertTrue(line, text.contains(line.trim()));
			}
		}
		assertTrue(text, text.contains("MPAndroidChart"));
	}

	@Test
	public void theWebsiteAndSocialRowsOpenTheBrowserAtTheAddressesTheCodeBuilds() throws Throwable {
		TorviNiaActivity activity = AppHost.start(StandInSite.start());
		clickRow(activity, "BibleDiscovery.HOMEPAGE");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(MyHomePageUtil.getMyHomePage(true), intent.getDataString());

		clickRow(activity, "BibleDiscovery.FACEBOOK");
		assertEquals(MyHomePageUtil.getMyFacebook(), shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void theLanguageRowSwitchesTheInterfaceFromTheHungarianDefaultToGermanAndBackAfterARestart() throws Throwable {
		StandInSite site = StandInSite.start();
		TorviNiaActivity activity = AppHost.start(site);
		assertEquals("hu", AppUtil.sysDataDb.getProperty("LANGUAGE"));
		assertShownIn(activity, "hu");

		AlertDialog chooser = chooseLanguage(activity, 1);
		assertEquals("[" + MyUtil.fordit(R.string.Interface_language) + ", Magyar (Hungarian), " + MyUtil.fordit(R.string.German__German_) + "]",
				StartTest.texts(chooser.getWindow().getDecorView()).toString());
		assertEquals("de", AppUtil.sysDataDb.getProperty("LANGUAGE"));
		String question = StartTest.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).toString();
		assertTrue(question, question.contains(MyUtil.fordit(R.string.Please_restart_the_program_for_the_changes_to_take_effect_)));

		activity = restart(activity, site);
		assertShownIn(activity, "de");
		chooseLanguage(activity, 0);
		assertEquals("hu", AppUtil.sysDataDb.getProperty("LANGUAGE"));
		assertShownIn(restart(activity, site), "hu");
	}

	/** Ends the app and starts it in a new process, which reads the stored language afresh. */
	private static TorviNiaActivity restart(TorviNiaActivity activity, StandInSite site) throws Throwable {
		activity.finish();
		MyLanguageUtil.curLanguageCode = null;
		return AppHost.start(site);
	}

	/** Opens the language chooser from the drawer, taps an item and returns the chooser. */
	private static AlertDialog chooseLanguage(TorviNiaActivity activity, int item) {
		clickRow(activity, "BibleDiscovery.LANGUAGE");
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(chooser).clickOnItem(item);
		AppHost.idle();
		return chooser;
	}

	/** The main panel shows its "Own word lists" row in the app's own resource text of that language. */
	private static void assertShownIn(TorviNiaActivity activity, String language) {
		Configuration conf = new Configuration(activity.getResources().getConfiguration());
		conf.setLocale(new Locale(language));
		String own = activity.createConfigurationContext(conf).getString(R.string.Own_word_lists);
		assertEquals(own, MyUtil.fordit(R.string.Own_word_lists));
		assertTrue(own, StartTest.texts(activity.getWindow().getDecorView()).contains(own));
	}

	@Test
	public void theSynchronizationRowOpensTheSyncChooser() throws Throwable {
		TorviNiaActivity activity = AppHost.start(StandInSite.start());
		clickRow(activity, "BibleDiscovery.SYNC_MENU");
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(StartTest.texts(chooser.getWindow().getDecorView()).contains(MyUtil.fordit(R.string.Start_synchronization)));
	}

	/** Whether the drawer is open once its slide has ended: the slide moves on in computeScroll, which a frame's draw calls and Robolectric does not. */
	static boolean drawerOpen(TorviNiaActivity activity) {
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		for (int i = 0; i < 60; i++) {
			AppHost.idleFor(16);
			drawer.computeScroll();
		}
		return drawer.isDrawerOpen(GravityCompat.START);
	}

	/** Closes the drawer with the back key if it is open. */
	static void closeDrawer(TorviNiaActivity activity) {
		if (drawerOpen(activity)) {
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertFalse(drawerOpen(activity));
		}
	}

	/**
	 * Taps the drawer row with the given action command and checks that the tap closed the drawer.
	 * A closed drawer is opened with the menu key first: a second start in one JVM can leave it
	 * closed, the app's statics still holding parts of the first start.
	 */
	static void clickRow(TorviNiaActivity activity, String command) {
		if (!drawerOpen(activity)) {
			activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			assertTrue(drawerOpen(activity));
		}
		row(activity.findViewById(R.id.left_drawer), command).performClick();
		AppHost.idle();
		assertFalse(drawerOpen(activity));
	}

	private static View row(View v, String command) {
		if (v.getTag() instanceof MyReturn && command.equals(((MyReturn) v.getTag()).ret1)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = row(((ViewGroup) v).getChildAt(i), command);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
