/*
 * Learns one word of the A1 level against a StandInSite, then opens the statistics dialog through
 * the play panel's "more" link and reads today's value from named line charts. The level's own
 * charts are read while the category panel is current, and the all-levels chart after one more
 * back press. A row for A2 dated yesterday is then written straight into learn_stat, and the
 * all-levels total must add it. The site is stopped in finally, even when an assertion fails.
 */
package com.torvinia.dehu;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.torvinia.dehu.prgutil.AppUIUtil;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.stat.MyStatisticsDialog;
import com.torvinia.dehu.standin.StandInSite;
import com.torvinia.dehu.util.MyUtil;
import java.util.Date;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The statistics dialog charts what learning wrote. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	@Test
	public void theStatisticsChartsCountAWordMarkedKnownToday() throws Throwable {
		StandInSite site = StandInSite.start();
		try {
			TorviNiaActivity activity = AppHost.start(site);
			AppHost.downloadLevel("A1");
			SearchTest.dismissDialogs();
			// learn the free category and mark the word it shows known
			AppHost.findTagged(AppUIUtil.myLearnPlayPanel, "FREE").performClick();
			AppHost.idle();
			Dialog start = SearchTest.shown(MyLearnStartPlayDialog.class);
			// The steps run in this order, with an idle after each tap, so the start dialog
			// handles each tap before the next button is pressed.
			for (String step : new String[] {"CHOOSELEARN", "LEARN", "STARTPLAY"}) {
				start.getWindow().getDecorView().findViewWithTag(step).performClick();
				AppHost.idle();
			}
			// curPanel 2 with a non-empty word code means the play view is showing a word; gives
			// up after 10000 ms.
			AppHost.waitFor(() -> AppUIUtil.myLearnPlayPanel.curPanel == 2 && !AppUIUtil.myLearnPlayPanel.curWordCode.isEmpty(), 10000);
			AppUIUtil.myLearnPlayPanel.findViewWithTag("KNOWN_WORD").performClick();
			AppHost.idle();
			// The back key goes straight to the activity's onKeyDown to leave the play view; the
			// idle lets the panel change settle before "more" is tapped.
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AppHost.idle();

			// "more" under the category panel's chart: the level's statistics
			Dialog stats = openMore();
			// Titles are the localized string plus " (A1)". Marking a word known gives exactly 1
			// known and 1 all-known today; checked words stay 0.
			assertEquals(1f, today(stats, MyUtil.fordit(R.string.Known_words) + " (A1)"), 0f);
			assertEquals(1f, today(stats, MyUtil.fordit(R.string.All_known_words) + " (A1)"), 0f);
			assertEquals(0f, today(stats, MyUtil.fordit(R.string.Checked_words) + " (A1)"), 0f);
			stats.findViewById(R.id.statCancelButton).performClick();
			// and under the main panel's chart: all levels
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AppHost.idle();
			Dialog all = openMore();
			assertEquals(1f, today(all, MyUtil.fordit(R.string.All_known_words)), 0f);
			all.findViewById(R.id.statCancelButton).performClick();
			// A2 has no row today, but knew 5 words yesterday: the total keeps them
			SQLiteDatabase db = SQLiteDatabase.openDatabase(AppUtil.sysDataDb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL("INSERT INTO learn_stat (learn_date, module_code, word_known_count) VALUES (?, ?, ?)",
					new Object[] {MyUtil.getInstallDateString(MyUtil.getDateAfterNDay(new Date(), -1)), "A2", 5});
			db.close();
			// Trace: 1 word known in A1 today plus the 5 carried over from A2 yesterday gives 6.
			assertEquals(6f, today(openMore(), MyUtil.fordit(R.string.All_known_words)), 0f);
		} finally {
			site.stop();
		}
	}

	private static Dialog openMore() {
		// The link sits on whichever panel is current, so the same helper opens either the level's
		// or all levels' statistics.
		AppUIUtil.myLearnPlayPanel.findViewById(R.id.statMoreTextView).performClick();
		AppHost.idle();
		return SearchTest.shown(MyStatisticsDialog.class);
	}

	/** Today's value (the last one) of the first line of the dialog's line chart with the title. */
	private static float today(Dialog stats, String title) {
		// Each child is one statistics item with its own title view. An item whose title matches
		// but that has no lineChart is passed over.
		ViewGroup charts = stats.findViewById(R.id.statItemLinearLayout);
		for (int i = 0; i < charts.getChildCount(); i++) {
			View chart = charts.getChildAt(i);
			if (title.equals(((TextView) chart.findViewById(R.id.statTitleTextView)).getText().toString())
					&& chart.findViewById(R.id.lineChart) != null) {
				// Only the first data set is read. An empty value list would throw
				// IndexOutOfBoundsException on the next line.
				List<Entry> values = ((LineChart) chart.findViewById(R.id.lineChart)).getData().dataSets.get(0).yVals;
				return values.get(values.size() - 1).val;
			}
		}
		// Reached when no item matched both the title and a line chart.
		throw new AssertionError("no chart " + title);
	}
}
