package cn.com.sollelor.obbetia.footmark;

import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.bean.UserFootMark;
import cn.com.sollelor.obbetia.utils.BitmapUtils;

/**
 * Shows the items of the linked adapter one row each, in the same positions, with the section
 * title above the first row of every section. It follows the linked adapter's changes and, as
 * the scroll listener of a PinnedHeaderListView, keeps its pinned header in step.
 */
public class SectionListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	private final LayoutInflater inflater;
	private final StandardArrayAdapter linkedAdapter;
	private final BitmapUtils bitmapUtils = new BitmapUtils();

	public SectionListAdapter(LayoutInflater inflater, StandardArrayAdapter linkedAdapter) {
		this.inflater = inflater;
		this.linkedAdapter = linkedAdapter;
		linkedAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	@Override
	public int getCount() {
		return linkedAdapter.getCount();
	}

	@Override
	public SectionListItem getItem(int position) {
		return linkedAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public String getSection(int position) {
		return getItem(position).section;
	}

	/**
	 * True when the row at position opens a section; false past the end.
	 */
	public boolean isSectionStart(int position) {
		if (position >= getCount()) {
			return false;
		}
		return position == 0 || !getSection(position).equals(getSection(position - 1));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.foot_mark_section_item_layout, parent, false);
			holder = new ViewHolder();
			holder.tvHeader = (TextView) convertView.findViewById(R.id.tv_header);
			holder.imvAvatar = (ImageView) convertView.findViewById(R.id.imv_mark_user_avatar);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_mark_user_name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_hour_minute);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_mark_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SectionListItem item = getItem(position);
		UserFootMark mark = item.item;
		if (isSectionStart(position)) {
			holder.tvHeader.setText(item.section);
			holder.tvHeader.setVisibility(View.VISIBLE);
		} else {
			holder.tvHeader.setVisibility(View.GONE);
		}
		String name = mark.getFrom_nickname();
		if (TextUtils.isEmpty(name)) {
			name = mark.getFrom_username();
		}
		holder.tvName.setText(name);
		// add_time is "date time"; the date is the section, the row shows the rest.
		String time = mark.getAdd_time();
		int space = time.indexOf(' ');
		holder.tvTime.setText(space < 0 ? "" : time.substring(space + 1));
		switch (mark.getType()) {
		case 2:
			holder.tvContent.setText("赞了你");
			break;
		case 3:
			holder.tvContent.setText(mark.getContent());
			break;
		default:
			holder.tvContent.setText("访问了你的主页");
			break;
		}
		holder.imvAvatar.setImageResource(R.drawable.item_mark_user_default);
		if (!TextUtils.isEmpty(mark.getFrom_avatar())) {
			bitmapUtils.loadBitmap(mark.getFrom_avatar(), holder.imvAvatar);
		}
		return convertView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private static class ViewHolder {
		TextView tvHeader;
		ImageView imvAvatar;
		TextView tvName;
		TextView tvTime;
		TextView tvContent;
	}
}
