package cn.com.sollelor.obbetia.footmark;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.view.FootMarkListView;

/**
 * Footmark list that keeps the section of its top row in a header drawn over the top edge. When
 * the next section comes up, its first row pushes the header out. The header view must hold
 * tv_section_header, and the adapter must be a SectionListAdapter, which calls
 * configureHeaderView as the list scrolls.
 */
public class PinnedHeaderListView extends FootMarkListView {
	private View mHeaderView;
	private boolean mHeaderVisible;
	private int mHeaderWidth;
	private int mHeaderHeight;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderWidth = mHeaderView.getMeasuredWidth();
			mHeaderHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * Shows the section of the row at position; hidden past the last item (on the footer).
	 */
	public void configureHeaderView(int position) {
		if (mHeaderView == null) {
			return;
		}
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		SectionListAdapter sectionAdapter = (SectionListAdapter) adapter;
		if (sectionAdapter == null || position >= sectionAdapter.getCount()) {
			mHeaderVisible = false;
			invalidate();
			return;
		}
		((TextView) mHeaderView.findViewById(R.id.tv_section_header)).setText(sectionAdapter
				.getSection(position));
		int y = 0;
		View firstView = getChildAt(0);
		if (firstView != null && sectionAdapter.isSectionStart(position + 1)
				&& firstView.getBottom() < mHeaderHeight) {
			y = firstView.getBottom() - mHeaderHeight;
		}
		mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
		mHeaderVisible = true;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
