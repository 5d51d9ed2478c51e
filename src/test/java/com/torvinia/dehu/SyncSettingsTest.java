package com.torvinia.dehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.reg.MyRegCodeLoginDialog;
import com.torvinia.dehu.standin.StandInSite;
import com.torvinia.dehu.sync.MySyncSettingsDialog;
import com.torvinia.dehu.sync.MySyncStartDialog;
import com.torvinia.dehu.uiutil.MyProgressDialog;
import com.torvinia.dehu.util.MyUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Login data for sync, the sync settings and the check after start-up: without an e-mail the sync
 * asks for one; with manual sync the start-up check offers the sync (unless told not to ask);
 * automatic sync set in the settings makes the start-up check sync by itself; a wrong password
 * brings the login data back.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncSettingsTest {

	@Test
	public void withoutAnEmailTheSyncAsksForOneAndTheSettingsDecideWhatTheStartUpCheckDoes() throws Throwable {
		StandInSite site = StandInSite.start();
		try {
			TorviNiaActivity activity = AppHost.start(site);
			AppHost.downloadLevel("A1");
			AppHost.idleFor(1500);

			SyncSteps.syncMenu(activity, 2);
			SyncSteps.okMessage(MyUtil.fordit(R.string.You_must_fill_in_the_email_field_));
			MyRegCodeLoginDialog login = SyncSteps.waitShown(MyRegCodeLoginDialog.class, null);
			AppHost.waitFor(() -> SyncSteps.shown(MyProgressDialog.class, null) == null, 30000);
			((EditText) login.findViewById(R.id.nameEditText)).setText("Anna");
			login.findViewById(R.id.saveButton).performClick();
			SyncSteps.okMessage(MyUtil.fordit(R.string.You_must_fill_in_the_email_field_));
			assertTrue(login.isShowing());
			login.findViewById(R.id.cancelButton).performClick();
			SyncSteps.login(activity, SyncSteps.EMAIL, "secret");
			assertEquals(SyncSteps.EMAIL, AppUtil.sysDataDb.getProperty("USEREMAIL"));
			assertTrue(site.server().getRequests("prgsync").isEmpty());

			// manual sync: the start-up check offers it; told not to ask, it stays quiet
			activity = SyncSteps.restart(activity, site, false);
			AppHost.idleFor(1500);
			MySyncStartDialog start = SyncSteps.waitShown(MySyncStartDialog.class, null);
			CheckBox ask = (CheckBox) start.findViewById(R.id.syncAutoAskCheckBox);
			assertTrue(ask.isShown() && ask.isChecked());
			ask.performClick();
			start.findViewById(R.id.cancelButton).performClick();
			activity = SyncSteps.restart(activity, site, false);
			AppHost.idleFor(1500);
			assertNull(SyncSteps.shown(MySyncStartDialog.class, null));

			// automatic sync: the settings offer a sync at once, the start-up check syncs by itself
			SyncSteps.syncMenu(activity, 1);
			MySyncSettingsDialog settings = SyncSteps.waitShown(MySyncSettingsDialog.class, null);
			settings.findViewById(R.id.syncOnRadioButton).performClick();
			settings.findViewById(R.id.okButton).performClick();
			AppHost.idle();
			start = SyncSteps.waitShown(MySyncStartDialog.class, null);
			assertEquals(View.GONE, start.findViewById(R.id.syncAutoAskCheckBox).getVisibility());
			start.findViewById(R.id.cancelButton).performClick();
			assertTrue(site.server().getRequests("prgsync").isEmpty());
			activity = SyncSteps.restart(activity, site, false);
			SyncSteps.waitSyncEnd(site, 0);
			assertNull(SyncSteps.shown(MySyncStartDialog.class, null));
			assertFalse(site.syncService().rowCounts(SyncSteps.EMAIL).isEmpty());

			// the account keeps its password: another one gets the login data back
			SyncSteps.login(activity, SyncSteps.EMAIL, "other");
			int before = site.server().getRequests("prgsync").size();
			SyncSteps.syncMenu(activity, 2);
			SyncSteps.waitSyncEnd(site, before);
			login = SyncSteps.waitShown(MyRegCodeLoginDialog.class, null);
			assertEquals(before + 1, site.server().getRequests("prgsync").size());
		} finally {
			site.stop();
		}
	}
}
