package cn.com.sollelor.obbetia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;

/**
 * Pull-to-refresh list with a load-more footer. The next page is asked for when the footer is
 * tapped or the list comes to rest with the footer showing; onLoadMoreComplete says whether that
 * was the last page.
 */
public class DragListView extends PullToRefreshListView {

	public interface OnRefreshLoadingMoreListener extends OnRefreshListener {
		void onLoadMore();
	}

	private View footView;
	private View loadMoreView;
	private TextView loadMoreText;
	private View loadingLayout;
	private OnRefreshLoadingMoreListener loadingMoreListener;
	private boolean isLoading;
	private boolean isEnd;

	public DragListView(Context context) {
		super(context);
		initFootView(context);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFootView(context);
	}

	private void initFootView(Context context) {
		footView = LayoutInflater.from(context).inflate(R.layout.drag_list_footer, this, false);
		loadMoreView = footView.findViewById(R.id.load_more_view);
		loadMoreText = (TextView) footView.findViewById(R.id.load_more_tv);
		loadingLayout = footView.findViewById(R.id.loading_layout);
		loadMoreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(footView, null, false);
		onLoadMoreComplete(false);
	}

	public void setOnRefreshListener(OnRefreshLoadingMoreListener listener) {
		super.setOnRefreshListener(listener);
		loadingMoreListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	private void loadMore() {
		if (loadingMoreListener == null || isLoading || isEnd || getFooterViewsCount() == 0) {
			return;
		}
		isLoading = true;
		loadMoreView.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		loadingMoreListener.onLoadMore();
	}

	/**
	 * Ends a load-more; with isEnd true the footer says so and asks for nothing more until the
	 * next call with false.
	 */
	public void onLoadMoreComplete(boolean isEnd) {
		isLoading = false;
		this.isEnd = isEnd;
		loadingLayout.setVisibility(View.GONE);
		loadMoreView.setVisibility(View.VISIBLE);
		loadMoreText.setText(isEnd ? "已全部加载" : "加载更多");
	}

	/**
	 * Takes the footer away for lists that have a single page.
	 */
	public void setFootViewGone() {
		removeFooterView(footView);
	}
}
