package cn.com.sollelor.obbetia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：数据保存在 mList 中，每一行由 newItemController() 创建的控制器负责填充。
 * A row view keeps the controller that inflated it in its tag, so a recycled view is unbound and
 * bound again by its own controller.
 */
public abstract class AbsAdapter<T> extends BaseAdapter {

	private Context context;
	protected List<T> mList = new ArrayList<T>();

	public interface ListItemController<T> {
		View inflate(Context context);

		void bind(Context context, T t, int position, View view);

		void unbind(Context context, View view);
	}

	public AbsAdapter(Context context) {
		this.context = context;
	}

	protected abstract ListItemController<T> newItemController();

	/**
	 * Replaces the rows with a copy of list; null leaves the adapter empty.
	 */
	public void setList(List<T> list) {
		mList.clear();
		if (list != null) {
			mList.addAll(list);
		}
	}

	public void addList(List<T> list) {
		if (list != null) {
			mList.addAll(list);
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemController<T> controller;
		View view = convertView;
		if (view == null) {
			controller = newItemController();
			view = controller.inflate(context);
			view.setTag(controller);
		} else {
			controller = (ListItemController<T>) view.getTag();
			controller.unbind(context, view);
		}
		controller.bind(context, mList.get(position), position, view);
		return view;
	}
}
