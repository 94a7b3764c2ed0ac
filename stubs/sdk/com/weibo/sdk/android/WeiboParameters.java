// Stand-in for the Sina Weibo SDK's WeiboParameters, written for this project; talks to no network.
package com.weibo.sdk.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Request parameters, read back by the stand-in's HttpManager.
 */
public class WeiboParameters {

	private final Map<String, String> values = new HashMap<String, String>();

	public void add(String key, String value) {
		values.put(key, value);
	}

	public String getValue(String key) {
		return values.get(key);
	}
}
