// Stand-in for the Umeng analytics SDK's MobclickAgent, written for this project; talks to no network.
package com.umeng.analytics;

import android.content.Context;

/**
 * Page and event statistics. The stand-in records nothing.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}
}
