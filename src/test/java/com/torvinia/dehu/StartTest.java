/*
 * Starts the app through AppHost and checks the results of a first start. The system database file
 * must exist and hold a parseable install time. The window's visible texts must show the four
 * level rows and the own word lists entry, and the play panel must be the content frame's first
 * child. It then finishes the activity and starts again to see the install time kept. The texts
 * helper gathers visible texts depth-first and is reused by other test classes.
 */
package com.torvinia.dehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.torvinia.dehu.prgutil.AppUIUtil;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.util.MyUtil;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start job: a fresh install reaches the main panel; a second start reopens its database. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void freshInstallShowsTheLevelsAndASecondStartReopensTheDatabase() throws Throwable {
		TorviNiaActivity activity = AppHost.start();

		// The database lives in the CONFIG folder under the user home directory; isFile fails if
		// the path is missing or is a folder.
		File db = new File(MyUtil.getUserHomeDirPath(), "CONFIG/MySysData.db");
		assertTrue(db.isFile());
		String installed = AppUtil.sysDataDb.getProperty("INSTALL_DATETIME");
		// getInstallDateTime must accept the stored value, so a missing or malformed
		// INSTALL_DATETIME fails here.
		assertNotNull(MyUtil.getInstallDateTime(installed));

		List<String> texts = texts(activity.getWindow().getDecorView());
		for (String level : new String[] {"A1", "A2", "B1", "B2"}) {
			// startsWith, so a row whose text begins with the level code matches even when more
			// text follows.
			assertTrue(level + " in " + texts, texts.stream().anyMatch(t -> t.startsWith(level)));
		}
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains(MyUtil.fordit(R.string.Own_word_lists))));
		// assertSame checks identity: the frame's first child must be the very object held in the
		// static field.
		assertSame(AppUIUtil.myLearnPlayPanel, ((ViewGroup) activity.findViewById(R.id.content_frame)).getChildAt(0));

		activity.finish();
		AppHost.start();
		// An unchanged install time means the second start reopened the existing database instead
		// of writing a new one.
		assertEquals(installed, AppUtil.sysDataDb.getProperty("INSTALL_DATETIME"));
	}

	/**
	 * A view that is not VISIBLE skips its whole subtree; empty texts are kept, in child order.
	 */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}
}
