package com.torvinia.dehu;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import com.torvinia.dehu.blog.MyBlogDialog;
import com.torvinia.dehu.module.MyModule;
import com.torvinia.dehu.prgutil.AppUIUtil;
import com.torvinia.dehu.reg.MyRegRecord;
import com.torvinia.dehu.reg.MyRegUtil;
import com.torvinia.dehu.standin.StandInServer;
import com.torvinia.dehu.standin.StandInSite;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app the way a user would: drawer rows, dialog lists and buttons, by text or id. */
final class UiDriver {

	private UiDriver() {
	}

	/**
	 * Starts the app against the stand-in site on a device with free storage (Robolectric's
	 * storage reports 0 MB, which the app warns about), and waits for the start-up's blog
	 * check: its popup is closed, so each job starts from the main panel.
	 */
	static TorviNiaActivity startApp(StandInSite site) throws Throwable {
		TorviNiaActivity activity = AppHost.start(site);
		MyBlogDialog popup = waitForDialog(MyBlogDialog.class);
		clickButton(popup, MyUtil.fordit(R.string.Close));
		return activity;
	}

	/** Waits for the error or info box holding the text, taps its Ok and returns its texts. */
	static List<String> acknowledge(String part) {
		Dialog d = waitForText(part);
		List<String> texts = dialogTexts(d);
		clickButton(d, MyUtil.fordit(R.string.Ok));
		return texts;
	}

	/** Opens the drawer and taps the row whose text starts with the given text. */
	static void drawerRow(TorviNiaActivity activity, String textStart) {
		openDrawer(activity);
		View drawer = activity.findViewById(R.id.left_drawer);
		View row = findClickableWithText(drawer, textStart);
		if (row == null) {
			throw new AssertionError("no drawer row " + textStart + " in " + texts(drawer));
		}
		row.performClick();
		AppHost.idle();
		closeDrawer(activity);
	}

	/**
	 * Lets the drawer's closing (the app closes it after a row's tap) settle at once, so the next
	 * opening fills the rows again as it does on a device.
	 */
	static void closeDrawer(TorviNiaActivity activity) {
		DrawerLayout layout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		layout.closeDrawer(GravityCompat.START, false);
		AppHost.idle();
	}

	/**
	 * Opens the drawer as the action bar's home button does (the app fills its rows then), and
	 * lets it settle at once: the drawer's animation never ends under Robolectric.
	 */
	static void openDrawer(TorviNiaActivity activity) {
		if (!AppUIUtil.slidingMenu.isMenuShowing()) {
			AppUIUtil.toggleSlidingMenu();
			AppHost.idle();
			DrawerLayout layout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
			layout.openDrawer(GravityCompat.START, false);
			AppHost.idle();
		}
	}

