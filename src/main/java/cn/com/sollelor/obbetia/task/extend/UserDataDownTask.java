/*
 * Downloads the signed-in user's synced data page by page and writes each page into local tables,
 * while an optional horizontal progress dialog shows how much has arrived. doInBackground loops:
 * it builds a request from the database, posts it, stores train records, vocab importance entries,
 * badges and score rules, then posts a progress, completion or error code. mHandler receives every
 * code and is the only place that creates, advances or dismisses the dialog and shows toasts. The
 * percentage comes from totalCount, read from the first page, and accuCount, summed by the
 * handler. setIsShowDialog(true) must be called before the task starts for the dialog to appear.
 */
package cn.com.sollelor.obbetia.task.extend;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.db.bean.CeScoreRule;
import cn.com.sollelor.obbetia.db.bean.CeUserBadge;
import cn.com.sollelor.obbetia.db.bean.CeUserTrainRecord;
import cn.com.sollelor.obbetia.db.bean.CeUserVocabImportance;
import cn.com.sollelor.obbetia.db.extend.utils.CeScoreRuleUtils;
import cn.com.sollelor.obbetia.db.extend.utils.CeUserBadgeUtils;
import cn.com.sollelor.obbetia.db.extend.utils.CeUserDataDBUtils;
import cn.com.sollelor.obbetia.db.extend.utils.CeUserTrainRecordUtils;
import cn.com.sollelor.obbetia.db.extend.utils.CeUserVocabImportanceUtils;
import cn.com.sollelor.obbetia.db.sync.UserDataDownReq;
import cn.com.sollelor.obbetia.db.sync.UserDataDownRsp;
import cn.com.sollelor.obbetia.task.CommonTask;
import cn.com.sollelor.obbetia.task.IResultCallback;
import cn.com.sollelor.obbetia.task.TaskMark;
import cn.com.sollelor.obbetia.utils.HttpToolKit;
import cn.com.sollelor.obbetia.utils.JsonUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;

import java.util.List;

public class UserDataDownTask extends CommonTask<UserDataDownRsp> {
	/**
	 * These what codes are the messages mHandler handles: 1–3 drive the dialog and 11–13 show
	 * error toasts, so the two groups never overlap.
	 */
	private static final int SHOW_DIALOG = 1;
	private static final int UPDATE_DIALOG = 2;
	private static final int HIDE_DIALOG = 3;

	private static final int NET_WORK_ERROR = 11;
	private static final int REQ_ERROR = 12;
	private static final int DATA_ERROR = 13;

	/**
	 * accuCount is only increased inside mHandler on UPDATE_DIALOG; totalCount is set from the
	 * first response and is the denominator of the percentage.
	 */
	private int accuCount = 0;
	private int totalCount = 0;
	/**
	 * isAll goes into the first request as given and is set to 0 after each page, so every later
	 * page is requested with 0.
	 */
	private int isAll = 0;
	private int type = 0;
	private boolean isShowDialog;

	public void setIsShowDialog(boolean isShowDialog) {
		this.isShowDialog = isShowDialog;
	}

	public UserDataDownTask(Context target, IResultCallback callback,
			int isAll, int type) {

		super(target, TaskMark.USER_DATA_DOWN_MARK, callback,
				UserDataDownRsp.class);
		this.mContext =target;
		this.isAll = isAll;
		this.type = type;
		// The flag is static, so resetting it here also clears a cancel() made on any other
		// instance.
		isInterrupt = false;
	}

	/**
	 * Shared by all instances: cancel() on one stops every running download loop, but only after
	 * its current page has been stored.
	 */
	public static boolean isInterrupt = false;

	public void cancel() {
		isInterrupt = true;
		LogUtils.LogeTest(Thread.currentThread().getName()+",cancel isInterrupt:"+isInterrupt);
	}

	@Override
	protected void onPreExecute(Context target) {
		super.onPreExecute(target);
		// Dialog creation is posted to mHandler instead of done here, keeping all dialog access in
		// the handler.
		if(isShowDialog)
			sendMessage(SHOW_DIALOG);
	}

