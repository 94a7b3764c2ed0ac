package cn.com.sollelor.obbetia.api;

import android.util.Log;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.api.WeiboAPI;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one Weibo API object per API class, made with the token it was asked for. A request with
 * another token makes a fresh one.
 */
public class SinaWeiboApiFactory {

	private static final String TAG = "SinaWeiboApiFactory";

	private static SinaWeiboApiFactory instance = null;

	private Map<Class<? extends WeiboAPI>, WeiboAPI> apis = new HashMap<Class<? extends WeiboAPI>, WeiboAPI>();
	/** The token each API in apis was made with. */
	private Map<Class<? extends WeiboAPI>, Oauth2AccessToken> tokens =
			new HashMap<Class<? extends WeiboAPI>, Oauth2AccessToken>();

	public static synchronized SinaWeiboApiFactory getInstance() {
		if (instance == null)
			instance = new SinaWeiboApiFactory();
		return instance;
	}

	/**
	 * Null without a token.
	 */
	public synchronized WeiboAPI getAPI(Class<? extends WeiboAPI> cls, Oauth2AccessToken token) {
		if (token == null)
			return null;
		if (tokens.get(cls) != token)
			putAPI(cls, token);
		return apis.get(cls);
	}

	public synchronized void putAPI(Class<? extends WeiboAPI> cls, Oauth2AccessToken token) {
		try {
			apis.put(cls, cls.getConstructor(Oauth2AccessToken.class).newInstance(token));
			tokens.put(cls, token);
		} catch (ReflectiveOperationException e) {
			Log.e(TAG, "cannot make " + cls, e);
		}
	}
}
