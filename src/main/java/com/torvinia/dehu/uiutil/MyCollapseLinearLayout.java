package com.torvinia.dehu.uiutil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * A LinearLayout section that opens and closes with a height animation. Its state is its
 * visibility: expand ends VISIBLE (set at once), collapse ends GONE (set when the animation
 * finishes).
 */
public class MyCollapseLinearLayout extends LinearLayout {

	/** Milliseconds per 1000 pixels of height. */
	private static final int SPEED = 500;

	public MyCollapseLinearLayout(Context context) {
		super(context);
	}

	public MyCollapseLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows v, growing from 0 to its wrapped height.
	 */
	public static void expand(final View v) {
		int widthSpec;
		if (v.getParent() instanceof View && ((View) v.getParent()).getWidth() > 0) {
			widthSpec = View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY);
		} else {
			widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		}
		v.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final int targetHeight = v.getMeasuredHeight();

		// A height of 0 would be ignored by older versions, so it starts at 1 pixel.
		v.getLayoutParams().height = 1;
		v.setVisibility(View.VISIBLE);
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				v.getLayoutParams().height = interpolatedTime == 1
						? ViewGroup.LayoutParams.WRAP_CONTENT
						: Math.max(1, (int) (targetHeight * interpolatedTime));
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		a.setDuration(getDuration(v, targetHeight));
		v.startAnimation(a);
	}

	/**
	 * Shrinks v to 0 and then hides it (GONE); its layout height is restored to wrap content.
	 */
	public static void collapse(final View v) {
		final int initialHeight = v.getMeasuredHeight();

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
					v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else {
					v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
				}
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		a.setDuration(getDuration(v, initialHeight));
		v.startAnimation(a);
	}

	private static long getDuration(View v, int height) {
		float density = v.getContext().getResources().getDisplayMetrics().density;
		return Math.max(1, (long) (height / density * SPEED / 1000));
	}
}
