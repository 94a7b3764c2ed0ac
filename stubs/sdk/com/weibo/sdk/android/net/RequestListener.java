// Stand-in for the Sina Weibo SDK's RequestListener, written for this project; talks to no network.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

/**
 * Answer of an API call: onComplete gets the JSON body.
 */
public interface RequestListener {

	void onComplete(String response);

	void onIOException(IOException e);

	void onError(WeiboException e);
}
