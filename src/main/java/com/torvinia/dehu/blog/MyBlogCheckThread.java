/*
 * Runs in the background to refresh the stored blog entries and pick one to pop up. It may first
 * download the blog XML, then loads every blog row into a MyBlog. Entries past their
 * valid_to_datetime are hidden and written back through setBlogVisible. The rest are tested
 * against the popup window and the day counts measured from the INSTALL_DATETIME and
 * INSTALL_LAST_DATETIME properties. The chosen entry is shown in a MyBlogDialog posted through
 * MyUtil.post.
 */
package com.torvinia.dehu.blog;

import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.SpecUtil;
import com.torvinia.dehu.util.MyDataStore;
import com.torvinia.dehu.util.MyUtil;

import java.io.IOException;
import java.util.Date;

/**
 * Blog checker thread.
 */
public class MyBlogCheckThread extends Thread {

	@Override
	public void run() {
		try {
			try {
				// With no system database there are no blogs to read, so the thread ends at once.
				if (AppUtil.sysDataDb == null) {
					return;
				}

				Date now = new Date();
				MyDownloadBlog downloadBlog = MyDownloadBlog.getDefSite();
				// The download runs when the data was not refreshed today, or on every run when
				// the extra module is present.
				if (!downloadBlog.isTodayFreshed() || SpecUtil.isWithExtraModule()) {
					downloadBlog.downloadXML(false);
				}
				MyBlog startBlog = null;
				MyDataStore blogDS = AppUtil.sysDataDb.getBlogs();				
				for (int i = 0; i < blogDS.getRowCount(); i++) {
					MyBlog aBlog = new MyBlog(blogDS, i);
					// Hiding runs before the popup test, so an entry that has just expired is
					// never offered in the same pass.
					if (aBlog.isVisible && aBlog.valid_to_datetime != null && MyUtil.compare(aBlog.valid_to_datetime, now) < 0) {
						aBlog.isVisible = false;
						AppUtil.sysDataDb.setBlogVisible(aBlog.id, false);
					}
					// Only visible, unread entries whose popup start has passed are candidates.
					// Any failed rule below sets lehet to false.
					if (aBlog.isVisible && !aBlog.isRead && aBlog.popup_from_datetime != null && MyUtil.compare(now, aBlog.popup_from_datetime) > 0) {
						boolean lehet = true;
						if (aBlog.popup_to_datetime != null && MyUtil.compare(aBlog.popup_to_datetime, now) < 0) {
							lehet = false;
						}
						// Example: with popup_days_from_install 7 and an install 3 days ago, diff
						// 3 < 7, so no popup yet. A value of 0 turns the check off, and a missing
						// property does not block.
						if (aBlog.popup_days_from_install > 0) {
							String installDateTimeStr = AppUtil.sysDataDb.getProperty("INSTALL_DATETIME");
							if (!MyUtil.isEmpty(installDateTimeStr)) {
								Date installDate = MyUtil.getInstallDateTime(installDateTimeStr);
								if (installDate != null) {
									int diff = MyUtil.getDateDiffInDay(installDate, now);
									if (diff < aBlog.popup_days_from_install) {
										lehet = false;
									}
								}
							}
						}
						if (aBlog.popup_days_from_last_install > 0) {
							String installDateTimeStr = AppUtil.sysDataDb.getProperty("INSTALL_LAST_DATETIME");
							if (!MyUtil.isEmpty(installDateTimeStr)) {
								Date installDate = MyUtil.getInstallDateTime(installDateTimeStr);
								if (installDate != null) {
									int diff = MyUtil.getDateDiffInDay(installDate, now);
									if (diff < aBlog.popup_days_from_last_install) {
										lehet = false;
									}
								}
							}
						}
						// Each qualifying row overwrites startBlog, so the last match in row order
						// wins.
						if (lehet) {
							startBlog = aBlog;
						}
					}
				}
				if (startBlog != null) {
					// The dialog is created inside the posted Runnable, not on this thread. The
					// entry is copied into a final local so the anonymous class can use it.
					final MyBlog finalStartBlog = startBlog;
					MyUtil.post(new Runnable() {
						@Override
						public void run() {
							try {
								MyBlogDialog dialog = new MyBlogDialog(AppUtil.bibleDiscovery, finalStartBlog);
								dialog.show();
							}
							catch (Throwable t) {
								MyUtil.msgError(t, AppUtil.bibleDiscovery);
							}
						}
					});
				}
				
			}
			catch (IOException e) {
			}			
		}
		catch (Throwable e) {
			MyUtil.msgError(e);
		}
	}

}
