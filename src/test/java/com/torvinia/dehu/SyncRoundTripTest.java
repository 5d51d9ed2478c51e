/*
 * Simulates two installs on one device by renaming the home folder. Install A learns a word, puts
 * it in a new own list, logs in and syncs. A's folder is then moved aside, and B starts wiped,
 * logs in with the same e-mail and syncs from the ask dialog; B must receive the word, today's
 * statistics and the list entry. B deletes the list and syncs. The folders are then swapped back
 * and A restarts, still holding the list; after A syncs, the list and its entry are gone. The
 * finally block stops the site and removes A's folder copy.
 */
package com.torvinia.dehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import com.torvinia.dehu.prgutil.AppUIUtil;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.search.MySearchNewCategoryDialog;
import com.torvinia.dehu.standin.StandInSite;
import com.torvinia.dehu.sync.MySyncAskStartDialog;
import com.torvinia.dehu.sync.MySyncDisplayThread;
import com.torvinia.dehu.util.MyDataStore;
import com.torvinia.dehu.util.MyReturn;
import com.torvinia.dehu.util.MyUtil;
import java.io.File;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Two installs with one e-mail: what one learns reaches the other through the sync service, and
 * a deleted own list is deleted on the other install too.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncRoundTripTest {

	@Test
	public void learnedWordStatisticsAndAListDeletionReachTheOtherInstall() throws Throwable {
		StandInSite site = StandInSite.start();
		File home = new File(MyUtil.getUserHomeDirPath());
		File homeOfA = new File(home.getPath() + "-A");
		try {
			TorviNiaActivity a = AppHost.start(site);
			AppHost.downloadLevel("A1");
			String word = learnFirstWord(a);
			String list = newOwnList(word, "Meine Liste");
			// A non-empty badge marks unsynced changes before login; after the sync it must be
			// empty.
			assertNotEquals("", SyncSteps.syncBadge(a));
			SyncSteps.login(a, SyncSteps.EMAIL, "secret");
			SyncSteps.startSync(a, site);
			assertEquals("", SyncSteps.syncBadge(a));

			// B: a fresh install on the same device (A's data put aside)
			a.finish();
			AppHost.idle();
			// renameTo reports failure by returning false, hence the assertTrue. Restarting with
			// wipe true then gives B an empty home.
			assertTrue(home.renameTo(homeOfA));
			TorviNiaActivity b = SyncSteps.restart(a, site, true);
			AppHost.downloadLevel("A1");
			assertFalse(AppUtil.sysDataDb.isLearnWordKnown(word));
			SyncSteps.login(b, SyncSteps.EMAIL, "secret");
			SyncSteps.syncMenu(b, 2);
			MySyncAskStartDialog ask = SyncSteps.waitShown(MySyncAskStartDialog.class, null);
			// Waiting for the sync display thread to end before counting requests means
			// waitSyncEnd only counts requests that the OK tap triggers.
			AppHost.waitFor(() -> MySyncDisplayThread.currentThread == null, 30000);
			int before = site.server().getRequests("prgsync").size();
			ask.findViewById(R.id.okButton).performClick();
			SyncSteps.waitSyncEnd(site, before);
			assertTrue(AppUtil.sysDataDb.isLearnWordKnown(word));
			MyDataStore stat = AppUtil.sysDataDb.getLearnStats(new Date(), "A1");
			assertEquals(1, stat.getRowCount());
			// One row for today and A1 with day_known_count 1: the single word learned on A.
			assertEquals(1, (int) stat.getIntegerValueAt(0, "day_known_count"));
			// B also received A's own list, with its one entry for the word.
			assertEquals(1, AppUtil.sysDataDb.getLearnCategoryDetailCount("CUSTOM", list, word));

			deleteOwnList(b, list);
			SyncSteps.startSync(b, site);

			// back to A, which still has the list
			b.finish();
			AppHost.idle();
			// B's home is removed first, so A's folder can be renamed back onto a free path.
			SyncSteps.deleteTree(home);
			assertTrue(homeOfA.renameTo(home));
			// wipe false reopens A's data as it was left.
			a = SyncSteps.restart(b, site, false);
			// Before its sync, A still holds the list that B deleted.
			assertEquals(1, AppUtil.sysDataDb.getLearnCategories("CUSTOM", list).getRowCount());
			SyncSteps.startSync(a, site);
			// After the sync both the list and its entry for the word are gone.
			assertEquals(0, AppUtil.sysDataDb.getLearnCategories("CUSTOM", list).getRowCount());
			assertEquals(0, AppUtil.sysDataDb.getLearnCategoryDetailCount("CUSTOM", list, word));
		} finally {
			site.stop();
			SyncSteps.deleteTree(homeOfA);
		}
	}

	/** Learns the first word of the free category in the play panel: marks it known and goes back. */
	static String learnFirstWord(TorviNiaActivity activity) throws Throwable {
		AppHost.findTagged(AppUIUtil.myLearnPlayPanel, "FREE").performClick();
		MyLearnStartPlayDialog start = SyncSteps.waitShown(MyLearnStartPlayDialog.class, null);
		start.findViewById(R.id.chooseLearnButton).performClick();
		start.findViewById(R.id.learnButton).performClick();
		// The learn choice brings a message that must be confirmed before play can start.
		SyncSteps.okMessage(MyUtil.fordit(R.string.Show_this_dialog_in_the_future));
		start.findViewById(R.id.startPlayButton).performClick();
		AppHost.ttsReady();
		// The word code is read only once the play panel has set it; gives up after 30000 ms.
		AppHost.waitFor(() -> AppUIUtil.myLearnPlayPanel.curWordCode != null, 30000);
		String word = AppUIUtil.myLearnPlayPanel.curWordCode;
		// knownImageButton marks the shown word known, then back leaves the play view.
		activity.findViewById(R.id.knownImageButton).performClick();
		AppUIUtil.back();
		AppHost.idle();
		return word;
	}

	/** A new own list with the word, made the way the search panel's "new list" choice makes it; its code. */
	static String newOwnList(String word, String name) throws Throwable {
		// The "*NEW*" code asks for a new list, so the name dialog opens instead of the word being
		// added to an existing list.
		AppUIUtil.mySearchPanel.addToCustomCategory("*NEW*", null, word);
		MySearchNewCategoryDialog dialog = SyncSteps.waitShown(MySearchNewCategoryDialog.class, null);
		((android.widget.EditText) dialog.findViewById(R.id.newCategoryNameEditText)).setText(name);
		dialog.findViewById(R.id.okNewCategoryButton).performClick();
		AppHost.idle();
		MyDataStore ds = AppUtil.sysDataDb.getLearnCategories("CUSTOM", null);
		// The new list is taken to be the last CUSTOM row. With no CUSTOM rows, the index would be
		// -1.
		return ds.getStringValueAt(ds.getRowCount() - 1, "category_code");
	}

	/** Deletes an own list from the own lists' panel (long press, Delete category, yes). */
	static void deleteOwnList(TorviNiaActivity activity, String list) {
		AppHost.findTagged(AppUIUtil.myLearnPlayPanel, "CUSTOM").performClick();
		// curPanel 1 is the own lists' panel, which must show before its rows are searched.
		AppHost.waitFor(() -> AppUIUtil.myLearnPlayPanel.curPanel == 1, 30000);
		View row = SyncSteps.find(AppUIUtil.myLearnPlayPanel, v -> v.getTag() instanceof MyReturn
				&& "CATEGORY".equals(((MyReturn) v.getTag()).ret1) && list.equals(((MyReturn) v.getTag()).ret2));
		row.performLongClick();
		AlertDialog chooser = SyncSteps.waitShown(AlertDialog.class, MyUtil.fordit(R.string.Delete_category));
		// Item 3 of the long-press chooser, passed as both position and id, is taken as the delete
		// choice.
		chooser.getListView().performItemClick(null, 3, 3);
		AppHost.idle();
		// The confirmation's positive button performs the deletion.
		SyncSteps.waitShown(AlertDialog.class, MyUtil.fordit(R.string.Are_you_sure_you_want_to_delete_this_category_)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
	}
}
