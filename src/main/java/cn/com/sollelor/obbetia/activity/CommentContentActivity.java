/*
 * Comment screen for one Weibo post: the post id comes from the intent extra "id", the text from
 * the input box and the comment-on-original flag from the checkbox. Sending goes through a
 * CommentsAPI obtained from SinaWeiboApiFactory with the stored access token. The request listener
 * reports back by posting code 0, 1 or 2 to mHandler, which shows a toast and closes the screen on
 * success.
 */
package cn.com.sollelor.obbetia.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.api.SinaWeiboApiFactory;
import cn.com.sollelor.obbetia.api.SinaWeiboHelper;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.CommentsAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

/**
 *  评论页面
 */
public class CommentContentActivity extends AbsActivity {
	/** 输入框 */
	private EditText et_weibo_comment;
	/** 原发评论 */
	private CheckBox cbx_comment_ori;
	
	/** 微博ID */
	private long weiboId;
	
	@Override
	protected void initView() {
		setContentView(R.layout.screen_comment_content);
		// Defaults to 0 when the launching intent carries no id extra.
		weiboId = getIntent().getLongExtra("id", 0);
		et_weibo_comment = (EditText) findViewById(R.id.et_weibo_comment);
		cbx_comment_ori = (CheckBox) findViewById(R.id.cbx_comment_ori);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:				//返回
				finish();
				break;
			
			case R.id.btn_send_comment:		//发评论
				sendComment();
				break;
			
			default:
				break;
			}
	}

	private void sendComment() {
		// Leading and trailing spaces are dropped before the text is sent.
		String content = et_weibo_comment.getText().toString().trim();
		// 评论API
		CommentsAPI api = (CommentsAPI) SinaWeiboApiFactory.getInstance().getAPI(
				CommentsAPI.class, SinaWeiboHelper.getAccessToken());
		boolean isCommentOri = cbx_comment_ori.isChecked();
		api.create(content, weiboId, isCommentOri, new RequestListener() {
			@Override
			public void onIOException(IOException arg0) {
				// Listener methods only post a code; the toast and finish happen in handleMessage
				// on the thread the handler was created on.
				mHandler.sendEmptyMessage(1);
			}
			
			@Override
			public void onError(WeiboException arg0) {
				mHandler.sendEmptyMessage(2);
			}
			
			@Override
			public void onComplete(String arg0) {
				mHandler.sendEmptyMessage(0);
			}
		});
	}
	
	/** 微博评论操作的Handler */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 0 shows success and finishes, 1 follows an IOException and 2 a WeiboException; on
			// both failures the screen stays open with the text kept for another try.
			switch (msg.what) {
			case 0:
				Toast.makeText(CommentContentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 1:
				Toast.makeText(CommentContentActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(CommentContentActivity.this, "微博发生异常", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
