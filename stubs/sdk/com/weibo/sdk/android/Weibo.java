// Stand-in for the Sina Weibo SDK's Weibo (OAuth2 sign-in), written for this project; talks to no network.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Signs a user in without a web page: every authorize is a new user of this run, with uid
 * 1000000000 + n and the token "appKey.uid" (the stand-in's APIs read the uid back from the
 * token). The answer comes on the main thread, as the real dialog's does.
 */
public class Weibo {

	private static Weibo instance;
	private static int authorizations;
	private final String appKey;

	private Weibo(String appKey) {
		this.appKey = appKey;
	}

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null || !instance.appKey.equals(appKey))
			instance = new Weibo(appKey);
		return instance;
	}

	public void authorize(Context context, WeiboAuthListener listener) {
		long uid;
		synchronized (Weibo.class) {
			uid = 1000000000L + ++authorizations;
		}
		Bundle values = new Bundle();
		values.putString("access_token", appKey + "." + uid);
		values.putString("expires_in", "157679999");
		values.putString("uid", String.valueOf(uid));
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(values));
	}
}
