package cn.com.sollelor.obbetia.api;

import android.app.Activity;
import android.content.Context;

import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;

import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ sign-in on the app's Tencent instance: login, then the user's simple info, then the QQ Weibo
 * account info. The session (qq_accesstoken, qq_expiresin, qq_open_id) and the profile
 * (QQ_AUTH_ID = openid, QQ_AUTH_NICKNAME, QQ_AUTH_IMAGE_URL) are stored before the listener hears
 * of them.
 */
public class QQHelper {

	/** onError reasons. */
	private static final int ERROR_LOGIN = 1;
	private static final int ERROR_CANCEL = 2;
	private static final int ERROR_USER_INFO = 3;

	public interface QQAuthorizeCallBackListener {
		public void onError(int nReason);

		/** The get_simple_userinfo answer: nickname, gender ("男"/"女"), figureurl_qq_2... */
		public void onComplete(JSONObject userInfo);

		/** The raw user/get_info answer: {"ret":0, "data":{"name":...}}, ret 6 if no QQ Weibo. */
		public void onGetWeiboInfoComplete(String strResp);
	}

	/**
	 * The context must be an Activity: the login screen is started from it.
	 */
	public static void authorize(final Context context, final QQAuthorizeCallBackListener listener) {
		final Tencent tencent = AppContext.getInstance().getTencent();
		final ConfigHelper config = ConfigHelper.getAppConfig(context);
		tencent.login((Activity) context, "all", new IUiListener() {

			@Override
			public void onComplete(JSONObject response) {
				final String openId = response.optString("openid");
				config.putObject("qq_accesstoken", response.optString("access_token"), true);
				config.putObject("qq_expiresin", response.optString("expires_in"), true);
				config.putObject("qq_open_id", openId, true);
				tencent.requestAsync("user/get_simple_userinfo", null, "GET", new InfoListener(listener) {

					@Override
					void onInfo(JSONObject userInfo) {
						if (userInfo.optInt("ret", -1) != 0) {
							listener.onError(ERROR_USER_INFO);
							return;
						}
						config.saveKey("QQ_AUTH_ID", openId);
						config.saveKey("QQ_AUTH_NICKNAME", userInfo.optString("nickname"));
						config.saveKey("QQ_AUTH_IMAGE_URL", userInfo.optString("figureurl_qq_2"));
						listener.onComplete(userInfo);
						tencent.requestAsync("user/get_info", null, "GET", new InfoListener(listener) {

							@Override
							void onInfo(JSONObject weiboInfo) {
								listener.onGetWeiboInfoComplete(weiboInfo.toString());
							}
						}, null);
					}
				}, null);
			}

			@Override
			public void onError(UiError e) {
				listener.onError(ERROR_LOGIN);
			}

			@Override
			public void onCancel() {
				listener.onError(ERROR_CANCEL);
			}
		});
	}

	/**
	 * Passes the answer to onInfo; every failure becomes onError(ERROR_USER_INFO).
	 */
	private static abstract class InfoListener implements IRequestListener {
		private QQAuthorizeCallBackListener listener;

		InfoListener(QQAuthorizeCallBackListener listener) {
			this.listener = listener;
		}

		abstract void onInfo(JSONObject response);

		@Override
		public void onComplete(JSONObject response, Object state) {
			onInfo(response);
		}

		@Override
		public void onIOException(IOException e, Object state) {
			listener.onError(ERROR_USER_INFO);
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
			listener.onError(ERROR_USER_INFO);
		}

		@Override
		public void onJSONException(JSONException e, Object state) {
			listener.onError(ERROR_USER_INFO);
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException e, Object state) {
			listener.onError(ERROR_USER_INFO);
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException e, Object state) {
			listener.onError(ERROR_USER_INFO);
		}

		@Override
		public void onUnknowException(Exception e, Object state) {
			listener.onError(ERROR_USER_INFO);
		}

		@Override
		public void onHttpStatusException(HttpStatusException e, Object state) {
			listener.onError(ERROR_USER_INFO);
		}

		@Override
		public void onNetworkUnavailableException(NetworkUnavailableException e, Object state) {
			listener.onError(ERROR_USER_INFO);
		}
	}
}
