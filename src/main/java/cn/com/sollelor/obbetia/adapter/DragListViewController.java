/*
 * Inflates a DragListView and drives paged loading for a LoadingAdapter through it. A
 * pull-to-refresh goes back to page 1 and a load-more moves to the next page. Either way the
 * adapter fetches asynchronously and reports back through callback, which replaces or appends the
 * rows and tells the list whether another page may exist. setAdapter must be called before any
 * page loads, and it starts the first one.
 */
package cn.com.sollelor.obbetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.view.DragListView;

import java.util.List;

public class DragListViewController<T> implements DragListView.OnRefreshLoadingMoreListener, LoadingAdapter.LoadingCallback<T>{
	public static final int FIRST_REFRESH_TYPE = 1;
	public static final int MORE_REFRESH_TYPE = 2;
	
	private Context context;
	private DragListView listView;
	private LayoutInflater inflater;
	private LoadingAdapter<T> adapter;
	/**
	 * 1-based; reset to 1 on refresh and incremented before each load-more request is sent.
	 */
	private int pageIndex = 1;
	
	public DragListViewController(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		initListView();
	}
	
	private void initListView() {
		listView = (DragListView) inflater.inflate(R.layout.layout_drag_listview, null);
		listView.setOnRefreshListener(this);
	}
	
	public DragListView getDragListView() {
		return listView;
	}
	
	public void setAdapter(LoadingAdapter<T> adapter) {
		this.adapter = adapter;
		this.adapter.setCallback(this);
		listView.setAdapter(this.adapter);
		loading(FIRST_REFRESH_TYPE);
	}

	@Override
	public void onRefresh() {
		loading(FIRST_REFRESH_TYPE);
	}
	
	private void loading(int reqType) {
		switch (reqType) {
		case FIRST_REFRESH_TYPE:
			pageIndex = 1;
			break;
			
		case MORE_REFRESH_TYPE:
			++pageIndex;
			break;
		}
		
		if(adapter != null) {
			adapter.loading(pageIndex, reqType);
		}		
	}

	@Override
	public void onLoadMore() {
		loading(MORE_REFRESH_TYPE);
	}

	@Override
	public void callback(int reqType, List<T> data) {
		// Ends the refresh state for both request types, before the data is even checked.
		listView.onRefreshComplete();
		if (data != null) {
			switch (reqType) {
			case FIRST_REFRESH_TYPE:
				adapter.setList(data);
				adapter.notifyDataSetChanged();
				break;
				
			case MORE_REFRESH_TYPE:
				adapter.addList(data);
				adapter.notifyDataSetChanged();
				break;
			}
			
			// Passes true when the page came back short or empty: with getPageSize() of 10, a page
			// of 7 items gives true and a page of 10 gives false.
			if ((adapter != null && adapter.getPageSize() > data.size()) || data.size() == 0) {
				listView.onLoadMoreComplete(true);
			} else {
				listView.onLoadMoreComplete(false);
			}
		} else {
			// A null result, which LoadingAdapter produces when requestData throws, also passes
			// true.
			listView.onLoadMoreComplete(true);
		}
	}
}
