/*
 * ListView for search results that creates and owns its MySearchResultAdapter and scrolls to the
 * adapter's last clicked position. Setting that position stores it in the adapter and, with
 * centering, centers it once the list is shown, retrying through posted runnables while it is not,
 * then posts a data refresh.
 */
package com.torvinia.dehu.search;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ListView;

import com.torvinia.dehu.prgutil.SpecUtil;
import com.torvinia.dehu.util.MyUtil;

public class MySearchResultListView extends ListView {
  public MySearchResultAdapter myAdapter;
  /**
   * Counts posted retries; reset to 0 once centering runs.
   */
  private int setLastClickedPositionCount = 0;

  public MySearchResultListView(Context inContext, AttributeSet inAttrs, int inDefStyle) {
    super(inContext, inAttrs, inDefStyle);
    myInit();
  }

  public MySearchResultListView(Context inContext, AttributeSet attrs) {
    super(inContext, attrs);
    myInit();
  }

  public MySearchResultListView(Context inContext) {
    super(inContext);
    myInit();
  }

  public void myInit() {
    setDivider(new ColorDrawable(0xFFCCCCCC));
    setDividerHeight(2);
    setFastScrollEnabled(true);

    setChoiceMode(CHOICE_MODE_SINGLE);
    setItemsCanFocus(true);

    setClickable(true);
    setFocusable(true);
    setFocusableInTouchMode(true);

    myAdapter = new MySearchResultAdapter(getContext());
    setAdapter(myAdapter);

    // Only the side paddings are replaced, scaled through SpecUtil; top and bottom keep their
    // values.
    setPadding(SpecUtil.getZTEPixel(7), getPaddingTop(), SpecUtil.getZTEPixel(7), getPaddingBottom());
  }

  /**
   * Posted rather than called directly, so the refresh runs later through MyUtil.post instead of
   * inside the current call.
   */
  public void myRefresh() {
    MyUtil.post(new Runnable() {
      @Override
      public void run() {
        try {
          myAdapter.notifyDataSetChanged();
        } catch (Throwable e) {
          MyUtil.msgError(e);
        }
      }
    });
  }

  /**
   * Rows between the first visible row and the last clicked one; negative when the clicked row is
   * above the view.
   */
  public int getPositionFromTop() {
    return myAdapter.lastClickedPosition - getFirstVisiblePosition();
  }

  /**
   * Out-of-range or -1 positions are ignored; otherwise the row is placed half the list height
   * below the top.
   */
  public void setPositionToCenter() {
    if (myAdapter.lastClickedPosition >= 0 && myAdapter.lastClickedPosition <= getCount() - 1) {
      setSelectionFromTop(myAdapter.lastClickedPosition, getHeight() / 2);
    }
  }

  public void setPositionToTop() {
    if (myAdapter.lastClickedPosition >= 0 && myAdapter.lastClickedPosition <= getCount() - 1) {
      setSelectionFromTop(myAdapter.lastClickedPosition, 0);
    }
  }

  public void setLastClickedPosition(final int lastClickedPosition) {
    setLastClickedPosition(lastClickedPosition, true);
  }

  public void setLastClickedPosition(final int lastClickedPosition, final boolean withCentering) {
    myAdapter.lastClickedPosition = lastClickedPosition;
    if (withCentering) {
      // retry later (at most 5 times) while the list is not shown yet
      if (!isShown() && setLastClickedPositionCount < 5) {
        setLastClickedPositionCount++;
        MyUtil.post(new Runnable() {
          @Override
          public void run() {
            try {
              // A newer position set meanwhile cancels this retry.
              if (myAdapter.lastClickedPosition != lastClickedPosition) {
                return;
              }
              setLastClickedPosition(lastClickedPosition, withCentering);
            } catch (Throwable e) {
              MyUtil.msgError(e);
            }
          }
        });
      } else {
        setLastClickedPositionCount = 0;
        // -1 means nothing clicked, so the list scrolls to the very top.
        if (myAdapter.lastClickedPosition == -1) {
          setSelectionFromTop(0, 0);
        } else {
          setPositionToCenter();
        }
        myRefresh();
      }
    }
  }

}
