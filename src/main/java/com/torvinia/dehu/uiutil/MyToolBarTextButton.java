/*
 * Text toolbar button with a single-line marquee title, a long-press toast shown only for the
 * first three long presses, padding trimmed on each side, an optional icon drawn above the text,
 * and a background dimmed while selected.
 */
package com.torvinia.dehu.uiutil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.torvinia.dehu.prgutil.SpecUtil;
import com.torvinia.dehu.util.MyUtil;

public class MyToolBarTextButton extends Button implements View.OnLongClickListener {
	public Object tag;
	public String title;
	/**
	 * Computed once by initPadding in the constructor; setImageResource adds the left and right
	 * values to the width.
	 */
	int padLeft, padRight, padTop, padBottom;
	MyToolBarButton compoundButton;
	private int longClickCount = 0;
	public boolean isDivider = false;

	public MyToolBarTextButton(Context context, String title) {
		super(context);
		this.title = title;
		setText(title);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(1);
		setSingleLine(true);
		setLongClickable(true);
		setOnLongClickListener(this);
		initPadding();
		setPadding(padLeft, padTop, padRight, padBottom);
	}

	public void initPadding() {
		// Each side loses getZTEPixel(10) and is clamped to at least 1.
		padLeft = getPaddingLeft() - SpecUtil.getZTEPixel(10);
		padTop = getPaddingTop() - SpecUtil.getZTEPixel(10);
		padRight = getPaddingRight() - SpecUtil.getZTEPixel(10);
		padBottom = getPaddingBottom() - SpecUtil.getZTEPixel(10);
		if (padLeft < 1) {
			padLeft = 1;
		}
		if (padTop < 1) {
			padTop = 1;
		}
		if (padRight < 1) {
			padRight = 1;
		}
		if (padBottom < 1) {
			padBottom = 1;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (title != null) {
			// the tooltip toast is shown only for the first few long clicks
			this.longClickCount++;
			// The count keeps rising past 3 and the long click stays consumed, so later presses
			// show nothing.
			if (this.longClickCount <= 3) {
				if (!MyUtil.isEmpty(title)) {
					Toast toast = Toast.makeText(getContext(), title + "  ",
							Toast.LENGTH_SHORT);
					toast.show();
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
	}

	public void setImageResource(int resId) {
		// A throwaway MyToolBarButton loads the resource into a Drawable, which goes above the
		// text; the width is 1.5 times its intrinsic width plus padding, e.g. 40 px with padding 2
		// and 2 gives 64.
		compoundButton = new MyToolBarButton(this.getContext(), "");
		compoundButton.setImageResource(resId);
		Drawable d = compoundButton.getDrawable();
		int w = d.getIntrinsicWidth();
		setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
		setWidth((int) (w * 1.5) + padLeft + padRight);
	}

	@Override
	public void setSelected(boolean selected) {
		// Selected backgrounds drop to alpha 155 and unselected ones return to 255; mutate keeps
		// the change to this button's drawable.
		Drawable d = getBackground();
		if (selected) {
			if (d != null) {
				try {
					d.mutate().setAlpha(155);
					this.invalidate();
				} catch (Throwable t) {

				}
			}
		} else {
			if (d != null) {
				try {
					d.mutate().setAlpha(255);
					this.invalidate();
				} catch (Throwable t) {

				}
			}
		}
		super.setSelected(selected);
	}
}
