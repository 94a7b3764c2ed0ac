/*
 * Requests the Sina Weibo mutual-follow list for the user id saved at login when getShips is
 * called with SINA_WEIBO, and ignores other codes. The response and any error are only written to
 * the log.
 */
package cn.com.sollelor.obbetia.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.com.sollelor.obbetia.app.ConfigHelper;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

public class WeiboShipsHelper {
	private Context mContext;
	private Handler mHandler;
	private static final String TAG = "WeiboShipsHelper";
	
	public WeiboShipsHelper(Context ctx,Handler handler){
		mContext = ctx;
		mHandler = handler;
	}
	
	public void getShips(int weiboType){
		
		switch (weiboType) {
		case WeiboHelper.SINA_WEIBO:
			getBilateral();
			
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Runs only with a valid in-memory token. The uid comes from sina_weibo_user_id and falls back
	 * to 0 if login never stored it; the request uses the fixed arguments 20 and 0.
	 */
	private void getBilateral(){
		if (SinaWeiboHelper.isWeiboValid()) {
			
			FriendshipsAPI shipsApi = new FriendshipsAPI(SinaWeiboHelper.getAccessToken());
			long uid = ConfigHelper.getAppConfig(mContext).loadKey("sina_weibo_user_id", 0L);
			shipsApi.bilateral(uid, 20, 0, new RequestListener() {
				
				@Override
				public void onIOException(IOException arg0) {
					Log.i(TAG, "onIOException arg0 = " +arg0);
				}
				
				@Override
				public void onError(WeiboException arg0) {
					Log.i(TAG, "onError arg0 = " +arg0);
				}
				
				@Override
				public void onComplete(String arg0) {
					Log.i(TAG, "onComplete arg0 = " +arg0);
				}
			});
			
		}
	}
}
