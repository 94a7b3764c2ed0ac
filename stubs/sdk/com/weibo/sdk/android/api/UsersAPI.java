// Stand-in for the Sina Weibo SDK's UsersAPI, written for this project; talks to no network.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

/**
 * users/show: id, idstr, screen_name, name, gender and profile_image_url of the user.
 */
public class UsersAPI extends WeiboAPI {

	public UsersAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void show(long uid, RequestListener listener) {
		answer(listener, user(uid));
	}
}
