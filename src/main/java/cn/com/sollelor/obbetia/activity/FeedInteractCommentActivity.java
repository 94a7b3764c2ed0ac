/*
 * Shows the comments on one feed entry in a paged pull-down list and lets a logged-in user add a
 * comment. The adapter pulls pages from the server with min_id as a cursor and reports failures
 * through the handler. The send button checks the network and the login, posts through
 * UserFeedInteractionFunction, and on success puts the new comment at the top of the list locally.
 * add_cnt counts those successes, and onDestroy broadcasts it together with feed_id.
 */
package cn.com.sollelor.obbetia.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.WinnyUtils;
import cn.com.sollelor.obbetia.adapter.AbsAdapter;
import cn.com.sollelor.obbetia.adapter.DragListViewController;
import cn.com.sollelor.obbetia.adapter.LoadingAdapter;
import cn.com.sollelor.obbetia.bean.FeedComment;
import cn.com.sollelor.obbetia.bean.FeedCommentResp;
import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.function.UserFeedInteractionFunction;
import cn.com.sollelor.obbetia.result.Result;
import cn.com.sollelor.obbetia.task.IResultCallback;
import cn.com.sollelor.obbetia.task.TaskMark;
import cn.com.sollelor.obbetia.utils.BitmapUtils;
import cn.com.sollelor.obbetia.utils.DateUtils;
import cn.com.sollelor.obbetia.utils.HttpToolKit;
import cn.com.sollelor.obbetia.utils.JsonUtils;
import cn.com.sollelor.obbetia.utils.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 显示动态评论的Activity
 */
public class FeedInteractCommentActivity extends AbsActivity {
	private long feed_id;
	/**
	 * The same type is sent when posting a comment and when listing comments.
	 */
	private int operation_type=2;  // 评论
	/**
	 * Paging cursor: 0 asks for the first page, and after each non-empty page it holds the id of
	 * that page's last comment.
	 */
	private long min_id=0;
	private DragListViewController<FeedComment> controller;
	private EditText commentText;
	private Button senderBtn;
	/**
	 * Number of comments posted successfully while this screen is open; it is reported in the
	 * onDestroy broadcast.
	 */
	private int add_cnt;

	private final int reqNetWorkError = 100;
	private final int reqError = 101;
	private final int reqNotUserId = 102;	

	/**
	 * Turns the request error codes below into toasts on the thread that created the activity,
	 * since requestData only sends message codes.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case reqNetWorkError:
				showToast("\u7f51\u7edc\u51fa\u9519");
				break;
			case reqError:
				showToast("\u670d\u52a1\u7aef\u51fa\u9519");
				break;
			case reqNotUserId:
				showToast("\u7528\u6237\u672a\u767b\u5f55");
				break;
			}
		}
	};

	@Override
	protected void initView() {
		// A missing extra gives feed_id 0, which is still sent as is to the server.
		this.feed_id=this.getIntent().getLongExtra("feed_id", 0);
		this.add_cnt=0;
		setContentView(R.layout.feed_interact_comment);
		
		TextView title_name=(TextView) this.findViewById(R.id.tv_title_name);
		title_name.setText(R.string.feed_interact_comment);
		
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.pull_listview_layout);
		controller = new DragListViewController<FeedComment>(this);
		final FeedInteractCommentAdapter adapter = new FeedInteractCommentAdapter(this);
		controller.setAdapter(adapter);
		viewGroup.addView(controller.getDragListView(), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		
		commentText = (EditText) this.findViewById(R.id.et_comment);
	    senderBtn = (Button) this.findViewById(R.id.btn_sender);
	    
		 senderBtn.setOnClickListener(new View.OnClickListener() {
				
				
				@Override
				public void onClick(View v) {
					final Context context =FeedInteractCommentActivity.this;
					if (!NetUtil.isNetworkConnected(context)) {
						Toast.makeText(context, "\u672a\u8fde\u63a5\u7f51\u7edc\uff0c\u65e0\u6cd5\u8bc4\u8bba\u3002", Toast.LENGTH_SHORT).show();
					} else {
						// "0" is the default and means no user is logged in, so the dialog
						// offering the login screen is shown instead of posting.
						String user_id = mConfigHelper.get("official_user_id", "0");
						if ("0".equals(user_id)) {
							//跳到登录页面
							AlertDialog alertDialog = new AlertDialog.Builder(
									FeedInteractCommentActivity.this)
									.setTitle("\u63d0\u9192")
									.setMessage("\u767b\u5f55\u540e\u65b9\u53ef\u8bc4\u8bba\uff0c\u662f\u5426\u8df3\u8f6c\u5230\u767b\u5f55\u754c\u9762\uff1f")
									.setPositiveButton("\u786e\u5b9a",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog, int which) {
													directTo(UserLoginActivity.class);
												}
											})
									.setNegativeButton("\u53d6\u6d88",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog, int which) {

												}
											})
									.create();
								alertDialog.show();
						} else {
							String content = commentText.getText().toString();
							// Input that is only whitespace is rejected here; the trimmed text is
							// what gets posted.
							if (content != null && !"".equals(content.trim())) {
								UserFeedInteractionFunction mInteractionFunction = new UserFeedInteractionFunction(
										FeedInteractCommentActivity.this, new IResultCallback() {
											@Override
											public void onPrepareTask(TaskMark taskMark) {

											}

											@Override
											public void onPostResult(TaskMark taskMark, Result result) {
												// On res 0 the list is rebuilt with a locally made
												// comment first and the existing items after it, so
												// the new comment shows at the top without a reload
												// from the server.
												if (result.getRes() == 0) {
													List<FeedComment> fcl=new ArrayList<FeedComment>();
													FeedComment fc = new FeedComment();
													
													String avatar = mConfigHelper.loadKey("BIND_ACCOUNT_IMAGE", "");
													String nickname = mConfigHelper.get("BIND_ACCOUNT_NICKNAME", "");
													fc.setAvatar(avatar);
													fc.setNickname(nickname);  
													fc.setAdd_time(DateUtils.getCurrentTime());
													// Reads the box again instead of using the posted
													// content, so this text is untrimmed; the box is
													// cleared right after.
													fc.setContent(commentText.getText().toString());
													commentText.setText("");
													fcl.add(fc);
													int count = adapter.getCount();
													for(int i=0; i<count; i++){														
														FeedComment fc1 = (FeedComment) adapter.getItem(i);
														fcl.add(fc1);
													}
													adapter.setList(fcl);
													adapter.notifyDataSetChanged();
													add_cnt++;
												}
												// Runs whatever res is, closing the progress that
												// was shown when the post was started.
												FeedInteractCommentActivity.this.cancelInProgress();
											}
								});
								mInteractionFunction.commint(feed_id,operation_type,content.trim());
								FeedInteractCommentActivity.this.showInProgress("submit comment", false, false);
							} else {
								Toast.makeText(context, "\u8bf7\u8f93\u5165\u8bc4\u8bba\u4fe1\u606f!", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
		 });
		
	}


	/**
	 * Item view holder: inflate looks up the row's child views and keeps them in fields, and bind
	 * fills those fields from one FeedComment, so an instance serves only the view it inflated.
	 */
	class FeedInteractCommentController implements AbsAdapter.ListItemController<FeedComment> {
		private ImageView avatar;

