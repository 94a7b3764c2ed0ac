/*
 * Drives a pull-to-refresh list that loads its rows in pages from a LoadingAdapter. Pulling down,
 * or attaching an adapter, reloads page 1. Scrolling until the footer is the last visible row asks
 * for the next page. The adapter answers through callback, which replaces or appends rows and
 * posts messages to a Handler that updates the list view. The page counter and the loadingMore
 * flag are the state shared by the scroll listener and callback.
 */
package cn.com.sollelor.obbetia.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.view.PullToRefreshListView;

import java.util.List;

public class PullToRefreshListViewController<T> implements
        PullToRefreshListView.OnRefreshListener, AbsListView.OnScrollListener, LoadingAdapter.LoadingCallback<T> {
    /**
     * These request types go to the adapter and come back in callback. FIRST and INCREASED both
     * reset to page 1, and MORE moves to the next page.
     */
    private static final int FIRST_REFRESH_TYPE = 0;
    private static final int INCREASED_REFRESH_TYPE = 1;
    private static final int MORE_REFRESH_TYPE = 2;

    private PullToRefreshListView listView;
    private LoadingAdapter<T> adapter;
    private LayoutInflater inflater;
    private View footerView = null;
    private Handler handler;

    private int page = 1;
    /**
     * Set when a next-page load starts and cleared when a MORE result arrives, so further
     * scrolling while a page is pending starts no second request. It is volatile so the write in
     * callback is seen by the scroll listener's read.
     */
    private volatile boolean loadingMore = false;

    public PullToRefreshListViewController(Context context) {
        this.inflater = LayoutInflater.from(context);
        initFooterView();
        initListView();
        initHandler();
    }

    private void initFooterView() {
        footerView = inflater.inflate(R.layout.drag_list_footer, null);
    }

    private void initListView() {
        listView = (PullToRefreshListView) inflater.inflate(R.layout.layout_pulltorefresh_listview, null);
        // The footer marks the end of the list, and its reaching the last visible position is what
        // triggers a next-page load.
        listView.addFooterView(footerView);
        listView.setOnRefreshListener(this);
        listView.setOnScrollListener(this);
        listView.setDivider(null);
    }

    private void initHandler() {
        // The Handler is bound to the looper of the thread that builds the controller, so list
        // changes posted from callback run there. What 0 refreshes the rows, what 1 removes the
        // footer, and both end the refresh indicator.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 0:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1:
                    listView.removeFooterView(footerView);
                    break;
                }
                listView.onRefreshComplete();
            }
        };
    }

    public void setAdapter(LoadingAdapter<T> adapter) {
        this.adapter = adapter;
        this.adapter.setCallback(this);
        listView.setAdapter(adapter);
        loading(FIRST_REFRESH_TYPE);
    }

    public PullToRefreshListView getPullToRefreshListView() {
        return listView;
    }

    @Override
    public void onRefresh() {
        loading(INCREASED_REFRESH_TYPE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        listView.onScrollStateChanged(view, scrollState);
        boolean scrollEnd = false;
        try {
            // This is true only when the footer sits at the last visible position. Any exception
            // from the lookup leaves scrollEnd false and starts no load.
            if (view.getPositionForView(footerView) == view
                    .getLastVisiblePosition())
                scrollEnd = true;
        } catch (Exception e) {
        }
        if (scrollEnd && !loadingMore) {
            loadingMore = true;
            loading(MORE_REFRESH_TYPE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        listView.onScroll(view, firstVisibleItem, visibleItemCount,
                totalItemCount);
    }

    private void loading(int reqType) {
        switch (reqType) {
        case FIRST_REFRESH_TYPE:
            page = 1;
            break;
        case INCREASED_REFRESH_TYPE:
            page = 1;
            break;
        case MORE_REFRESH_TYPE:
            // For example, once page 1 is shown, the first footer-triggered load asks for page 2
            // and the next for page 3.
            page++;
            break;
        }
        if (adapter != null) {
            adapter.loading(page, reqType);
        }
    }

    @Override
    public void callback(int reqType, List<T> data) {
        if (reqType == MORE_REFRESH_TYPE) {
            loadingMore = false;
        }
        // A null result and an empty page both remove the footer, and neither replaces nor appends
        // rows.
        if (data == null) {
            handler.sendEmptyMessage(1);
        } else {
            int size = data.size();
            if (size > 0) {
                switch (reqType) {
                case FIRST_REFRESH_TYPE:
                    if (adapter != null) {
                        adapter.setList(data);
                        handler.sendEmptyMessage(0);
                    }
                    break;
                case INCREASED_REFRESH_TYPE:
                    if (adapter != null) {
                        adapter.setList(data);
                        handler.sendEmptyMessage(0);
                    }
                    break;
                case MORE_REFRESH_TYPE:
                    if (adapter != null) {
                        adapter.addList(data);
                        handler.sendEmptyMessage(0);
                    }
                    break;
                }
                // A page shorter than the adapter's page size is taken as the last one. For
                // example, with a page size of 20 and 12 rows returned, messages 0 and then 1 are
                // posted: the rows are shown and the footer goes away.
                if (adapter != null && adapter.getPageSize() > data.size()) {
                    handler.sendEmptyMessage(1);
                }
            } else {
                handler.sendEmptyMessage(1);
            }
        }
    }
}
