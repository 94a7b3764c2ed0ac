// Stand-in for the Sina Weibo SDK's StatusesAPI, written for this project; talks to no network.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONObject;

/**
 * statuses/update and statuses/upload: the new status is stored and answered.
 */
public class StatusesAPI extends WeiboAPI {

	public StatusesAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		answer(listener, post(content, null));
	}

	/** The picture stays where it is; the status points at the file. */
	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		answer(listener, post(content, "file://" + file));
	}

	private JSONObject post(String text, String pic) {
		long id = newId();
		JSONObject status = put(new JSONObject(), "created_at", now(), "id", id, "mid", id,
				"idstr", String.valueOf(id), "text", text, "user", user(uid()), "reposts_count", 0,
				"comments_count", 0, "attitudes_count", 0, "thumbnail_pic", pic, "original_pic", pic);
		statuses.put(id, status);
		return status;
	}
}
