/*
 * Downloads the word-voice zip for one pack in the background, unzips it into that pack's folder
 * and records the new version, with an optional ongoing notification that shows progress. update
 * marks the pack busy and starts a VoiceDownLoadTask. The task sets up the notification on the
 * main thread, runs downloadFile and the unzip off it, and posts what/arg1 messages to mHandler,
 * which redraws or cancels the notification. The busy flag in VoicePropertyUtil is set before the
 * task starts and cleared in onPostExecute, so a second update for the same pack only shows a
 * toast. notification_id and mNotification are instance state shared by the task and the handler.
 */
package cn.com.sollelor.obbetia.update;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.utils.FileUtils;
import cn.com.sollelor.obbetia.utils.ResourceDownLoadUtils;
import cn.com.sollelor.obbetia.utils.VoicePropertyUtil;
import cn.com.sollelor.obbetia.utils.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 单词语音包下载：下载 &lt;pack&gt;_&lt;ver&gt;.zip，解压到 FileUtils.VOICE_FOLDER/&lt;pack&gt;/，
 * 其中每个单词一个 &lt;vocab_id&gt;.us.mp3（VocabVoiceManager 从那里播放），然后语音版本加 1。
 */
public class VoiceDownLoadManager {
	private static final String TAG = VoiceDownLoadManager.class.getSimpleName();

	/**
	 * Id used by every notify and cancel call; onPreExecute sets it from the pack name before any
	 * message is sent.
	 */
	private int notification_id = 0;

	private Context context;
	private NotificationManager mNotificationManager;
	/**
	 * Stays null until createNotification runs; while it is null the handler drops every message,
	 * so a manager that has never been asked for a notification shows none.
	 */
	private Notification mNotification;

	public VoiceDownLoadManager(Context context) {
		this.context = context;
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 下载该词库的语音包
	 */
	public void update(boolean isNotification, int level_id) {
		// Maps the level id to a pack name and defers to the name overload, so both entry points
		// share the busy check.
		update(isNotification, VoicePropertyUtil.getName(level_id));
	}

	/**
	 * 下载语音包；同一语音包正在下载时只提示
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void update(boolean isNotification, String name) {
		// A true status means a task for this pack is still running; the toast shows the pack's
		// notification title instead of starting a second download.
		if (VoicePropertyUtil.loadStatus(name)) {
			Toast.makeText(context, VoicePropertyUtil.getNotificationTitle(name), Toast.LENGTH_SHORT).show();
		} else {
			// The pack is marked busy here, on the caller's thread and before the task starts, so
			// a quick second call already sees the flag.
			VoicePropertyUtil.setStatus(name, 1);
			// THREAD_POOL_EXECUTOR lets downloads of different packs run at the same time instead
			// of queueing behind other AsyncTasks on the default serial executor.
			new VoiceDownLoadTask(isNotification, name).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Wraps a what code and its argument in a pooled Message for mHandler, so background code
	 * never touches the notification directly.
	 */
	private void sendMessage(int what, int arg1) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.arg1 = arg1;
		mHandler.sendMessage(msg);
	}

