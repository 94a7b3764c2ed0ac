/*
 * Shows whether a Sina Weibo account is bound and lets the user bind or unbind it. initView builds
 * the screen, creates the handler and sets the Sina row from the helper's login status and the
 * stored screen name. Clicks either start a login through WeiboLoginHelper or, when already logged
 * in, open a confirm dialog that logs out. Login and logout outcomes come back as messages on
 * mHandler, which rewrites the same two labels, so initHandler must run before a click hands the
 * handler to a helper.
 */
package cn.com.sollelor.obbetia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.api.SinaWeiboHelper;
import cn.com.sollelor.obbetia.api.WeiboHelper;
import cn.com.sollelor.obbetia.api.WeiboLoginHelper;
import cn.com.sollelor.obbetia.app.ConfigHelper;

/**
 * 账户管理
 * 
 */
public class AccountManagerActivity extends AbsActivity {

	/** 新浪微博用户名 */
	private TextView tv_sina_weibo_name;
	
	/** 新浪微博解除绑定 */
	private TextView tv_unbind_sina_weibo;
	
	/**  腾讯QQ用户名*/
	private TextView tv_tencent_qq_name;
	
	/** 腾讯QQ解除绑定 */
	private TextView tv_unbind_tencent_qq;
	
	/**
	 * Receives login and logout outcomes from WeiboLoginHelper; it stays null until initHandler
	 * runs inside initView.
	 */
	private Handler mHandler = null;
	
	private ConfigHelper mConfigHelper = null;
	
	@Override
	protected void initView() {
		this.setContentView(R.layout.screen_account_manager);
		// Config store holding the saved screen name under the key sina_weibo_screen_name; it is
		// read here and again in the handler after a login.
		mConfigHelper = ConfigHelper.getAppConfig(this);
		tv_sina_weibo_name = (TextView) findViewById(R.id.tv_sina_weibo_name);
		tv_unbind_sina_weibo = (TextView) findViewById(R.id.tv_unbind_sina_weibo);
		tv_tencent_qq_name = (TextView) findViewById(R.id.tv_tencent_qq_name);
		tv_unbind_tencent_qq = (TextView) findViewById(R.id.tv_unbind_tencent_qq);
		initHandler();
		
		if(!SinaWeiboHelper.isWeiboLoginStatus()) {
			tv_unbind_sina_weibo.setText(R.string.click_on_the_binding);
		}else {
			// The label reads as the service name followed by the saved screen name in
			// parentheses, or empty parentheses when no name is stored.
			tv_sina_weibo_name.setText(getString(R.string.sina_weibo) + "(" + mConfigHelper.get("sina_weibo_screen_name", "") + ")");
			tv_unbind_sina_weibo.setText(R.string.unbind);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				this.finish();
				break;
			
			case R.id.frame_sina_weibo:
				if(!SinaWeiboHelper.isWeiboLoginStatus()) {
					WeiboLoginHelper sinaLoginer = new WeiboLoginHelper(this, mHandler);
					sinaLoginer.login(WeiboHelper.SINA_WEIBO);
				}else {
					showAlertDialog(WeiboHelper.SINA_WEIBO);
				}
				break;
			
			case R.id.frame_tencent_weibo:
				// The Tencent row starts a login with no status check, so each tap opens a new
				// login.
				WeiboLoginHelper tWeibohelper = new WeiboLoginHelper(this, mHandler);
				tWeibohelper.login(WeiboHelper.QQ_WEIBO);
				break;
			
			default:
				break;
		}
	}
	
	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				
				case WeiboLoginHelper.MSG_WEIBO_LOGIN_SUCCESS:
					tv_sina_weibo_name.setText(getString(R.string.sina_weibo) + "(" + mConfigHelper.get("sina_weibo_screen_name", "") + ")");
					// The result code set just below is recorded without finishing; it reaches the
					// caller only once this activity finishes.
					tv_unbind_sina_weibo.setText(R.string.unbind);
					//告诉上一级绑定成功了
					setResult(56);
					break;

				case WeiboLoginHelper.MSG_WEIBO_LOGOUT_FAIL_WEIBO_ERROR:
					showToast("注销失败,请重试");
					break;

				case WeiboLoginHelper.MSG_WEIBO_LOGOUT_SUCCESS:
					showToast("注销成功");
					tv_sina_weibo_name.setText(R.string.sina_weibo);
					tv_unbind_sina_weibo.setText(R.string.click_on_the_binding);
					break;

				case WeiboLoginHelper.MSG_WEIBO_LOGOUT_FAIL_IO_ERROR:
					showToast("网络问题,注销失败");
					break;
					
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Asks for confirmation before logging out; the negative button passes a null listener, which
	 * just dismisses the dialog.
	 */
	private void showAlertDialog(final int weiboName) {
		 new AlertDialog.Builder(this).setTitle("注销").setMessage("您确定要退出新浪微博吗")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						WeiboLoginHelper sinaLoginer = new WeiboLoginHelper(AccountManagerActivity.this, mHandler);
						sinaLoginer.logout(WeiboHelper.SINA_WEIBO);
					}
				}).setNegativeButton("取消", null).create().show();
	}
}
