/*
 * Handles Baidu Frontia push events for the app. On bind, it stores the push user and channel ids
 * in app config and hands them to AppContext for binding when an official user id is saved and
 * BD_SAVE_STATUS is false. Pass-through messages are JSON objects whose "type" selects either a
 * footmark visit record or a PK message. Footmark records are saved and announced by a local
 * broadcast, and may raise a notification throttled by show times kept in app config.
 * Notifications are posted from short-lived background threads; the remaining callbacks do
 * nothing.
 */
package cn.com.sollelor.obbetia;

import android.content.Context;
import android.content.Intent;

import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.AppConstants;
import cn.com.sollelor.obbetia.db.extend.utils.CeVisitRecordUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.List;

import org.json.JSONObject;

public class MyPushMessageReceiver extends FrontiaPushMessageReceiver {
	public static final int TYPE_FOOT_MARK = 1;
	public static final int TYPE_PK_MESSAGE = 2;
	
	/**
	 * Milliseconds in one day (86,400,000), the unit for the notification throttle windows in
	 * onMessage.
	 */
	public static int LENGTH_DAY = 24*60*60*1000;
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode +" appid=" + appid + " userId=" + userId + " channelId=" + channelId + " requestId=" + requestId;

		// The ids are saved only when both are non-empty. They are written to the context's
		// config, while the official user id and save status are read from the AppContext
		// instance's config.
		if(!userId.equals("") && !channelId.equals("")){
			ConfigHelper.getAppConfig(context).putObject("BD_USER_ID", userId, true);
			ConfigHelper.getAppConfig(context).putObject("BD_CHANNEL_ID", channelId, true);
			LogUtils.LogBind(responseString);
			String strUserID = ConfigHelper.getAppConfig(AppContext.getInstance()).get("official_user_id", "0");
			boolean bStatus = ConfigHelper.getAppConfig(AppContext.getInstance()).getBoolean("BD_SAVE_STATUS", false);
			// The value "0", which is the default when official_user_id is unset, skips the server
			// binding; a true BD_SAVE_STATUS skips it as well.
			if(!strUserID.equals("0") && !bStatus){
				AppContext.getInstance().bindBDPushInfo(strUserID, userId, channelId);
			}
		}
	}

	@Override
	public void onDelTags(Context context, int errorCode, List<String> successTags,
			List<String> failTags, String requestId) {
		
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {

	}

	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		String messageString = "透传消息 message=" + message
				+ " customContentString=" + customContentString;
		LogUtils.LogdTest(messageString);

		// When enable_show_push_message is false the message is dropped without being parsed; the
		// setting defaults to true.
		boolean isShow = ConfigHelper.getAppConfig(context).getBoolean("enable_show_push_message", true);
		if(isShow){
			try{
			    JSONObject obj = new JSONObject(message);
			    // The expected shape is {"type": n, "content": {...}}. A type other than 1 or 2 is
			    // ignored, and a missing key or malformed JSON throws into the empty catch below,
			    // so nothing after the failing step runs.
			    switch(obj.getInt("type")){
			    case TYPE_FOOT_MARK:
			    	JSONObject objVisitRecord = obj.getJSONObject("content");
			    	
			    	int nType = objVisitRecord.getInt("type");
			    	Long lFromID = objVisitRecord.getLong("from_id");
			    	String strUsername = objVisitRecord.getString("from_name");
			    	String strNickname = objVisitRecord.getString("from_nickname");
			    	String strFromAvatar = objVisitRecord.getString("from_avatar");
			    	String strFromTime = objVisitRecord.getString("from_time");
			    	String strFromMsg = objVisitRecord.getString("from_msg");
			    	
			    	// Every footmark message is stored and broadcast, whatever its inner type;
			    	// only the notification below is throttled.
			    	CeVisitRecordUtils.insertVisitRecord(nType, lFromID, strUsername, strNickname, strFromAvatar, strFromTime, strFromMsg);
			    	
			    	// Read once and used both for the comparison and as the new stored show time.
			    	// For example, with showtime_like at 5,000, a like notifies again only once
			    	// lCurrent exceeds 518,405,000.
			    	Long lCurrent = System.currentTimeMillis();
			    	Intent inBroad = new Intent("action.broadcast.footmark");
			    	inBroad.putExtra("fm_type", nType);
			    	context.sendBroadcast(inBroad);
			    	
			    	// Type 1 notifies at most once per 12 * LENGTH_DAY (1,036,800,000 ms). Type 2
			    	// notifies at most once per 6 * LENGTH_DAY (518,400,000 ms). Type 3 notifies
			    	// every time. Other values are stored and broadcast without a notification. A
			    	// stored time of 0 means never shown, so the first message always notifies.
			    	switch(nType){
			    	case AppConstants.FMTYPE_FOOT:
			    		Long lShowFoot = ConfigHelper.getAppConfig(context).getLong("showtime_foot", 0L);
			    		if(lShowFoot == 0){
			    			sendFootMarkNotification(objVisitRecord);
			    			// The stored time changes only when a notification is sent, so
			    			// suppressed messages do not push the window forward.
			    			ConfigHelper.getAppConfig(context).putObject("showtime_foot", lCurrent, true);
			    		} else {
						    if(lCurrent - lShowFoot > 12 * LENGTH_DAY){
						    	sendFootMarkNotification(objVisitRecord);
						    	ConfigHelper.getAppConfig(context).putObject("showtime_foot", lCurrent, true);
						    }
			    		}
			    		break;
			    	case AppConstants.FMTYPE_LIKE:
			    		Long lShowLike = ConfigHelper.getAppConfig(context).getLong("showtime_like", 0L);
			    		if(lShowLike == 0){
			    			sendFootMarkNotification(objVisitRecord);
			    			ConfigHelper.getAppConfig(context).putObject("showtime_like", lCurrent, true);
			    		} else {
						    if(lCurrent - lShowLike > 6 * LENGTH_DAY){
						    	sendFootMarkNotification(objVisitRecord);
						    	ConfigHelper.getAppConfig(context).putObject("showtime_like", lCurrent, true);
						    }
			    		}
			    		break;
			    	case AppConstants.FMTYPE_MSG:
			    		// Message-type visits keep no show time, so no window applies to them.
			    		sendFootMarkNotification(objVisitRecord);
			    		break;
			    	}
			    	break;
			    case TYPE_PK_MESSAGE:
			    	JSONObject pkObject = obj.getJSONObject("content");
			    	sendPkNotification(pkObject);
			    	break;
			    } 
			}catch(Exception e) { //json数据格式错时
			}
		}
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description,
			String customContentString) {

	}

	@Override
	public void onSetTags(Context context, int errorCode, List<String> successTags,
			List<String> failTags, String requestId) {

	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {

	}
	
	// 发送pk消息通知
	private void sendPkNotification(final JSONObject pkObject){
		// All four keys must be present, or the exception ends the thread without a notification;
		// only type and nickname are passed to AppContext.
		new Thread(){
			public void run(){
				try{
					int type = pkObject.getInt("type");
					int pk_id = pkObject.getInt("pk_id");
					String user_id = pkObject.getString("user_id");
					String nickname = pkObject.getString("nickname");
					
					AppContext.getInstance().sendPkNotification(type, nickname);
				}catch(Exception e){}
			}
		}.start();
	}
	
	private void sendMsgNotification(final JSONObject obj){
		
	}
	
	// 发送足迹消息通知
	private void sendFootMarkNotification(final JSONObject obj){
		// Each call starts a new thread that passes the whole content object to AppContext, so
		// onMessage returns without waiting for the notification.
		new Thread(new Runnable(){
			public void run(){
				AppContext.getInstance().sendFootMarkNotification(obj);
			}
		}).start();
	}
	
	private void sendLikeNotification(final JSONObject obj){
		
	}
}
