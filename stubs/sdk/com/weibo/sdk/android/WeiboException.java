// Stand-in for the Sina Weibo SDK's WeiboException, written for this project; talks to no network.
package com.weibo.sdk.android;

/**
 * A failed Weibo request.
 */
public class WeiboException extends Exception {
}
