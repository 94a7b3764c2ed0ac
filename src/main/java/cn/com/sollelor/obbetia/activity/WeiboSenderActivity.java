/*
 * Lets the user edit and post a Sina Weibo status, prefilled with a theme tag and optional content
 * passed in the intent. Tapping send checks the network and the Weibo login. When logged in, a
 * background thread first fetches a screen name from the app's server. The text plus that name is
 * then posted with StatusesAPI. Every outcome comes back to mHandler as a message code: 0 posted,
 * 1 post failed, 2 screen name received. WeiboLoginHelper's login result codes arrive there too.
 */
package cn.com.sollelor.obbetia.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.api.SinaWeiboHelper;
import cn.com.sollelor.obbetia.api.WeiboHelper;
import cn.com.sollelor.obbetia.api.WeiboLoginHelper;
import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.utils.AppHelper;
import cn.com.sollelor.obbetia.utils.HttpToolKit;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class WeiboSenderActivity extends AbsActivity implements OnClickListener {
	public static final String THEME_QIUZHU = "#开屏求助#";
	public static final String THEME_XUANYAO = "#开屏炫耀#";
	public static final String TITLE_QIUZHU = "求助到新浪微博";
	public static final String TITLE_XUANYAO = "炫耀到新浪微博";
	private static final String TAG = "WeiboSenderActivity";
	
	private static final String PARTAKE_IN_TOPIC = "#开屏学英语#";
	private Handler mHandler;
	private String sendContent;
	private EditText et_weibo_send_content;
	private String Theme = "";
	private String Title = "";
	private TextView tvTitle = null;
	
	@Override
	protected void initView() {
		setContentView(R.layout.screen_weibo_sender);
		
		Intent in = getIntent();
		sendContent = in.getStringExtra("send_content");
		Theme = in.getStringExtra("theme");
		Title = in.getStringExtra("title");
		tvTitle = (TextView) findViewById(R.id.tv_send_title);
		// Title and Theme come straight from the "title" and "theme" extras, replacing the ""
		// defaults set on the fields.
		tvTitle.setText(Title);
		et_weibo_send_content = (EditText) findViewById(R.id.et_weibo_send_content);
		// The theme is appended before sendContent, so the editor starts as the tag followed by
		// any passed content.
		et_weibo_send_content.append(Theme);
	
		Button btn_send_weibo = (Button) findViewById(R.id.btn_send_weibo);
		btn_send_weibo.setOnClickListener(this);
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		if(!TextUtils.isEmpty(sendContent)) {
			et_weibo_send_content.append(sendContent);
		}
		
		// initHandler runs last in initView, so mHandler exists before the buttons can be tapped
		// and the login or send paths post to it.
		initHandler();
	}
	
	private void initHandler() {
		mHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					Toast.makeText(WeiboSenderActivity.this, R.string.send_msg_success, Toast.LENGTH_SHORT).show();
					break;
				case 1:
					showToast(R.string.send_msg_fail);
					break;
				case 2:
					// The current editor text is read only when the screen name arrives, and is
					// trimmed. For example, "hello " with screen name "@x" is posted as "hello
					// @x".
					String content = et_weibo_send_content.getText().toString().trim();
					String screenName = (String) msg.obj;
					sendWeibo(content + " " + screenName);
					break;
				// Both login failure kinds show the same toast.
				case WeiboLoginHelper.MSG_WEIBO_LOGIN_FAIL_WEIBO_ERROR:
					showToast(R.string.login_weibo_fail);
					break;
				case WeiboLoginHelper.MSG_WEIBO_LOGIN_FAIL_IO_ERROR:
					showToast(R.string.login_weibo_fail);
					break;
				// After a successful login only a toast is shown, so the user has to tap send
				// again to post.
				case WeiboLoginHelper.MSG_WEIBO_LOGIN_SUCCESS:
					showToast(R.string.login_weibo_success);
					break;
				}
			};
		};
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_send_weibo:
			if(AppHelper.isNetworkConnected(this)){
				// Without a Weibo login the send is not attempted; login is started instead, with
				// mHandler receiving its result.
				if (!SinaWeiboHelper.isWeiboLoginStatus()) {
					showToast(R.string.login_again_for_reason);
					new WeiboLoginHelper(this , mHandler).login(WeiboHelper.SINA_WEIBO);
				} else {
					getExpertScreenName();
					// The activity finishes right after starting the screen-name thread. The name
					// and the post result still arrive later through mHandler.
					finish();
				}						
			}else{
				showToast(R.string.connect_fail_by_net_error);
			}
			  
			break;
		default:
			break;
		}
	}
	
	private void sendWeibo(String content) {
		Oauth2AccessToken token = SinaWeiboHelper.getAccessToken();
		StatusesAPI api = new StatusesAPI(token);
		// Posts the text with two "0.0" string arguments. IO and Weibo errors both map to message
		// 1, and completion maps to message 0.
		api.update(content, "0.0", "0.0", new RequestListener() {
			
			@Override
			public void onIOException(IOException e) {
				mHandler.sendEmptyMessage(1);
			}
			
			@Override
			public void onError(WeiboException e) {
				mHandler.sendEmptyMessage(1);
			}
			
			@Override
			public void onComplete(String arg0) {
				mHandler.sendEmptyMessage(0);
			}
		});
	}
	
	private void getExpertScreenName(){
		// Runs on its own thread because HttpToolKit makes a blocking HTTP POST that cannot run on
		// the UI thread.
		new Thread(){
			@Override
			public void run() {
				String deviceID = AppHelper.getDeviceId(WeiboSenderActivity.this);
				List<BasicNameValuePair> lst = new ArrayList<BasicNameValuePair>();
				// The device id is sent as the single POST parameter "imei".
				BasicNameValuePair param = new BasicNameValuePair("imei" , deviceID);
				lst.add(param);
				try {
					String screenName = HttpToolKit.requestByPostWithHeader(URLs.getUrlGetExpertScreenName(), lst);
					Message msg = Message.obtain();
					msg.obj = screenName;
					msg.what = 2;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					// On any exception the trace is printed and no message is sent, so no weibo is
					// posted and no toast appears.
					e.printStackTrace();
				}
			}
		}.start();
		
	}
}
