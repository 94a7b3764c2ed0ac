/*
 * About screen that shows the app version, requests a document through DocumentFetchTask as soon
 * as the view is built, and offers a button that follows a fixed Weibo account. The follow result
 * arrives through a WeiboListener wrapping mHandler, which turns its three outcome codes into
 * toasts.
 */
package cn.com.sollelor.obbetia.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.api.SinaWeiboHelper;
import cn.com.sollelor.obbetia.function.WeiboListener;
import cn.com.sollelor.obbetia.qzelibrary.task.extend.DocumentFetchTask;
import cn.com.sollelor.obbetia.result.Result;
import cn.com.sollelor.obbetia.task.IResultCallback;
import cn.com.sollelor.obbetia.task.TaskMark;
import cn.com.sollelor.obbetia.utils.AppHelper;

/**
 * 关于软件
 * 
 */
public class AppAboutActivity extends AbsActivity {

	private Handler mHandler;

	@Override
	protected void initView() {
		this.setContentView(R.layout.screen_app_about);
		TextView tv_version_name = (TextView) findViewById(R.id.tv_version_name);
		tv_version_name.setText(AppHelper.getVersionName());
		// The handler must exist before any click, since followCEWeibo wraps mHandler in its
		// listener.
		initHandler();
		doFetchTask();
	}
	
	private void doFetchTask() {
		DocumentFetchTask task = DocumentFetchTask.newInstance(this, new IResultCallback() {

			@Override
			public void onPrepareTask(TaskMark taskMark) {
			}

			@Override
			public void onPostResult(TaskMark taskMark, Result result) {
			}
			
		});
		task.request();
	}

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Maps the listener's flags to toasts: follow success, Weibo error and network
				// error; any other code is ignored.
				switch (msg.what) {
				case WeiboListener.WEIBO_COMPLETE:
					showToast(R.string.pay_attention_ce_success);
					break;

				case WeiboListener.WEIBO_ERROR_FLAG:
					showToast(R.string.fail_by_weibo_error);
					break;

				case WeiboListener.IO_ERROR_FLAG:
					showToast(R.string.connect_fail_by_net_error);
					break;
				}
			}
		};
	}

	public void onClick(View v) {
		switch (v.getId()) {
			// Only the follow button is handled; any other id does nothing.
			case R.id.frame_weibo_attention:
				followCEWeibo();
				break;
	
		}
	}

	/** 关注微博 */
	private void followCEWeibo() {
		// Follows the Weibo account named "ObbeTia".
		SinaWeiboHelper.friendAttention(this, "ObbeTia", new WeiboListener(mHandler));
	}
}
