/*
 * Signs a user in with account and password, or through Sina Weibo or QQ authorization. Form
 * clicks go to login, which builds a LoginFunction that reports back through onPrepareTask and
 * onPostResult. Third-party sign-ins go through WeiboLoginHelper, whose results come in as
 * messages on mHandler and then start a LoginFunction for that provider. The register link opens
 * UserRegisterActivity with request code 0, and a successful result logs in with the returned
 * credentials. When all its stored values are present, QQ login offers to reuse the saved openid
 * and nickname. When the server accepts, the activity sets result code 57, asks AppContext to bind
 * QQ and Sina, and finishes.
 */
package cn.com.sollelor.obbetia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.api.WeiboHelper;
import cn.com.sollelor.obbetia.api.WeiboLoginHelper;
import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.User;
import cn.com.sollelor.obbetia.function.LoginFunction;
import cn.com.sollelor.obbetia.result.LoginResult;
import cn.com.sollelor.obbetia.result.Result;
import cn.com.sollelor.obbetia.task.IResultCallback;
import cn.com.sollelor.obbetia.task.TaskMark;
import cn.com.sollelor.obbetia.utils.AppHelper;
import cn.com.sollelor.obbetia.utils.LogUtils;

import org.json.JSONObject;

public class UserLoginActivity extends AbsActivity implements
		View.OnClickListener, IResultCallback {
	private static final String TAG = "UserLoginActivity";

	private EditText et_user_account;
	private EditText et_user_password;
	/**
	 * Created by initHandler at the end of initView; the WeiboLoginHelper instances and AppContext
	 * post their results to it.
	 */
	private Handler mHandler;

	@Override
	protected void initView() {
		setContentView(R.layout.screen_user_login);

		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		et_user_account = (EditText) findViewById(R.id.et_user_account);
		et_user_password = (EditText) findViewById(R.id.et_user_password);

		Button btn_user_login = (Button) findViewById(R.id.btn_login);
		btn_user_login.setOnClickListener(this);

		TextView tv_register_account = (TextView) findViewById(R.id.tv_register_account);
		tv_register_account.setOnClickListener(this);
		TextView tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);
		tv_forget_password.setOnClickListener(this);
		
		LinearLayout linear_login_sina = (LinearLayout)findViewById(R.id.linear_login_sina);
		linear_login_sina.setOnClickListener(this);
		
		LinearLayout linear_login_qq =(LinearLayout)findViewById(R.id.linear_login_qq);
		linear_login_qq.setOnClickListener(this);
		
		initHandler();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;

		case R.id.btn_login:
			// The nickname is the text before the first "@", or the whole account if there is
			// none; for example, "abc@x" gives "abc".
			String account = et_user_account.getText().toString().trim();
			String nickname = null;
			int nIndex = account.indexOf("@");
			if (nIndex < 0)
				nickname = account;
			else
				nickname = account.substring(0, nIndex);
			// If the account or password is empty after trimming, the click does nothing and shows
			// no message.
			if (!TextUtils.isEmpty(account)) {
				String password = et_user_password.getText().toString().trim();
				if (!TextUtils.isEmpty(password)) {
					// An official login passes empty uid, source and avatar.
					login("", "", LoginFunction.LOGIN_TYPE_OFFICIAL, account, password, nickname, "");
				}
			}
			break;

		case R.id.tv_register_account:
			Intent register = new Intent(UserLoginActivity.this,
					UserRegisterActivity.class);
			startActivityForResult(register, 0);
			break;

		case R.id.tv_forget_password:
			showToast(R.string.function_in_the_development);
			break;
			
		case R.id.linear_login_sina:
			WeiboLoginHelper sinaLoginer = new WeiboLoginHelper(this, mHandler);
			sinaLoginer.login(WeiboHelper.SINA_WEIBO);
			break;
		case R.id.linear_login_qq:
			Log.i(TAG, " start login qq");
			// Only the QQ path checks the network before starting.
			if (!AppHelper.isNetworkConnected(this)) {
				Toast.makeText(this, "网络未连接，无法登录", Toast.LENGTH_SHORT).show();
				break;
			}
			String strToken = ConfigHelper.getAppConfig(this).get("qq_accesstoken","");
			String strExpire = ConfigHelper.getAppConfig(this).get("qq_expiresin","");
			String strNickname = ConfigHelper.getAppConfig(this).get("QQ_AUTH_NICKNAME","");
			String strAvatar =ConfigHelper.getAppConfig(this).get("QQ_AUTH_IMAGE_URL","");
			final String strOpenID = ConfigHelper.getAppConfig(this).get("qq_open_id","");
			final String strUserName = "QQ_"+strOpenID+"@qq.com";
			final String strAvatarURL = strAvatar;
			LogUtils.LogdTest("Expire:"+strExpire+" nickname:"+strNickname+" openid:"+strOpenID);
			// If any of openid, token, expiry or nickname is empty, the stored token, expiry and
			// openid are cleared and a new QQ authorization starts; the avatar is not checked.
			if(strOpenID.equals("")||strToken.equals("")||strExpire.equals("")||strNickname.equals("")){
				clearQQLoginInfo();
				WeiboLoginHelper qqLoginer = new WeiboLoginHelper(this, mHandler);
				qqLoginer.login(WeiboHelper.QQ_DEFAULT);
			}else{
				final String strnickname = strNickname;
				// With all values present, the user chooses between reusing the bound account and
				// authorizing another one.
				new AlertDialog.Builder(UserLoginActivity.this)
				.setTitle("QQ登录")
				.setMessage("你已绑定过一个昵称为["+strNickname+"]的用户，直接登录，还是使用其它号码。")
				.setPositiveButton("直接登录",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								LoginFunction mFunction = new LoginFunction(
										LoginFunction.LOGIN_TYPE_QQ, UserLoginActivity.this, UserLoginActivity.this);
								// Passes the openid as both uid and password, with "QQ" as the
								// source and the login name built above.
								mFunction.login(strOpenID, "QQ", strUserName,
										strOpenID, strnickname, strAvatarURL);
							}
						})
				.setNegativeButton("使用其它QQ号码登录",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								clearQQLoginInfo();
								WeiboLoginHelper qqLoginer = new WeiboLoginHelper(UserLoginActivity.this, mHandler);
								qqLoginer.login(WeiboHelper.QQ_DEFAULT);
							}
				}).create().show();
				Log.i(TAG, " end login qq");
			}
			break;
		}

	}
	
	/**
	 * Clears only the token, expiry and openid; the stored nickname and avatar keys are left as
	 * they are.
	 */
	private void clearQQLoginInfo(){
		ConfigHelper.getAppConfig(this).putObject("qq_accesstoken","",true);
		ConfigHelper.getAppConfig(this).putObject("qq_expiresin","",true);
		ConfigHelper.getAppConfig(this).putObject("qq_open_id","",true);
	}
	
	/**
	 * Each call builds a new LoginFunction, with this activity as both context and result
	 * callback.
	 */
	private void login(String strUid, String strSource, int loginType,
			String account, String password, String nickname, String avatar) {
		LoginFunction mFunction = new LoginFunction(loginType, this, this);
		mFunction.login(strUid, strSource, account, password, nickname, avatar);
	}

	private void initHandler() {
		// Uses the no-argument Handler, which binds to the looper of the thread running initView,
		// so messages are handled on that thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Log.i(TAG, "msg what = " + msg.what);
				// Dismisses any progress UI for every message, before the switch looks at its
				// type.
				cancelInProgress();
				switch(msg.what){
				case WeiboLoginHelper.MSG_WEIBO_LOGIN_SUCCESS:
	                // The sign-in continues only when arg1 is 0; any other arg1 is dropped with no
	                // message.
	                if (msg.arg1 == 0) {
	            		User user = (User) msg.obj;
	                	LoginFunction mFunction = new LoginFunction(
	    						LoginFunction.LOGIN_TYPE_SINA, UserLoginActivity.this, UserLoginActivity.this);
	                	mFunction.loginThirdPartySina(user);
	                }
					break;
				case WeiboLoginHelper.MSG_QQ_LOGIN_FAILED:
					Toast.makeText(UserLoginActivity.this, "QQ登录失败，请稍后重试", Toast.LENGTH_SHORT).show();
					break;
				case WeiboLoginHelper.MSG_QQ_LOGIN_SUCCESS:
					cancelInProgress();
					LogUtils.LogdTest("MSG_QQ_LOGIN_SUCCESS");
					// Same rule as Sina: arg1 must be 0, and msg.obj must be the JSONObject with
					// the QQ result.
					if(msg.arg1 == 0){
						JSONObject objResult = (JSONObject) msg.obj;
						LogUtils.LogdTest("before third part QQ:"+objResult.toString());
						LoginFunction mFunction = new LoginFunction(
    						LoginFunction.LOGIN_TYPE_QQ, UserLoginActivity.this, UserLoginActivity.this);
	                	mFunction.loginThirdPartyQQ(objResult);
					}
				}
			}
		};
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, 
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				// A missing type extra defaults to 0 and is passed on as the login type.
				int type = data.getIntExtra("type", 0);
				String username = data.getStringExtra("username");
				String password = data.getStringExtra("password");
				// Same nickname rule as the login button: the text before the first "@", or the
				// whole username.
				int nIndex = username.indexOf("@");
				String nickname = null;
				if (nIndex < 0)
					nickname = username;
				else
					nickname = username.substring(0, nIndex);
				login("", "", type, username, password, nickname, "");
			}
			break;
		}
		if (AppContext.mTencent == null) {
			return;
		}
	}

	@Override
	public void onPostResult(TaskMark taskMark, Result result) {
		// A null result shows the generic login error.
		cancelInProgress();
		if (result == null) {
			showToast(R.string.login_error);
		} else {
			LoginResult mLoginResult = (LoginResult) result;
			int res = mLoginResult.getRes();
			// A res of 0 means success; any other value shows the message returned with the
			// result.
			switch(res){
				case 0:
					LogUtils.LogdTest("handleResult post bind");
					showToast(R.string.login_success);
					// Result code 57 tells the caller that login succeeded.
					setResult(57);
					AppContext.getInstance().requestWeiboBind("QQ", mHandler);
					AppContext.getInstance().requestWeiboBind("SINA", mHandler);
					this.finish();
					break;
				default:
					showToast(mLoginResult.getMsg());
			}
		}	
	}

	@Override
	public void onPrepareTask(TaskMark taskMark) {
		// Shows the progress UI while the login task runs; onPostResult and mHandler dismiss it.
		showInProgress("登录中", false, true);
	}

}
