/*
 * Opens WeiboSenderActivity with the content, theme and title extras when given SINA_WEIBO, and
 * ignores other platform codes. Both public methods build identical intents, so nothing in the
 * extras tells the activity which method was called.
 */
package cn.com.sollelor.obbetia.api;

import android.content.Context;
import android.content.Intent;

import cn.com.sollelor.obbetia.activity.WeiboSenderActivity;

public class WeiboSendHelper {
		
	public void sendWeiboWithPic(int weiboType,Context ctx ,String theme ,String title, String content){
		switch (weiboType) {
		case WeiboHelper.SINA_WEIBO:
			Intent sinaIntent = new Intent(ctx, WeiboSenderActivity.class);
			sinaIntent.putExtra("send_content",content);
			sinaIntent.putExtra("theme", theme);
			sinaIntent.putExtra("title", title);
			ctx.startActivity(sinaIntent);
			break;

		default:
			break;
		}
	}
	
	public void sendWeiboOnlyText(int weiboType,Context ctx ,String theme ,String title, String content){
		switch (weiboType) {
		case WeiboHelper.SINA_WEIBO:
			Intent sinaIntent = new Intent(ctx, WeiboSenderActivity.class);
			sinaIntent.putExtra("send_content",content);
			sinaIntent.putExtra("theme", theme);
			sinaIntent.putExtra("title", title);
			ctx.startActivity(sinaIntent);
			break;

		default:
			break;
		}
	}

}
