package com.torvinia.dehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.torvinia.dehu.blog.MyBlogDialog;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.standin.StandInServer;
import com.torvinia.dehu.standin.StandInSite;
import com.torvinia.dehu.util.MyDataStore;
import com.torvinia.dehu.util.MyUtil;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Blog and news: at start-up the blog check fetches the site's blogs.xml and the feed it names,
 * stores both entries and pops up the unread one whose popup window applies (opening it marks it
 * read); the drawer's Blog row shows the unread count, opens the list (unread bold, read italic),
 * and opening an entry marks it read, so the badge goes.
 */
@RunWith(RobolectricTestRunner.class)
public class BlogTest {

	@Test
	public void popupListReadMarkAndUnreadCount() throws Throwable {
		StandInSite site = StandInSite.start();
		try {
			ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
			TorviNiaActivity activity = AppHost.start(site);

			// The start-up popup: the entry with a popup window, shown on its own and marked read.
			MyBlogDialog popup = UiDriver.waitForDialog(MyBlogDialog.class);
			assertTrue(UiDriver.dialogTexts(popup).toString(), UiDriver.dialogTexts(popup).contains("Üdvözlünk!"));
			assertTrue(loadedText(popup), loadedText(popup).contains("Ez egy <b>helyettesítő</b> hír."));
			List<String> paths = new ArrayList<>();
			for (StandInServer.Request r : site.server().getRequests(null)) {
				paths.add(r.path);
			}
			assertEquals(List.of("/download_dehu/module/blogs.xml", "/download_dehu/module/blog_news.xml"), paths);
			assertEquals(2, AppUtil.sysDataDb.getBlogCount());
			assertTrue(isRead("STANDIN_WELCOME"));
			assertFalse(isRead("STANDIN_NEWS"));
			assertEquals(1, AppUtil.sysDataDb.getBlogUnreadCount());
			UiDriver.clickButton(popup, MyUtil.fordit(R.string.Close));
			assertFalse(popup.isShowing());

			// The drawer's Blog row carries the unread count.
			String blogNews = MyUtil.fordit(R.string.Blog) + ", " + MyUtil.fordit(R.string.News).toLowerCase();
			assertEquals(List.of(blogNews, "1"), blogRow(activity));

			// The list: the read entry in italics, the unread one in bold; no new download today.
			site.server().clearRequests();
			UiDriver.drawerRow(activity, blogNews);
			MyBlogDialog list = UiDriver.waitForDialog(MyBlogDialog.class);
			assertEquals(List.of(), site.server().getRequests());
			TextView welcome = textView(list, "Üdvözlünk!");
			TextView news = textView(list, "Új szavak");
			assertEquals(Typeface.ITALIC, style(welcome));
			assertEquals(Typeface.BOLD, style(news));
			assertNotNull(textView(list, "Helyettesítő hír felugró ablak nélkül"));

			// Opening the unread entry shows its text and marks it read.
			((View) news.getParent().getParent()).performClick();
			AppHost.idle();
			assertTrue(loadedText(list), loadedText(list).contains("A <b>Család</b> kategória a teljes változatban érhető el."));
			assertTrue(isRead("STANDIN_NEWS"));
			assertEquals(0, AppUtil.sysDataDb.getBlogUnreadCount());

			// Back to the list: both entries read now.
			UiDriver.findClickableWithText(list.getWindow().getDecorView(), blogNews).performClick();
			AppHost.idle();
			assertEquals(Typeface.ITALIC, style(textView(list, "Új szavak")));
			UiDriver.clickButton(list, MyUtil.fordit(R.string.Close));
			assertFalse(list.isShowing());

			// The badge has gone.
			assertEquals(List.of(blogNews), blogRow(activity));

			// The site's feed never sends a licence expiry (maxexpirationdate), and nothing is registered.
			String feed = new String(Files.readAllBytes(new File(site.getStubsDir(), "site" + StandInServer.BLOG_FEED_PATH).toPath()),
					StandardCharsets.UTF_8);
			assertFalse(feed.toLowerCase().contains("maxexpirationdate"));
			UiDriver.assertNothingRegistered();
		} finally {
			site.stop();
		}
	}

	private static boolean isRead(String code) throws Throwable {
		MyDataStore ds = AppUtil.sysDataDb.getBlogs();
		for (int i = 0; i < ds.getRowCount(); i++) {
			if (code.equals(ds.getStringValueAt(i, "code"))) {
				return AppUtil.sysDataDb.isBlogRead(ds.getIntegerValueAt(i, "id"));
			}
		}
		throw new AssertionError("no blog " + code);
	}

	/** The texts of the drawer row that starts with "Blog" (its title and its badge, if any). */
	private static List<String> blogRow(TorviNiaActivity activity) {
		UiDriver.openDrawer(activity);
		View row = UiDriver.findClickableWithText(activity.findViewById(R.id.left_drawer), MyUtil.fordit(R.string.Blog));
		// a badge wraps the row and itself into a FrameLayout
		View holder = row.getParent() instanceof FrameLayout ? (View) row.getParent() : row;
		List<String> texts = UiDriver.texts(holder);
		UiDriver.closeDrawer(activity);
		return texts;
	}

	private static TextView textView(MyBlogDialog d, String text) {
		TextView tv = find(d.getWindow().getDecorView(), text);
		assertNotNull(text + " in " + UiDriver.dialogTexts(d), tv);
		return tv;
	}

	private static TextView find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView r = find(((ViewGroup) v).getChildAt(i), text);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	private static int style(TextView tv) {
		CharSequence t = tv.getText();
		assertTrue(t instanceof Spanned);
		StyleSpan[] spans = ((Spanned) t).getSpans(0, t.length(), StyleSpan.class);
		assertEquals(1, spans.length);
		return spans[0].getStyle();
	}

	private static String loadedText(MyBlogDialog d) {
		WebView w = findWebView(d.getWindow().getDecorView());
		assertNotNull("no entry view in " + UiDriver.dialogTexts(d), w);
		return shadowOf(w).getLastLoadDataWithBaseURL().data;
	}

	private static WebView findWebView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView r = findWebView(((ViewGroup) v).getChildAt(i));
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}
}
