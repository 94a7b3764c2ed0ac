/*
 * Fetches new system messages for the stored official user in the background, saves them locally
 * and reports a ResType to the subclass. update() starts a task whose doInBackground makes the
 * request and maps each outcome to a ResType. onPostExecute then logs that result and passes it to
 * callbackResult on the main thread.
 */
package cn.com.sollelor.obbetia.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.db.extend.utils.CeSystemMessageUtils;
import cn.com.sollelor.obbetia.result.SystemMessageRsp;
import cn.com.sollelor.obbetia.utils.HttpToolKit;
import cn.com.sollelor.obbetia.utils.JsonUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;

import org.json.JSONObject;

public abstract class SystemMessageUpdateManager {
	private Context mContext;

	private ProgressDialog mProgressDialog;

	public SystemMessageUpdateManager(Context context) {
		mContext = context;
	}

	public abstract void callbackResult(ResType resCode);
	

	public void update(boolean isUpdateByHand) {
		SystemMessageUpdateTask task = new SystemMessageUpdateTask(isUpdateByHand);
		task.execute();
	}

	private class SystemMessageUpdateTask extends AsyncTask<Integer, Integer, ResType> {
		private boolean isShowDialog;

		public SystemMessageUpdateTask(boolean isShowDialog) {
			this.isShowDialog = isShowDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ResType doInBackground(Integer... params) {
			ResType resType;
			// A user id of "0", which is also the default when none is stored, skips the request
			// entirely and reports reqNoRefresh.
			String userid = ConfigHelper.getAppConfig(AppContext.getInstance()).get("official_user_id", "0");
			if ("0".equals(userid)) {
				resType = ResType.reqNoRefresh;
			} else {

				try {
					
					SystemMessageRsp smRsp = null;
					JSONObject json = new JSONObject();
					json.put("user_id", userid);
					json.put("msg_id", CeSystemMessageUtils.getNewestMessageId(userid));
					LogUtils.printLogi_WEB_HQX(SystemMessageUpdateManager.class, "jsonStr:" + json);
					String response = HttpToolKit.post2(URLs.getUrlSystemMessage(), json);
					LogUtils.printLogi_WEB_HQX(SystemMessageUpdateManager.class, "response:" + response);
					// An empty or null response leaves smRsp null, which is reported as
					// reqNetWorkError; a non-zero res gives reqError before anything is stored.
					if (!TextUtils.isEmpty(response)) {
						smRsp = JsonUtils.getResult(response, SystemMessageRsp.class);
					}

					if (smRsp == null) {// 网络错误
						resType = ResType.reqNetWorkError;
						return resType;
					}
					if (smRsp.getRes() != 0) {// 服务端错误
						resType = ResType.reqError;
						return resType;
					}
					
					// Messages are saved only after a zero res, and any exception raised here or
					// earlier, including one from storage, ends as reqError instead of reqRefresh.
					CeSystemMessageUtils.batchCeSystemMessage(smRsp.getMessages(), userid);

				} catch (Exception e) {

					e.printStackTrace();
					return ResType.reqError;
				}
				resType = ResType.reqRefresh;
			}

			return resType;
		}

		@Override
		protected void onPostExecute(ResType result) {
			// A null result is reported as reqError so that callbackResult never receives null.
			if (result == null) {
				callbackResult(ResType.reqError);
			} else {

				switch (result) {
				case reqNetWorkError:
					LogUtils.printLogi_WEB_HQX(ScoreUpdateManager.class, "网络请求出错...");
					break;
				case reqRefresh:
					LogUtils.printLogi_WEB_HQX(ScoreUpdateManager.class, "请求成功,需要刷新....");
					break;
				case reqNoRefresh:
					LogUtils.printLogi_WEB_HQX(ScoreUpdateManager.class, "请求成功,不需要刷新....");
					break;
				case reqError:
					LogUtils.printLogi_WEB_HQX(ScoreUpdateManager.class, "请求失败...");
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

}
