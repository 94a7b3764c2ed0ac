/*
 * Started service that refreshes downloaded voice and extension data for each study level, limited
 * by a static next-run time. Each start request compares the clock with triggerAtTime. When a pass
 * is due, uploadData walks seven level names, first through VoicePropertyUtil with
 * VoiceDownLoadManager and then through ExtPropertyUtil with ExtDownLoadManager, starting a silent
 * update wherever the stored value is not "0". A pass that keeps connectivity throughout moves the
 * next run two days out; a connectivity failure allows a retry after twelve hours. The due check
 * runs again only on a later start request.
 */
package cn.com.sollelor.obbetia.update;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.com.sollelor.obbetia.utils.ExtPropertyUtil;
import cn.com.sollelor.obbetia.utils.VoicePropertyUtil;

public class AutoDataUpdateService extends Service {
	private static final String TAG = AutoDataUpdateService.class
			.getSimpleName();
	
	/**
	 * Two days in milliseconds: 4*24*3600*1000 = 345,600,000, halved to 172,800,000. The product
	 * stays within int range before it is widened to long.
	 */
	private static long INTERVAL_TWO_DAY_FUTURE = 4 * 24 * 3600 * 1000 / 2;
	/**
	 * Twelve hours in milliseconds, 43,200,000, the retry delay after a failed pass.
	 */
	private static long INTERVAL_HAL_DAY_FUTURE = 12 * 3600 * 1000;
	private static long CURRENT_FUTURE = INTERVAL_TWO_DAY_FUTURE;
	
	 //定时管理类
	private AlarmManager alarmManager;
	/**
	 * Earliest wall-clock time of the next pass. It starts at 0, so the first start after process
	 * launch runs a pass unless other code has set this. Being static, it is shared by every
	 * instance in the process and is lost when the process ends.
	 */
	public static long triggerAtTime = 0;

	private static void print_info(String msg) {
		Log.i(TAG, msg);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Start-only service: binding is not supported and no binder is returned.
		return null;
	}

