// Stand-in for the Umeng feedback SDK's FeedbackAgent, written for this project; talks to no network.
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the app's own feedback screen (activity.FeedBackActivity) in place of Umeng's.
 */
public class FeedbackAgent {

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		context.startActivity(new Intent().setClassName(context, "cn.com.sollelor.obbetia.activity.FeedBackActivity"));
	}
}
