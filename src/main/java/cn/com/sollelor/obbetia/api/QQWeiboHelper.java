package cn.com.sollelor.obbetia.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * Shares to WeChat through WeChat's own share screens, by Intent, without the WeChat SDK.
 */
public class QQWeiboHelper {

	private static final String WEIXIN_PACKAGE = "com.tencent.mm";

	public static boolean isWeixinInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(WEIXIN_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Sends the text to a WeChat chat. Callers pass the application context, hence the new task.
	 */
	public static void sendShareMessage(Context context, String content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setComponent(new ComponentName(WEIXIN_PACKAGE, "com.tencent.mm.ui.tools.ShareImgUI"));
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, content);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Posts the picture to WeChat Moments, with desc as its text.
	 */
	public static void shareToWxTimelineByIntent(Activity activity, File file, String desc) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setComponent(new ComponentName(WEIXIN_PACKAGE, "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		intent.putExtra("Kdescription", desc);
		activity.startActivity(intent);
	}
}
