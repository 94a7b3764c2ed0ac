// Stand-in for the Sina Weibo SDK's HttpManager, written for this project; talks to no network.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

/**
 * Blocking request. The only one the app makes is oauth2/revokeoauth2, answered as the Weibo
 * server answers a successful revoke.
 */
public class HttpManager {

	public static String openUrl(String url, String method, WeiboParameters params, String file)
			throws WeiboException {
		return "{\"result\":\"true\"}";
	}
}
