package com.torvinia.dehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.standin.StandInServer;
import com.torvinia.dehu.standin.StandInSite;
import com.torvinia.dehu.sync.MySyncDeleteLocalDialog;
import com.torvinia.dehu.sync.MySyncDeleteServerDialog;
import com.torvinia.dehu.sync.MySyncSettingsDialog;
import com.torvinia.dehu.util.MyUtil;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings dialog's special operations: deleting the local sync data and the data in the cloud. */
@RunWith(RobolectricTestRunner.class)
public class SyncDataDeletionTest {

	@Test
	public void deletedLocalDataComesBackFromTheCloudAndDeletedCloudDataLeavesTheAccountEmpty() throws Throwable {
		StandInSite site = StandInSite.start();
		try {
			TorviNiaActivity activity = AppHost.start(site);
			AppHost.downloadLevel("A1");
			String word = SyncRoundTripTest.learnFirstWord(activity);
			SyncSteps.login(activity, SyncSteps.EMAIL, "secret");
			SyncSteps.startSync(activity, site);
			// After the first sync the service holds exactly one DEHU_LW row for the e-mail: the
			// learned word.
			assertEquals(Integer.valueOf(1), site.syncService().rowCounts(SyncSteps.EMAIL).get("DEHU_LW"));

			// a wrong code is refused; the shown one deletes
			MySyncDeleteLocalDialog local = special(activity, R.id.deleteLocalDataButton, MySyncDeleteLocalDialog.class);
			// "1" is used as the wrong code: the dialog must stay open and the word stay known.
			confirm(local, "1");
			SyncSteps.okMessage(MyUtil.fordit(R.string.Please_enter_the_following_characters_));
			assertTrue(local.isShowing());
			assertTrue(AppUtil.sysDataDb.isLearnWordKnown(word));
			confirm(local, code(local));
			assertFalse(local.isShowing());
			assertFalse(AppUtil.sysDataDb.isLearnWordKnown(word));

			SyncSteps.startSync(activity, site);
			assertTrue(AppUtil.sysDataDb.isLearnWordKnown(word));

			MySyncDeleteServerDialog server = special(activity, R.id.deleteServerDataButton, MySyncDeleteServerDialog.class);
			// The shown code with "0" appended can never equal it, so the refusal path runs and
			// DEV_UP_ID must not become -3.
			confirm(server, code(server) + "0");
			SyncSteps.okMessage(MyUtil.fordit(R.string.Please_enter_the_following_characters_));
			assertFalse("-3".equals(AppUtil.sysDataDb.getProperty("DEV_UP_ID")));
			confirm(server, code(server));
			assertFalse(server.isShowing());
			SyncSteps.startSync(activity, site);
			List<StandInServer.Request> requests = site.server().getRequests("prgsync");
			// reduce keeps the last match, the latest CONNECT; get throws if no CONNECT was sent.
			StandInServer.Request connect = requests.stream().filter(r -> "CONNECT".equals(r.param("operation")))
					.reduce((x, y) -> y).get();
			assertEquals("-3", connect.param("dev_up_id"));
			assertTrue(site.syncService().rowCounts(SyncSteps.EMAIL).toString(), site.syncService().rowCounts(SyncSteps.EMAIL).isEmpty());
			// The server deletion and the sync after it leave the local word known.
			assertTrue(AppUtil.sysDataDb.isLearnWordKnown(word));
		} finally {
			site.stop();
		}
	}

	/** Opens the sync settings, unfolds the special operations and taps one; the dialog it opens. */
	static <T extends Dialog> T special(TorviNiaActivity activity, int button, Class<T> type) {
		// Item 1 of the sync chooser opens the settings.
		SyncSteps.syncMenu(activity, 1);
		MySyncSettingsDialog settings = SyncSteps.waitShown(MySyncSettingsDialog.class, null);
		// The deletion buttons are tapped only after syncOtherButton has unfolded the special
		// operations.
		settings.findViewById(R.id.syncOtherButton).performClick();
		settings.findViewById(button).performClick();
		return SyncSteps.waitShown(type, null);
	}

	static String code(Dialog dialog) {
		// Reads the code the dialog shows the user; confirm with this value takes the deleting
		// path.
		return ((TextView) dialog.findViewById(R.id.chaptaTextView)).getText().toString();
	}

	static void confirm(Dialog dialog, String code) {
		((EditText) dialog.findViewById(R.id.chaptaEditText)).setText(code);
		dialog.findViewById(R.id.okButton).performClick();
		AppHost.idle();
	}
}
