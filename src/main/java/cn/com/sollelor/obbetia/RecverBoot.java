/*
 * Starts CrashingLockService for any broadcast this receiver gets, after logging the action; the
 * action itself is not checked.
 */
package cn.com.sollelor.obbetia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.sollelor.obbetia.utils.LogUtils;

public class RecverBoot extends BroadcastReceiver {
	public static String TAG = "RecverBoot";
	
	@Override
	public void onReceive(Context ctx, Intent in) {
		LogUtils.LogeTest("recv boot onReceiver :" + in.getAction());
		
		Intent savedIntent = new Intent(ctx, CrashingLockService.class);
		ctx.startService(savedIntent);
	}
}
