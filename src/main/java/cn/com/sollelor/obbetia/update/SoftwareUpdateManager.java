/*
 * Drives an app self-update from check to download on one shared instance. check() stores the
 * caller's context and mode, then starts a CheckUpdateTasker that reports back through
 * mUpdateHandler. A result message opens the update dialog, and its accept button starts an
 * UpdateTask that sends progress and outcome messages into the same handler. Each outcome ends in
 * turnToWhere, which broadcasts the step code and the force flag. Context, mode, force flag,
 * download address and dialogs sit in fields shared by all these callbacks, so a new check
 * overwrites what an earlier one left.
 */
package cn.com.sollelor.obbetia.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.utils.StorageUtils;

import java.math.BigDecimal;

public class SoftwareUpdateManager {

	// 声明静态实例
	private static SoftwareUpdateManager sInstance = null;

	// 声明上下文
	private Context mContext;

	public static String TAG = "SoftwareUpdateManager";

	// 下载进度对话框
	private ProgressDialog mProgressDialog;

	private CheckType mCheckType;

	private Handler mUpdateHandler;

	private String mUpdateUri;

	// 手动检测时,是否需要设置显示进度动画
	private boolean mShowCheckProgress = true;

	private UpdateTask mUpdateTask;

	private CheckUpdateTasker checkUpdateTasker;

	public static final int SD_NOEXIST = 100;
	public static final int SD_NOVOLUME = 101;
	public static final int DOWN_SUCCESS = 102;
	public static final int DOWN_FAIL = 103;
	public static final int REFRESH_UPDATE_PROGRESS = 104;
	public static final int DESTROY_UPDATE_PROGRESS = 105;
	public static final int CANCEL_UPDATE = 555;

	/**
	 * Set only when a check result (what 99) arrives, then read by later messages and by
	 * turnToWhere; until then it is false, so earlier messages use the non-forced texts and
	 * broadcast false.
	 */
	private boolean isForce = false;

	public enum CheckType {
		CHECK_AUTO, CHECK_HAND
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
	 * that call must come from a thread with a Looper, normally the main thread, where all dialog
	 * and toast work below then runs.
	 */
	private SoftwareUpdateManager() {
		initUpdateHandler();
	}

	/**
	 * 获取SoftwareUpdateManager单实例
	 */
	public static SoftwareUpdateManager getInstance() {
		if (sInstance == null) {
			sInstance = new SoftwareUpdateManager();
		}
		return sInstance;
	}

	public void check(Context context, CheckType checkType,
			boolean isShowCheckProgress) {
		Log.i(TAG, "check");
		// Each call replaces the stored context and mode and starts a new tasker, and only the
		// newest tasker is kept for stopCheckUpdateTasker; the context later backs dialogs, toasts
		// and broadcasts.
		mContext = context;
		mCheckType = checkType;
		mShowCheckProgress = isShowCheckProgress;

		checkUpdateTasker = new CheckUpdateTasker(mContext, mUpdateHandler,
				mCheckType, mShowCheckProgress);
		checkUpdateTasker.execute();

	}

	private void initUpdateHandler() {
		mUpdateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 99:
					// 检查结果: {下载地址, 更新内容, 是否强制更新}
					String[] vsArray = (String[]) msg.obj;
					mUpdateUri = vsArray[0];
					Log.i("lls", "isForce=" + isForce);
					if (vsArray[2].equals("1")) {
						isForce = true;
						showCheckUpdateDialog(vsArray[1], vsArray[2]);
					} else {
						isForce = false;
						showCheckUpdateDialog(vsArray[1], vsArray[2]);
					}

					break;
				case 999:
					// Text is shown only for a manual check with progress enabled, but the
					// broadcast goes out in every case.
					if ((mCheckType == CheckType.CHECK_HAND)
							&& mShowCheckProgress) {
						showToast("" + msg.obj);
					}
					turnToWhere(999);
					break;
				case SD_NOEXIST:
					if (isForce) {
						showToast("SD卡不存在,更新出错");
					} else {
						showToast("SD卡不存在！");
					}

					turnToWhere(SD_NOEXIST);
					break;
				case SD_NOVOLUME:
					if (isForce) {
						showToast("SD卡容量不足,更新出错");
					} else {
						showToast("SD卡容量不足");
					}

					turnToWhere(SD_NOVOLUME);
					break;
				case DOWN_SUCCESS:
					Toast.makeText(mContext, "下载成功", Toast.LENGTH_SHORT).show();
					turnToWhere(DOWN_SUCCESS);
					break;
				case DOWN_FAIL:
					if (isForce) {
						showToast("更新出错，请稍候再试");
					} else {
						showToast("" + msg.obj);
					}

					turnToWhere(DOWN_FAIL);
					break;
				case REFRESH_UPDATE_PROGRESS:
					refreshProgressDialog(msg.arg1, msg.arg2);
					break;
				case DESTROY_UPDATE_PROGRESS:
					destroyProgressDialog();
					Log.i("lls", "msg.arg1:" + msg.arg1);
					// During a forced update, arg1 of 0 adds the notice that the app will exit;
					// any other arg1 only closes the dialog.
					if (isForce && msg.arg1 == 0) {
						showToast("您取消了更新，稍后将会退出");
					}
					turnToWhere(DESTROY_UPDATE_PROGRESS);
					break;
				case 9999:
					// Forced updates always get the generic error text; otherwise msg.obj is shown
					// only when arg1 is 2 and progress display was requested.
					if (isForce) {
						showToast("更新出错，请稍后再试");
					} else if (msg.arg1 == 2 && mShowCheckProgress) {
						showToast("" + msg.obj);
					}
					turnToWhere(9999);

					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * 显示正在下载对话框
	 */
	private void showProgressDialog() {

		// A fresh dialog replaces the field each time. It starts non-cancelable with max 0, and
		// refreshProgressDialog enables back-key cancel once the first progress message arrives.
		mProgressDialog = new ProgressDialog(mContext);

		mProgressDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setTitle("正在下载...");
		mProgressDialog.setMessage("");
		mProgressDialog.setIcon(R.drawable.document_down_48);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				destroyProgressDialog();
				mUpdateTask.cancelUpdate();
				turnToWhere(CANCEL_UPDATE);
			}
		});

