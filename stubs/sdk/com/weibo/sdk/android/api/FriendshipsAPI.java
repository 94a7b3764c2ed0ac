// Stand-in for the Sina Weibo SDK's FriendshipsAPI, written for this project; talks to no network.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * friendships/create and friendships/friends/bilateral over the follows made in this run.
 */
public class FriendshipsAPI extends WeiboAPI {

	public FriendshipsAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/** A screen name not seen before becomes a new user. Answers the followed user. */
	public void create(String screen_name, RequestListener listener) {
		long to = 0;
		synchronized (names) {
			for (Map.Entry<Long, String> e : names.entrySet())
				if (e.getValue().equals(screen_name))
					to = e.getKey();
			if (to == 0)
				names.put(to = newId(), screen_name);
		}
		follows.addIfAbsent(uid() + ">" + to);
		answer(listener, user(to));
	}

	/** The users that uid follows and that follow uid back. */
	public void bilateral(long uid, int count, int page, RequestListener listener) {
		List<JSONObject> users = new ArrayList<JSONObject>();
		for (String f : follows) {
			long to = Long.parseLong(f.substring(f.indexOf('>') + 1));
			if (f.startsWith(uid + ">") && follows.contains(to + ">" + uid))
				users.add(user(to));
		}
		answer(listener, put(new JSONObject(), "users", page(users, count, page), "previous_cursor", 0,
				"next_cursor", 0, "total_number", users.size()));
	}
}