	/**
	 * Each call delivers a start to onStartCommand, which decides whether a pass is due.
	 */
	public static void startService(Context context) {
		Intent intent = new Intent(context, AutoDataUpdateService.class);
		context.startService(intent);
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// Skips the pass until the due time is reached; for example, a start one hour after a
		// successful pass does nothing.
		if(System.currentTimeMillis()>triggerAtTime){
			if(uploadData()){
				resetTwoAlarmNotification();
			}else{
				resetHalAlarmNotification();;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Any connected active network counts, not only Wi-Fi. A UMTS telephony network type also
	 * counts, even when no active connection is reported.
	 */
	public static boolean isWifiEnabled(Context ctx){
		ConnectivityManager mgrConn = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager mgrTel = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		return ((mgrConn.getActiveNetworkInfo() != null
				&& mgrConn.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED)
				|| mgrTel.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS);
	}
	
	/**
	 * Returns false as soon as a connectivity check fails, either up front or between levels.
	 * Extension updates started before that keep running in their own tasks. Returns true once
	 * every level has been checked.
	 */
	private boolean uploadData() {
		// Checked once up front, so an offline device reads no properties and gets the twelve-hour
		// retry.
		if (!isWifiEnabled(this)) {
			print_info("wifi不可用");
			return false;
		}
		
		String junior_v_version = VoicePropertyUtil
				.getProperty("junior");
		// A stored value of "0" skips the level. Any other value, including null, requests an
		// update with notifications off.
		if (!"0".equals(junior_v_version)) {
			// Re-checked before each level, so a connection lost mid-pass stops the remaining
			// levels and reports failure.
			if (!isWifiEnabled(this)) {
				return false;
			}
			VoiceDownLoadManager downloadManager = new VoiceDownLoadManager(
					this);
			downloadManager.update(false, "junior");
		}
		String senior_v_version = VoicePropertyUtil
				.getProperty("senior");
		if (!"0".equals(senior_v_version)) {
			if (!isWifiEnabled(this)) {
				return false;
			}
			VoiceDownLoadManager downloadManager = new VoiceDownLoadManager(
					this);
			downloadManager.update(false, "senior");
		}
		String cet4_v_version = VoicePropertyUtil
				.getProperty("cet4");
		if (!"0".equals(cet4_v_version)) {
			if (!isWifiEnabled(this)) {
				return false;
			}
			VoiceDownLoadManager downloadManager = new VoiceDownLoadManager(
					this);
			downloadManager.update(false, "cet4");
		}
		String cet6_v_version = VoicePropertyUtil
				.getProperty("cet6");
		if (!"0".equals(cet6_v_version)) {
			if (!isWifiEnabled(this)) {
				return false;
			}
			VoiceDownLoadManager downloadManager = new VoiceDownLoadManager(
					this);
			downloadManager.update(false, "cet6");
		}
		String graduate_v_version = VoicePropertyUtil
				.getProperty("graduate");
		if (!"0".equals(graduate_v_version)) {
			if (!isWifiEnabled(this)) {
				return false;
			}
			VoiceDownLoadManager downloadManager = new VoiceDownLoadManager(
					this);
			downloadManager.update(false, "graduate");
		}
		String ielts_v_version = VoicePropertyUtil
				.getProperty("ielts");
		if (!"0".equals(ielts_v_version)) {
			if (!isWifiEnabled(this)) {
				return false;
			}
			VoiceDownLoadManager downloadManager = new VoiceDownLoadManager(
					this);
			downloadManager.update(false, "ielts");
		}
		String toefl_v_version = VoicePropertyUtil
				.getProperty("toefl");
		if (!"0".equals(toefl_v_version)) {
			if (!isWifiEnabled(this)) {
				return false;
			}
			VoiceDownLoadManager downloadManager = new VoiceDownLoadManager(
					this);
			downloadManager.update(false, "toefl");
		}
		
		// Extension data is checked only after all seven voice levels have been handled, using the
		// same seven names.
		String junior_e_version = ExtPropertyUtil
				.getProperty("junior");
		if (!"0".equals(junior_e_version)) {
			if (!isWifiEnabled(this)) {
				return false;
			}
			// A fresh ExtDownLoadManager per level keeps its notification_id and mNotification
			// separate from other levels' tasks.
			ExtDownLoadManager downloadManager = new ExtDownLoadManager(
					this);
			downloadManager.update(false, "junior");
		}
		String senior_e_version = ExtPropertyUtil
				.getProperty("senior");
		if (!"0".equals(senior_e_version)) {
			if (!isWifiEnabled(this)) {
				return false;
			}
			ExtDownLoadManager downloadManager = new ExtDownLoadManager(
					this);
			downloadManager.update(false, "senior");
		}
		
		String cet4_e_version = ExtPropertyUtil
				.getProperty("cet4");
		if (!"0".equals(cet4_e_version)) {
			if (!isWifiEnabled(this)) {
				return false;
			}
			ExtDownLoadManager downloadManager = new ExtDownLoadManager(
					this);
			downloadManager.update(false, "cet4");
		}
		
		String cet6_e_version = ExtPropertyUtil
				.getProperty("cet6");
		if (!"0".equals(cet6_e_version)) {
			if (!isWifiEnabled(this)) {
				return false;
			}
			ExtDownLoadManager downloadManager = new ExtDownLoadManager(
					this);
			downloadManager.update(false, "cet6");
		}
		
		String graduate_e_version = ExtPropertyUtil
				.getProperty("graduate");
		if (!"0".equals(graduate_e_version)) {
			if (!isWifiEnabled(this)) {
				return false;
			}
			ExtDownLoadManager downloadManager = new ExtDownLoadManager(
					this);
			downloadManager.update(false, "graduate");
		}
		
		String ielts_e_version = ExtPropertyUtil
				.getProperty("ielts");
		if (!"0".equals(ielts_e_version)) {
			if (!isWifiEnabled(this)) {
				return false;
			}
			ExtDownLoadManager downloadManager = new ExtDownLoadManager(
					this);
			downloadManager.update(false, "ielts");
		}
		
		String toefl_e_version = ExtPropertyUtil
				.getProperty("toefl");
		if (!"0".equals(toefl_e_version)) {
			if (!isWifiEnabled(this)) {
				return false;
			}
			ExtDownLoadManager downloadManager = new ExtDownLoadManager(
					this);
			downloadManager.update(false, "toefl");
		}

		// Reached only when connectivity held at every check. It does not wait for, or reflect,
		// the outcome of the downloads.
		return true;
	}
	
	private void resetTwoAlarmNotification(){
		CURRENT_FUTURE = INTERVAL_TWO_DAY_FUTURE;
		// Example: after a successful pass at time T, any start before T + 172,800,000 ms is a
		// no-op.
		triggerAtTime = System.currentTimeMillis()+INTERVAL_TWO_DAY_FUTURE;
	}
	
	private void resetHalAlarmNotification(){
		CURRENT_FUTURE = INTERVAL_HAL_DAY_FUTURE;//十二小时通知
		// After a failure, the next pass becomes possible 43,200,000 ms later.
		triggerAtTime = System.currentTimeMillis()+INTERVAL_HAL_DAY_FUTURE;
	}
}
