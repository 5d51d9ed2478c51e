/*
 * Builds and drives the left navigation drawer of the activity held in AppUtil.bibleDiscovery.
 * Construction looks up the DrawerLayout and the menu scroll view in that activity. It then hands
 * the scroll view this manager and the learn/play panel as its click listener, and keeps the
 * drawer locked closed except while it is open. toggleSlidingMenu pauses audio and hides the
 * keyboard. When the drawer is closed, it also sizes the menu and rebuilds it through
 * fillSlidingMenu, then posts the actual open or close. Menu rows carry action-command strings
 * that the scroll view later passes on to the click listener.
 */
package com.torvinia.dehu.navigationdrawer;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.torvinia.dehu.TorviNiaActivity;
import com.torvinia.dehu.R;
import com.torvinia.dehu.prgutil.AppUIUtil;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.MyDbUtil;
import com.torvinia.dehu.prgutil.SpecUtil;
import com.torvinia.dehu.reg.MyRegUtil;
import com.torvinia.dehu.sync.MySyncDisplayThread;
import com.torvinia.dehu.util.MyUtil;

public class MyNavigationDrawerManager {
	/**
	 * Field initializers run before the constructor body, so AppUtil.bibleDiscovery must already
	 * be set and its content view must contain drawer_layout and left_drawer; otherwise
	 * findViewById yields null and the constructor fails.
	 */
	TorviNiaActivity context =  AppUtil.bibleDiscovery;
	private DrawerLayout mNavigationDrawerLayout = (DrawerLayout) context.findViewById(R.id.drawer_layout);
	private MySlidingMenuScrollView mNavigationDrawerScrollView = (MySlidingMenuScrollView) context.findViewById(R.id.left_drawer);
	
