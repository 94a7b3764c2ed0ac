// Stand-in for the Sina Weibo SDK's CommentsAPI, written for this project; talks to no network.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * comments/create and comments/show over the comments made in this run.
 */
public class CommentsAPI extends WeiboAPI {

	public CommentsAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/**
	 * A status posted in this run is embedded and its comments_count raised, one posted elsewhere
	 * is given by its id only. Stand-in statuses are never reposts, so comment_ori changes nothing.
	 */
	public void create(String comment, long id, boolean comment_ori, RequestListener listener) {
		JSONObject status = statuses.get(id);
		if (status == null)
			status = put(new JSONObject(), "id", id);
		else
			put(status, "comments_count", status.optInt("comments_count") + 1);
		long cid = newId();
		JSONObject c = put(new JSONObject(), "created_at", now(), "id", cid, "idstr", String.valueOf(cid),
				"text", comment, "user", user(uid()), "status", status);
		comments.add(0, c);
		answer(listener, c);
	}

	/** since_id and max_id 0 mean no bound. */
	public void show(long id, long since_id, long max_id, int count, int page, AUTHOR_FILTER filter,
			RequestListener listener) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject c : comments) {
			long cid = c.optLong("id");
			if (c.optJSONObject("status").optLong("id") == id && cid > since_id && (max_id == 0 || cid <= max_id))
				found.add(c);
		}
		answer(listener, put(new JSONObject(), "comments", page(found, count, page), "previous_cursor", 0,
				"next_cursor", 0, "total_number", found.size()));
	}
}
