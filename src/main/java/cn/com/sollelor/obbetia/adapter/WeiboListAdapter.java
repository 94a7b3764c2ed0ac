/*
 * Binds a list of Weibo statuses to list rows: author avatar and name, time, text, an optional
 * thumbnail and, for reposts, a block with the original author and text. Images are fetched
 * through one BitmapUtils shared by all rows. The adapter is also the single click listener for
 * the repost, comment and share labels of every row. Each label carries its row position in its
 * tag so onClick can find the status, and only the comment label acts, by opening
 * WeiboCommentActivity with that status.
 */
package cn.com.sollelor.obbetia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.activity.WeiboCommentActivity;
import cn.com.sollelor.obbetia.bean.Status;
import cn.com.sollelor.obbetia.bean.User;
import cn.com.sollelor.obbetia.utils.BitmapUtils;
import cn.com.sollelor.obbetia.utils.TimeDateUtils;

import java.util.List;

public class WeiboListAdapter extends BaseAdapter implements View.OnClickListener{
	
	private Context mContext;
	
	private List<Status> mList;
	
	private LayoutInflater mInflater;
	
	private BitmapUtils bitmapUtils;
	
	/**
	 * 构造函数
	 * @param ctx 上下文
	 * @param list 微博集合
	 */
	public WeiboListAdapter(Context ctx,List<Status> list){
		mContext=ctx;
		mList=list;
		bitmapUtils =  new BitmapUtils();
		mInflater=(LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WeiboHolder holder;
		// Views are looked up once per inflated row and cached in a WeiboHolder stored in its tag;
		// recycled rows reuse that holder.
		if(convertView==null){
			holder=new WeiboHolder();
			convertView=mInflater.inflate(R.layout.weibo_list_item, null);
			
			holder.imv_head_pic=(ImageView)convertView.findViewById(R.id.imv_head_pic);
			holder.tv_username=(TextView)convertView.findViewById(R.id.tv_username);
			holder.tv_add_time=(TextView)convertView.findViewById(R.id.tv_add_time);
			holder.tv_comment_count=(TextView)convertView.findViewById(R.id.tv_comment_count);
			holder.tv_text_content=(TextView)convertView.findViewById(R.id.tv_text_content);
			holder.imv_pic_content=(ImageView)convertView.findViewById(R.id.imv_pic_content);
			holder.tv_forward_count=(TextView)convertView.findViewById(R.id.tv_forward_count);
			holder.tv_share=(TextView)convertView.findViewById(R.id.tv_share);
			holder.linear_weibo_transpond=(LinearLayout)convertView.findViewById(R.id.linear_weibo_transpond);
			holder.tv_weibo_transpond_content=(TextView)convertView.findViewById(R.id.tv_weibo_transpond_content);
			holder.imv_weibo_transpond_pic=(ImageView)convertView.findViewById(R.id.imv_weibo_transpond_pic);
			
			convertView.setTag(holder);
		}else{
			holder=(WeiboHolder)convertView.getTag();
		}
		
		Status weibo=mList.get(position);
		String thumbnail_pic=weibo.getThumbnail_pic();
		// Visibility is set in both branches because a recycled row may still hold the previous
		// status's picture slot.
		if(thumbnail_pic!=null){
			holder.imv_pic_content.setVisibility(View.VISIBLE);
			bitmapUtils.loadBitmap(thumbnail_pic, holder.imv_pic_content);
		}else{
			holder.imv_pic_content.setVisibility(View.GONE);
		}
		String user_head_pic=weibo.getUser().getProfile_image_url();
		// The placeholder is set first so that a recycled row does not keep the previous author's
		// avatar while the new one loads, or when there is no URL.
		holder.imv_head_pic.setImageResource(R.drawable.user_head_small);
		if(user_head_pic!=null){
			bitmapUtils.loadBitmap(user_head_pic, holder.imv_head_pic);
		}
		
		//当前微博是转发的其他的微博
		Status retweeted_status = weibo.getRetweeted_status();
		// Present only when this status is a repost; otherwise the block is hidden, for the same
		// recycling reason.
		if(retweeted_status != null){
			holder.linear_weibo_transpond.setVisibility(View.VISIBLE);
			if(retweeted_status!=null){
				User user = retweeted_status.getUser();
				// Without a user on the reposted status, only its text is shown. With one,
				// joinRepostAuthor prefixes the author, e.g. name a and text b give @a:b.
				if(user !=null){
					holder.tv_weibo_transpond_content.setText(joinRepostAuthor(retweeted_status.getUser().getName(), retweeted_status.getText()));
				}else{
					holder.tv_weibo_transpond_content.setText(retweeted_status.getText());
				}
			}
		}else{
			holder.linear_weibo_transpond.setVisibility(View.GONE);
		}
		
		holder.tv_forward_count.setText("转发 "+weibo.getReposts_count());
		// The tag is rewritten on every bind, so after recycling it points at the row's current
		// position, not the one the row was inflated for.
		holder.tv_forward_count.setTag(position);
		holder.tv_forward_count.setOnClickListener(this);
		
		holder.tv_comment_count.setText("评论 "+weibo.getComments_count());
		holder.tv_comment_count.setTag(position);
		holder.tv_comment_count.setOnClickListener(this);
		
		holder.tv_share.setTag(position);
		holder.tv_share.setOnClickListener(this);
		
		holder.tv_username.setText(weibo.getUser().getName());
		
		holder.tv_add_time.setText(TimeDateUtils.getDateTime(weibo.getCreated_at()));
		
		holder.tv_text_content.setText(weibo.getText());
	
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Reads the position stored by getView; every view this adapter listens to has an Integer
		// tag.
		int position = (Integer)v.getTag();
		Status status = mList.get(position);
		
		// Only the comment label is handled; clicks on the repost and share labels reach this
		// point and do nothing.
		switch(v.getId()){
		case R.id.tv_comment_count:
			Intent intent = new Intent(mContext, WeiboCommentActivity.class);
			// Passing the Status as an extra requires it to be Serializable or Parcelable.
			intent.putExtra("status", status);
			mContext.startActivity(intent);
			break;
		}
	}
	/**
	 * Row view cache that getView stores in each inflated row's tag.
	 */
	static class WeiboHolder {
		ImageView imv_head_pic;//头像
		TextView tv_username;//微博用户名
		TextView tv_add_time;//发布时间
		TextView btn_starred;//加为关注按钮
		
		TextView tv_comment_count;//评论数
		TextView tv_text_content;
		
		ImageView imv_pic_content;//微博里面的图片
		
		TextView tv_forward_count;//转发数
		TextView tv_share;//分享
		
		//转发微博
		LinearLayout linear_weibo_transpond;
		TextView tv_weibo_transpond_content;
		ImageView imv_weibo_transpond_pic;
	}
	
	/**
	 * 拼接转发微博的作者与内容
	 */
	private String joinRepostAuthor(String name, String content) {
		// The result has the form @name:content, which is the text shown in the repost block.
		String spanName = "@" + name + ":";
		return spanName + content;
	}
}
