// Stand-in for the Sina Weibo SDK's AccountAPI, written for this project; talks to no network.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONObject;

/**
 * account/get_uid: {"uid": the token's user}.
 */
public class AccountAPI extends WeiboAPI {

	public AccountAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void getUid(RequestListener listener) {
		answer(listener, put(new JSONObject(), "uid", uid()));
	}
}
