/*
 * Builds login requests for official, Sina and QQ accounts and sends each as JSON to one login URL
 * through LoginTask. LoginTask receives the login type given at construction and reports to the
 * stored callback. The three login paths send uid, source, username, an encrypted password, the
 * device's hardware id, nickname and avatar. The Sina and QQ paths also send sex and derive
 * username and password from the third-party id. The QQ path takes id, nickname and avatar from
 * stored config and uses the passed object only for gender.
 */
package cn.com.sollelor.obbetia.function;

import android.content.Context;
import android.widget.Toast;

import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.bean.User;
import cn.com.sollelor.obbetia.task.IResultCallback;
import cn.com.sollelor.obbetia.task.LoginTask;
import cn.com.sollelor.obbetia.utils.AppHelper;
import cn.com.sollelor.obbetia.utils.EncryptUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFunction{

	private final static String TAG = "LoginFunction";
	public static final int LOGIN_TYPE_OFFICIAL = 0;
	public static final int LOGIN_TYPE_SINA = 1;
	public static final int LOGIN_TYPE_QQ = 2;
	private int mType;
	private Context mContext;
	private IResultCallback mResultCallback;

	public LoginFunction(int type, Context ctx, IResultCallback callback) {

		mType = type;
		mContext = ctx;
		mResultCallback = callback;

	}
	
	/**
	 * Official path: the password goes through EncryptUtil.encrypt before sending; a JSONException
	 * is swallowed and no task starts.
	 */
	public void login(String uid, String source,String name,String password,String nickname,String strImage){
		try {

			JSONObject json = new JSONObject();
			json.put("uid", uid);
			json.put("source", source);
			json.put("username", name);
			json.put("password", EncryptUtil.encrypt(password));
			json.put("hardware_id", AppHelper.getDeviceId(mContext));
			json.put("nickname", nickname);
			json.put("avatar", strImage);
			LoginTask loginTask = new LoginTask(mContext, mResultCallback, mType);
			loginTask.execute(URLs.getUrlGetUserLogin(),json.toString());
		} catch (JSONException e) {

		}
	}
	

	public void loginThirdPartySina(User user){
		if(user != null){
			String strUid = String.valueOf(user.getId());
			String strUserName = "SINA_" + strUid + "@sina.com";
			String strNickName = user.getName();
			String strAvatar = user.getProfile_image_url();
			String strSex ;
			// Gender "m" maps to sex "1"; any other value maps to "0".
			if(user.getGender().equals("m")){
				strSex = "1";
			}else{
				strSex = "0";
			}
			try {
				JSONObject json = new JSONObject();
				json.put("uid", strUid);
				json.put("source", "SINA");
				json.put("username", strUserName);
				json.put("password", EncryptUtil.encrypt(strUid));
				json.put("hardware_id", AppHelper.getDeviceId(mContext));
				json.put("nickname", strNickName);
				json.put("avatar", strAvatar);
				json.put("sex", strSex);
				LoginTask loginTask = new LoginTask(mContext, mResultCallback, mType);
				loginTask.execute(URLs.getUrlGetUserLogin(),json.toString());
			} catch (JSONException e) {

			}
		}
	}
	
	public void loginThirdPartyQQ(JSONObject objQQSimpleInfo){
		if(objQQSimpleInfo == null){
			Toast.makeText(mContext, "QQ登录失败，请稍后重试", Toast.LENGTH_SHORT).show();
		}else{
			// These values are read from config under the QQ_AUTH_ keys. If any is empty, the same
			// failure toast as a null object is shown and no request is made.
			String strOpenID = ConfigHelper.getAppConfig(mContext).get("QQ_AUTH_ID", "");
			String strNickname = ConfigHelper.getAppConfig(mContext).get("QQ_AUTH_NICKNAME", "");
			String strAvatarUrl = ConfigHelper.getAppConfig(mContext).get("QQ_AUTH_IMAGE_URL", "");
			if(strOpenID.equals("") || strNickname.equals("") || strAvatarUrl.equals("")){
				Toast.makeText(mContext, "QQ登录失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}else{
				// Starts as "1", so if reading "gender" throws, the caught exception leaves sex at
				// "1".
				String strSex = "1";
				try {
					if(objQQSimpleInfo.getString("gender").equals("男")){
						strSex = "1";
					}else{
						strSex = "0";
					}
				} catch (Exception e) {
				}
				String strUserName = "QQ_" + strOpenID + "@qq.com";					
				try {
					JSONObject json = new JSONObject();
					json.put("uid", strOpenID);
					json.put("source", "QQ");
					json.put("username", strUserName);
					json.put("password", EncryptUtil.encrypt(strOpenID));
					json.put("hardware_id", AppHelper.getDeviceId(mContext));
					json.put("nickname", strNickname);
					json.put("avatar", strAvatarUrl);
					json.put("sex", strSex);
					LoginTask loginTask = new LoginTask(mContext, mResultCallback, mType);
					loginTask.execute(URLs.getUrlGetUserLogin(),json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	/**
	 * Sends a caller-built JSON body unchanged to the login URL; null does nothing.
	 */
	public void login(JSONObject objLogin){
		if(objLogin != null){
			try {
				LoginTask loginTask = new LoginTask(mContext, mResultCallback, mType);
				loginTask.execute(URLs.getUrlGetUserLogin(),objLogin.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
