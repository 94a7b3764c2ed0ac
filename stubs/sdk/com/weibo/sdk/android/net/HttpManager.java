// Stand-in for the Sina Weibo SDK's HttpManager, written for this project; talks to no network.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Blocking request. The only one the app makes is oauth2/revokeoauth2: the access_token sent is
 * revoked, and the answer's result says whether it was still live. Any other URL, or no token,
 * fails.
 */
public class HttpManager {

	private static final Set<String> revoked = ConcurrentHashMap.newKeySet();

	public static String openUrl(String url, String method, WeiboParameters params, String file)
			throws WeiboException {
		String token = params.getValue("access_token");
		if (!url.endsWith("/oauth2/revokeoauth2") || token == null)
			throw new WeiboException();
		return "{\"result\":\"" + revoked.add(token) + "\"}";
	}
}
