/*
 * Inflates the fragment_today_rank_list layout as its whole content and adds no behaviour;
 * newInstance builds it with no arguments.
 */
package cn.com.sollelor.obbetia.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import cn.com.sollelor.obbetia.R;

public class TodayRankListFragment extends BaseFragment implements
		OnClickListener {
	public static TodayRankListFragment newInstance() {
		TodayRankListFragment mFragment = new TodayRankListFragment();

		return mFragment;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater,
			ViewGroup container) {
		View rootView = inflater.inflate(R.layout.fragment_today_rank_list,
				container, false);
		return rootView;
	}

	/**
	 * Left empty, so clicks routed here have no effect.
	 */
	@Override
	public void onClick(View v) {
	}

}
