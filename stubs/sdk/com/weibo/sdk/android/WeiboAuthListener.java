// Stand-in for the Sina Weibo SDK's WeiboAuthListener, written for this project; talks to no network.
package com.weibo.sdk.android;

import android.os.Bundle;

/**
 * Answer of {@link Weibo#authorize}: onComplete gets "access_token", "expires_in" and "uid".
 */
public interface WeiboAuthListener {

	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onError(WeiboDialogError e);

	void onCancel();
}
