package com.torvinia.dehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import com.torvinia.dehu.download.MyDownloadModuleChooserDialog;
import com.torvinia.dehu.prgutil.AppUIUtil;
import com.torvinia.dehu.prgutil.MyDbUtil;
import com.torvinia.dehu.search.MySearchPanel;
import com.torvinia.dehu.standin.StandInSite;
import com.torvinia.dehu.standin.StandInSiteBuilder;
import com.torvinia.dehu.util.MyUtil;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The search job: words of the downloaded level and of the external dictionary the panel offers, and playing them. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Test
	public void searchFindsDownloadedWordsInBothLanguagesAndInTheOfferedDictionaryAndPlaysThem() throws Throwable {
		StandInSite site = StandInSite.start();
		try {
			TorviNiaActivity activity = AppHost.start(site);
			// A1, leaving out the external dictionary the chooser offers with it
			AppHost.findTagged(AppUIUtil.myLearnPlayPanel, "A1").performClick();
			AppHost.waitFor(() -> shown(MyDownloadModuleChooserDialog.class) != null, 30000);
			shown(MyDownloadModuleChooserDialog.class).findViewById(R.id.moduleExtDictCheckBox).performClick();
			shown(MyDownloadModuleChooserDialog.class).findViewById(R.id.downloadButton).performClick();
			AppHost.waitFor(() -> AppUIUtil.myLearnPlayPanel.curPanel == 1, 60000);
			dismissDialogs();

			RoboMenu menu = new RoboMenu(activity);
			activity.onCreateOptionsMenu(menu);
			activity.onOptionsItemSelected(menu.findItem(TorviNiaActivity.OPTIONS_MENU_SEARCH));
			AppHost.idle();
			MySearchPanel panel = AppUIUtil.mySearchPanel;
			assertTrue(panel.isShown());
			List<String> found = search(panel, "haus");
			assertTrue(found.toString(), found.containsAll(Arrays.asList(MyUtil.fordit(R.string.Hit_s_) + ": 1", "das Haus", "1. ház\n2. otthon")));
			assertEquals(View.VISIBLE, panel.searchResultListView.getChildAt(1).findViewById(R.id.searchModuleImageView).getVisibility());
			assertTrue(search(panel, "katze").contains(MyUtil.fordit(R.string.Hit_s_) + ": 0"));
			assertTrue(search(panel, "apfel").contains(MyUtil.fordit(R.string.Hit_s_) + ": 0"));
			panel.enhuSearchImageButton.performClick();
			assertTrue(search(panel, "ház").contains("das Haus"));
			panel.enhuSearchImageButton.performClick();

			// a long tap plays the German word: its MP3 from the .audx
			search(panel, "haus");
			chooseOnLongTap(panel, 0);
			byte[] mp3 = StandInSiteBuilder.mp3Bytes("100001", "DE_WORD");
			assertTrue(Arrays.equals(mp3, read(".test3.mp3")) || Arrays.equals(mp3, read(".test4.mp3")));

			// the external dictionaries: offered through the download dialogs, then searched
			panel.searchInExternalDictionariesCheckBox.performClick();
			AppHost.waitFor(() -> shown(MyDownloadModuleChooserDialog.class) != null, 30000);
			shown(MyDownloadModuleChooserDialog.class).findViewById(R.id.downloadButton).performClick();
			AppHost.waitFor(() -> MyDbUtil.dictV.size() == 1 && new File(MyDbUtil.getExternalDictFileName("DEHUDICT")).isFile(), 30000);
			AppHost.idle();
			panel.searchInExternalDictionariesCheckBox.performClick();
			found = search(panel, "apfel");
			assertTrue(found.toString(), found.containsAll(Arrays.asList(MyUtil.fordit(R.string.Hit_s_) + ": 1", "der Apfel", "alma",
					MyUtil.fordit(R.string.External_dictionary) + ": Német-magyar szótár (helyettesítő)")));
			// no audio for it: the word is spoken
			chooseOnLongTap(panel, 0);
			assertEquals("der Apfel", shadowOf(panel.myPlayMp3.enTTS).getLastSpokenText());

			// the category chooser shows all words of the level in the search panel
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AppHost.idle();
			OwnListTest.longPress("");
			OwnListTest.choose(1);
			OwnListTest.choose(0);
			assertTrue(panel.isShown());
			assertTrue(StartTest.texts(panel).contains(MyUtil.fordit(R.string.Hit_s_) + ": 8"));
		} finally {
			site.stop();
		}
	}

	/** Types the text and waits for the search's hit count; the panel's texts. */
	static List<String> search(MySearchPanel panel, String text) {
		panel.searchEditText.setText(text);
		AppHost.waitFor(() -> !panel.searchCountTextView.getText().toString().endsWith("?"), 10000);
		AppHost.idle();
		return StartTest.texts(panel);
	}

	/** Long-taps the first result row and picks the operation. */
	static void chooseOnLongTap(MySearchPanel panel, int item) {
		panel.searchResultListView.getChildAt(1).performLongClick();
		AppHost.idle();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		chooser.getListView().performItemClick(null, item, item);
		AppHost.idle();
	}

	/** The latest showing dialog of the type, or null (the sync prompt may come up at any time). */
	static <T extends Dialog> T shown(Class<T> type) {
		T found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(d) && d.isShowing()) {
				found = type.cast(d);
			}
		}
		return found;
	}

	static void dismissDialogs() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			d.dismiss();
		}
		AppHost.idle();
	}

	private static byte[] read(String name) throws Exception {
		File f = new File(MyUtil.getUserHomeDirPath(), name);
		return f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
	}
}