	/**
	 * 0 取消通知，1 下载进度（arg1 百分比），2 解压中
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler was built with no arguments, so it runs on the looper of the thread that
			// created this manager.
			if (mNotification == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				mNotificationManager.cancel(notification_id);
				break;
			case 1:
				// arg1 is a whole percent from 0 to 100, shown both as text and as the bar
				// position against a maximum of 100.
				mNotification.contentView.setTextViewText(R.id.notificationPercent, msg.arg1 + "%");
				mNotification.contentView.setProgressBar(R.id.notificationProgress, 100, msg.arg1, false);
				mNotificationManager.notify(notification_id, mNotification);
				break;
			case 2:
				// Swaps in a fresh text layout instead of editing the progress layout, and shows a
				// full bar while unzipping.
				RemoteViews contentview = new RemoteViews(context.getPackageName(), R.layout.notification_text_item);
				contentview.setTextViewText(R.id.notificationTitle, "正在解压文件中");
				contentview.setProgressBar(R.id.notificationProgress, 100, 100, false);
				mNotification.contentView = contentview;
				mNotificationManager.notify(notification_id, mNotification);
				break;
			default:
				break;
			}
		}
	};

	private void createNotification(String title) {
		mNotification = new Notification(R.drawable.logo, "开始下载语音", System.currentTimeMillis());
		// The ongoing flag keeps the user from dismissing it; only the what=0 message removes it.
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_item);
		contentView.setTextViewText(R.id.notificationTitle, title);
		mNotification.contentView = contentView;
		mNotificationManager.notify(notification_id, mNotification);
	}

	/**
	 * 下载 down_url 到 file，每增加 1% 通知一次进度
	 */
	private void downloadFile(String down_url, String file) throws Exception {
		HttpURLConnection httpConnection = (HttpURLConnection) new URL(down_url).openConnection();
		// Allows one minute to connect and up to an hour of waiting on any single read.
		httpConnection.setConnectTimeout(60 * 1000);
		httpConnection.setReadTimeout(60 * 60 * 1000);
		// The content length is -1 when the server sends none, and then no progress messages are
		// sent at all.
		int totalSize = httpConnection.getContentLength();
		// Only 404 is turned into an error here; for other 4xx/5xx codes getInputStream throws an
		// IOException.
		if (httpConnection.getResponseCode() == 404) {
			throw new Exception("fail!");
		}
		InputStream is = null;
		OutputStream os = null;
		try {
			is = httpConnection.getInputStream();
			// false truncates any earlier partial zip of the same name.
			os = new FileOutputStream(file, false);
			byte[] buffer = new byte[4096];
			// This is a long so that downSize * 100 cannot overflow an int on files above about 21
			// MB.
			long downSize = 0;
			int rate = 0;
			int readsize;
			while ((readsize = is.read(buffer)) != -1) {
				os.write(buffer, 0, readsize);
				downSize += readsize;
				// Sends only when the whole percent goes up, so at most 100 messages go out: with
				// 2,000,000 total bytes, reaching 30,000 gives 1 and sends, while 39,000 still
				// gives 1 and does not.
				if (totalSize > 0 && downSize * 100 / totalSize > rate) {
					rate = (int) (downSize * 100 / totalSize);
					sendMessage(1, rate);
				}
			}
		} finally {
			// Disconnects first and then closes both streams; the nested finally closes the output
			// file even if closing the input throws.
			httpConnection.disconnect();
			try {
				if (is != null) {
					is.close();
				}
			} finally {
				if (os != null) {
					os.close();
				}
			}
		}
	}

	private class VoiceDownLoadTask extends AsyncTask<Void, Void, Void> {
		private boolean isNotification;
		private String name;

		public VoiceDownLoadTask(boolean isNotification, String name) {
			this.isNotification = isNotification;
			this.name = name;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground, so the id is in place before the
			// first progress message.
			notification_id = VoicePropertyUtil.getNotificationId(name);
			if (isNotification) {
				createNotification(VoicePropertyUtil.getNotificationTitle(name));
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			String voiceZipUrl = ResourceDownLoadUtils.getVoiceZipUrl(name);
			// For a URL ending in /cet4_3.zip, fileName is cet4_3.zip and version is 3, the text
			// between the last underscore and the last dot.
			String fileName = voiceZipUrl.substring(voiceZipUrl.lastIndexOf("/") + 1);
			String version = fileName.substring(fileName.lastIndexOf("_") + 1, fileName.lastIndexOf("."));
			File zipFile = new File(FileUtils.VOICE_FOLDER + fileName);
			try {
				downloadFile(voiceZipUrl, zipFile.getPath());
				sendMessage(2, 0);
				// Unzips into the pack's own subfolder. The version is stored only after download
				// and unzip both succeed, so a failure leaves the old version and is only logged.
				ZipUtils.upZipFile(zipFile, FileUtils.VOICE_FOLDER + name);
				ResourceDownLoadUtils.setVoiceProperty(name, version);
			} catch (Exception e) {
				Log.i(TAG, "voice download failed: " + e);
			}
			// Runs on success and on failure alike: it removes the zip or whatever part of it was
			// written, then cancels the notification.
			zipFile.delete();
			sendMessage(0, 0);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Clears the busy flag on the main thread so the pack can be downloaded again.
			VoicePropertyUtil.setStatus(name, 0);
		}
	}
}