	private void showToast(String text) {
		Context context = mTarget.get();
		if (context != null) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected UserDataDownRsp doInBackground(Context target, String... params) {
		UserDataDownRsp rsp = null;
		// A stored user id of "0" means nobody is signed in; no request is made and null is
		// returned.
		String userid = ConfigHelper.getAppConfig(AppContext.getInstance())
				.get("official_user_id", "0");
		if (!"0".equals(userid)) {
			boolean isupdate = true;
			boolean isfirst = true;
			// Each pass fetches and stores one page; the loop ends on a missing or failed
			// response, an exception, a page that takes the completion branch, or cancel().
			while (true) {
				rsp = null;
				try {
					UserDataDownReq downReq = CeUserDataDBUtils
							.getUserDataDownReq(userid, String.valueOf(isAll),
									String.valueOf(type));
					String req = JsonUtils.toJson(downReq);
					LogUtils.printLogi_WEB_HQX(UserDataDownTask.class, "jsonStr:"+req);
					String response = HttpToolKit.post2(URLs.getUrlUserDataDownload(), req);
					LogUtils.printLogi_WEB_HQX(UserDataDownTask.class, "response:"+response);
					if (!TextUtils.isEmpty(response)) {
						rsp = JsonUtils.getResult(response,
								UserDataDownRsp.class);
					}
					// An empty response body leaves rsp null and is reported as a network error.
					if (rsp == null) {
						sendMessage(NET_WORK_ERROR);
						break;
					}

					if (rsp.getRes() != 0) {
						sendMessage(REQ_ERROR);
						break;
					}

					// total_count is parsed only from the first page; if parsing throws, the
					// exception is swallowed and totalCount stays 0, so that page takes the
					// completion branch and the loop ends after one page.
					if (isfirst) {
						isfirst = false;
						try {
							totalCount = Integer.valueOf(rsp.getTotal_count());
							LogUtils.printLogi_WEB_HQX(UserDataDownTask.class, "totalCount:"+totalCount);
						} catch (Exception e) {
						}
					}

					// Counts this page's train records, importance entries and badges; score rules
					// are stored but not counted toward progress.
					int accPerCount = 0;

					List<CeUserTrainRecord> ceUserTrainRecords = rsp.getTrain_records();
					if (null != ceUserTrainRecords) {
						accPerCount += ceUserTrainRecords.size();
						CeUserTrainRecordUtils.batchCeUserTrainRecord(ceUserTrainRecords);
					}

					List<CeUserVocabImportance> ceUserVocabImportances = rsp.getImportance_infos();
					if (null != ceUserVocabImportances) {
						accPerCount += ceUserVocabImportances.size();
						CeUserVocabImportanceUtils.batchCeUserVocabImportance(ceUserVocabImportances);
					}

					List<CeUserBadge> ceUserBadges = rsp.getUser_badges();
					if (null != ceUserBadges) {
						accPerCount += ceUserBadges.size();
						CeUserBadgeUtils.batchCeUserBadges(ceUserBadges);
					}

					List<CeScoreRule> ceScoreRules = rsp.getScore_rules();
					if (null != ceScoreRules) {
						CeScoreRuleUtils.batchCeScoreRules(ceScoreRules);
					}
					// A page keeps the loop going only if it had rows, fewer rows than totalCount,
					// and the running sum is still under the total. Example with totalCount 250:
					// pages of 100, 100 and 50 each send UPDATE_DIALOG; the next page of 0 rows
					// hides the dialog and ends the loop. accuCount is summed later on the
					// handler's thread, so it can trail the pages already stored.
					if (accPerCount > 0 && accPerCount < totalCount
							&& accuCount < totalCount) {
						sendMessage(UPDATE_DIALOG, accPerCount);
						Thread.sleep(1);
					} else {
						isupdate = false;
						sendMessage(HIDE_DIALOG);
					}

					isAll = 0;

				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(DATA_ERROR);
					handleException();
					break;
				}
				if (!isupdate || isInterrupt)
					break;

			}
		}
		// Returns the last page's response, or null if the last request failed or nobody is signed
		// in.
		return rsp;
	}

	protected void onPostExecute(Context target, UserDataDownRsp result) {
		super.onPostExecute(target, result);
		// Hides the dialog again because the loop can end without HIDE_DIALOG, for example on an
		// error or after cancel(); cancelInProgress does nothing when no dialog exists.
		sendMessage(HIDE_DIALOG);
	}

	private Context mContext;

	private ProgressDialog mProgressDialog;

	/**
	 * Created with the no-argument constructor, so it runs on the Looper of the thread that
	 * constructs the task, and the dialog and toast calls happen there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG:
				showInProgress(false, false);
				break;
			case UPDATE_DIALOG:
				// Example: totalCount 250, accuCount 100, message carries 100, so accuCount
				// becomes 200 and per = 100*200/250 = 80. Multiplying before dividing keeps small
				// ratios from truncating to 0. With totalCount 0 the case falls through and hides
				// the dialog, which also avoids a division by zero.
				if (totalCount > 0) {
					int cuPerCount = (Integer) msg.obj;
					accuCount += cuPerCount;
					int per = 100 * accuCount / totalCount;
					updateProgress(per);
					break;
				}
				// no total known: fall through and hide the dialog
			case HIDE_DIALOG:
				cancelInProgress();
				break;

			case NET_WORK_ERROR:
				showToast("亲，您的网络不给力！");
				break;
			case REQ_ERROR:
				showToast("请求服务器出错！");
				break;
			case DATA_ERROR:
				showToast("数据信息出错！");
				break;
			}
		};
	};

	/**
	 * A null object leaves msg.obj unset; UPDATE_DIALOG must carry an Integer because the handler
	 * unboxes it.
	 */
	private void sendMessage(int what, Object object) {
		Message message = mHandler.obtainMessage();
		message.what = what;
		if (null != object) {
			message.obj = object;
		}
		message.sendToTarget();
	}

	private void sendMessage(int what) {
		sendMessage(what, null);
	}

	/**
	 * The three dialog methods lock on the task so that mProgressDialog is not replaced while
	 * another of them is using it.
	 */
	protected void updateProgress(int value) {
		synchronized (this) {
			if (mProgressDialog != null) {
				mProgressDialog.setProgress(value);
			}
		}
	}

	protected void cancelInProgress() {
		synchronized (this) {
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
				mProgressDialog = null;
			}
		}
	}

	/**
	 * Creates a dialog only when none exists, so repeated SHOW_DIALOG messages reuse the same one;
	 * the 0–100 range matches the percentage computed in mHandler.
	 */
	protected void showInProgress(boolean bIndeterminate, boolean bCancelable) {
		synchronized (this) {
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(mContext);
				mProgressDialog
						.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.setMax(100);
				mProgressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(final DialogInterface dialog) {
								// Clearing the field when the dialog is cancelled lets a later
								// SHOW_DIALOG create a fresh one.
								mProgressDialog = null;
							}
						});
				mProgressDialog.setMessage("同步下载数据中,请稍后...");
				mProgressDialog.setIndeterminate(bIndeterminate);
				mProgressDialog.setCancelable(bCancelable);
				mProgressDialog.show();
			}
		}
	}
}
