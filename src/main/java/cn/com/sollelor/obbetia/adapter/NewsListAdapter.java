/*
 * Shows a list of NewsInfo items as rows with an image, title and digest. getView inflates a row
 * only when no recycled one is offered, and it caches the row's child views in a holder kept in
 * the row's tag. Images load through BitmapUtils.
 */
package cn.com.sollelor.obbetia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.bean.NewsInfo;
import cn.com.sollelor.obbetia.utils.BitmapUtils;

import java.util.List;

public class NewsListAdapter extends BaseAdapter {

	private static final String TAG = "NewsListAdapter";
	
	private LayoutInflater mInflater;
	private BitmapUtils mBitmapUtils = new BitmapUtils();
	
    /**
     * Public, so callers can replace it; getCount treats null as empty, but getItem and getView
     * index it directly.
     */
    public List<NewsInfo> mList;
    
	public NewsListAdapter(Context ctx, List<NewsInfo> list) {
    	mList = list;
    	mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
	@Override
	public int getCount() {
		return (mList == null)?0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		NewsInfoHolder holder = null;
		// A recycled row already carries its holder in its tag, so findViewById runs once per
		// inflated row.
		if(view == null) {
			holder = new NewsInfoHolder();
			view = mInflater.inflate(R.layout.layout_news_list_item, null);
			
			holder.imv_news_icon = (ImageView)view.findViewById(R.id.imv_news_icon);
			holder.tv_news_title = (TextView)view.findViewById(R.id.tv_news_title);
			holder.tv_news_summary = (TextView)view.findViewById(R.id.tv_news_summary);
			
			view.setTag(holder);
		} else {
			holder = (NewsInfoHolder)view.getTag();
		}
		
		NewsInfo mNewsInfo = mList.get(position);
		String title = mNewsInfo.getTitle();
		String image = mNewsInfo.getImage();
		String digest = mNewsInfo.getDigest();
		// An empty image or the literal text "null" counts as no image. The drawable is then
		// cleared so a recycled row does not keep the previous item's picture.
		if(!(TextUtils.isEmpty(image)||"null".equals(image))) {
			mBitmapUtils.loadBitmap(image, holder.imv_news_icon);
		} else {
			holder.imv_news_icon.setImageDrawable(null);
		}
		holder.tv_news_title.setText(title);
		holder.tv_news_summary.setText(digest);
		return view;
	}

    private static class NewsInfoHolder {
    	ImageView imv_news_icon;
    	TextView  tv_news_title;
    	TextView  tv_news_summary;
    }
}
