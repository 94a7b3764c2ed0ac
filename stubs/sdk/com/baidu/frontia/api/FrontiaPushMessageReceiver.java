// Stand-in for the Baidu push (Frontia) SDK's FrontiaPushMessageReceiver, written for this project;
// talks to no network.
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Turns the two push broadcasts the app acts on into its callbacks; each extra is named after the
 * callback's parameter:
 * <ul>
 * <li>{@link #ACTION_BIND}: the result of binding, extras errorCode (int, 0 = bound), appid,
 * userId, channelId and requestId → onBind.</li>
 * <li>{@link #ACTION_MESSAGE}: a pass-through message, extras message and customContentString →
 * onMessage.</li>
 * </ul>
 * The other callbacks are declared for the receiver to override; nothing here calls them.
 */
public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {

	private static final String ACTION_BIND = "com.baidu.frontia.api.BIND";
	private static final String ACTION_MESSAGE = "com.baidu.frontia.api.MESSAGE";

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
		if (ACTION_BIND.equals(intent.getAction()))
			onBind(context, intent.getIntExtra("errorCode", 0), intent.getStringExtra("appid"),
					intent.getStringExtra("userId"), intent.getStringExtra("channelId"),
					intent.getStringExtra("requestId"));
		else if (ACTION_MESSAGE.equals(intent.getAction()))
			onMessage(context, intent.getStringExtra("message"), intent.getStringExtra("customContentString"));
	}
}
