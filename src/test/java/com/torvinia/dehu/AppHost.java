package com.torvinia.dehu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import com.torvinia.dehu.download.MyDownloadModuleChooserDialog;
import com.torvinia.dehu.util.MyReturn;
import org.robolectric.shadows.ShadowDialog;
import com.torvinia.dehu.prgutil.AppUIUtil;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.standin.StandInSite;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The host's part, for the tests and the start command: the device that Android would be
 * (mounted storage, media info for MediaPlayer, a speech engine that answers) and the
 * activity start. It creates none of the app's classes itself.
 */
public final class AppHost {

	private AppHost() {
	}

	/** The device: storage mounted with 2 GB free, every audio file playable for half a second, German and Hungarian speech. */
	public static void prepareDevice() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowTextToSpeech.addLanguageAvailability(Locale.GERMAN);
		ShadowTextToSpeech.addLanguageAvailability(new Locale("hu"));
	}

	/**
	 * Starts the launcher activity with the stand-in site as the network: the JVM's proxy points at it
	 * before the app's first request, and the app's own proxy setting (http.proxyHost / http.proxyPort
	 * in MySysData.db, which AppUtil.setInternetProxy applies at each start) is stored once it exists.
	 */
	public static TorviNiaActivity start(StandInSite site) throws Throwable {
		site.applyJvmProxy();
		TorviNiaActivity activity = start();
		AppUtil.sysDataDb.setProperty("http.proxyHost", site.getHost());
		AppUtil.sysDataDb.setProperty("http.proxyPort", String.valueOf(site.getPort()));
		return activity;
	}

	/** Starts the launcher activity as Android would and waits until its splash start-up has shown the main panel. */
	public static TorviNiaActivity start() {
		prepareDevice();
		TorviNiaActivity activity = Robolectric.buildActivity(TorviNiaActivity.class).setup().get();
		waitFor(() -> AppUIUtil.myLearnPlayPanel != null && AppUIUtil.myLearnPlayPanel.getContext() == activity
				&& AppUIUtil.myLearnPlayPanel.getParent() != null, 30000);
		idle();
		return activity;
	}

	/**
	 * Taps a level on the main panel and goes through the download dialogs as a user would: the
	 * module list is fetched, the chooser's download button is pressed, and the files arrive; waits
	 * for the category panel.
	 */
	public static void downloadLevel(String level) {
		LinearLayout row = findTagged(AppUIUtil.myLearnPlayPanel, level);
		row.performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyDownloadModuleChooserDialog, 30000);
		ShadowDialog.getLatestDialog().findViewById(R.id.downloadButton).performClick();
		waitFor(() -> AppUIUtil.myLearnPlayPanel.curPanel == 1, 60000);
	}

	/** The main-panel row or category row tagged with the code. */
	public static LinearLayout findTagged(View v, String code) {
		if (v.getTag() instanceof MyReturn && code.equals(((MyReturn) v.getTag()).ret2)) {
			return (LinearLayout) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				LinearLayout found = findTagged(((ViewGroup) v).getChildAt(i), code);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper's clock run on by the given time. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	/** Lets the main looper's clock run with real time until the condition holds, while the app's own threads work. */
	public static void waitFor(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			idleFor(20);
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				StringBuilder shown = new StringBuilder("timed out waiting for the app; dialogs:");
				for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
					shown.append(' ').append(d.getClass().getSimpleName()).append(d.isShowing() ? "" : "(closed)");
				}
				throw new AssertionError(shown.toString());
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/** The speech engine's answer to the app's last TextToSpeech, which Robolectric never gives by itself. */
	public static void ttsReady() {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		if (tts != null) {
			shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		}
	}
}