		private TextView nickname;
		private TextView comment_time;
		private TextView comment_text;		
		private final BitmapUtils bitmapUtils = new BitmapUtils();

		@Override
		public View inflate(Context context) {
			View view = LayoutInflater.from(context).inflate(R.layout.item_feed_comment, null);
			avatar = (ImageView) view.findViewById(R.id.iv_avatar);
			nickname=(TextView) view.findViewById(R.id.tv_nickname);
			comment_time=(TextView) view.findViewById(R.id.tv_comment_time);
			comment_text=(TextView) view.findViewById(R.id.comment_text);			
			return view;
		}

		@Override
		public void bind(Context context, FeedComment t, int position, View view) {
			// An empty avatar URL skips loading and shows the default avatar.
			if(!TextUtils.isEmpty(t.getAvatar())){
				bitmapUtils.loadBitmap(t.getAvatar(), avatar);
			} else {
				avatar.setImageResource(R.drawable.user_head_small);
			}
			nickname.setText(t.getNickname());
			comment_time.setText(DateUtils.getNormalTime(t.getAdd_time()));
			comment_text.setText(t.getContent());
		}

		@Override
		public void unbind(Context context, View view) {

		}
	}

	
	 /**
	  * Loads comments page by page for the list; requestData keeps min_id in step with the pages
	  * it has returned.
	  */
	 class FeedInteractCommentAdapter extends LoadingAdapter<FeedComment> {

		public FeedInteractCommentAdapter(Context context) {
			super(context);		
		}

		@Override
		public int getPageSize() {
			return 25;
		}

		@Override
		public List<FeedComment> requestData(int pageIndex) {
			// A page index of 1 or below restarts paging by resetting the cursor to 0.
			if(pageIndex<=1){
				min_id=0;
			}
			try {
				final JSONObject json = new JSONObject();
				json.put("feed_id",feed_id);
				json.put("operation_type", operation_type);
				json.put("min_id", min_id);
				json.put("page_count", getPageSize());
				// Request body example for a first page: feed_id 7, operation_type 2, min_id 0,
				// page_count 25.
				final String  response = HttpToolKit.post2(URLs.getUrlUserFeedInteractList(), json);
				FeedCommentResp resp = JsonUtils.getResult(response, FeedCommentResp.class);
				// A null parse result is reported as a network error; a parsed reply with a
				// non-zero res is reported as a server error.
				if (resp == null){
					handler.sendEmptyMessage(reqNetWorkError);
				} else {
					if(resp.getRes()==0){
						if(resp.getContent_list()!=null&&resp.getContent_list().size()>0){
							int size=resp.getContent_list().size();
							// Example: a page whose last comment has id 480 makes the next request
							// send min_id 480.
							min_id=resp.getContent_list().get(size-1).getId();
						}	
						return resp.getContent_list();
					}
					handler.sendEmptyMessage(reqError);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Every failure path, including exceptions that are only printed, yields an empty list
			// rather than null.
			return new ArrayList<FeedComment>();
		}

		@Override
		protected AbsAdapter.ListItemController<FeedComment> newItemController() {
			FeedInteractCommentController controller = new FeedInteractCommentController();
			return controller;
		}
	
	}
	
	/**
	 * Sent on every destroy, even when add_cnt is 0, with the feed id and the count of comments
	 * added here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Intent intent = new Intent();
		intent.setAction(WinnyUtils.ACTION_CRASHING_REFRESH_STUDY_FEED);
		intent.putExtra("feed_id", this.feed_id);
		intent.putExtra("add_cnt",this.add_cnt);
		this.sendBroadcast(intent);
	}
	
}
