package cn.com.sollelor.obbetia.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small label pinned to a corner of another view. The target is wrapped in a FrameLayout that
 * takes its place in the parent, and the badge is laid over it there. It starts hidden until
 * show() is called. A new badge on an already wrapped target replaces the earlier badge.
 */
public class BadgeView extends TextView {
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_RIGHT = 4;

	private int badgePosition = POSITION_TOP_RIGHT;
	private int badgeMargin;

	public BadgeView(Context context, View target) {
		super(context);
		badgeMargin = (int) (5 * getResources().getDisplayMetrics().density);
		setVisibility(View.GONE);
		attachTo(target);
	}

	private void attachTo(View target) {
		ViewGroup parent = (ViewGroup) target.getParent();
		FrameLayout container;
		if (parent instanceof BadgeContainer) {
			container = (BadgeContainer) parent;
			for (int i = container.getChildCount() - 1; i >= 0; i--) {
				if (container.getChildAt(i) instanceof BadgeView)
					container.removeViewAt(i);
			}
		} else {
			container = new BadgeContainer(getContext());
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			parent.removeView(target);
			parent.addView(container, index, lp);
			container.addView(target, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		container.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		applyPosition();
	}

	/**
	 * One of the POSITION_ constants.
	 */
	public void setBadgePosition(int position) {
		badgePosition = position;
		applyPosition();
	}

	/**
	 * Distance in pixels from the target's edges.
	 */
	public void setBadgeMargin(int margin) {
		badgeMargin = margin;
		applyPosition();
	}

	private void applyPosition() {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		if (badgePosition == POSITION_BOTTOM_RIGHT)
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		else
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
		lp.setMargins(badgeMargin, badgeMargin, badgeMargin, badgeMargin);
		setLayoutParams(lp);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * The frame that stands in the target's place, so a second badge finds the first one.
	 */
	private static class BadgeContainer extends FrameLayout {
		BadgeContainer(Context context) {
			super(context);
		}
	}
}
