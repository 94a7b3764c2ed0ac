// Stand-in for the Baidu push (Frontia) SDK's FrontiaPushMessageReceiver, written for this project;
// talks to no network.
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the push service's broadcasts into the seven callbacks. The broadcasts:
 * <ul>
 * <li>{@link #ACTION_MESSAGE}: a pass-through message, extras {@link #EXTRA_MESSAGE} and
 * {@link #EXTRA_CUSTOM_CONTENT} → onMessage.</li>
 * <li>{@link #ACTION_RECEIVE}: the result of a method, extras {@link #EXTRA_METHOD} (one of the
 * METHOD_ values), {@link #EXTRA_ERROR} (int, 0 = success) and {@link #EXTRA_CONTENT}, a JSON
 * string with "request_id" and, by method: bind "appid", "user_id", "channel_id"; set/del tags
 * "success_tags" and "fail_tags"; list tags "tags" (arrays of strings).</li>
 * <li>{@link #ACTION_NOTIFICATION_CLICK}: a tapped notification, extras {@link #EXTRA_TITLE},
 * {@link #EXTRA_DESCRIPTION} and {@link #EXTRA_CUSTOM_CONTENT} → onNotificationClicked.</li>
 * </ul>
 */
public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {

	private static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	private static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	private static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";
	private static final String EXTRA_MESSAGE = "message_string";
	private static final String EXTRA_CUSTOM_CONTENT = "custom_content";
	private static final String EXTRA_METHOD = "method";
	private static final String EXTRA_ERROR = "error_msg";
	private static final String EXTRA_CONTENT = "content";
	private static final String EXTRA_TITLE = "title";
	private static final String EXTRA_DESCRIPTION = "description";
	private static final String METHOD_BIND = "method_bind";
	private static final String METHOD_UNBIND = "method_unbind";
	private static final String METHOD_SET_TAGS = "method_set_tags";
	private static final String METHOD_DEL_TAGS = "method_del_tags";
	private static final String METHOD_LIST_TAGS = "method_listtags";

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);

	public abstract void onSetTags(Context context, int errorCode, List<String> successTags,
			List<String> failTags, String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> successTags,
			List<String> failTags, String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description,
			String customContentString);

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra(EXTRA_MESSAGE), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
		} else if (ACTION_NOTIFICATION_CLICK.equals(action)) {
			onNotificationClicked(context, intent.getStringExtra(EXTRA_TITLE),
					intent.getStringExtra(EXTRA_DESCRIPTION), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
		} else if (ACTION_RECEIVE.equals(action)) {
			String method = intent.getStringExtra(EXTRA_METHOD);
			int error = intent.getIntExtra(EXTRA_ERROR, 0);
			JSONObject content;
			try {
				content = new JSONObject(intent.getStringExtra(EXTRA_CONTENT));
			} catch (JSONException e) {
				content = new JSONObject();
			}
			String requestId = content.optString("request_id");
			if (METHOD_BIND.equals(method))
				onBind(context, error, content.optString("appid"), content.optString("user_id"),
						content.optString("channel_id"), requestId);
			else if (METHOD_UNBIND.equals(method))
				onUnbind(context, error, requestId);
			else if (METHOD_SET_TAGS.equals(method))
				onSetTags(context, error, strings(content, "success_tags"), strings(content, "fail_tags"), requestId);
			else if (METHOD_DEL_TAGS.equals(method))
				onDelTags(context, error, strings(content, "success_tags"), strings(content, "fail_tags"), requestId);
			else if (METHOD_LIST_TAGS.equals(method))
				onListTags(context, error, strings(content, "tags"), requestId);
		}
	}

	private static List<String> strings(JSONObject content, String key) {
		List<String> list = new ArrayList<String>();
		JSONArray array = content.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++)
			list.add(array.optString(i));
		return list;
	}
}
