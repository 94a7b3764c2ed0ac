package cn.com.sollelor.obbetia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;

/**
 * ListView that asks for the next page when its footer is tapped or the list comes to rest with
 * the footer showing. It has no header rows, so list positions are the adapter's positions. A
 * scroll listener set on it still gets every event.
 */
public class FootMarkListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshLoadingMoreListener {
		void onRefresh();

		void onLoadMore();
	}

	private View footView;
	private View footProgress;
	private TextView footMore;
	private OnRefreshLoadingMoreListener loadingMoreListener;
	private OnScrollListener scrollListener;
	private boolean isLoading;
	private boolean isEnd;

	public FootMarkListView(Context context) {
		super(context);
		init(context);
	}

	public FootMarkListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		footView = LayoutInflater.from(context).inflate(R.layout.listview_footer, this, false);
		footProgress = footView.findViewById(R.id.listview_foot_progress);
		footMore = (TextView) footView.findViewById(R.id.listview_foot_more);
		footView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(footView, null, false);
		super.setOnScrollListener(this);
		onLoadMoreComplete(false);
	}

	public void setOnRefreshListener(OnRefreshLoadingMoreListener listener) {
		loadingMoreListener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null)
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null)
			scrollListener.onScrollStateChanged(view, scrollState);
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1)
			loadMore();
	}

	private void loadMore() {
		if (loadingMoreListener == null || isLoading || isEnd)
			return;
		isLoading = true;
		footProgress.setVisibility(View.VISIBLE);
		footMore.setText("加载中...");
		loadingMoreListener.onLoadMore();
	}

	/**
	 * Ends a load-more; with isEnd true the footer says so and asks for nothing more.
	 */
	public void onLoadMoreComplete(boolean isEnd) {
		isLoading = false;
		this.isEnd = isEnd;
		footProgress.setVisibility(View.GONE);
		footMore.setText(isEnd ? "已全部加载" : "加载更多");
	}
}
