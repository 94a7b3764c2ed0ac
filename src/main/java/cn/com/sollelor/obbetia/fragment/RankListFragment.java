/*
 * Base fragment subclass whose onCreateContentView returns null, so it supplies no view of its
 * own.
 */
package cn.com.sollelor.obbetia.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class RankListFragment extends BaseFragment {

	@Override
	protected View onCreateContentView(LayoutInflater inflater,
			ViewGroup container) {
		return null;
	}

}
