// Stand-in for the Sina Weibo SDK's WeiboAPI, written for this project; talks to no network.
package com.weibo.sdk.android.api;

import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the APIs. Instead of the Weibo server they share an in-memory store that lasts for
 * the run: statuses, comments, follows and user names. Each answer is a JSON body in the
 * server's shape, handed to the listener on the main thread after the call returns.
 */
public abstract class WeiboAPI {

	public enum AUTHOR_FILTER {
		ALL
	}

	/** Statuses by id. */
	static final Map<Long, JSONObject> statuses = new ConcurrentHashMap<Long, JSONObject>();
	/** Comments, newest first. */
	static final List<JSONObject> comments = new CopyOnWriteArrayList<JSONObject>();
	/** Follows as "fromUid>toUid". */
	static final CopyOnWriteArrayList<String> follows = new CopyOnWriteArrayList<String>();
	/** Screen names by uid. */
	static final Map<Long, String> names = new ConcurrentHashMap<Long, String>();
	private static long lastId = 3500000000000000L;

	final Oauth2AccessToken accessToken;

	public WeiboAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/** The signed-in user, known by name from now on: the stand-in's tokens end in ".uid". */
	long uid() {
		String token = accessToken.getToken();
		long uid = Long.parseLong(token.substring(token.lastIndexOf('.') + 1));
		names.putIfAbsent(uid, "weibo_user_" + uid);
		return uid;
	}

	static synchronized long newId() {
		return ++lastId;
	}

	static String now() {
		return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
	}

	static JSONObject user(long uid) {
		names.putIfAbsent(uid, "weibo_user_" + uid);
		String name = names.get(uid);
		return put(new JSONObject(), "id", uid, "idstr", String.valueOf(uid), "screen_name", name, "name", name,
				"gender", "m", "profile_image_url", "http://tp.weibo.example/" + uid + "/50");
	}

	/** Page 1 (or less) is the first. */
	static JSONArray page(List<JSONObject> list, int count, int page) {
		int from = Math.min((Math.max(page, 1) - 1) * count, list.size());
		return new JSONArray(new ArrayList<JSONObject>(list.subList(from, Math.min(from + count, list.size()))));
	}

	/** Puts key-value pairs into o; a null value leaves its key out. */
	static JSONObject put(JSONObject o, Object... pairs) {
		try {
			for (int i = 0; i < pairs.length; i += 2)
				o.put((String) pairs[i], pairs[i + 1]);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	static void answer(RequestListener listener, JSONObject body) {
		String response = body.toString();
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(response));
	}
}
