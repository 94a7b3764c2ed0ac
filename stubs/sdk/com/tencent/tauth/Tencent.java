// Stand-in for the Tencent Open SDK's Tencent (QQ sign-in, OpenAPI, share), written for this
// project; talks to no network.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per app id, as the real createInstance keeps it, so a sign-in is seen by every
 * caller. Login n of the run signs in the QQ user "OPENID<n>" with the token "appId.n". Answers
 * come on the main thread after the call returns.
 */
public class Tencent {

	private static Tencent instance;
	private static int logins;
	private static int posts;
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
	 * "user/get_info" the QQ Weibo account {ret, data {name, nick}}, and anything else (the posts
	 * "t/add_t", "t/add_pic_t") {ret 0, data {id, time, text = the "content" sent}}.
	 */
	public void requestAsync(String graphPath, Bundle params, String httpMethod, IRequestListener listener,
			Object state) {
		String nickname = "qq_user_" + user;
		String avatar = "http://qlogo.qq.example/OPENID" + user;
		JSONObject response;
		if (graphPath.equals("user/get_simple_userinfo"))
			response = json("ret", 0, "msg", "", "nickname", nickname, "gender", "男",
					"figureurl_qq_1", avatar + "/40", "figureurl_qq_2", avatar + "/100");
		else if (graphPath.equals("user/get_info"))
			response = json("ret", 0, "msg", "ok", "data", json("name", nickname, "nick", nickname));
		else {
			int id;
			synchronized (Tencent.class) {
				id = ++posts;
			}
			response = json("ret", 0, "msg", "ok", "data", json("id", String.valueOf(id),
					"time", System.currentTimeMillis() / 1000, "text", params.getString("content")));
		}
		post(() -> listener.onComplete(response, state));
	}

	/** onComplete gets {ret 0}. */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		JSONObject response = json("ret", 0);
		post(() -> listener.onComplete(response));
	}

	private static void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}

	private static JSONObject json(Object... pairs) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < pairs.length; i += 2)
				o.put((String) pairs[i], pairs[i + 1]);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}
}
