/*
 * Keeps one process-wide Sina Weibo OAuth2 token in a static field and also stores its raw strings
 * in the AppContext properties "accessToken" and "expiresIn". The share and follow entry points
 * first check isWeiboValid. If there is no valid token, they run authorize; its completion stores
 * the new token, registers a StatusesAPI or FriendshipsAPI for it with SinaWeiboApiFactory, and
 * then sends the request. isWeiboValid reads only the field, while getAccessToken can refill the
 * field from storage, so after a restart a stored token counts only once getAccessToken has run.
 * cancleAuthroize clears both copies and reports through a Handler.
 */
package cn.com.sollelor.obbetia.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.utils.LogUtils;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.api.WeiboAPI;
import com.weibo.sdk.android.net.HttpManager;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

public class SinaWeiboHelper {

	public static final String TAG = "SinaWeiboHelper";
	
	public interface AuthorizeCallBackListener {
		public void onComplete();
	}
	
	private static Oauth2AccessToken accessToken = null;

	private static final String CONSUMER_KEY = "YOUR_SINA_APP_KEY";
	
	/**
	 * Passed with CONSUMER_KEY to Weibo.getInstance to set up the authorization dialog.
	 */
	private static final String REDIRECT_URL = "http://www.redirect.example";

	/**
	 * Replaces the cached token and saves both raw strings so getAccessToken can rebuild it in a
	 * later process; the log line runs before the assignment, so it prints the previous token.
	 */
	public static void setAccessToken(String token, String expires_in) {
		Log.i(TAG, "setAccessToken accessToken=" + accessToken);
		// Always keep the freshly authorized token in memory
		accessToken = new Oauth2AccessToken(token, expires_in);
		AppContext.getInstance().setProperty("accessToken", token);
		AppContext.getInstance().setProperty("expiresIn", expires_in);
	}

