/*
 * Fetches the challenge records for one pk_id from the server on a background thread, stores them
 * with CePkInfoListUtils.batchPkInfoList, and reports the outcome to the subclass. The outcome
 * reaches the subclass through callbackResult on the UI thread. Subclasses supply callbackResult,
 * and callers start a request with update.
 */
package cn.com.sollelor.obbetia.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.db.extend.utils.CePkInfoListUtils;
import cn.com.sollelor.obbetia.result.PkInfoListRsp;
import cn.com.sollelor.obbetia.utils.HttpToolKit;
import cn.com.sollelor.obbetia.utils.JsonUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;

import org.json.JSONObject;

public abstract class PkInfoListUpdateManager {
	private Context mContext;
	private ProgressDialog mProgressDialog;
	private long pk_id=0;

	public PkInfoListUpdateManager(Context context, long pk_id) {
		mContext = context;
		this.pk_id=pk_id;
	}

	/**
	 * Each call builds a new task, because an AsyncTask instance can be executed only once.
	 */
	public void update(boolean isUpdateByHand) {
		PkInfoListUpdateTask pkInfoListUpdateTask = new PkInfoListUpdateTask(isUpdateByHand);
		pkInfoListUpdateTask.execute();
	}

	private class PkInfoListUpdateTask extends AsyncTask<Integer, Integer, ResType> {
		private boolean isShowDialog;

		public PkInfoListUpdateTask(boolean isUpdateByHand) {
			isShowDialog = isUpdateByHand;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ResType doInBackground(Integer... params) {
			PkInfoListRsp pkInfoListRsp = null;
			AppContext appContext = AppContext.getInstance();
			// The configured official user id, or "0" when none is set, is sent as both defier and
			// challenger, together with pk_id.
			String userid = ConfigHelper.getAppConfig(appContext).get("official_user_id", "0");
			try {
				JSONObject json = new JSONObject();
				json.put("defier", userid);
				json.put("challenger", userid);
				json.put("pk_id", pk_id);

				LogUtils.printLogi_WEB_HQX(PkInfoListUpdateManager.class, "jsonStr:" + json);
				String response = HttpToolKit.post2(URLs.getUrlPkInfoList(), json);
				LogUtils.printLogi_WEB_HQX(PkInfoListUpdateManager.class, "response:" + response);
				if (!TextUtils.isEmpty(response)) {
					pkInfoListRsp = JsonUtils.getResult(response, PkInfoListRsp.class);
				}
				
				// A null or empty response, or a null parse result, counts as a network error
				// rather than a server error.
				if (pkInfoListRsp == null) {
					return ResType.reqNetWorkError;
				}

				// Any non-zero res code is reported as reqError, and nothing is stored.
				int res = pkInfoListRsp.getRes();
				if (res != 0) {
					return ResType.reqError;
				}

				CePkInfoListUtils.batchPkInfoList(pkInfoListRsp.getPk_list());

			} catch (Exception e) {
				// Failures in building the JSON, posting, parsing or storing all map to reqError.
				e.printStackTrace();
				return ResType.reqError;
			}
			// Reached only when the list was fetched and stored.
			return ResType.reqRefresh;
		}

		protected void onPostExecute(ResType result) {
			// A null result is reported as reqError, so callbackResult never receives null.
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

	public abstract void callbackResult(ResType resType);
}
