/*
 * Uploads locally stored PkInfo records to the server in the background and reports the outcome to
 * a subclass. Each update call starts a new AsyncTask, whose doInBackground checks connectivity,
 * reads the pending ids and JSON text from CePkInfoJsonUtils, posts the JSON and maps the reply to
 * a ResType. After the batch is read, every failure passes the same ids to resetPkInfoJson, and
 * only a reply with res 0 passes them to updatePkInfoJson. onPostExecute then hands the result to
 * callbackResult.
 */
package cn.com.sollelor.obbetia.update;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.db.extend.utils.CePkInfoJsonUtils;
import cn.com.sollelor.obbetia.result.PkInfoListRsp;
import cn.com.sollelor.obbetia.utils.HttpToolKit;
import cn.com.sollelor.obbetia.utils.JsonUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;

import org.json.JSONArray;

public abstract class PkInfoUploadManager {

	private Context context;

	public PkInfoUploadManager(Context context) {
		this.context = context;
	}

	/**
	 * Returns false when context is null or there is no active network; otherwise returns whether
	 * the active network reports itself available.
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void update(boolean isUpdateByHand) {
		// A new task is built on each call because an AsyncTask instance can be executed only
		// once.
		PkInfoUploadTask mPkInfoUploadTask = new PkInfoUploadTask(isUpdateByHand);
		// From Honeycomb on, plain execute() runs tasks one at a time on a shared serial executor,
		// so the thread pool lets this upload run alongside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mPkInfoUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			mPkInfoUploadTask.execute();
		}
	}

	private ProgressDialog mProgressDialog;

	private class PkInfoUploadTask extends AsyncTask<Integer, Integer, ResType> {
		private boolean isShowDialog;

		public PkInfoUploadTask(boolean isUpdateByHand) {
			this.isShowDialog = isUpdateByHand;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ResType doInBackground(Integer... params) {
			if (!isNetworkConnected(context)) {
				return ResType.reqNetWorkError;
			}
			String[] result = CePkInfoJsonUtils.getUnPkInfoJsons();
			// With either the ids or the JSON text null, nothing is posted and no ids are reset or
			// updated, yet the result is still reqRefresh.
			if (result[0] == null || result[1] == null) {
				return ResType.reqRefresh;
			}
			String ids = result[0];
			try {
				// Malformed stored text makes this constructor throw before any request is sent;
				// the catch block then resets the ids and returns reqError.
				JSONArray json = new JSONArray(result[1]);
				LogUtils.printLogi_WEB_HQX(PkInfoUploadManager.class, "jsonStr:" + json);
				String response = HttpToolKit.post2(URLs.getUrlPkInfoUpload(),
						json.toString());
				LogUtils.printLogi_WEB_HQX(PkInfoUploadManager.class, "response:" + response);
				PkInfoListRsp rsp = null;
				// A null or empty response leaves rsp null, which becomes reqNetWorkError; a
				// parsed reply with a non-zero res, for example 2, becomes reqError.
				if (!TextUtils.isEmpty(response)) {
					rsp = JsonUtils.getResult(response, PkInfoListRsp.class);
				}
				if (rsp == null) {
					CePkInfoJsonUtils.resetPkInfoJson(ids);
					return ResType.reqNetWorkError;
				}
				if (rsp.getRes() != 0) {
					CePkInfoJsonUtils.resetPkInfoJson(ids);
					return ResType.reqError;
				}

			} catch (Exception e) {
				e.printStackTrace();
				CePkInfoJsonUtils.resetPkInfoJson(ids);
				return ResType.reqError;
			}
			// Reached only when res is 0.
			CePkInfoJsonUtils.updatePkInfoJson(ids);
			return ResType.reqRefresh;
		}

		@Override
		protected void onPostExecute(ResType result) {
			// Runs on the main thread. A null result is reported as reqError; any other value is
			// logged and passed to callbackResult unchanged.
			if (result == null) {
				callbackResult(ResType.reqError);
			} else {
				switch (result) {
				case reqNetWorkError:
					LogUtils.printLogi_WEB_HQX(PkInfoUploadManager.class, "网络请求出错...");
					break;
				case reqRefresh:
					LogUtils.printLogi_WEB_HQX(PkInfoUploadManager.class, "请求成功,需要刷新....");
					break;
				case reqNoRefresh:
					LogUtils.printLogi_WEB_HQX(PkInfoUploadManager.class, "请求成功,不需要刷新....");
					break;
				case reqError:
					LogUtils.printLogi_WEB_HQX(PkInfoUploadManager.class, "请求失败...");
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

	public abstract void callbackResult(ResType type);
}
