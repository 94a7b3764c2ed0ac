/*
 * Downloads a file from the URL passed as the "url" extra and shows its progress in an ongoing
 * status-bar notification. onStartCommand builds the notification. A worker thread then takes the
 * file name from the URL, downloads into FileUtils.DOWDLONGS_FOLDER and posts the percent to
 * mHandler in arg1. The handler updates the progress bar; at 100% it turns the notification into a
 * tappable installer entry, opens the installer and stops the service. Any exception in the worker
 * posts DOWNLOAD_FAIL, which removes the notification, shows a toast and stops the service. The
 * worker writes fileName, and the handler reads it when it builds the install intent.
 */
package cn.com.sollelor.obbetia.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.activity.ObbeTiaActivity;
import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.utils.FileUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {

	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 2;
	/**
	 * Single id used to post, update and cancel the one download notification.
	 */
	private int notification_id = 0;
	private Intent updateIntent;
	private RemoteViews contentView;
	private PendingIntent pendingIntent;
	private String fileName = "";
	private Context mContext = this;

	/**
	 * Created while the service is constructed, so messages are handled on the thread that created
	 * the service, not on the download thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				mNotificationManager.cancel(notification_id);
				break;
			case 1:
				// 下载进度更新
				int rate = msg.arg1;
				// Values below 100 only refresh the custom view; 100, including the final message
				// sent when the size was unknown, switches to the completed form.
				if (rate < 100) {
					// 更新进度条
					RemoteViews contentview = mNotification.contentView;
					LogUtils.LogBind("notification:" + rate + "%");
					contentview.setTextViewText(R.id.notificationPercent,
							rate + "%");
					contentview.setProgressBar(R.id.notificationProgress, 100,
							rate, false);
				} else {

					// 下载完毕后变换通知形式
					mNotification.flags = Notification.FLAG_AUTO_CANCEL;
					// Clearing the custom view lets the standard layout filled by
					// setLatestEventInfo below be shown instead.
					mNotification.contentView = null;

					// 点击通知安装文件
					Intent intent = getInstallIntent(FileUtils.DOWDLONGS_FOLDER
							+ fileName);

					PendingIntent contentIntent = PendingIntent.getActivity(
							mContext, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);

					mNotification.setLatestEventInfo(mContext, "下载完成",
							"文件下载完毕,点击安装", contentIntent);
					// The installer opens right away as well as from the notification; starting an
					// activity from a service context needs the FLAG_ACTIVITY_NEW_TASK that
					// getInstallIntent adds.
					mContext.startActivity(intent);
					// 停止服务
					stopSelf();
				}
				// Runs after both branches, reposting the same notification object so the changed
				// progress view or the completed form appears.
				mNotificationManager.notify(notification_id, mNotification);
				break;
			case DOWNLOAD_FAIL:
				mNotificationManager.cancel(notification_id);
				Toast.makeText(mContext, "下载失败！", Toast.LENGTH_SHORT).show();
				stopSelf();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		createNotification();

		final String url = intent.getStringExtra("url");
		Log.i("TAG", "下载地址url :" + url);
		Thread thread = new Thread() {

			public void run() {
                try {
                    // Keeps the text after the last slash, e.g. a URL ending in /files/app.apk
                    // gives app.apk; with no slash, lastIndexOf returns -1 and the whole text is
                    // kept.
                    fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                    FileUtils.createAppFile(fileName);
                    downloadUpdateFile(url, FileUtils.DOWDLONGS_FOLDER + fileName);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
                }
            };
		};
		
		thread.start();
		// 进程被杀后重启时重新传入下载地址
		return START_REDELIVER_INTENT;
	}

	/**
	 * 下载更新文件
	 * 
	 * @return 已通知的进度
	 * @throws Exception
	 */
	private long downloadUpdateFile(String down_url, String file)
			throws Exception {
		// Progress is posted only when the percent reaches downloadCount + down_step. The first
		// chunk always posts and sets downloadCount to 5; later posts come at 10%, 15% and so on,
		// each carrying the real percent. Without a Content-Length, temp stays 0, so only one 0%
		// message goes out before the final 100% below.
		int down_step = 5;// 提示step
		long totalSize = 0;// 已经下载好的大小
		int downloadCount = 0;// 已通知的进度
		long updateTotalSize = 0;// 文件总大小
		URL url = new URL(down_url);
		HttpURLConnection httpURLConnection = (HttpURLConnection) url
				.openConnection();
		httpURLConnection.setConnectTimeout(1000 * 60);// 超时时间 1分钟
		httpURLConnection.setReadTimeout(1000 * 60 * 60);// 读取数据超时时间 1小时

		// getContentLength returns -1 when the server sends no length; the updateTotalSize > 0
		// checks below handle that case.
		updateTotalSize = httpURLConnection.getContentLength();
		// Only 404 is rejected here; other error statuses make getInputStream throw, and
		// onStartCommand's catch reports that as DOWNLOAD_FAIL too.
		if (httpURLConnection.getResponseCode() == 404) {
			throw new Exception("fail!");
		}
		InputStream inputStream = httpURLConnection.getInputStream();
		OutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(file, false);// 文件存在则覆盖掉
			byte buffer[] = new byte[1024];
			int readsize = 0;

			while ((readsize = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, readsize);
				totalSize += readsize;
				int temp = updateTotalSize > 0 ? (int) (totalSize * 100 / updateTotalSize) : 0;
				// 为了防止频繁的通知导致应用吃紧，百分比增加down_step时才通知一次
				if (downloadCount == 0 || temp - down_step >= downloadCount) {
					downloadCount += down_step;
					Message msg = Message.obtain();
					msg.what = 1;// 标致消息
					msg.arg1 = temp;
					mHandler.sendMessage(msg);
				}
			}
			// 服务端未给出文件大小时，下载完毕再通知100%
			if (updateTotalSize <= 0) {
				mHandler.obtainMessage(1, 100, 0).sendToTarget();
			}
		} finally {
			httpURLConnection.disconnect();
			inputStream.close();
			if (outputStream != null) {
				outputStream.close();
			}
		}
		// onStartCommand ignores this return value.
		return downloadCount;
	}

	/*
	 * 在状态栏显示通知
	 */
	private void createNotification() {

		int icon = R.drawable.logo;
		CharSequence tickerText = "开始下载";
		long when = System.currentTimeMillis();
		// Starts as an ongoing event, so the user cannot dismiss it until the handler replaces the
		// flags at 100%.
		mNotification = new Notification(icon, tickerText, when);

		mNotification.flags = Notification.FLAG_ONGOING_EVENT;

		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.notification_item);
		contentView.setTextViewText(R.id.notificationTitle,
				getString(R.string.app_name));

		// 指定内容视图
		mNotification.contentView = contentView;

		// Tapping the notification during the download opens ObbeTiaActivity as the launcher
		// entry.
		updateIntent = new Intent(Intent.ACTION_MAIN);
		updateIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		updateIntent.setClass(AppContext.getInstance(),
				ObbeTiaActivity.class);
		pendingIntent = PendingIntent.getActivity(AppContext.getInstance(), 0,
				updateIntent, 0);

		mNotification.contentIntent = pendingIntent;
		mNotificationManager.notify(notification_id, mNotification);
	}

	// 生成安装文件的Intent
	private Intent getInstallIntent(String filePath) {
		Log.i("TAG", "filePath = " + filePath);
		File file = new File(filePath);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		return intent;
	}

}
