/*
 * Binds or unbinds a Sina or QQ weibo account for the current user. Each call posts user_id, type
 * and weibo_name on a new background thread. The outcome reaches the Handler as a message whose
 * what code depends on platform, operation and whether the response's res equals "0". Bind codes
 * are 1021/1022 for Sina and 1023/1024 for QQ; unbind codes are 1121/1122 and 1123/1124. Both
 * methods need a non-null context and handler and a stored official_user_id, or they return with
 * no thread and no message.
 */
package cn.com.sollelor.obbetia.function;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.utils.HttpToolKit;
import cn.com.sollelor.obbetia.utils.LogUtils;

import org.json.JSONObject;

public class WeiboBindFunction{

	public static final int BIND_TYPE_SINA = 1;
	public static final int BIND_TYPE_QQ = 2;
	private int mType;
	private Context mContext;
	private Handler mHandler;

	public WeiboBindFunction(int type, Context ctx, Handler handler) {
		mType = type;
		mContext = ctx;
		mHandler = handler;
	}

	public void requestWeiboBind(){

		if(mHandler == null || mContext == null){
			LogUtils.LogdTest("return by null");	
			return;
		}else{
			// Declared final so the anonymous Runnable can capture it.
			final String strUserID = ConfigHelper.getAppConfig(mContext).get("official_user_id", "");
			if(strUserID.equals("")){
				LogUtils.LogdTest("strUserID null");
			}else{
				if(mType == BIND_TYPE_SINA){
					final String strWeiboName = ConfigHelper.getAppConfig(mContext).get("SINA_AUTH_NICKNAME", "");
					// An empty or "-1" nickname returns with no message to the handler.
					if(strWeiboName.equals("") || strWeiboName.equals("-1")){
						return;
					}
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								JSONObject json = new JSONObject();	
								json.put("user_id", strUserID);
								json.put("type", "SINA");	
								json.put("weibo_name", strWeiboName);
								LogUtils.LogdTest(" bind req:" + json.toString());	
								String response = HttpToolKit.post2(URLs.getUrlUserBindWeibo(), json);
								LogUtils.LogdTest(" bind resp:" + response);	
								// getString throws if the response is not JSON or lacks res, which
								// lands in the catch block below.
								String strRes = new JSONObject(response).getString("res");
								Message msg = Message.obtain();
								if (strRes.equals("0")){
					
									msg.what = 1021;
								}else{									
									msg.what = 1022;
								}
								mHandler.sendMessage(msg);												
							} catch (Exception e) {
								LogUtils.LogdTest(e.getMessage());
								e.printStackTrace();
								// The Sina bind sends its failure code on any exception, so the
								// handler still hears back.
								mHandler.sendEmptyMessage(1022);
							}
						}
					}).start();							
					
				}else if(mType == BIND_TYPE_QQ){
					final String strQQWeiboName = ConfigHelper.getAppConfig(mContext).get("QQ_AUTH_WEIBO_NICKNAME", "");
					if(strQQWeiboName.equals("") || strQQWeiboName.equals("-1")){
						return;
					}
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								JSONObject json = new JSONObject();	
								json.put("user_id", strUserID);
								json.put("type", "QQ");	
								json.put("weibo_name", strQQWeiboName);
								LogUtils.LogdTest(" bind req:" + json.toString());	
								String response = HttpToolKit.post2(URLs.getUrlUserBindWeibo(), json);
								LogUtils.LogdTest(" bind resp:" + response);	
								String strRes = new JSONObject(response).getString("res");
								Message msg = Message.obtain();
								if (strRes.equals("0")){
									msg.what = 1023;
								}else{
									msg.what = 1024;
								}
								mHandler.sendMessage(msg);
							} catch (Exception e) {
								// Here the exception is only logged; the handler receives no
								// message.
								LogUtils.LogdTest(e.getMessage());
								e.printStackTrace();
							}
						}
					}).start();								
				}
			}
		}
	}
	/**
	 * Same request as binding but with an empty weibo_name. An mType other than the two constants
	 * does nothing.
	 */
	public void requestWeiboUnBind(){
		LogUtils.LogdTest("requestWeiboUnBind");
		if(mHandler == null || mContext == null){
			return;
		}else {
			final String strUserID = ConfigHelper.getAppConfig(mContext).get("official_user_id", "");
			if(strUserID.equals("")){
				return;
			}else{
				if(mType == BIND_TYPE_SINA){
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								JSONObject json = new JSONObject();	
								json.put("user_id", strUserID);
								json.put("type", "SINA");	
								json.put("weibo_name", "");		
								LogUtils.LogdTest(" bind req:" + json.toString());	
								String response = HttpToolKit.post2(URLs.getUrlUserBindWeibo(), json);
								LogUtils.LogdTest(" bind resp:" + response);	
								String strRes = new JSONObject(response).getString("res");
								Message msg = Message.obtain();
								if (strRes.equals("0")){
									msg.what = 1121;
								}else{
									msg.what = 1122;
								}
								mHandler.sendMessage(msg);
							} catch (Exception e) {
								LogUtils.LogdTest(e.getMessage());
								e.printStackTrace();
								// As with binding, a Sina exception still produces the failure
								// code.
								mHandler.sendEmptyMessage(1122);
							}
						}
					}).start();						
				}else if(mType == BIND_TYPE_QQ){
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								JSONObject json = new JSONObject();	
								json.put("user_id", strUserID);
								json.put("type", "QQ");	
								json.put("weibo_name", "");		
								LogUtils.LogdTest(" bind req:" + json.toString());	
								String response = HttpToolKit.post2(URLs.getUrlUserBindWeibo(), json);
								LogUtils.LogdTest(" bind resp:" + response);	
								String strRes = new JSONObject(response).getString("res");
								Message msg = Message.obtain();
								if (strRes.equals("0")){
									msg.what = 1123;
								}else{
									msg.what = 1124;
								}
								mHandler.sendMessage(msg);
							} catch (Exception e) {
								// The QQ unbind only logs an exception and sends no message.
								LogUtils.LogdTest(e.getMessage());
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		}
	}
}
