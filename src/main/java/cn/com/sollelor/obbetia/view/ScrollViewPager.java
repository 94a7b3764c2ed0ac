/*
 * Makes the ViewPager leave a horizontal drag to a registered IScrollable child. A drag is left to
 * the child only when it moves in a direction the child can still scroll toward and the pager's
 * current page equals the child's getScrollableCurrent(). In that case it returns false without
 * consulting ViewPager, and in every other case it defers to ViewPager's own interception.
 */
package cn.com.sollelor.obbetia.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.com.sollelor.obbetia.ui.IScrollable;

public class ScrollViewPager extends ViewPager {

	private IScrollable mScrollableView;

	private float xDistance, yDistance, xLast, yLast;

	public ScrollViewPager(Context context) {
		super(context);
	}

	public ScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int childVPHeight = 0;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean bIntercept = false;
		
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The last position is recorded here, and each move is compared with it to find the
			// drag direction.
			xLast = ev.getX();
			yLast = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float curX = ev.getX();
			final float curY = ev.getY();
			if (mScrollableView != null)
				if (xLast > curX
						&& mScrollableView.isScrollable(IScrollable.Direction.RIGHT)
						&& getCurrentItem() == mScrollableView
								.getScrollableCurrent())// 向左滑,并且mChildView是向右可以滑动， 则交给mChildView处理
					return bIntercept;
				else if (xLast < curX
						&& mScrollableView.isScrollable(IScrollable.Direction.LEFT)
						&& getCurrentItem() == mScrollableView
								.getScrollableCurrent())// 向右滑,并且mChildView是向左可以滑动， 则交给mChildView处理
					return bIntercept;
			// 如果父控件，只是需要处理左右滑动的情况，可以不用管这个
			xLast = curX;
			yLast = curY;
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		// Every event not kept for the child reaches ViewPager, which decides whether to start a
		// page drag.
		bIntercept = super.onInterceptTouchEvent(ev);
		return bIntercept;
	}

	/**
	 * Passing null turns off the hand-off, and every drag then goes to ViewPager.
	 */
	public void setScrollableView(IScrollable scrollableView) {
		mScrollableView = scrollableView;
	}
}
