/*
 * Checks that a failed level download leaves the app usable and that a later download fills the
 * category panel. The app first starts with no site and the A1 level row is tapped; after the
 * connection alert is dismissed, the main panel must still show and no A1 word-list file may
 * exist. A StandInSite is then started and the JVM proxy is pointed at it before A1 is downloaded.
 * The test then checks the level's files and the order of the category headings and rows, and
 * stops the site in the finally block.
 */
package com.torvinia.dehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.torvinia.dehu.prgutil.AppUIUtil;
import com.torvinia.dehu.standin.StandInSite;
import com.torvinia.dehu.util.MyUtil;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Downloading a level from the site and opening its categories. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@Test
	public void aFailedDownloadKeepsTheMainPanelAndTheNextOneListsTheCategories() throws Throwable {
		TorviNiaActivity activity = AppHost.start();
		AppHost.findTagged(AppUIUtil.myLearnPlayPanel, "A1").performClick();
		// The failure shows up only after the download attempt ends, so the test polls up to 30000
		// ms for an alert whose texts contain the connection message.
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& StartTest.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).toString().contains(MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_)), 30000);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		assertEquals(0, AppUIUtil.myLearnPlayPanel.curPanel);
		assertNotNull(AppHost.findTagged(AppUIUtil.myLearnPlayPanel, "A1"));
		assertFalse(new File(MyUtil.getUserHomeDirPath(), "databases/DEHU_A1.wl").exists());

		StandInSite site = StandInSite.start();
		try {
			// The proxy must be applied before downloadLevel so that the download's requests reach
			// the site.
			site.applyJvmProxy();
			AppHost.downloadLevel("A1");
			assertTrue(new File(MyUtil.getUserHomeDirPath(), "databases/DEHU_A1.wl").isFile());
			assertTrue(new File(MyUtil.getUserHomeDirPath(), "databases/DEHU_A1_1.audx").isFile());
			List<String> texts = StartTest.texts(activity.getWindow().getDecorView());
			// The texts come in view-tree order, so list indexes stand for on-screen order;
			// indexOf gives -1 for a missing heading, which the checks below then fail.
			int free = texts.indexOf(MyUtil.fordit(R.string.Free_categories).toUpperCase());
			int paid = texts.indexOf(MyUtil.fordit(R.string.Pay_categories).toUpperCase());
			assertTrue(texts.toString(), free >= 0 && free < texts.indexOf("Ingyenes szavak") && texts.indexOf("Ingyenes szavak") < paid);
			// A missing "Család" gives -1, so paid < -1 fails; each of the 4 and 8 counts must be
			// shown as a whole text.
			assertTrue(texts.toString(), paid < texts.indexOf("Család") && texts.contains("4" + MyUtil.fordit(R.string._word_s_)) && texts.contains("8" + MyUtil.fordit(R.string._word_s_)));
		} finally {
			site.stop();
		}
	}
}
