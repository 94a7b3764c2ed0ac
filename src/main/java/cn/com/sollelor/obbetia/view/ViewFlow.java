package cn.com.sollelor.obbetia.view;

import android.view.View;

/**
 * The pager that FlowIndicator names; nothing in the app creates one, so only the type and the
 * listener that FlowIndicator extends stand here.
 */
public class ViewFlow {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}
}
