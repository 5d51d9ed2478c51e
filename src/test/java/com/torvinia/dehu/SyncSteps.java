package com.torvinia.dehu;

import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import com.torvinia.dehu.download.MyDownloadSite;
import com.torvinia.dehu.prgutil.AppUIUtil;
import com.torvinia.dehu.reg.MyRegCodeLoginDialog;
import com.torvinia.dehu.standin.StandInSite;
import com.torvinia.dehu.sync.MySyncDisplayThread;
import com.torvinia.dehu.uiutil.MyBadgeView;
import com.torvinia.dehu.uiutil.MyProgressDialog;
import com.torvinia.dehu.util.MyReturn;
import com.torvinia.dehu.util.MyUtil;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.function.Predicate;
import java.util.stream.Stream;
import org.robolectric.shadows.ShadowDialog;

/** The user's steps of the sync jobs, shared by the sync test classes. */
final class SyncSteps {

	static final String EMAIL = "anna@example.com";

	private SyncSteps() {
	}

	/** The showing dialog of the class whose texts hold the text (null: any text), the latest first. */
	static <T extends Dialog> T shown(Class<T> type, String text) {
		java.util.List<Dialog> all = ShadowDialog.getShownDialogs();
		for (int i = all.size() - 1; i >= 0; i--) {
			Dialog d = all.get(i);
			if (d.isShowing() && type.isInstance(d)
					&& (text == null || String.join("\n", StartTest.texts(d.getWindow().getDecorView())).contains(text))) {
				return type.cast(d);
			}
		}
		return null;
	}

	static <T extends Dialog> T waitShown(Class<T> type, String text) {
		AppHost.waitFor(() -> shown(type, text) != null, 30000);
		return shown(type, text);
	}

	/** Presses the OK button of the app's message dialog that holds the text. */
	static void okMessage(String text) {
		waitShown(AlertDialog.class, text).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
	}

	/** Taps the drawer's Synchronization entry and picks an item of its chooser (0 login data, 1 settings, 2 start). */
	static void syncMenu(TorviNiaActivity activity, int item) {
		View row = syncRow(activity);
		if (row == null) {
			// not filled yet: opened as the menu button does
			AppUIUtil.toggleSlidingMenu();
			AppHost.idle();
			row = syncRow(activity);
		}
		assertNotNull("drawer entry", row);
		row.performClick();
		AlertDialog chooser = waitShown(AlertDialog.class, MyUtil.fordit(R.string.Start_synchronization));
		chooser.getListView().performItemClick(null, item, item);
		AppHost.idle();
	}

	/** Opens the drawer as its menu button does; the badge text of its Synchronization entry ("" without a badge). */
	static String syncBadge(TorviNiaActivity activity) {
		AppUIUtil.slidingMenu.toggleSlidingMenu();
		AppHost.idle();
		View row = syncRow(activity);
		// a shown badge wraps the row and itself in a frame of their own
		if (!(row.getParent() instanceof FrameLayout)) {
			return "";
		}
		View badge = find((View) row.getParent(), v -> v instanceof MyBadgeView && v.getVisibility() == View.VISIBLE);
		return badge == null ? "" : ((MyBadgeView) badge).getText().toString();
	}

	static View syncRow(TorviNiaActivity activity) {
		return find(activity.getWindow().getDecorView(), v -> v.getTag() instanceof MyReturn
				&& "BibleDiscovery.SYNC_MENU".equals(((MyReturn) v.getTag()).ret1));
	}

	/**
	 * Login data from the sync menu: fills in the dialog and saves it. The dialog keeps what was
	 * typed before the registration service checks the account; when that check is refused (as the
	 * stand-in registration service does), its message is closed and the dialog cancelled.
	 */
	static void login(TorviNiaActivity activity, String email, String password) {
		syncMenu(activity, 0);
		MyRegCodeLoginDialog login = waitShown(MyRegCodeLoginDialog.class, null);
		AppHost.waitFor(() -> shown(MyProgressDialog.class, null) == null, 30000);
		((EditText) login.findViewById(R.id.nameEditText)).setText("Anna");
		((EditText) login.findViewById(R.id.emailEditText)).setText(email);
		((EditText) login.findViewById(R.id.oldpwEditText)).setText(password);
		int before = ShadowDialog.getShownDialogs().size();
		login.findViewById(R.id.saveButton).performClick();
		AppHost.waitFor(() -> !login.isShowing() || newAlert(before) != null, 30000);
		if (login.isShowing()) {
			newAlert(before).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			login.findViewById(R.id.cancelButton).performClick();
			AppHost.idle();
		}
	}

	/** The app's message dialog shown after the first `before` dialogs, or null. */
	static AlertDialog newAlert(int before) {
		java.util.List<Dialog> all = ShadowDialog.getShownDialogs();
		for (int i = before; i < all.size(); i++) {
			if (all.get(i).isShowing() && all.get(i) instanceof AlertDialog) {
				return (AlertDialog) all.get(i);
			}
		}
		return null;
	}

	/** Start synchronization from the sync menu; waits until the sync thread has ended. */
	static void startSync(TorviNiaActivity activity, StandInSite site) {
		int before = site.server().getRequests("prgsync").size();
		syncMenu(activity, 2);
		waitSyncEnd(site, before);
	}

	/** Waits until the sync service has had a request after the first `before` ones and the sync thread has ended. */
	static void waitSyncEnd(StandInSite site, int before) {
		AppHost.waitFor(() -> site.server().getRequests("prgsync").size() > before
				&& MySyncDisplayThread.currentThread == null, 60000);
		AppHost.idleFor(100);
	}

	/**
	 * Ends the app as a process end would and starts it again: its windows are closed and the
	 * statics a new process would not have are reset (a shown error message, the sync check's
	 * time and the cached download sites); with wipe the home folder is deleted first, as an
	 * uninstall does.
	 */
	static TorviNiaActivity restart(TorviNiaActivity activity, StandInSite site, boolean wipe) throws Throwable {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				d.dismiss();
			}
		}
		activity.finish();
		AppHost.idle();
		Field shownError = MyUtil.class.getDeclaredField("isMsgErrorDisplaying");
		shownError.setAccessible(true);
		shownError.setBoolean(null, false);
		if (wipe) {
			deleteTree(new File(MyUtil.getUserHomeDirPath()));
		}
		Field last = MySyncDisplayThread.class.getDeclaredField("lastSyncCheckTime");
		last.setAccessible(true);
		last.setLong(null, 0);
		MySyncDisplayThread.wasCancelledSyncAsk = false;
		MyDownloadSite.siteV.clear();
		return AppHost.start(site);
	}

	static void deleteTree(File dir) throws Exception {
		if (dir.exists()) {
			try (Stream<java.nio.file.Path> paths = Files.walk(dir.toPath())) {
				paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}

	static View find(View v, Predicate<View> p) {
		if (p.test(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), p);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
