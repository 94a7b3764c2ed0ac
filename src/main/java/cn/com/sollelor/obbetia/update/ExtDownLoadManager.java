/*
 * Downloads a level's word-extension archive, unpacks it, parses the protobuf list inside and
 * batch-inserts it, optionally mirroring progress in an ongoing notification. update blocks a
 * second concurrent run per name with a status flag, set to 1 before the background task starts
 * and reset to 0 in onPostExecute. The task posts numbered messages to mHandler: 1 carries a
 * download percentage, 2 and 3 switch the notification to unzip and parse text, and 0 cancels it.
 * notification_id and mNotification are instance fields shared by every task started from the same
 * manager.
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
import cn.com.sollelor.obbetia.db.extend.utils.CeVocabExtUtils;
import cn.com.sollelor.obbetia.utils.ExtPropertyUtil;
import cn.com.sollelor.obbetia.utils.FileUtils;
import cn.com.sollelor.obbetia.utils.ResourceDownLoadUtils;
import cn.com.sollelor.obbetia.utils.ZipUtils;

import com.obbetia.vocab.VocabExtInfoProto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipException;

public class ExtDownLoadManager {
	private static final String TAG = ExtDownLoadManager.class
			.getSimpleName();

	
	/**
	 * Set from the level name in onPreExecute, before any notification is posted or cancelled with
	 * it.
	 */
	private int notification_id = 0;

	private Context context;
	private NotificationManager mNotificationManager;
	/**
	 * Stays null unless a task was started with notifications on. The handler checks it before
	 * touching the notification.
	 */
	private Notification mNotification;

	private static void print_info(String msg) {
		Log.i(TAG, msg);
	}

	public ExtDownLoadManager(Context context) {
		this.context = context;
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/**
	 * 需要更新
	 */
	public void update(boolean isNotification, int level_id) {
		// Maps a numeric level to its name and delegates, so both overloads share the in-progress
		// check.
		String name = ExtPropertyUtil.getName(level_id);
		update(isNotification, name);
	}

	/**
	 * 新版本需要更新
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void update(boolean isNotification, String name) {
		// When loadStatus reports the level as busy, only a toast with the level's title is shown
		// and no task is started.
		if (ExtPropertyUtil.loadStatus(name)) {
			Toast.makeText(context, ExtPropertyUtil.getNotificationTitle(name), Toast.LENGTH_SHORT).show();
		} else {
			// Marked before the task is created, so a second call arriving meanwhile takes the
			// toast branch. onPostExecute clears it whether the task succeeded or failed.
			ExtPropertyUtil.setStatus(name, 1);

			ExtDownLoadTask downLoadTask = new ExtDownLoadTask(
					isNotification, name);
			// From API 11 on, plain execute runs tasks one at a time on a serial executor. The
			// thread pool lets several levels download at once.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				downLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				downLoadTask.execute();
			}
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param what
	 */
	private void sendMessage(int what) {
		Message msg = Message.obtain();
		msg.what = what;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Streams the URL into the file, overwriting it. A percentage message is sent whenever the
	 * percent is at least one ahead of the count of messages already sent. Example: reads reaching
	 * 0%, 1% and 2% send messages at 0% and 2%, leaving the count at 2. Returns that message
	 * count, not a byte total. Only a 404 response is rejected.
	 */
	private long downloadUpdateFile(String down_url, String file)
			throws Exception {
		print_info("down_url:"+down_url);
		print_info("file:"+file);
		int downloadCount = 0;
		long totalSize = 0;
		URL url = new URL(down_url);
		HttpURLConnection httpConnection = (HttpURLConnection) url
				.openConnection();
		httpConnection.setConnectTimeout(60 * 1000);// 超时响应时间为60秒
		httpConnection.setReadTimeout(60 * 60 * 1000);// 读取超时时间为1小时

		int updateTotalSize = httpConnection.getContentLength();
		if (httpConnection.getResponseCode() == 404) {
			throw new Exception("fail!");
		}
		InputStream is = null;
		OutputStream os = null;
		try {
			is = httpConnection.getInputStream();
			os = new FileOutputStream(file, false);
			byte[] buffer = new byte[1024];
			int readsize = 0;
			while ((readsize = is.read(buffer)) != -1) {
				// 将缓存的内容写到新文件，固定格式
				os.write(buffer, 0, readsize);
				totalSize += readsize;// 此处可以实时获知下载的量
				// 为了防止频繁的通知导致应用吃紧，百分比增加1才通知一次
				int temp = (int) (totalSize * 100 / updateTotalSize);
				if (downloadCount == 0 || temp - 1 >= downloadCount) {
					downloadCount += 1;
					Message msg = Message.obtain();
					msg.what = 1;
					msg.arg1 = temp;
					mHandler.sendMessage(msg);
				}
			}
		} finally {
			// The nested finally blocks close the input, then the output, then disconnect, so a
			// failure in one close does not skip the rest.
			try {
				if (is != null) {
					is.close();
				}
			} finally {
				try {
					if (os != null) {
						os.close();
					}
				} finally {
					httpConnection.disconnect();
				}
			}
		}
		return downloadCount;
	}

	/**
	 * Built with the no-argument constructor, so it handles messages on the Looper of the thread
	 * that constructed the manager, including those sent from doInBackground.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A download without notification (the background refresh) has nothing to show.
			if (mNotification == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				mNotificationManager.cancel(notification_id);
				break;
			case 1:
				int rate = msg.arg1;
				// At 100% the progress notification is removed. Message 2, sent right after the
				// download, posts it again with the unzip layout.
				if (rate < 100) {
					RemoteViews contentview = mNotification.contentView;
					contentview.setTextViewText(R.id.notificationPercent, rate
							+ "%");
					contentview.setProgressBar(R.id.notificationProgress, 100,
							rate, false);
					mNotificationManager.notify(notification_id,
							mNotification);
				} else {
					// 下载完毕后变换通知形式
					mNotificationManager.cancel(notification_id);
				}
				break;
			case 2:
				// Replaces the progress layout with a text layout whose bar is pinned full, since
				// unpacking reports no progress.
				RemoteViews contentview = new RemoteViews(context.getPackageName(), R.layout.notification_text_item);
				contentview.setTextViewText(R.id.notificationTitle, "正在解压文件中");
				mNotification.contentView = contentview;
				contentview.setProgressBar(R.id.notificationProgress, 100,100,false);
				mNotificationManager.notify(notification_id, mNotification);
				break;
			case 3:
				RemoteViews contentview2 = new RemoteViews(context.getPackageName(), R.layout.notification_text_item);
				contentview2.setTextViewText(R.id.notificationTitle, "正在解压解析数据中");
				mNotification.contentView = contentview2;
				contentview2.setProgressBar(R.id.notificationProgress, 100,100,false);
				mNotificationManager.notify(notification_id, mNotification);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 创建通知栏
	 */
	private void createNotification(String title) {
		int icon = R.drawable.logo;
		CharSequence tickerText = "开始下载扩展信息";
		long when = System.currentTimeMillis();
		mNotification = new Notification(icon, tickerText, when);
		// 放置在"正在运行"栏目中
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.notification_item);
		contentView.setTextViewText(R.id.notificationTitle, title);
		mNotification.contentView = contentView;
		// Posted under the notification_id that onPreExecute set just before.
		mNotificationManager.notify(notification_id, mNotification);
	}

	/**
	 * 单词扩展信息数据下载
	 * 
	 */
	private class ExtDownLoadTask extends AsyncTask<Integer, Integer, ResType> {

		private boolean isNotification = false;
		private String name = null;

		public ExtDownLoadTask(boolean isNotification, String name) {
			super();
			this.isNotification = isNotification;
			this.name = name;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the thread that started the task, before doInBackground, so the id is in
			// place before any handler message uses it.
			notification_id = ExtPropertyUtil.getNotificationId(name);
			if (isNotification) {
				createNotification(ExtPropertyUtil.getNotificationTitle(name));
			}
		}

		@Override
		protected ResType doInBackground(Integer... params) {
			// 首先拼出下载文件URL地址
			String extZipUrl = ResourceDownLoadUtils.getExtZipUrl(name);
			// The file name is the URL's last path segment; for example, ".../cet4_3.zip" gives
			// "cet4_3.zip".
			String fileName = extZipUrl.substring(
					extZipUrl.lastIndexOf("/") + 1, extZipUrl.length());
			FileUtils.createExtFile(fileName);
			long startTime = System.currentTimeMillis();

			try {
				/**
				 * 1.下载单词扩展信息zip文件
				 */
				downloadUpdateFile(extZipUrl, (FileUtils.EXT_FOLDER + fileName));
				print_info("下载文件耗时："+(System.currentTimeMillis()-startTime));
				sendMessage(2);
				
				/**
				 * 2.解压单词扩展信息zip文件
				 */
				startTime = System.currentTimeMillis();
				File zipFile = new File(FileUtils.EXT_FOLDER + fileName);// 压缩文件
				// Strips the extension: "cet4_3.zip" becomes "cet4_3", the folder the archive is
				// unpacked into.
				String filePath = fileName.substring(0,
						fileName.lastIndexOf("."));// 解压路径
				try {
					ZipUtils.upZipFile(zipFile, FileUtils.EXT_FOLDER
							+ filePath);
				} catch (ZipException e) {
					throw e;
				} catch (IOException e) {
					throw e;
				}
				// 删除文件
				if (zipFile.exists()) {
					zipFile.delete();
				}
				print_info("解压文件耗时："+(System.currentTimeMillis()-startTime));
				sendMessage(3);
						
				/**
				 * 3.解析并插入扩展信息数据
				 */
				String version = filePath.substring(filePath.lastIndexOf("_") + 1);
				FileInputStream fis = new FileInputStream(FileUtils.EXT_FOLDER + filePath + File.separator + filePath+".proto");
				try {
					VocabExtInfoProto.ExtInfoList list = VocabExtInfoProto.ExtInfoList.parseFrom(fis);
					CeVocabExtUtils.batchCeVocabExt(list.getExtInfoList(),version);
				} finally {
					fis.close();
				}
				print_info("插入数据耗时："+(System.currentTimeMillis()-startTime));
				
				// Stored only after parsing and insertion succeed, so any earlier exception leaves
				// the recorded version unchanged.
				ResourceDownLoadUtils.setExtProperty(name,version);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Sent after both success and failure, to remove the notification.
			sendMessage(0);
			return null;
		}

		@Override
		protected void onPostExecute(ResType result) {
			super.onPostExecute(result);
			ExtPropertyUtil.setStatus(name, 0);
		}
	}

}
