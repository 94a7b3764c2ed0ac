/*
 * Adapts SectionListItem rows for list views through ArrayAdapter.
 */
package cn.com.sollelor.obbetia.footmark;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class StandardArrayAdapter extends ArrayAdapter<SectionListItem> {

	/**
	 * The same list object passed to the superclass, kept for direct access by package code.
	 */
	List<SectionListItem> items;

	public StandardArrayAdapter(Context context, int textViewResourceId,
			List<SectionListItem> objects) {
		super(context, textViewResourceId, objects);
		this.items = objects;
	}
}