	public MyNavigationDrawerManager() {
		// Must run before any fillSlidingMenu call, because myInit creates the inner layout that
		// every add and remove method writes to.
		mNavigationDrawerScrollView.myInit(this, AppUIUtil.myLearnPlayPanel);
		
		mNavigationDrawerLayout.setDrawerShadow(R.drawable.design_drawer_shadow, GravityCompat.START);
		// Lock mode blocks user swipes, not openDrawer calls, so the drawer opens only through
		// showMenu; the listener unlocks it while open so a swipe can close it, then relocks it on
		// close.
		mNavigationDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		
		mNavigationDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
				mNavigationDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}
			@Override
			public void onDrawerClosed(View drawerView) {
				mNavigationDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}
			@Override
			public void onDrawerStateChanged(int newState) {
			}
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}
		});
	}

	/**
	 * toggleSlidingMenu uses this twice: to decide whether to rebuild, and again inside the posted
	 * runnable to choose the direction.
	 */
	public boolean isMenuShowing() {
		return mNavigationDrawerLayout.isDrawerOpen(Gravity.LEFT);
	}

	public void showContent() {
		mNavigationDrawerLayout.closeDrawer(Gravity.LEFT);
	}

	public void showMenu() {
		mNavigationDrawerLayout.openDrawer(Gravity.LEFT);
	}
	
	/**
	 * Clears and rebuilds every row on each call, so badges and the sync marker reflect state at
	 * the moment of opening. A failure in either count lookup is reported through msgError and
	 * leaves the count at 0; any other exception propagates to the caller.
	 */
	public void fillSlidingMenu() throws Throwable  {
		mNavigationDrawerScrollView.removeAllMenus();
		// sliding panel menu modules
		mNavigationDrawerScrollView.addGroupView("<b>" + AppUtil.getProgramNameStr() + "  v" + MyRegUtil.getProgramVersion() + "a" + "</b>");
		
		mNavigationDrawerScrollView.addLineView(3);
		mNavigationDrawerScrollView.addButtonView(-1, MyUtil.fordit(R.string.Learn) + " / " + MyUtil.fordit(R.string.Check), "BibleDiscovery.LEARN_PANEL");
		
		mNavigationDrawerScrollView.addLineView(1);
		mNavigationDrawerScrollView.addButtonView(-1, MyUtil.fordit(R.string.Search), "BibleDiscovery.SEARCH_PANEL");

		mNavigationDrawerScrollView.addGroupView("<b>" + MyUtil.fordit(R.string.Tools) + "</b>");

		mNavigationDrawerScrollView.addLineView(3);

		mNavigationDrawerScrollView.addButtonView(SpecUtil.getLanguageIcon(), MyUtil.fordit(R.string.Interface_language) + " (Language)", "BibleDiscovery.LANGUAGE");

		mNavigationDrawerScrollView.addLineView(1);
		mNavigationDrawerScrollView.addButtonView(SpecUtil.getRegistrationIcon(), MyUtil.fordit(R.string.Registration__and_activation_), "BibleDiscovery.MY_DATA");

		mNavigationDrawerScrollView.addLineView(1);
		// The count becomes the badge text, for example 3 gives "3", while 0 or a negative count
		// passes an empty string; the " ..!!.." suffix appears only while
		// MySyncDisplayThread.currentThread is non-null.
		int cnt  = 0;
		try {
			cnt = MySyncDisplayThread.getSyncUploadCount();
		} catch(Throwable ex) {
			MyUtil.msgError(ex);
		}
		mNavigationDrawerScrollView.addButtonView(SpecUtil.getSaveIcon(), MyUtil.fordit(R.string.Synchronization) + 
					(MySyncDisplayThread.currentThread!=null ? " ..!!.." : "") , "BibleDiscovery.SYNC_MENU", null,
				(cnt<=0 ? "" : "" + cnt), null);

		mNavigationDrawerScrollView.addLineView(1);
		mNavigationDrawerScrollView.addButtonView(SpecUtil.getAboutIcon(), MyUtil.fordit(R.string.About), "BibleDiscovery.ABOUT_PANEL");

		mNavigationDrawerScrollView.addLineView(1);
		cnt = 0;
		try {
			cnt = AppUtil.sysDataDb.getBlogUnreadCount();
		} catch(Throwable ex) {
			MyUtil.msgError(ex);
		}
		mNavigationDrawerScrollView.addButtonView(SpecUtil.getBlogIcon(), MyUtil.fordit(R.string.Blog) + ", " + MyUtil.fordit(R.string.News).toLowerCase(), "BibleDiscovery.BLOG_PANEL", null,
				(cnt<=0 ? "" : "" + cnt), null);
		
		mNavigationDrawerScrollView.addLineView(1);
		mNavigationDrawerScrollView.addButtonView(SpecUtil.getInternetIcon(), MyUtil.fordit(R.string.Website), "BibleDiscovery.HOMEPAGE");

		mNavigationDrawerScrollView.addLineView(1);
		mNavigationDrawerScrollView.addButtonView(SpecUtil.getInternetIcon(), MyUtil.fordit("Facebook"), "BibleDiscovery.FACEBOOK");
		
		mNavigationDrawerScrollView.addLineView(1);
		mNavigationDrawerScrollView.addButtonView(SpecUtil.getExitIcon(), MyUtil.fordit(R.string.Exit), "BibleDiscovery.EXIT_PANEL");

		mNavigationDrawerScrollView.addLineView(1);
		// The special-operations group is added only when the play panel exists, is visible and
		// has curPanel equal to 2.
		if (AppUIUtil.myLearnPlayPanel!=null && AppUIUtil.isPlayPanelVisible && AppUIUtil.myLearnPlayPanel.curPanel==2) {
			mNavigationDrawerScrollView.addGroupView("<b>" + MyUtil.fordit(R.string.Special_operations) + "</b>");
			mNavigationDrawerScrollView.addLineView(3);
			String tempmodule_code =  AppUIUtil.myLearnPlayPanel.curModuleCode;
			// For a "CUSTOM" module, the word's own module code is looked up from curWordCode, so
			// isA1A2B1B2 tests the module the current word comes from.
			if ("CUSTOM".equals(tempmodule_code)) {
				tempmodule_code = AppUtil.sysDataDb.getLearnWordModuleCode(AppUIUtil.myLearnPlayPanel.curWordCode);
			}
			boolean isA1A2B1B2 = MyDbUtil.isA1A2B1B2(tempmodule_code);
			if (isA1A2B1B2) {
				mNavigationDrawerScrollView.addButtonView(SpecUtil.getEmptyIcon(), MyUtil.fordit(R.string.Add_to_your_own_word_list), "BibleDiscovery.ADD_TO_LIST");
				mNavigationDrawerScrollView.addLineView(1);
			}
			// PREVIOUS and NEXT are plain commands without the "BibleDiscovery." prefix; CHECK
			// mode always gets them, while LEARN and LEARNQUICK get them only outside repeat mode.
			if ("CHECK".equals(AppUIUtil.myLearnPlayPanel.learnMode)) {
				mNavigationDrawerScrollView.addButtonView(SpecUtil.getEmptyIcon(), MyUtil.fordit(R.string.Previous), "PREVIOUS");
				mNavigationDrawerScrollView.addLineView(1);
				mNavigationDrawerScrollView.addButtonView(SpecUtil.getEmptyIcon(), MyUtil.fordit(R.string.Next), "NEXT");
				mNavigationDrawerScrollView.addLineView(1);
			} else if (("LEARN".equals(AppUIUtil.myLearnPlayPanel.learnMode) || "LEARNQUICK".equals(AppUIUtil.myLearnPlayPanel.learnMode))  && !AppUIUtil.myLearnPlayPanel.isInRepeatMode()) {
				mNavigationDrawerScrollView.addButtonView(SpecUtil.getEmptyIcon(), MyUtil.fordit(R.string.Previous), "PREVIOUS");
				mNavigationDrawerScrollView.addLineView(1);
				mNavigationDrawerScrollView.addButtonView(SpecUtil.getEmptyIcon(), MyUtil.fordit(R.string.Next), "NEXT");
				mNavigationDrawerScrollView.addLineView(1);
			}
		}
	}

	public void toggleSlidingMenu() {
		try {
			// Nothing happens until sysDataDb is set.
			if (AppUtil.sysDataDb == null) return;  
			
			// Pausing audio and hiding the keyboard are caught separately, so a failure there
			// still lets the drawer toggle.
			try {
				if (AppUIUtil.myLearnPlayPanel!=null && AppUIUtil.myLearnPlayPanel.myPlayMp3!=null) {
					AppUIUtil.myLearnPlayPanel.myPlayMp3.pausePlay();
				}
				if (AppUIUtil.mySearchPanel!=null && AppUIUtil.mySearchPanel.myPlayMp3!=null) {
					AppUIUtil.mySearchPanel.myPlayMp3.pausePlay();
				}
				SpecUtil.hideKeyboard(AppUtil.bibleDiscovery);
			} catch (Throwable ex) {
				MyUtil.msgError(ex);
			}
			
			final boolean isMenu = isMenuShowing();
			if (!isMenu) {
				// Width is the screen width in dp minus 60, clamped to 240..320; a 360 dp screen
				// gives 300, a 280 dp screen gives 220 and is raised to 240, and a 411 dp screen
				// gives 351 and is cut to 320.
				float dp = SpecUtil.getScreenWidthInDp(context) - 60;
				if (dp<240) { dp=240; }
				if (dp>320) { dp=320; } 
				ViewGroup.LayoutParams lp = mNavigationDrawerScrollView.getLayoutParams();
				lp.width = (int) SpecUtil.convertDpToPixel(dp);
				mNavigationDrawerScrollView.setLayoutParams(lp);
				
				// The scroll offset is read before the rebuild and restored afterwards through
				// MyUtil.post, so the menu reopens at the same place when it was scrolled.
				int scrollPos = 0;
				if (mNavigationDrawerScrollView!=null) {
					scrollPos = mNavigationDrawerScrollView.getScrollY();
				}
				fillSlidingMenu();
				final int final_scrollPos = scrollPos;  
				if (final_scrollPos>0) {
					MyUtil.post(new Runnable() { public void run() {
						try {
							mNavigationDrawerScrollView.scrollTo(0, final_scrollPos);
						} catch (Throwable ex) {
							MyUtil.msgError(ex);
						}
					}});
				}
			}

			// The switch is posted so that it follows the rebuild; it re-checks isMenuShowing at
			// run time instead of relying on isMenu.
			MyUtil.post(new Runnable() { public void run() {
				try {
					if (isMenuShowing()) {
						showContent();
					} else {
						showMenu();
					}
				} catch (Throwable ex) {
					MyUtil.msgError(ex);
				}
			}});
		} catch (Throwable ex) {
			MyUtil.msgError(ex);
		}
	}


}
