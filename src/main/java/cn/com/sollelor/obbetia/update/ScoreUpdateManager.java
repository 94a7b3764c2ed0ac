/*
 * Uploads the user's unsent score entries and, on success, stores the server's total score in app
 * config, reporting the outcome to a subclass through callbackResult. Each update call starts a
 * new AsyncTask, whose doInBackground reads official_user_id, collects the pending entries, posts
 * them with that id and maps the reply to a ResType. On failure the same list goes to
 * resetScoreEntities, and on success it goes to updateScoreEntities.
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
import cn.com.sollelor.obbetia.db.extend.utils.CeOperationScoreUtils;
import cn.com.sollelor.obbetia.req.ScoreEntity;
import cn.com.sollelor.obbetia.req.ScoreReq;
import cn.com.sollelor.obbetia.result.ScoreRsp;
import cn.com.sollelor.obbetia.utils.HttpToolKit;
import cn.com.sollelor.obbetia.utils.JsonUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;

import java.util.List;

public abstract class ScoreUpdateManager {
	private Context mContext;

	public ScoreUpdateManager(Context context) {
		mContext = context;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void update(boolean isUpdateByHand) {
		// A new task is built on each call; from Honeycomb on it runs on the thread pool so it
		// does not queue behind other AsyncTasks, and older releases use execute().
		ScoreUpdateTask mScoreUpdateTask = new ScoreUpdateTask(isUpdateByHand);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mScoreUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			mScoreUpdateTask.execute();
		}
	}

	private ProgressDialog mProgressDialog;

	private class ScoreUpdateTask extends AsyncTask<Integer, Integer, ResType> {
		private boolean isShowDialog;

		public ScoreUpdateTask(boolean isUpdateByHand) {
			this.isShowDialog = isUpdateByHand;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ResType doInBackground(Integer... params) {
			String userid = ConfigHelper.getAppConfig(AppContext.getInstance()).get("official_user_id", "0");
			// The stored id defaults to "0", so with no id saved the task returns reqNoRefresh
			// before reading the database or opening a connection.
			if ("0".equals(userid)) {
				return ResType.reqNoRefresh;
			}
			List<ScoreEntity> ses = null;
			try {
				ses = CeOperationScoreUtils.getAllUnLoadScoreEntities();
				// The request carries the user id and the whole pending list as items, and
				// JsonUtils serialises it as the POST body.
				ScoreReq scoreReq = new ScoreReq();
				scoreReq.setUser_id(userid);
				scoreReq.setItems(ses);
				String jsonStr = JsonUtils.toJson(scoreReq);
				LogUtils.printLogi_WEB_HQX(ScoreUpdateManager.class, "jsonStr:" + jsonStr);
				String response = HttpToolKit.post2(URLs.getUrlUserScore(), jsonStr);
				LogUtils.printLogi_WEB_HQX(ScoreUpdateManager.class, "response:" + response);
				ScoreRsp rsp = null;
				// A null or empty response counts as a network error and a reply with a non-zero
				// res, such as 1, as a request error; both reset the entries before returning.
				if (!TextUtils.isEmpty(response)) {
					rsp = JsonUtils.getResult(response, ScoreRsp.class);
				}
				if (rsp == null) {
					CeOperationScoreUtils.resetScoreEntities(ses);
					return ResType.reqNetWorkError;
				}
				if (rsp.getRes() != 0) {
					CeOperationScoreUtils.resetScoreEntities(ses);
					return ResType.reqError;
				}
				// Entries are marked with the user id before the score is saved; if
				// updateScoreEntities throws, user_score is not written and the catch block resets
				// the list.
				CeOperationScoreUtils.updateScoreEntities(ses, userid);
				//app积分分数更新
				ConfigHelper.getAppConfig(AppContext.getInstance()).set("user_score", String.valueOf(rsp.getScore()));
			} catch (Exception e) {
				e.printStackTrace();
				// ses is still null here if getAllUnLoadScoreEntities threw. After this reset,
				// the result is reqError.
				CeOperationScoreUtils.resetScoreEntities(ses);
				return ResType.reqError;
			}
			return ResType.reqRefresh;
		}

		@Override
		protected void onPostExecute(ResType result) {
			// Runs on the main thread. A null result is reported as reqError; every other value is
			// logged, then passed to callbackResult as is.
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

	/**
	 * Receives the task's result on the main thread.
	 */
	public abstract void callbackResult(ResType result);
}
