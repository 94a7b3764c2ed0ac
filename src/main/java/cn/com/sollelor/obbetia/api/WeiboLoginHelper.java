/*
 * Runs third-party login and logout for Sina Weibo and QQ, reporting each outcome to the Handler
 * given at construction as one of the Message.what codes defined here. Sina login chains
 * authorize, an account uid lookup and a user profile fetch, storing the uid and profile fields in
 * ConfigHelper before posting MSG_WEIBO_LOGIN_SUCCESS with the User as obj. QQ login hands off to
 * QQHelper and forwards its success, failure and weibo-nickname results. Both login paths do
 * nothing when the handler is null.
 */
package cn.com.sollelor.obbetia.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.User;
import cn.com.sollelor.obbetia.function.WeiboListener;
import cn.com.sollelor.obbetia.result.WeiboUser;
import cn.com.sollelor.obbetia.utils.JsonUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboLoginHelper {
	/**
	 * Each outcome has its own code: Sina login 97 to 99, Sina logout 87 to 89, QQ 101 to 105;
	 * receivers dispatch on msg.what.
	 */
	public static final int MSG_WEIBO_LOGIN_FAIL_WEIBO_ERROR = 97;
	public static final int MSG_WEIBO_LOGIN_FAIL_IO_ERROR = 98;
	public static final int MSG_WEIBO_LOGIN_SUCCESS = 99;
	public static final int MSG_WEIBO_LOGOUT_FAIL_WEIBO_ERROR = 87;
	public static final int MSG_WEIBO_LOGOUT_FAIL_IO_ERROR = 88;
	public static final int MSG_WEIBO_LOGOUT_SUCCESS = 89;
	public static final int MSG_QQ_LOGIN_FAILED = 101;
	public static final int MSG_QQ_LOGIN_SUCCESS = 102;
	public static final int MSG_QQ_GETWEIBO_UNREGISTER  = 103;
	public static final int MSG_QQ_GETWEIBO_ERROR 		= 104;
	public static final int MSG_QQ_GETWEIBO_SUCCESS 	= 105;
	

	private Handler loginHandler;
	private Context mContext;
	private ConfigHelper configHelper;
	
	public WeiboLoginHelper(Context ctx,Handler handler){
		this.mContext = ctx;
		loginHandler = handler;
		this.configHelper = ConfigHelper.getAppConfig(ctx);
	}
	
	/**
	 * Codes other than SINA_WEIBO and QQ_DEFAULT, such as QQ_ZONE or QQ_WEIBO, are ignored and no
	 * message is sent.
	 */
	public void login(int weiboType) {

		switch (weiboType) {
		case WeiboHelper.SINA_WEIBO:
			loginSinaWeibo();
			break;

		case WeiboHelper.QQ_DEFAULT:
			Log.i("UserLoginActivity","start login qq 111111");
			loginQQ();	
			Log.i("UserLoginActivity","start login qq 222222");
			break;
		default:
			break;
		}
		
	}
	
	
	/**
	 * Only Sina logout is handled; revocation does blocking network I/O, so it runs on a fresh
	 * thread, and its result still reaches the handler's own thread.
	 */
	public void logout(int weiboType) {
		switch (weiboType) {
		case WeiboHelper.SINA_WEIBO:
			new Thread(){
				public void run() {
					logoutSinaWeibo(loginHandler);
				}
			}.start();
			
			break;

		default:
			break;
		}
	}
	
	
	private void loginQQ() {
		if(loginHandler != null){

			QQHelper.authorize(mContext,new QQHelper.QQAuthorizeCallBackListener(){
				
				@Override
				public void onError(int nReason) {
					LogUtils.LogdTest("MSG_QQ_LOGIN_FAILED");
					loginHandler.sendEmptyMessage(MSG_QQ_LOGIN_FAILED);
				}

				@Override
				public void onComplete(JSONObject obj) {
					LogUtils.LogdTest("onComplete MSG_QQ_LOGIN_SUCCESS");
					
			
					// arg1 is always 0 here; obj carries the QQ authorization JSON for the
					// receiver.
					Message msg = Message.obtain();
					msg.arg1 = 0;
					msg.what = MSG_QQ_LOGIN_SUCCESS;
					msg.obj = obj;
					loginHandler.sendMessage(msg);
					}

				@Override
				public void onGetWeiboInfoComplete(String strResp) {
					
					// A ret of 0 stores data.name as the nickname and sends SUCCESS; a ret of 6
					// stores "-1" and sends UNREGISTER; any other non-zero ret sends ERROR. A
					// parse failure only prints a stack trace and sends nothing.
					try {
						JSONObject obj = new JSONObject(strResp);
						int ret = obj.getInt("ret");
						if (ret != 0) {
							if (ret == 6) {
								ConfigHelper.getAppConfig(mContext).putObject("QQ_AUTH_WEIBO_NICKNAME","-1",true);
								Message msg = Message.obtain();
								msg.arg1 = 0;
								msg.what = MSG_QQ_GETWEIBO_UNREGISTER;
								loginHandler.sendMessage(msg);
							} else {
								Message msg = Message.obtain();
								msg.arg1 = 0;
								msg.what = MSG_QQ_GETWEIBO_ERROR;
								loginHandler.sendMessage(msg);
							}
						} else {
							JSONObject dataObj = obj.getJSONObject("data");
							String strWeiboNickname = dataObj.getString("name");
							ConfigHelper.getAppConfig(mContext).putObject("QQ_AUTH_WEIBO_NICKNAME", strWeiboNickname,true);
							loginHandler.sendEmptyMessage(MSG_QQ_GETWEIBO_SUCCESS);
						}
	
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
			
				
			});
		}
		
	}

	/**
	 * Chain: authorize, getUid, store uid, users/show, save profile, then MSG_WEIBO_LOGIN_SUCCESS.
	 * Failures of the token check are only logged, so the handler gets no message.
	 */
	private void loginSinaWeibo() {
		LogUtils.LogdTest("loginSinaWeibo");
		if(loginHandler != null){
			LogUtils.LogdTest("loginSinaWeibo_1");
			SinaWeiboHelper.authorize(mContext,
					new SinaWeiboHelper.AuthorizeCallBackListener() {
						
						@Override
						public void onComplete() {
							// If the new token is not valid, the callback simply returns and the
							// chain stops.
							if(SinaWeiboHelper.isWeiboValid()){
								final Oauth2AccessToken mToken = SinaWeiboHelper.getAccessToken();
								
								AccountAPI api = new AccountAPI(mToken);
								api.getUid(new RequestListener(){

									@Override
									public void onComplete(String arg0) {
										Log.i("onComplete", "onComplete" + arg0);
							
										
										// The uid from getUid is stored under sina_weibo_user_id,
										// which WeiboShipsHelper later reads; the refresh
										// broadcast goes out before the profile fetch starts.
										WeiboUser user = JsonUtils.getResult(arg0, WeiboUser.class);
										mContext.sendBroadcast(new Intent("action.refresh.weibo"));
										long uid = user.getUid();
										System.out.println("user  uid =" + uid);
										
										ConfigHelper.getAppConfig(mContext).putObject(
												"sina_weibo_user_id", uid, true);
									
										UsersAPI userApi = new UsersAPI(mToken);
										userApi.show(uid, new RequestListener() {
											
											@Override
											public void onIOException(IOException e) {
												loginHandler.sendEmptyMessage(MSG_WEIBO_LOGIN_FAIL_IO_ERROR);
											}
											
											@Override
											public void onError(WeiboException e) {
												loginHandler.sendEmptyMessage(MSG_WEIBO_LOGIN_FAIL_WEIBO_ERROR);
											}
											
											@Override
											public void onComplete(String response) {
												User user = JsonUtils.getResult(response, User.class);
												String screen_name = user.getScreen_name();
												configHelper.putObject("sina_weibo_screen_name", screen_name, true);
												// A gender of "m" maps to "1" and any other value to
												// "0".
												String strSex;
												if(user.getGender().equals("m"))
													strSex = "1";
												else 
													strSex = "0";
												String strUid = String.valueOf(user.getId());
												ConfigHelper.getAppConfig(mContext).saveKey("SINA_AUTH_ID",strUid);
												ConfigHelper.getAppConfig(mContext).saveKey("SINA_AUTH_NICKNAME",user.getName());
												ConfigHelper.getAppConfig(mContext).saveKey("SINA_AUTH_IMAGE_URL",user.getProfile_image_url());
												ConfigHelper.getAppConfig(mContext).saveKey("SINA_AUTH_SEX",strSex);
												// Success is posted before the follow request. The
												// follow runs only when the lowercased account name
												// differs from the fixed screen name, and its
												// outcome reaches the same handler through a
												// WeiboListener.
												sendMsg(MSG_WEIBO_LOGIN_SUCCESS, 0, user);
												user.getProfile_image_url();
												if (! user.getName().toLowerCase().equals("sampleaccount")){
													SinaWeiboHelper.friendAttention(mContext, "sampleaccount", new WeiboListener(loginHandler));
												}
											}
										});
									}
									
									@Override
									public void onIOException(IOException arg0) {
										Log.i("IOException", "IOException" + arg0);
										loginHandler.sendEmptyMessage(MSG_WEIBO_LOGIN_FAIL_IO_ERROR);
										
									}
									
									@Override
									public void onError(WeiboException arg0) {
										Log.i("WeiboException", "WeiboException" + arg0);
										loginHandler.sendEmptyMessage(MSG_WEIBO_LOGIN_FAIL_WEIBO_ERROR);
									}
								});
							}
							
						}
					});
		}
	}
	
	private void logoutSinaWeibo(Handler handler) {
		SinaWeiboHelper.cancleAuthroize(handler);
	}
	
	/**
	 * Message.obtain takes a pooled Message instead of allocating one, and the handler delivers it
	 * on its own looper thread.
	 */
	private void sendMsg(int what,int arg1,Object obj){
		Message msg = Message.obtain();
		msg.what = what;
		msg.arg1 = arg1;
		msg.obj = obj;
		loginHandler.sendMessage(msg);
	}
	
}
