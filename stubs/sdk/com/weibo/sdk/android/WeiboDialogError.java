// Stand-in for the Sina Weibo SDK's WeiboDialogError, written for this project; talks to no network.
package com.weibo.sdk.android;

/**
 * A failure of the authorization page.
 */
public class WeiboDialogError extends Exception {
}
