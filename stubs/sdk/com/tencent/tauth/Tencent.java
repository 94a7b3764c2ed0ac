// Stand-in for the Tencent Open SDK's Tencent (QQ sign-in, OpenAPI, share), written for this
// project; talks to no network.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per app id, as the real createInstance keeps it, so a sign-in is seen by every
 * caller. Login n of the run signs in the QQ user "OPENID<n>" with the token "appId.n", a 男 for
 * odd n and a 女 for even n. The posts to QQ Weibo and the shares to QQ are kept in memory for the
 * run. Answers come on the main thread after the call returns.
 */
public class Tencent {

	private static Tencent instance;
	private static int logins;
	/** QQ Weibo posts and QQ shares, oldest first: what was sent, with its id, time and sender. */
	static final List<JSONObject> posts = new CopyOnWriteArrayList<JSONObject>();
	private final String appId;
	private int user;
	private String accessToken;
	private long expiresTime;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static synchronized Tencent createInstance(String appId, Context context) {
		if (instance == null || !instance.appId.equals(appId))
			instance = new Tencent(appId);
		return instance;
	}

	/** onComplete gets {ret 0, openid, access_token, expires_in}. */
	public void login(Activity activity, String scope, IUiListener listener) {
		synchronized (Tencent.class) {
			user = ++logins;
		}
		accessToken = appId + "." + user;
		expiresTime = System.currentTimeMillis() + 7776000 * 1000L;
		JSONObject response = json("ret", 0, "openid", "OPENID" + user, "access_token", accessToken,
				"expires_in", 7776000);
		post(() -> listener.onComplete(response));
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expiresTime;
	}

	/**
	 * "user/get_simple_userinfo" answers the signed-in user's nickname, gender and avatars,
	 * "user/get_info" the QQ Weibo account {ret, data {name, nick}}, and anything else (the post
	 * "t/add_pic_t") keeps the post and answers {ret 0, data {id, time, text = its "content"}}.
	 */
	public void requestAsync(String graphPath, Bundle params, String httpMethod, IRequestListener listener,
			Object state) {
		String nickname = "qq_user_" + user;
		String avatar = "http://qlogo.qq.example/OPENID" + user;
		JSONObject response;
		if (graphPath.equals("user/get_simple_userinfo"))
			response = json("ret", 0, "msg", "", "nickname", nickname, "gender", user % 2 == 1 ? "男" : "女",
					"figureurl_qq_1", avatar + "/40", "figureurl_qq_2", avatar + "/100");
		else if (graphPath.equals("user/get_info"))
			response = json("ret", 0, "msg", "ok", "data", json("name", nickname, "nick", nickname));
		else {
			JSONObject post = keep(graphPath, params);
			response = json("ret", 0, "msg", "ok", "data", json("id", post.opt("id"), "time", post.opt("time"),
					"text", post.opt("content")));
		}
		post(() -> listener.onComplete(response, state));
	}

	/** Keeps the share; onComplete gets {ret 0, id of the share}. */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		JSONObject response = json("ret", 0, "id", keep("shareToQQ", params).opt("id"));
		post(() -> listener.onComplete(response));
	}

	/** Keeps what was sent to path as the next post; a picture's bytes are kept in Base64. */
	private JSONObject keep(String path, Bundle params) {
		JSONObject post = json("path", path, "openid", accessToken == null ? null : "OPENID" + user,
				"time", System.currentTimeMillis() / 1000);
		for (String key : params.keySet()) {
			Object value = params.get(key);
			put(post, key, value instanceof byte[] ? Base64.encodeToString((byte[]) value, Base64.NO_WRAP) : value);
		}
		synchronized (posts) {
			posts.add(put(post, "id", String.valueOf(posts.size() + 1)));
		}
		return post;
	}

	private static void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}

	private static JSONObject json(Object... pairs) {
		return put(new JSONObject(), pairs);
	}

	/** Puts key-value pairs into o; a null value leaves its key out. */
	private static JSONObject put(JSONObject o, Object... pairs) {
		try {
			for (int i = 0; i < pairs.length; i += 2)
				o.put((String) pairs[i], pairs[i + 1]);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}
}
