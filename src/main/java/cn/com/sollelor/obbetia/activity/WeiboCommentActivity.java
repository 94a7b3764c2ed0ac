/*
 * Shows one weibo status with its comments and opens a compose screen for new comments. onCreate
 * reads the Status passed in the intent, fills the header views, and binds CommentsAdapter to
 * lstComments. It then requests the first comment page through CommentsAPI. The reply is parsed
 * off the UI thread and handed to mHandler as a message. The handler appends the comments to the
 * same list the adapter reads and refreshes the ListView.
 */
package cn.com.sollelor.obbetia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.api.SinaWeiboApiFactory;
import cn.com.sollelor.obbetia.api.SinaWeiboHelper;
import cn.com.sollelor.obbetia.bean.Comment;
import cn.com.sollelor.obbetia.bean.Status;
import cn.com.sollelor.obbetia.bean.User;
import cn.com.sollelor.obbetia.utils.BitmapUtils;
import cn.com.sollelor.obbetia.utils.JsonUtils;
import cn.com.sollelor.obbetia.utils.TimeDateUtils;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.CommentsAPI;
import com.weibo.sdk.android.api.WeiboAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WeiboCommentActivity extends Activity{
	private BitmapUtils bitmapUtils = null;
	private Handler mHandler = null;
	private long weiboId;
	private ListView lv_weibo_comment;
	private CommentsAdapter mAdapter = null;
	/**
	 * This list object is passed to CommentsAdapter at construction, so comments added here by the
	 * handler are what the adapter shows once it is notified.
	 */
	private List<Comment> lstComments = new ArrayList<Comment>();
	/**
	 * One formatter is shared by all rows and used only from getView; for example, a comment made
	 * on March 5 at 14:07 shows as "03-05 14:07".
	 */
	private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_weibo_comment);
		bitmapUtils = new BitmapUtils();
		// The handler is created here, on the UI thread, before getCommentInfo starts, so mHandler
		// is set by the time the request callback posts to it.
		initHandler();
		// The launching intent must carry a Status under "status"; it is cast and used without a
		// null check.
		Status status = (Status) getIntent().getSerializableExtra("status");
		weiboId = status.getId();
		User user = status.getUser();
		ImageView imv_head_pic = (ImageView) findViewById(R.id.imv_head_pic);
		bitmapUtils.loadBitmap(user.getProfile_image_url(), imv_head_pic);

		TextView tv_username = (TextView) findViewById(R.id.tv_username);
		tv_username.setText(user.getName());

		TextView tv_add_time = (TextView) findViewById(R.id.tv_add_time);
		tv_add_time.setText(TimeDateUtils.getDateTime(status.getCreated_at()));

		TextView tv_text_content = (TextView) findViewById(R.id.tv_text_content);
		tv_text_content.setText(status.getText());

		ImageView imv_pic_content = (ImageView) findViewById(R.id.imv_pic_content);
		String thumbnail_pic = status.getThumbnail_pic();
		// With no thumbnail URL the picture view is removed from layout (GONE), not just hidden,
		// so it takes no space.
		if(thumbnail_pic != null){
			imv_pic_content.setVisibility(View.VISIBLE);
			bitmapUtils.loadBitmap(thumbnail_pic, imv_pic_content);
		}else{
			imv_pic_content.setVisibility(View.GONE);
		}

		int comCount = status.getComments_count();

		TextView tv_weibo_comment_count = (TextView) findViewById(R.id.tv_weibo_comment_count);
		// Uses the status's own comments_count, not the size of the loaded list; for 5 comments it
		// reads "评论(5)".
		tv_weibo_comment_count.setText("评论("+comCount+")");

		findViewById(R.id.tv_comment_count).setVisibility(View.GONE);
		
		lv_weibo_comment = (ListView) findViewById(R.id.lv_weibo_comment);
		mAdapter = new CommentsAdapter(this , lstComments);
		lv_weibo_comment.setAdapter(mAdapter);
		
		// Requests page 1 with 20 comments, passing 0 for both since_id and max_id; only this
		// first page is ever requested.
		getCommentInfo(status.getId(), 0, 0, 20, 1);

	}

	private void getCommentInfo(long id , long since_id ,long max_id ,int count, int page){
		SinaWeiboApiFactory wbApiFactory = SinaWeiboApiFactory.getInstance();
		WeiboAPI api = wbApiFactory.getAPI(CommentsAPI.class, SinaWeiboHelper.getAccessToken());
		if(api != null) {
			CommentsAPI commentAPI = (CommentsAPI) api;
			// The callback can run off the UI thread, so the new comments are handed to mHandler,
			// which adds them to the adapter's list and refreshes it on the UI thread.
			commentAPI.show(id, since_id, max_id, count, page, WeiboAPI.AUTHOR_FILTER.ALL, new RequestListener(){

				@Override
				public void onIOException(IOException arg0) {
					
				}

				@Override
				public void onError(WeiboException arg0) {
					
				}

				@Override
				public void onComplete(String arg0) {
					// The reply JSON is parsed into a Comment wrapper whose getComments holds the
					// page's comment list.
					Comment comment = JsonUtils.getResult(arg0, Comment.class);
					List<Comment> list = comment.getComments();
					mHandler.obtainMessage(0, list).sendToTarget();
				}
				
			});
		}
		
	}
	
	private void initHandler() {
		mHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				// Results are appended, so each reply adds rows after those already shown rather
				// than replacing them.
				lstComments.addAll((List<Comment>) msg.obj);
				mAdapter.notifyDataSetChanged();
				super.handleMessage(msg);
			};
		};
	}
	
	/**
	 * Opens CommentContentActivity for linear_input_comment, passing the weibo id stored in
	 * onCreate under the extra "id"; other view ids are ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_input_comment:
			Intent intent = new Intent(this , CommentContentActivity.class);
			intent.putExtra("id", weiboId);
			startActivity(intent);
			break;
		}
	}

	private class CommentsAdapter extends BaseAdapter{

		private List<Comment> mList;
		private LayoutInflater mInflater;

		public CommentsAdapter(Context ctx, List<Comment> list) {
			this.mList = list;
			this.mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// A null list counts as empty rather than failing.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they change if items shift.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Comment comment = mList.get(position);
			CommentHolder holder = null;
			// A new row view is inflated only when none is offered for reuse; its child views are
			// cached in a CommentHolder tag, so recycled rows skip the findViewById lookups.
			if(convertView == null){
				holder = new CommentHolder();
				convertView = mInflater.inflate(R.layout.layout_weibo_comment_item, null);
				holder.imv_comment_head_pic = (ImageView)convertView.findViewById(R.id.imv_comment_head_pic);
				holder.tv_comment_user_name = (TextView) convertView.findViewById(R.id.tv_comment_user_name);
				holder.tv_comment_create_at = (TextView) convertView.findViewById(R.id.tv_comment_create_at);
				holder.tv_comment_content = (TextView) convertView.findViewById(R.id.tv_comment_content);
				convertView.setTag(holder);
			}else{
				holder = (CommentHolder) convertView.getTag();
			}
			User user = comment.getUser();
			String url = user.getProfile_image_url();
			// The date is built from the comment's created_at value and shown through the shared
			// MM-dd HH:mm formatter.
			Date date = new Date(comment.getCreated_at());
			
			// The avatar load is started on every bind, including for reused rows, so each row
			// requests its own user's image.
			bitmapUtils.loadBitmap(url, holder.imv_comment_head_pic);
			holder.tv_comment_user_name.setText(user.getScreen_name());
			holder.tv_comment_create_at.setText(format.format(date));
			holder.tv_comment_content.setText(comment.getText());
			return convertView;
		}

	}


	private static class CommentHolder{
		ImageView imv_comment_head_pic;
		TextView tv_comment_user_name;
		TextView tv_comment_create_at;
		TextView tv_comment_content;
	}
	
}
