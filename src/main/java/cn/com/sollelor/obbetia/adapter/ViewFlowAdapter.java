/*
 * Pages a list of medals three at a time for a flow view: each page shows three medal icons,
 * grayscaled when the medal count is zero, each with a count badge that hides at zero. Tapping an
 * icon starts a two-stage flip of the page container. applyRotation turns it from 0 to 90 degrees,
 * DisplayNextView posts a SwapViews when that ends, and SwapViews swaps the icon list for a detail
 * panel about the tapped medal and turns the container back from 90 to 0. Tapping the detail panel
 * runs the same flip with index -1, which brings the icon list back, and the share icon posts the
 * medal counts through WeiboSendHelper. A medal's index in the list also indexes the icon table.
 */
package cn.com.sollelor.obbetia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.api.WeiboSendHelper;
import cn.com.sollelor.obbetia.bean.MedalItem;
import cn.com.sollelor.obbetia.function.Rotate3dAnimation;
import cn.com.sollelor.obbetia.utils.ImageUtils;
import cn.com.sollelor.obbetia.view.BadgeView;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ViewFlowAdapter extends BaseAdapter{
	
	private Context mContext;
	
	private List<MedalItem> mList;
	
	private LayoutInflater mInflater;
	
	/**
	 * Icon for each medal, looked up by the medal's index in mList both on the page and in the
	 * detail panel, so mList must keep its medals in this same order and hold at most six of them.
	 */
	private int[] imvIDs = {R.drawable.medal_expert_icon,R.drawable.medal_genius_icon,
							R.drawable.medal_super_god_icon,R.drawable.medal_endeavor_icon,
							R.drawable.medal_diligent_icon,R.drawable.medal_insistence_icon};
	
	/**
	 * Medals per page; getCount, the page index math in getView and the holder's icon array all
	 * rely on this value.
	 */
	private static final int MODAL_COUNT_INT_ITEM = 3;
	
	/**
	 * 构造函数
	 * @param ctx 上下文
	 * @param list 集合
	 */
	public ViewFlowAdapter(Context ctx,List<MedalItem> list) {
		mContext=ctx;
		mList = list;
		mInflater=(LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	@Override
	public int getCount() {
		// Whole pages only, because any remainder is dropped: 7 medals give 2 pages, and fewer
		// than 3 give 0.
		return (mList.size() / MODAL_COUNT_INT_ITEM);
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Page number of the position, e.g. position 4 gives 4 / 3 = 1.
		return position / MODAL_COUNT_INT_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MedalHolder holder;
		// A new row has its views looked up and its badges built once, while a recycled row reuses
		// both from the holder in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_medal_item, null);
			holder = new MedalHolder();
			holder.imv_medal[0] = (ImageView)convertView.findViewById(R.id.imv_medal_first);
			holder.imv_medal[1] = (ImageView)convertView.findViewById(R.id.imv_medal_second);
			holder.imv_medal[2] = (ImageView)convertView.findViewById(R.id.imv_medal_third);
			holder.layout_medal_detail = (RelativeLayout)convertView.findViewById(R.id.layout_medal_detail);
			holder.layout_medal_list = (LinearLayout)convertView.findViewById(R.id.layout_medal_list);
			holder.container = (LinearLayout)convertView.findViewById(R.id.container);
			holder.imv_opt_medal= (ImageView)convertView.findViewById(R.id.imv_opt_medal);
			holder.tv_medal_detail = (TextView)convertView.findViewById(R.id.tv_medal_detail);
			holder.layout_medal_detail.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);//动画期间保留绘制缓存
			holder.imv_medal_share = (ImageView)convertView.findViewById(R.id.imv_medal_share);
			
			// Each badge is stored in the tag of the view it decorates, so binding and SwapViews
			// can find it again without creating another one.
			BadgeView badgeView = showCountBadge(holder.imv_opt_medal);
			holder.imv_opt_medal.setTag(badgeView);
			for(int i=0;i<MODAL_COUNT_INT_ITEM;i++){
				holder.imv_medal[i].setTag(showCountBadge(holder.imv_medal[i]));
			}
			
			convertView.setTag(holder);
		} else {
			holder = (MedalHolder) convertView.getTag();
		}
		
		// The position wraps around the page count: with 6 medals (2 pages), position 7 gives pos
		// 1 and location 3, so the page shows medals 3, 4 and 5.
		final int pos = position % (mList.size() / MODAL_COUNT_INT_ITEM);
		final int location = pos * MODAL_COUNT_INT_ITEM;
		// A recycled row may still show a detail panel from an earlier flip, so every bind resets
		// it to the icon list.
		holder.layout_medal_detail.setVisibility(View.GONE);
		holder.layout_medal_list.setVisibility(View.VISIBLE);
		for(int i=0;i<MODAL_COUNT_INT_ITEM;i++){
			final int iPos = i;
			MedalItem medal  = mList.get(location+i);
			int medalCount = medal.getMedalCount();
			// The raw bitmap is decoded only so it can pass through toGrayscale; medals with a
			// count use the resource directly.
			if(medalCount == 0){		//count=0,经过灰度处理
				Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), imvIDs[location+i]);
				holder.imv_medal[i].setImageBitmap(ImageUtils.toGrayscale(bitmap));
			}else {
				holder.imv_medal[i].setImageResource(imvIDs[location+i]);
			}
			setBadgeText((BadgeView) holder.imv_medal[i].getTag(), medalCount);
			 
			// Captured as finals so that the click listener can hand this row's views to
			// applyRotation.
			final ViewGroup mContainer = holder.container;
			final View imgListView = holder.layout_medal_list;			
			final View detailView = holder.layout_medal_detail;
			final View shareView = holder.imv_medal_share;
			
			holder.imv_medal[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the medal's index in mList, not the page position; SwapViews treats
					// any index of 0 or more as a request to show that medal's detail.
					applyRotation(location+iPos, 0, 90,mContainer,imgListView,detailView,shareView);
				}
				
			});
		}
		
		return convertView;
	}
	
	private BadgeView showCountBadge(View mView){
		BadgeView bv_comment = new BadgeView(mContext, mView);
		bv_comment.setBackgroundResource(R.drawable.widget_count_bg2);
		bv_comment.setIncludeFontPadding(false);
		bv_comment.setGravity(Gravity.CENTER);
		bv_comment.setTextSize(8);
		bv_comment.setTextColor(Color.WHITE);
		
		return bv_comment;
	}
	
	/**
	 * A zero count hides the badge rather than showing 0.
	 */
	private void setBadgeText(BadgeView view,int count){
		if(count == 0){
			view.hide();
		}else{
			view.setText(Integer.toString(count));
			view.show();
		}
		
	}
	
	/**
	 * First half of a flip, built around the container's centre. The position is carried through
	 * to SwapViews: 0 or more opens that medal's detail, and -1 goes back to the icon list.
	 */
	private void applyRotation(int position, float start, float end,ViewGroup mContainer,View imgListView,View detailView,View shareView) {
		final float centerX = mContainer.getWidth() / 2.0f;
		final float centerY = mContainer.getHeight() / 2.0f;

		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY,
				310.0f, true);
		rotation.setDuration(500);
		// Fill-after holds the end angle once the animation finishes, so the container does not
		// jump back to 0 before SwapViews swaps its content and runs the second half.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(position,mContainer,imgListView,detailView,shareView));

		mContainer.startAnimation(rotation);
	}
	
	/**
	 * Links the two halves of a flip; it only carries the row's views and the target index on to
	 * SwapViews.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		private final int mPosition;
		private ViewGroup mContainer;
		private View imgListView;			
		private View detailView;
		private View shareView;
		
		private DisplayNextView(int position,ViewGroup container,View imgListView,View detailView,View shareView) {
			this.mPosition = position;
			this.mContainer = container;
			this.imgListView = imgListView;
			this.detailView = detailView;
			this.shareView = shareView;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// Posting runs the swap later from the container's queue instead of inside the
			// animation callback.
			mContainer.post(new SwapViews(mPosition,mContainer,imgListView,detailView,shareView));
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}
	/**
	 * Runs the second half of a flip. Once a detail is shown, it also handles clicks on that
	 * detail panel and its share icon.
	 */
	private final class SwapViews implements Runnable,View.OnClickListener {
		private final int mPosition;
		private final ViewGroup mContainer;
		private final View imgListView;			
		private final View detailView;	
		private final View shareView;

		public SwapViews(int position,ViewGroup container,View imgListView,View detailView,View share) {
			this.mPosition = position;
			this.mContainer = container;
			this.imgListView = imgListView;
			this.detailView = detailView;
			this.shareView = share;
		}

		public void run() {
			final float centerX = mContainer.getWidth() / 2.0f;
			final float centerY = mContainer.getHeight() / 2.0f;
			Rotate3dAnimation rotation;
			
			// An index of 0 or more shows that medal's detail; -1, which comes from tapping the
			// detail panel, shows the icon list again.
			if (mPosition > -1) {
				imgListView.setVisibility(View.GONE);
				detailView.setVisibility(View.VISIBLE);
				
				ImageView imv_opt_medal= (ImageView)detailView.findViewById(R.id.imv_opt_medal);
				TextView tv_medal_detail = (TextView)detailView.findViewById(R.id.tv_medal_detail);
				MedalItem medal =  mList.get(mPosition);
				int count = medal.getMedalCount();
				String medalName = medal.getMedalName();
				// getView stored this badge in the detail icon's tag; the null check skips the
				// badge if the tag is empty.
				BadgeView badgeView = (BadgeView) imv_opt_medal.getTag();
				Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), imvIDs[mPosition]);
				if(count == 0){		//count=0，灰度处理
					imv_opt_medal.setImageBitmap(ImageUtils.toGrayscale(bitmap));
				}else{
					imv_opt_medal.setImageBitmap(bitmap);
				}
				if(badgeView != null)
					setBadgeText(badgeView, count);
				String medalMean = medal.getMedalDetail();
				
				int todayCount = medal.getTodayCount();
				// Appended after the medal's own description; e.g. a count of 2 and a today count
				// of 1 put 2 and 1 into the sentence.
				String msg = "你总共获得"+count+"枚"+medalName+",本日获得"+todayCount+"枚";
				medalMean += msg;
				tv_medal_detail.setText(medalMean);
				
				detailView.requestFocus();
				// Registered only here, on an instance whose index is 0 or more, so onClick always
				// has a valid medal index for the share path.
				detailView.setOnClickListener(this);
				shareView.setOnClickListener(this);
				
				// Both branches run the same second half, turning from 90 back to 0 with a
				// decelerating curve that mirrors the accelerating first half.
				rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
				
			} else {
				detailView.setVisibility(View.GONE);
				imgListView.setVisibility(View.VISIBLE);
				imgListView.requestFocus();

				rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
			}

			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			mContainer.startAnimation(rotation);
		}

		@Override
		public void onClick(View v) {
			// Tapping the detail panel flips back with index -1. Tapping share posts the counts
			// only when at least one medal was earned, and shows a toast otherwise.
			if(v == detailView){
				applyRotation(-1, 0, 90,mContainer,imgListView,detailView,shareView);
			}else if(v == shareView){
				WeiboSendHelper mHelper = new WeiboSendHelper();
				MedalItem medal =  mList.get(mPosition);
				int count = medal.getMedalCount();
				//友盟分析统计
				MobclickAgent.onEvent(mContext, "show_model_count_to_sina");
				if(count > 0)
					mHelper.sendWeiboWithPic(0, mContext, "#开屏炫耀#", "炫耀到新浪微博", "我总共获得了"+count+"枚"+medal.getMedalName()+"，今日获得了"+medal.getTodayCount()+"枚。");
				else {
					Toast.makeText(mContext, "您还没有获得过"+medal.getMedalName(), Toast.LENGTH_SHORT).show();
				}
			}
			
		}
	}
	
	/**
	 * View cache kept in the tag of each inflated row; imv_medal holds the three icon slots of a
	 * page in order.
	 */
	static class MedalHolder {
		ImageView[] imv_medal = new ImageView[MODAL_COUNT_INT_ITEM];
		
		LinearLayout layout_medal_list;
		RelativeLayout layout_medal_detail;
		LinearLayout container;
		
		ImageView imv_opt_medal;
		TextView tv_medal_detail;
		ImageView imv_medal_share;
	}

	

}
