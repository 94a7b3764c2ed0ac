/*
 * Checks the server for a newer app version and offers to download it. checkUpdate starts a task
 * that posts the current version code and parses the reply into an UpdateEntity. Back on the main
 * thread, the task shows either a toast or a dialog whose confirm button starts UpdateService with
 * the download address. When requested, a cancelable spinner stays up while the check runs.
 */
package cn.com.sollelor.obbetia.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.result.UpdateEntity;
import cn.com.sollelor.obbetia.utils.AppHelper;
import cn.com.sollelor.obbetia.utils.HttpToolKit;
import cn.com.sollelor.obbetia.utils.JsonUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;

import org.json.JSONObject;

public class UpdateMananger {

	public static final String TAG = "UpdateMananger";

	/** 无更新 */
	public static final int NO_UPDATE = 0;
	/** 有新版本 */
	public static final int HAVE_NEW_UPDATE = 1;
	/** 强制更新 */
	public static final int FORCE_TO_UPDATE = 2;

	private Context mContext;
	private ProgressDialog mProgressDialog;

	public UpdateMananger(Context ctx) {
		mContext = ctx;
	}

	/**
	 * 检查更新
	 * 
	 * @param isShowToast
	 *            是否显示进度对话框和提示
	 */
	public void checkUpdate(boolean isShowToast) {
		// Each call creates a new task; isShowToast decides both whether the checking spinner
		// appears and whether informational toasts are shown.
		CheckUpdateTask mTask = new CheckUpdateTask(isShowToast);
		mTask.execute();
	}

	/** 启动更新动画 */
	protected void showInProgress(boolean indeterminate, boolean cancelable) {
		// Only one spinner exists at a time, so a call made while one is showing does nothing. If
		// the user cancels the spinner, the listener clears the field so the next call can build a
		// new one.
		synchronized (this) {
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(mContext);
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mProgressDialog = null;
					}
				});

				mProgressDialog.setMessage(mContext.getText(R.string.check_update_for_result));

				mProgressDialog.setIndeterminate(indeterminate);
				mProgressDialog.setCancelable(cancelable);

				mProgressDialog.show();
			}
		}
	}

	protected void cancelInProgress() {
		synchronized (this) {
			if (mProgressDialog != null) {
				// cancel(), unlike dismiss(), also fires the cancel listener set in
				// showInProgress.
				mProgressDialog.cancel();
				mProgressDialog = null;
			}
		}
	}

	/** 显示更新对话框 强制更新或友好提示更新 */
	private void showDialog(String describe, final int sign, final String url) {
		new AlertDialog.Builder(mContext).setTitle("软件更新")// 标题
				.setMessage(describe)
				.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The download address goes to UpdateService as the url extra; the quit
						// button only lets the dialog close.
						Intent intent = new Intent(mContext, UpdateService.class);
						intent.putExtra("url", url);
						mContext.startService(intent);
					}
				}).setNegativeButton(R.string.string_quit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
					}

				}).create().show();
	}

	private class CheckUpdateTask extends AsyncTask<Integer, Integer, UpdateEntity> {

		private boolean isShowDialog;

		public CheckUpdateTask(boolean isShowDialog) {
			this.isShowDialog = isShowDialog;
		}

		@Override
		protected UpdateEntity doInBackground(Integer... params) {
			UpdateEntity update = null;
			try {
				JSONObject json = new JSONObject();
				// The server decides from the current version code. Any exception, including JSON
				// or network failure, is logged and leaves update null.
				json.put("version", AppHelper.getVersionCode());
				String url = URLs.getUrlCheckUpdate();
				String response = HttpToolKit.post(url, json);
				Log.i(TAG, "response : " + response);
				// An empty reply returns null at once, and onPostExecute reports that with the
				// network error toast.
				if (TextUtils.isEmpty(response)) {
					return null;
				}
				update = JsonUtils.getResult(response, UpdateEntity.class);
			} catch (Exception e) {
				e.printStackTrace();
				Log.i(TAG, "Exception : " + e);
			}

			Log.i(TAG, "update : " + update);
			return update;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isShowDialog) {
				showInProgress(true, true);
			}
		}

		@Override
		protected void onPostExecute(UpdateEntity result) {
			super.onPostExecute(result);

			if (isShowDialog) {
				cancelInProgress();
			}
			// A null result shows the network error toast even for silent checks, unlike the other
			// outcomes.
			if (result == null) {
				Toast.makeText(mContext, R.string.http_exception_error, Toast.LENGTH_SHORT).show();
			} else {
				int resCode = result.getRes();
				Log.i(TAG, "resCode:" + resCode);
				if (resCode == 0) {
					int sign = result.getSign();
					// Example: res 0 with sign 1 or 2 opens the update dialog with the server's
					// description. Sign 0 toasts only on visible checks, and an unknown sign does
					// nothing.
					switch (sign) {
					case NO_UPDATE:
						if (isShowDialog) {
							Toast.makeText(mContext, R.string.already_latest_version, Toast.LENGTH_SHORT).show();
						}
						break;
					case HAVE_NEW_UPDATE:
						LogUtils.LogBind("result getUrl:" + result.getUrl());
						showDialog(result.getDescribe(), HAVE_NEW_UPDATE, result.getUrl());
						break;
					case FORCE_TO_UPDATE:
						showDialog(result.getDescribe(), FORCE_TO_UPDATE, result.getUrl());
						break;
					default:
						break;
					}
				} else if (resCode == 20012 && isShowDialog) {
					Toast.makeText(mContext, R.string.server_error_code_20012, Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

	}
}
