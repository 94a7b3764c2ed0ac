/*
 * Handles a login reply on the worker thread: when it succeeds, it writes the user's profile, bind
 * state and learning settings into the app config, binds push info if that has not been saved yet,
 * and broadcasts a login-success intent. Which fallback source fills an empty nickname or avatar
 * depends on the login type passed in. When the reply has no settings block, every setting is
 * reset to fixed defaults instead.
 */
package cn.com.sollelor.obbetia.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.AppConstants;
import cn.com.sollelor.obbetia.db.extend.utils.CeLangLevelUtils;
import cn.com.sollelor.obbetia.function.LoginFunction;
import cn.com.sollelor.obbetia.result.LoginResult;
import cn.com.sollelor.obbetia.utils.AppHelper;
import cn.com.sollelor.obbetia.utils.LogUtils;

public class LoginTask extends CommonTask<LoginResult> {

	/**
	 * The login type, matched against LoginFunction's official, Sina and QQ constants and also
	 * saved as bind_account_type.
	 */
	private int mType;
	
	public LoginTask(Context target, IResultCallback callback, int type) {
		super(target, TaskMark.LOGIN_TASK_MARK, callback, LoginResult.class);
		mType = type;
	}
	
	@Override
	protected void handleData(Context ctx, LoginResult result) {
		super.handleData(ctx, result);
		// Only a reply with res 0 and non-null data changes anything; a failed or empty reply
		// leaves the stored config as it was.
		if (result != null && result.getRes() == 0) {
			LoginResult.LoginUser mLoginUser = result.getData();
			if (mLoginUser != null) {
				String username=mLoginUser.getUsername();
				String user_id=mLoginUser.getUser_id();
				String nickName=mLoginUser.getNickname();
				String avatar=mLoginUser.getAvatar();
				String sex=mLoginUser.getSex();
				String birthday=mLoginUser.getBirthday();
				String stage=mLoginUser.getStage();
				String education=mLoginUser.getEducation();
				
				//更新状态
				ConfigHelper.getAppConfig(ctx).saveKey("bind_account_type", mType);
				// These writes run for every login type; the type branches below then overwrite
				// the nickname and image keys where they have a better value.
				ConfigHelper.getAppConfig(ctx).saveKey("bind_account_status", AppConstants.BIND_OFFICIAL_ACCOUNT_SUCCESS);
				ConfigHelper.getAppConfig(ctx).saveKey("bind_official_name", username);
				ConfigHelper.getAppConfig(ctx).saveKey("official_user_id", user_id);
				ConfigHelper.getAppConfig(ctx).saveKey("BIND_ACCOUNT_SEX", sex);
				ConfigHelper.getAppConfig(ctx).saveKey("BIND_ACCOUNT_BIRTHDAY", birthday);
				ConfigHelper.getAppConfig(ctx).saveKey("BIND_ACCOUNT_STAGE", stage);
				ConfigHelper.getAppConfig(ctx).saveKey("BIND_ACCOUNT_EDUCATION", education);
				ConfigHelper.getAppConfig(ctx).saveKey("BIND_ACCOUNT_IMAGE", avatar);
				ConfigHelper.getAppConfig(ctx).saveKey("BIND_ACCOUNT_NICKNAME", nickName);
				//bind BD push account
				boolean bStatus = ConfigHelper.getAppConfig(ctx).getBoolean("BD_SAVE_STATUS", false);
				String strBDUserID = ConfigHelper.getAppConfig(ctx).get("BD_USER_ID","");
				String strChannelID = ConfigHelper.getAppConfig(ctx).get("BD_CHANNEL_ID","0");
				String userid = ConfigHelper.getAppConfig(AppContext.getInstance()).get("official_user_id","0");
				// Push binding happens only while BD_SAVE_STATUS is false, and it uses the user id
				// saved just above, falling back to "0" if none is stored.
				if(!bStatus){
					AppContext.getInstance().bindBDPushInfo(userid, strBDUserID, strChannelID);
				}
				// Official login: the nickname falls back to the username when empty, e.g.
				// nickname "" and username "amy" stores "amy".
				if (mType == LoginFunction.LOGIN_TYPE_OFFICIAL) {
	                ConfigHelper.getAppConfig(ctx).saveKey("BIND_ACCOUNT_USERNAME", username);
	                if(TextUtils.isEmpty(nickName)){
	                	ConfigHelper.getAppConfig(ctx).saveKey("BIND_ACCOUNT_NICKNAME", username);
		            }else{
		            	ConfigHelper.getAppConfig(ctx).saveKey("BIND_ACCOUNT_NICKNAME", nickName);
		            }
	                ConfigHelper.getAppConfig(ctx).saveKey("BIND_ACCOUNT_IMAGE", mLoginUser.getAvatar());
	            } else if(LoginFunction.LOGIN_TYPE_SINA == mType) {
	                // Sina login: the nickname is taken from the reply, else the stored Sina auth
	                // nickname, else the username; an empty avatar is replaced by the stored Sina
	                // image URL.
	                String strNickName = ConfigHelper.getAppConfig(ctx).get("SINA_AUTH_NICKNAME","");
	                ConfigHelper.getAppConfig(ctx).saveKey("BIND_ACCOUNT_USERNAME", username);
	                if(TextUtils.isEmpty(nickName)){
	                	if(TextUtils.isEmpty(strNickName)){
		                	ConfigHelper.getAppConfig(ctx).saveKey("BIND_ACCOUNT_NICKNAME", username);
		                }else{
		                	ConfigHelper.getAppConfig(ctx).saveKey("BIND_ACCOUNT_NICKNAME", strNickName);
		                }
		            }else{
		            	ConfigHelper.getAppConfig(ctx).saveKey("BIND_ACCOUNT_NICKNAME", nickName);
		            }
	                if(TextUtils.isEmpty(avatar)){
	                	String strAvatar = ConfigHelper.getAppConfig(ctx).get("SINA_AUTH_IMAGE_URL", "");
	                	ConfigHelper.getAppConfig(ctx).saveKey("BIND_ACCOUNT_IMAGE", strAvatar);
	                }else{
	                	ConfigHelper.getAppConfig(ctx).saveKey("BIND_ACCOUNT_IMAGE", avatar);
	                }
	            } else if(LoginFunction.LOGIN_TYPE_QQ == mType) {
	                String strNickName = ConfigHelper.getAppConfig(ctx).get("QQ_AUTH_NICKNAME","");
	                ConfigHelper.getAppConfig(ctx).saveKey("BIND_ACCOUNT_USERNAME", username);
	                // QQ login checks the stored BIND_ACCOUNT_NICKNAME instead of the reply's
	                // nickname, and falls back to the QQ auth nickname and then the username only
	                // when that is empty.
	                String strAccNickName = ConfigHelper.getAppConfig(ctx).get("BIND_ACCOUNT_NICKNAME","");
	                if(TextUtils.isEmpty(strAccNickName)){
	                	if(TextUtils.isEmpty(strNickName)){
		                	ConfigHelper.getAppConfig(ctx).saveKey("BIND_ACCOUNT_NICKNAME", username);
		                }else{
		                	ConfigHelper.getAppConfig(ctx).saveKey("BIND_ACCOUNT_NICKNAME", strNickName);
		                }
	                }
	                // The reply's avatar was already saved with the common fields, so only an
	                // empty avatar is replaced, using the stored QQ image URL.
	                if(TextUtils.isEmpty(avatar)){
	                	String strAvatar = ConfigHelper.getAppConfig(ctx).get("QQ_AUTH_IMAGE_URL", "");
	                	ConfigHelper.getAppConfig(ctx).saveKey("BIND_ACCOUNT_IMAGE", strAvatar);
	                }
	            }
				// Sent after all profile keys are written, so receivers read the updated values;
				// this runs on the worker thread because handleData is called from doInBackground.
				Intent in = new Intent("action.login.success");
				in.putExtra("guid", AppHelper.getGUID());
				ctx.sendBroadcast(in);
				
				
				LoginResult.UserSettings setting = mLoginUser.getSetting();
				if (setting != null) {
					String exerciseId = setting.getExercisesId();
					String wordsId = setting.getWordsId();
					String unitId = setting.getUnitsId();
					String locker_enable = setting.getLocker_enable();
					
					String topic_number_position = setting.getTopic_number_position();//用户答题动画播放选项
					String topic_number=setting.getTopic_number();//用户答题动画选项
					String topic_stress_on_value=setting.getTopic_stress_on_value();//用户锁前自动聚焦选项
					String wallpaper_option_index=setting.getWallpaper_option_index();//用户设置的锁屏壁纸类型选项
					String show_explain_flag=setting.getShow_explain_flag();
					
					// The old level ids are cleared before wordsId is applied, and the same
					// wordsId is also saved as BIND_ACCOUNT_LEVELIDS.
					CeLangLevelUtils.deleteLevelIds();
					CeLangLevelUtils.setLevelIds(wordsId);
					
					try {
						Boolean.valueOf(locker_enable);
					} catch(Exception e) {
						
					}
					
					ConfigHelper mConfig = ConfigHelper.getAppConfig(AppContext
							.getInstance());
					LogUtils.LogBind("get wordsId:" + wordsId);
					mConfig.set("BIND_ACCOUNT_LEVELIDS", wordsId);
					// locker_enable and the three FLAUNT_ flags are stored as true in both the
					// settings and the no-settings branch.
					mConfig.set("locker_enable", true);
					mConfig.set("FLAUNT_QQ_WEIBO", true);
					mConfig.set("FLAUNT_QZONE", true);
					mConfig.set("FLAUNT_SINA_WEIBO", true);
					
					// Integer.valueOf throws NumberFormatException for null or non-numeric text,
					// which is caught so the default stays: "3" stores 3, while null or "a" stores
					// 0.
					int topic_number_position_i=0;
					try {
						topic_number_position_i = Integer.valueOf(topic_number_position);
					} catch(Exception e) {
						
					}
					ConfigHelper.getAppConfig(AppContext.getInstance()).set("topic_number_position", topic_number_position_i);//答题动画设置
					int topic_number_i=0;
					try {
						topic_number_i = Integer.valueOf(topic_number);
					} catch(Exception e) {
						
					}
					ConfigHelper.getAppConfig(AppContext.getInstance()).set("topic_number", topic_number_i);//答题动画设置
					// The default here is 5, not 0: "8" stores 8, while a missing value stores 5.
					int topic_stress_on_value_i=5;
					try {
						topic_stress_on_value_i = Integer.valueOf(topic_stress_on_value);
					} catch(Exception e) {
						
					}
					ConfigHelper.getAppConfig(AppContext.getInstance()).set("topic_stress_on_value", topic_stress_on_value_i);//锁前自动聚焦
					
					int wallpaper_option_index_i=0;
					try {
						wallpaper_option_index_i = Integer.valueOf(wallpaper_option_index);
					} catch(Exception e) {
						
					}
					LogUtils.LogdTest("wallpaper index:" + wallpaper_option_index_i);
					ConfigHelper.getAppConfig(AppContext.getInstance()).set("wallpaper_option_index", wallpaper_option_index_i);//用户设置的锁屏壁纸类型选项
					// Boolean.valueOf never throws; it returns true only for "true" in any letter
					// case, so "TRUE" stores true and null or "1" stores false.
					boolean show_explain_flag_b=true;
					try {
						show_explain_flag_b = Boolean.valueOf(show_explain_flag);
					} catch(Exception e) {
						
					}
					ConfigHelper.getAppConfig(AppContext.getInstance()).set("SHOW_EXPLAIN_FLAG",show_explain_flag_b);
				} else {
					LogUtils.LogdTest("" + Thread.currentThread().getName());
					CeLangLevelUtils.deleteLevelIds();
					ConfigHelper.getAppConfig(AppContext.getInstance()).set("BIND_ACCOUNT_LEVELIDS", "");
					LogUtils.LogdTest("after:" + Thread.currentThread().getName());
					ConfigHelper.getAppConfig(AppContext.getInstance()).set("locker_enable", true);
					
					ConfigHelper.getAppConfig(AppContext.getInstance()).set("topic_number_position", 0);//答题动画设置
					ConfigHelper.getAppConfig(AppContext.getInstance()).set("topic_number", 0);//答题动画设置
					ConfigHelper.getAppConfig(AppContext.getInstance()).set("topic_stress_on_value", 5);//锁前自动聚焦
					ConfigHelper.getAppConfig(AppContext.getInstance()).set("wallpaper_option_index", 0);//用户设置的锁屏壁纸类型选项
					ConfigHelper.getAppConfig(AppContext.getInstance()).set("SHOW_EXPLAIN_FLAG",true);
				}
			}
		}
	}

}