	/** The innermost clickable view holding a text that starts with the given text, or null. */
	static View findClickableWithText(View v, String textStart) {
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			if (v.isClickable() && texts(v).stream().anyMatch(t -> t.startsWith(textStart))) {
				// the innermost clickable group holding the text
				for (int i = 0; i < g.getChildCount(); i++) {
					View inner = findClickableWithText(g.getChildAt(i), textStart);
					if (inner != null) {
						return inner;
					}
				}
				return v;
			}
			for (int i = 0; i < g.getChildCount(); i++) {
				View inner = findClickableWithText(g.getChildAt(i), textStart);
				if (inner != null) {
					return inner;
				}
			}
			return null;
		}
		if (v instanceof TextView && v.isClickable() && ((TextView) v).getText().toString().startsWith(textStart)) {
			return v;
		}
		return null;
	}

	/** The dialogs that are showing, oldest first. */
	static List<Dialog> showing() {
		List<Dialog> out = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				out.add(d);
			}
		}
		return out;
	}

	/** The newest showing dialog of the class, or null. */
	static <T extends Dialog> T top(Class<T> cls) {
		List<Dialog> s = showing();
		for (int i = s.size() - 1; i >= 0; i--) {
			if (cls.isInstance(s.get(i))) {
				return cls.cast(s.get(i));
			}
		}
		return null;
	}

	/** Waits until a dialog of the class shows. */
	static <T extends Dialog> T waitForDialog(Class<T> cls) {
		waitFor(() -> top(cls) != null, "a " + cls.getSimpleName());
		return top(cls);
	}

	/** AppHost.waitFor with the showing dialogs in the failure message. */
	static void waitFor(BooleanSupplier condition, String what) {
		try {
			AppHost.waitFor(condition, 20000);
		} catch (AssertionError e) {
			throw new AssertionError("timed out waiting for " + what + "; showing:\n" + describe(), e);
		}
	}

	/** Waits until a showing dialog holds a text containing the given part; returns that dialog. */
	static Dialog waitForText(String part) {
		waitFor(() -> dialogWithText(part) != null, "a dialog with \"" + part + "\"");
		return dialogWithText(part);
	}

	static Dialog dialogWithText(String part) {
		List<Dialog> s = showing();
		for (int i = s.size() - 1; i >= 0; i--) {
			if (dialogTexts(s.get(i)).stream().anyMatch(t -> t.replace('\n', ' ').contains(part))) {
				return s.get(i);
			}
		}
		return null;
	}

	/** Every text of a dialog: title, message, views, list items. */
	static List<String> dialogTexts(Dialog d) {
		List<String> out = new ArrayList<>();
		if (d instanceof AlertDialog) {
			CharSequence title = shadowOf((AlertDialog) d).getTitle();
			if (title != null) {
				out.add(title.toString());
			}
			CharSequence msg = shadowOf((AlertDialog) d).getMessage();
			if (msg != null) {
				out.add(msg.toString());
			}
			ListView lv = ((AlertDialog) d).getListView();
			if (lv != null && lv.getAdapter() != null) {
				for (int i = 0; i < lv.getAdapter().getCount(); i++) {
					out.add(String.valueOf(lv.getAdapter().getItem(i)));
				}
			}
		} else {
			CharSequence title = shadowOf(d).getTitle();
			if (title != null) {
				out.add(title.toString());
			}
		}
		if (d.getWindow() != null) {
			out.addAll(texts(d.getWindow().getDecorView()));
		}
		return out;
	}

	/** Taps the list item with the given text of a chooser (an AlertDialog with a list). */
	static void chooseItem(AlertDialog d, String text) {
		ListView lv = d.getListView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (String.valueOf(lv.getAdapter().getItem(i)).equals(text)) {
				shadowOf(lv).performItemClick(i);
				AppHost.idle();
				return;
			}
		}
		throw new AssertionError("no item " + text + " in " + dialogTexts(d));
	}

	/** Taps the visible button of the dialog whose text is the given text. */
	static void clickButton(Dialog d, String text) {
		View b = findButton(d.getWindow().getDecorView(), text);
		if (b == null) {
			throw new AssertionError("no button " + text + " in " + dialogTexts(d));
		}
		b.performClick();
		AppHost.idle();
	}

	static View findButton(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof Button && ((Button) v).getText().toString().equals(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = findButton(((ViewGroup) v).getChildAt(i), text);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (v instanceof TextView) {
			String t = ((TextView) v).getText().toString();
			if (!t.isEmpty()) {
				out.add(t);
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/**
	 * The licence is still in force: no record the app holds and neither the program's key nor
	 * the A1 module's key counts as registered.
	 */
	static void assertNothingRegistered() {
		MyVector all = MyRegUtil.getAllRecords();
		for (int i = 0; i < all.size(); i++) {
			MyRegRecord r = (MyRegRecord) all.get(i);
			if (MyRegUtil.myReg.isRegistered(r)) {
				throw new AssertionError("registered: " + r.shareware + " (" + r.userEmail + ", " + r.expirationDate + ")");
			}
		}
		for (String key : new String[] {MyModule.getPrgSharewareType(), "DEHUA1"}) {
			if (MyRegUtil.myReg.isRegistered(key)) {
				throw new AssertionError("registered: " + key);
			}
		}
	}

	/** The operations the app asked the registration service for, oldest first. */
	static List<String> regOperations(StandInSite site) {
		List<String> out = new ArrayList<>();
		for (StandInServer.Request r : site.server().getRequests("prgreg")) {
			out.add(r.param("operation"));
		}
		return out;
	}

	/** Prints every showing dialog with its texts (for failure messages). */
	static String describe() {
		StringBuilder sb = new StringBuilder();
		for (Dialog d : showing()) {
			sb.append(d.getClass().getSimpleName()).append(": ").append(dialogTexts(d)).append('\n');
		}
		return sb.toString();
	}
}
