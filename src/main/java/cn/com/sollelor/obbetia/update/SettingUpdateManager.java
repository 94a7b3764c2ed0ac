/*
 * Sends the user's current settings, read from app config and the level table, to the server in
 * the background and reports the outcome to a subclass. Each update call starts a new AsyncTask.
 * Its doInBackground skips the upload when official_user_id is "0"; otherwise it builds a
 * SettingReq through getSettingReq, posts it as JSON and maps the reply to a ResType. Nothing
 * stored locally is marked or reset on either outcome, so a failed upload leaves no records to
 * roll back, and the next update simply sends the current values again.
 */
package cn.com.sollelor.obbetia.update;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.db.extend.utils.CeLangLevelUtils;
import cn.com.sollelor.obbetia.req.SettingReq;
import cn.com.sollelor.obbetia.result.SettingRsp;
import cn.com.sollelor.obbetia.utils.HttpToolKit;
import cn.com.sollelor.obbetia.utils.JsonUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;

public abstract class SettingUpdateManager {
	private Context mContext;

	public SettingUpdateManager(Context context) {
		mContext = context;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void update(boolean isUpdateByHand) {
		// A new task is built on each call, because an AsyncTask runs only once. It runs on the
		// thread pool from Honeycomb on and through execute() on older releases.
		SettingUpdateTask mSettingUpdateTask = new SettingUpdateTask(isUpdateByHand);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mSettingUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			mSettingUpdateTask.execute();
		}
	}

	private ProgressDialog mProgressDialog;

	private class SettingUpdateTask extends AsyncTask<Integer, Integer, ResType> {
		private boolean isShowDialog;

		public SettingUpdateTask(boolean isUpdateByHand) {
			this.isShowDialog = isUpdateByHand;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Collects every setting into a SettingReq, turning each value into a string and using the
		 * config default when a key is missing. For example, an unset topic_stress_on_value gives
		 * "5", an unset locker_enable gives "false" and an unset SHOW_EXPLAIN_FLAG gives "true".
		 */
		private SettingReq getSettingReq() {
			String userid = ConfigHelper.getAppConfig(AppContext.getInstance()).get(
					"official_user_id", "0");
			// The level ids are saved under BIND_ACCOUNT_LEVELIDS here, before any request is
			// sent, so the key changes even when the upload later fails.
			String wordsId = CeLangLevelUtils.getLevelIds();
			ConfigHelper.getAppConfig(AppContext.getInstance()).set(
					"BIND_ACCOUNT_LEVELIDS", wordsId);
			// Units and exercises are always sent as empty strings.
			String unitsId = "";
			String exercisesId = "";
			String locker_enable = String.valueOf(ConfigHelper
					.getAppConfig(AppContext.getInstance()).getBoolean(
							"locker_enable", false));
			String topic_number_position = String.valueOf(ConfigHelper
					.getAppConfig(AppContext.getInstance()).getInt(
							"topic_number_position", 0));
			String topic_number = String.valueOf(ConfigHelper
					.getAppConfig(AppContext.getInstance()).getInt(
							"topic_number", 0));
			String topic_stress_on_value = String.valueOf(ConfigHelper
					.getAppConfig(AppContext.getInstance()).getInt(
							"topic_stress_on_value", 5));
			String wallpaper_option_index = String.valueOf(ConfigHelper
					.getAppConfig(AppContext.getInstance()).getInt(
							"wallpaper_option_index", 0));
			String show_explain_flag = String.valueOf(ConfigHelper
					.getAppConfig(AppContext.getInstance()).getBoolean(
							"SHOW_EXPLAIN_FLAG", true));
			SettingReq settingReq = new SettingReq();
			settingReq.setUser_id(userid);
			settingReq.setWordsId(wordsId);
			settingReq.setUnitsId(unitsId);
			settingReq.setExercisesId(exercisesId);
			settingReq.setLocker_enable(locker_enable);
			settingReq.setTopic_number_position(topic_number_position);
			settingReq.setTopic_number(topic_number);
			settingReq.setTopic_stress_on_value(topic_stress_on_value);
			settingReq.setWallpaper_option_index(wallpaper_option_index);
			settingReq.setShow_explain_flag(show_explain_flag);
			return settingReq;
		}

		@Override
		protected ResType doInBackground(Integer... params) {
			// With no stored id, the default "0" makes the task return reqNoRefresh without
			// building or sending a request.
			String userid = ConfigHelper.getAppConfig(AppContext.getInstance()).get(
					"official_user_id", "0");
			if ("0".equals(userid)) {
				return ResType.reqNoRefresh;
			}
			try {
				// getSettingReq reads official_user_id again on its own, so the id sent is the
				// value in config at the moment the request is built.
				SettingReq settingReq = getSettingReq();
				String jsonStr = JsonUtils.toJson(settingReq);
				LogUtils.printLogi_WEB_HQX(SettingUpdateManager.class, "jsonStr:" + jsonStr);
				String response = HttpToolKit.post2(URLs.getUrlUserSetting(), jsonStr);
				LogUtils.printLogi_WEB_HQX(SettingUpdateManager.class, "response:" + response);
				SettingRsp rsp = null;
				// A null or empty response gives reqNetWorkError and a reply with a non-zero res,
				// such as 1, gives reqError; neither case changes any stored setting.
				if (!TextUtils.isEmpty(response)) {
					rsp = JsonUtils.getResult(response, SettingRsp.class);
				}
				if (rsp == null) {
					return ResType.reqNetWorkError;
				}
				if (rsp.getRes() != 0) {
					return ResType.reqError;
				}
			} catch (Exception e) {
				// The exception is printed and reported as reqNetWorkError.
				e.printStackTrace();
				return ResType.reqNetWorkError;
			}
			return ResType.reqRefresh;
		}

		@Override
		protected void onPostExecute(ResType result) {
			// Runs on the main thread. A null result becomes reqError; every other result is
			// logged and forwarded to callbackResult unchanged.
			if (result == null) {
				callbackResult(ResType.reqError);
			} else {
				switch (result) {
				case reqNetWorkError:
					LogUtils.printLogi_WEB_HQX(SettingUpdateManager.class, "网络请求出错...");
					break;
				case reqRefresh:
					LogUtils.printLogi_WEB_HQX(SettingUpdateManager.class, "请求成功,需要刷新....");
					break;
				case reqNoRefresh:
					LogUtils.printLogi_WEB_HQX(SettingUpdateManager.class, "请求成功,不需要刷新....");
					break;
				case reqError:
					LogUtils.printLogi_WEB_HQX(SettingUpdateManager.class, "请求失败...");
					break;
				default:
					break;
				}
				callbackResult(result);
				super.onPostExecute(result);
			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Called once per finished task with its result, on the main thread.
	 */
	public abstract void callbackResult(ResType result);
}
