/*
 * Image toolbar button carrying a title, an action command and a resource id; the title becomes
 * the content description and is shown as a toast on long press. Every constructor calls myInit,
 * which registers the long-click listener, loads the image when a positive resource id is known,
 * and trims the padding. setImageResource is overridden to record each new id in
 * backgroundResourceId, and setEnabled dims the image while disabled.
 */
package com.torvinia.dehu.uiutil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.torvinia.dehu.prgutil.SpecUtil;
import com.torvinia.dehu.util.MyUtil;

public class MyToolBarButton extends ImageButton implements View.OnLongClickListener {
	public Object tag;
	public String title;
	public String actionCommand;
	public boolean isDivider = false;
	public int backgroundResourceId;

	public MyToolBarButton(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
		myInit();
	}

	public MyToolBarButton(Context c, AttributeSet attrs) {
		super(c, attrs);
		myInit();
	}

	public MyToolBarButton(Context c, String title, int resourceId,
			String actionCommand) {
		super(c);
		this.title = title;
		this.actionCommand = actionCommand;
		// Must be set before myInit, which loads an image only for ids above 0; the shorter
		// constructors pass -1 for no image, and the attribute-set constructors leave it at 0.
		backgroundResourceId = resourceId;
		setContentDescription(title);
		myInit();
	}

	public MyToolBarButton(Context c) {
		this(c, null, -1, null);
	}

	public MyToolBarButton(Context c, String title) {
		this(c, title, -1, null);
	}

	public MyToolBarButton(Context c, String title, String actionCommand) {
		this(c, title, -1, actionCommand);
	}

	public MyToolBarButton(Context c, String title, int resourceId) {
		this(c, title, resourceId, null);
	}

	public void myInit() {
		this.setLongClickable(true);
		this.setOnLongClickListener(this);
		if (backgroundResourceId > 0) {
			setImageResource(backgroundResourceId);
		}
		// Each side loses getZTEPixel(5) but keeps at least 1: if that gives 8, a padding of 12
		// becomes 4 and a padding of 6 becomes -2, clamped to 1.
		int l = getPaddingLeft() - SpecUtil.getZTEPixel(5);
		int t = getPaddingTop() - SpecUtil.getZTEPixel(5);
		int r = getPaddingRight() - SpecUtil.getZTEPixel(5);
		int b = getPaddingBottom() - SpecUtil.getZTEPixel(5);
		if (l < 1) {
			l = 1;
		}
		if (t < 1) {
			t = 1;
		}
		if (r < 1) {
			r = 1;
		}
		if (b < 1) {
			b = 1;
		}
		setPadding(l, t, r, b);
		setAdjustViewBounds(true);
	}

	public String getActionCommand() {
		return actionCommand;
	}

	public void setActionCommand(String actionCommand) {
		this.actionCommand = actionCommand;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		setContentDescription(title);
	}

	/**
	 * setText and setToolTipText do the same as setTitle, updating both the title and the content
	 * description.
	 */
	public void setText(String title) {
		this.title = title;
		setContentDescription(title);
	}

	public void setToolTipText(String title) {
		this.title = title;
		setContentDescription(title);
	}

	public void setIcon(int resId) {
		this.setImageResource(resId);
	}

	@Override
	public void setImageResource( int resId ) {
		super.setImageResource( resId );
		backgroundResourceId = resId;
	}

	@Override
	public boolean onLongClick(View v) {
		// A non-null title consumes the long click even when empty, but only a non-empty one shows
		// the toast; a null title leaves the long click unconsumed.
		if (title != null) {
			if (!MyUtil.isEmpty(title)) {
				Toast toast = Toast.makeText(getContext(), title + "  ",
						Toast.LENGTH_SHORT);
				toast.show();
			}
			return true;
		}
		return false;
	}

	@Override
	public void setEnabled( boolean b ) {
		boolean oldb = isEnabled();
		// Alpha changes only on a real state change: 255 when enabling, 100 when disabling; mutate
		// keeps the change from reaching other users of the same drawable.
		if ( oldb != b ) {
			// dim the icon while disabled
			int i;
			if ( b ) {
				i = 255;
			} else {
				i = 100;
			}
			Drawable d = this.getDrawable();
			if ( d != null ) {
				try {
					d.mutate().setAlpha( i );
					this.invalidate();
				} catch ( Throwable t ) {

				}
			}
		}
		super.setEnabled( b );
	}
}
