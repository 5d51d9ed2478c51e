package com.torvinia.dehu.uiutil;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small text (e.g. a count) shown over the top right corner of a target view. show() puts
 * the target and the badge into a FrameLayout in the target's place, so the target must
 * already have a parent.
 */
public class MyBadgeView extends TextView {

	private View target;
	private boolean isAttached = false;

	public MyBadgeView(Context context, View target) {
		super(context);
		this.target = target;
		setGravity(Gravity.CENTER);
		setVisibility(View.GONE);
	}

	public void show() {
		if (!isAttached) {
			ViewGroup parent = (ViewGroup) target.getParent();
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			parent.removeView(target);

			FrameLayout container = new FrameLayout(getContext());
			parent.addView(container, index, lp);
			container.addView(target, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			container.addView(this, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.RIGHT));
			isAttached = true;
		}
		setVisibility(View.VISIBLE);
	}
}
