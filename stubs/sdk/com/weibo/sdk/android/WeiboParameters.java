// Stand-in for the Sina Weibo SDK's WeiboParameters, written for this project; talks to no network.
package com.weibo.sdk.android;

/**
 * Request parameters. The stand-in's HttpManager sends nothing, so the values are not kept.
 */
public class WeiboParameters {

	public void add(String key, String value) {
	}
}