	/**
	 * Restores from storage only while the field is null; if either stored string is null or empty
	 * the field stays null and null is returned, and once set the cached object is returned
	 * without any expiry check.
	 */
	public static Oauth2AccessToken getAccessToken(){
		Log.i(TAG,"accessToken1  = " +accessToken);
		if (accessToken == null) {
			String token = AppContext.getInstance().getProperty("accessToken",
					null);
			String expires_in = AppContext.getInstance().getProperty(
					"expiresIn", null);
			Log.i(TAG,"expires_in = " + expires_in);
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires_in))
				accessToken = new Oauth2AccessToken(token, expires_in);
			Log.i(TAG,"accessToken2  = " +accessToken);
		}
		return accessToken;
	}
	
	/**
	 * Checks only the in-memory token, so a token still held in storage reads as invalid until
	 * getAccessToken or setAccessToken has filled the field.
	 */
	public static boolean isWeiboValid(){
		return accessToken != null && accessToken.isSessionValid();
	}
	
	/**
	 * True whenever a non-empty token string is stored, even an expired one; logout writes empty
	 * strings, which makes this false.
	 */
	public static boolean isWeiboLoginStatus() {
		return !TextUtils.isEmpty(AppContext.getInstance().getProperty("accessToken", null));
    }
	
	/**
	 * Only a successful completion stores the token and calls listener; exception, dialog error
	 * and cancel never reach the listener, the first two only showing a long toast.
	 */
	public static void authorize(final Context context,final AuthorizeCallBackListener listener) {

		final Weibo weibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
		weibo.authorize(context, new WeiboAuthListener() {

			@Override
			public void onComplete(Bundle values) {
				String token = values.getString("access_token");
				String expires_in = values.getString("expires_in");
				SinaWeiboHelper.setAccessToken(token, expires_in);
				
				Log.i(TAG, "weibo ="  +  String.valueOf(weibo) + "  expires_in =  " + expires_in);
				
				if (listener != null)
					listener.onComplete();
			}

			@Override
			public void onWeiboException(WeiboException e) {
				Log.i(TAG, "onWeiboException 授权失败");
				Toast.makeText(context, "授权失败 : " + e.getMessage(),
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void onError(WeiboDialogError e) {
				Log.i(TAG, "onError 授权异常");
				Toast.makeText(context, "授权异常 : " + e.getMessage(),
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void onCancel() {
				Log.i(TAG, "onCancel 授权异常");
			}
		});

	}

	/**
	 * Sends at once with a valid token; otherwise it authorizes first and sends from the callback,
	 * after binding a StatusesAPI to the new token in the factory so getAPI can find it.
	 */
	public static void shareMessage(final Context context, final String content) {
		if ( isWeiboValid() ) {
			sendShareMessage(context, content);
		} else {
			authorize(context,new AuthorizeCallBackListener() {

				@Override
				public void onComplete() {
					SinaWeiboApiFactory.getInstance().putAPI(
							StatusesAPI.class, accessToken);
					sendShareMessage(context, content);
				}
			});
		}

	}
	
	public static void shareImageMessage(final Context ctx, final String content,final String file, final RequestListener listener) {
		if (isWeiboValid()) {
			sendShareImageMessage(ctx, content,file, listener);
		} else {
			authorize(ctx, new AuthorizeCallBackListener() {
				
				@Override
				public void onComplete() {
					SinaWeiboApiFactory.getInstance().putAPI(
							StatusesAPI.class, accessToken);
					sendShareImageMessage(ctx, content, file, listener);
				}
			});
		}
	}
	
	private static void sendShareImageMessage(Context ctx, String content,String file,RequestListener listener){
		 // When the factory returns no API for the token the upload is silently skipped and
		 // listener is never called.
		 WeiboAPI wApi = SinaWeiboApiFactory.getInstance().getAPI(
					StatusesAPI.class, accessToken);
		 if (wApi != null) {
				StatusesAPI api = (StatusesAPI) wApi;
				// Both coordinate arguments are passed as "0.0"; the caller's listener receives
				// the upload outcome.
				api.upload(content, file, "0.0", "0.0", listener);
			}
	}

	private static void sendShareMessage(final Context context,
			final String content) {
		WeiboAPI wApi = SinaWeiboApiFactory.getInstance().getAPI(
				StatusesAPI.class, accessToken);
		if (wApi != null) {
			StatusesAPI api = (StatusesAPI) wApi;
			// Only success is shown to the user; IO and Weibo errors are just logged.
			api.update(content, "0.0", "0.0", new RequestListener() {

				@Override
				public void onIOException(IOException e) {
					LogUtils.printLogi_HQX(e.getMessage());
				}

				@Override
				public void onError(WeiboException e) {
					LogUtils.printLogi_HQX(e.getMessage());
				}

				@Override
				public void onComplete(String response) {
					Toast.makeText(context, "分享成功！", Toast.LENGTH_LONG)
							.show();
				}
			});
		}
	}
	
	/**
	 * Calls the revoke endpoint synchronously through HttpManager.openUrl, so it blocks the
	 * calling thread; WeiboLoginHelper.logout runs it on a new thread.
	 */
	public static void cancleAuthroize(final Handler handler) {
		String url = "https://api.weibo.com/oauth2/revokeoauth2";
		
		if (isWeiboValid()) {
			WeiboParameters weiboParameters = new WeiboParameters();
			weiboParameters.add("access_token", accessToken.getToken());
			try {
				HttpManager.openUrl(url, "GET", weiboParameters, null);
				// Local token and stored strings are cleared only after the request returns
				// without WeiboException; on failure they are kept and the failure code is sent.
				AppContext.getInstance().setProperty("accessToken", "");
				AppContext.getInstance().setProperty("expiresIn", "");
				accessToken = null;
				handler.sendEmptyMessage(WeiboLoginHelper.MSG_WEIBO_LOGOUT_SUCCESS);
			} catch (WeiboException e) {
				handler.sendEmptyMessage(WeiboLoginHelper.MSG_WEIBO_LOGOUT_FAIL_WEIBO_ERROR);
			}
		} else {
			// Without a valid in-memory token nothing is revoked remotely; local state is still
			// cleared and success reported.
			AppContext.getInstance().setProperty("accessToken", "");
			AppContext.getInstance().setProperty("expiresIn", "");
			accessToken = null;
			handler.sendEmptyMessage(WeiboLoginHelper.MSG_WEIBO_LOGOUT_SUCCESS);
		}
		
	}
	
	/**
	 * Same authorize-then-retry pattern as shareMessage, binding a FriendshipsAPI before following
	 * screen_name.
	 */
	public static void friendAttention(final Context context,final String screen_name,final RequestListener listener){
		if (isWeiboValid()) {
			friendAttention(screen_name, listener);
		} else {
			authorize(context,
					new AuthorizeCallBackListener() {

						@Override
						public void onComplete() {
							SinaWeiboApiFactory.getInstance().putAPI(
									FriendshipsAPI.class, accessToken);
							friendAttention(screen_name, listener);
						}
					});
		}
	}
	
	private static void friendAttention(final String screen_name,final RequestListener listener){
		WeiboAPI wApi = SinaWeiboApiFactory.getInstance().getAPI(
				FriendshipsAPI.class, accessToken);
		if (wApi != null) {
			FriendshipsAPI api = (FriendshipsAPI) wApi;
			api.create(screen_name, listener);
		}
	}

}