		mProgressDialog.setMax(0);
		mProgressDialog.setButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				destroyProgressDialog();
				mUpdateTask.cancelUpdate();
				turnToWhere(CANCEL_UPDATE);
			}

		});
		mProgressDialog.show();
	}

	/**
	 * 销毁正在下载对话框
	 */
	private void destroyProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * 刷新正在下载对话框的状态
	 * 
	 * @param mFileSize
	 *            文件总大小
	 * @param mDownProgress
	 *            已下载大小
	 */
	private void refreshProgressDialog(int mFileSize, int mDownProgress) {
		// A destroyed dialog makes late progress messages do nothing. Example: a total of 5242880
		// bytes with 1310720 received gives 5.0 and 1.25 after dividing by 1048576 and rounding to
		// two places, so the message reads (1.25M/5.0M).
		if (mProgressDialog != null) {
			mProgressDialog.setMax(mFileSize);
			mProgressDialog.setProgress(mDownProgress);
			mProgressDialog.setCancelable(true);
			// 存储空间以B为单位
			Double file = mFileSize / (1024.00 * 1024.00);
			Double down = mDownProgress / (1024.00 * 1024.00);
			// 取两位小数点
			double fileSize = new BigDecimal(file.doubleValue()).setScale(2,
					BigDecimal.ROUND_HALF_UP).doubleValue();
			double downProgress = new BigDecimal(down.doubleValue()).setScale(2,
					BigDecimal.ROUND_HALF_UP).doubleValue();

			if (mProgressDialog != null) {
				mProgressDialog.setMessage("(" + downProgress + "M/"
						+ fileSize + "M)");
			}
		}
	}

	/**
	 * 强制更新和选择更新
	 */
	private void showCheckUpdateDialog(String desc, String isForce) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext)
				.setIcon(R.drawable.logo_45c45)
				.setTitle("更新提示") 
				.setCancelable(false);

		Log.i("TTT", "SoftwareUpdateManager  isForce：" + isForce);
		if (isForce.equals("1")) {
			dialog.setMessage(R.string.remind_update_force).setPositiveButton(
					R.string.update_rightnow,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The SD card is checked before any dialog or task exists; without it,
							// only a toast and a CANCEL_UPDATE broadcast follow.
							if (!StorageUtils.isSDCardExisted()) {
								Toast.makeText(mContext,
										"SD卡不存在,不能下载最新版本！",
										Toast.LENGTH_SHORT).show();
								turnToWhere(CANCEL_UPDATE);
							} else {
								// The dialog is shown before the task starts so that progress
								// messages find it; refreshProgressDialog skips its work while the
								// field is null.
								showProgressDialog();
								mUpdateTask = new UpdateTask(mContext,
										mUpdateHandler, mUpdateUri);
								mUpdateTask.execute();
							}

						}
					}).setNegativeButton(R.string.string_quit,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Quitting a forced update finishes the activity, so mContext must be
							// an Activity here or the cast throws ClassCastException.
							dialog.dismiss();

							((Activity) mContext).finish();
						}
					});
		} else {
			dialog.setMessage(
					new StringBuilder("发现新版本，是否更新\n更新内容：\n")
							.append(desc == null ? "无" : desc).toString()).setPositiveButton(
					"是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
							dialogInterface.cancel();
							if (!StorageUtils.isSDCardExisted()) {
								Toast.makeText(mContext,
										"SD卡不存在,不能下载最新版本！",
										Toast.LENGTH_SHORT).show();
								turnToWhere(CANCEL_UPDATE);
							} else {
								showProgressDialog();
								mUpdateTask = new UpdateTask(mContext,
										mUpdateHandler, mUpdateUri);
								mUpdateTask.execute();
							}

						}
					}).setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					turnToWhere(CANCEL_UPDATE);
					Log.i("TTT", "SoftwareUpdateManager   取消");
					dialogInterface.dismiss();
				}
			});
		}
		dialog.create().show();
	}

	/**
	 * 发送广播,回到主界面
	 */
	private void turnToWhere(int mark) {

		Log.i("是否强制更新", "turnToWhere=" + isForce);
		// The update extra holds the step code, either a handler message code or CANCEL_UPDATE;
		// the receiver for this action decides the next screen.
		Intent it = new Intent("com.yk.idoor_phone.ScreenSplash");
		it.putExtra("isForce", isForce);
		it.putExtra("update", mark);
		mContext.sendBroadcast(it);
	}

	private void showToast(String msg) {

		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	public void stopCheckUpdateTasker() {
		if (checkUpdateTasker != null) {
			// Only a running tasker is cancelled, and one that is pending or finished is left
			// alone; cancel(true) may interrupt its background thread.
			if (checkUpdateTasker.getStatus() == AsyncTask.Status.RUNNING) {
				checkUpdateTasker.cancel(true);
			}
		}
	}
}
