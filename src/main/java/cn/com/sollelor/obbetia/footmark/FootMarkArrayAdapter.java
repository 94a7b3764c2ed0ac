/*
 * Adapts a list of UserFootMark records for list views; the constructor hands the context, row
 * layout id and list straight to ArrayAdapter.
 */
package cn.com.sollelor.obbetia.footmark;

import android.content.Context;
import android.widget.ArrayAdapter;

import cn.com.sollelor.obbetia.bean.UserFootMark;

import java.util.List;

public class FootMarkArrayAdapter extends ArrayAdapter<UserFootMark> {

	public FootMarkArrayAdapter(Context context, int textViewResourceId,
	                            List<UserFootMark> objects) {
		super(context, textViewResourceId, objects);
	}
}
