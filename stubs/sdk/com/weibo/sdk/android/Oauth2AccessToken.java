// Stand-in for the Sina Weibo SDK's Oauth2AccessToken, written for this project; talks to no network.
package com.weibo.sdk.android;

import android.text.TextUtils;

/**
 * An OAuth2 access token with its expiry time.
 */
public class Oauth2AccessToken {

	private final String token;
	private final long expiresTime;

	/**
	 * @param expiresIn seconds from now, as the authorization answer gives it
	 */
	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		this.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
	}

	public String getToken() {
		return token;
	}
}
