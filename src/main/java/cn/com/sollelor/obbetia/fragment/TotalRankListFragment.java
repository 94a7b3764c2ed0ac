/*
 * Sets up a DragListView for a total ranking and registers itself for refresh, load-more and item
 * clicks. Its three handlers are empty, so it loads no data and reacts to no input. newInstance
 * only constructs the fragment with no arguments.
 */
package cn.com.sollelor.obbetia.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.view.DragListView;

public class TotalRankListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, DragListView.OnRefreshLoadingMoreListener {
   private DragListView lv_total_rank;
   
	public static TotalRankListFragment newInstance() {
		TotalRankListFragment mFragment = new TotalRankListFragment();
		return mFragment;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater,
			ViewGroup container) {
		View rootView = inflater.inflate(R.layout.fragment_total_rank_list,
				container, false);
		// Listeners are attached here, but the callbacks below do nothing.
		lv_total_rank = (DragListView) rootView.findViewById(R.id.lv_total_rank);
		lv_total_rank.setOnRefreshListener(this);
		lv_total_rank.setOnItemClickListener(this);
		return rootView;
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

}
