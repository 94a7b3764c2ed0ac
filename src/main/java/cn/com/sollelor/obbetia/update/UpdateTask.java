/*
 * Downloads an update file named by a relative path, resumes a partial copy, and reports each
 * outcome to mUpdateHandler with SoftwareUpdateManager message codes. doInBackground calls
 * toUpdate, which splits the path into fileNa and fileEx, adds the URLs.getUrlUpdateMain() prefix
 * and hands the full URL to downFile. For a URL not seen before, downFile runs getDataSource on a
 * new thread and returns at once. getDataSource gets the length from getFileSize, checks free
 * space and appends to a file from getFile. It posts REFRESH_UPDATE_PROGRESS for each chunk and
 * ends with DOWN_SUCCESS, DOWN_FAIL or SD_NOVOLUME plus DESTROY_UPDATE_PROGRESS. cancelUpdate
 * clears the volatile isDowning flag, which the copy loop checks after every read.
 */
package cn.com.sollelor.obbetia.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 更新任务
 * 
 */
public class UpdateTask extends AsyncTask<String, Integer, Integer> {

    private static String TAG = "UpdateTask";
	private Context mContext;
	private Handler mUpdateHandler;
	private String mUpdateUri;// 地址
	private String currentFilePath = "";
	private String fileEx = "";// 该文件的后缀名
	private String fileNa = "";// 该文件的名字

	private volatile boolean isDowning = true;

	public UpdateTask(Context context, Handler handler, String uri) {
		mContext = context;
		mUpdateHandler = handler;
		mUpdateUri = uri;
	}

	/**
	 * For a new URL the copying runs on the thread started in downFile, which sees only isDowning,
	 * not the AsyncTask's cancelled state.
	 */
	public void cancelUpdate() {
		isDowning = false;
		cancel(true);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(String... params) {
		// Returns as soon as toUpdate has handed the work off, not when the download ends, so a 0
		// result says nothing about success.
		if (isCancelled()) {
			return 1;
		}
		isDowning = true;
		toUpdate();
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (result == 1) {
			destroyProgress(0);
		}
	}

	// 解析文件名并开始下载
	private void toUpdate() {
		// For a path such as dir/App.APK this gives fileEx "apk" and fileNa "App"; the local file
		// is later named fileNa.fileEx, so its extension is lower-cased.
		String tmpUri = mUpdateUri;
		fileEx = tmpUri
				.substring(tmpUri.lastIndexOf(".") + 1, tmpUri.length())
				.toLowerCase();
		fileNa = tmpUri.substring(tmpUri.lastIndexOf("/") + 1,
				tmpUri.lastIndexOf("."));
		String strFullUrl = URLs.getUrlUpdateMain() + mUpdateUri;
		Log.i(TAG, strFullUrl);
		downFile(strFullUrl);

	}

	/*
	 * 同一地址直接下载，新地址则在新线程中下载
	 */
	private void downFile(final String strFullPath) {
		try {
			// currentFilePath starts empty, so a task's first call always takes the threaded
			// branch; a repeat of the same URL runs on the calling thread, and the catch below
			// only prints its errors.
			if (strFullPath.equals(currentFilePath)) {
				synchronized (this) {
					getDataSource(strFullPath);
				}
			} else {
				currentFilePath = strFullPath;
				Runnable run = new Runnable() {

					@Override
					public void run() {
						try {
							synchronized (this) {
								getDataSource(strFullPath);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Message msg = mUpdateHandler.obtainMessage();
							msg.what = SoftwareUpdateManager.DOWN_FAIL;
							msg.obj = "下载更新文件失败！";
							mUpdateHandler.sendMessage(msg);
							// 关闭progress
							destroyProgress(0);
						}

					}
				};
				new Thread(run).start();

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/*
	 * 获得并写入文件
	 */
	private void getDataSource(String strPath) throws Exception {
		StringBuilder getUrl = new StringBuilder();
		getUrl.append(strPath);
		Log.i(TAG, "getUrl:" + getUrl);
		URL myURL = new URL(getUrl.toString());
		HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
		// 获取文件的大小
		long fileLeng = getFileSize(getUrl.toString());
		Log.i(TAG, "fileLeng:" + fileLeng);
		// getFileSize gives -2 for an HTTP error status and -1 when there is no Content-Length or
		// the request failed; both end here with DOWN_FAIL.
		if (fileLeng < 0) {
			Message msg = mUpdateHandler.obtainMessage();
			msg.what = SoftwareUpdateManager.DOWN_FAIL;
			msg.obj = "下载更新文件失败！";
			mUpdateHandler.sendMessage(msg);
			// 关闭progress
			destroyProgress(0);
			conn.disconnect();
		} else {
			// 判断SD卡空间是否满足
			if (fileLeng >= Math.abs(StorageUtils.getAvailableSDCardSize())) {
				Log.i(TAG, "fileLeng:" + fileLeng + "   checkSDKSize:"
						+ StorageUtils.getAvailableSDCardSize());
				Message msg = mUpdateHandler.obtainMessage();
				msg.what = SoftwareUpdateManager.SD_NOVOLUME;
				mUpdateHandler.sendMessage(msg);
				// 关闭progress
				destroyProgress(0);
				conn.disconnect();
			} else {
				// getFile returns null when external storage is not mounted; the length call then
				// throws, and the exception goes to downFile's handler.
				File tempFile = getFile(fileNa + "." + fileEx);
				long fileSize = tempFile.length();
				Log.i(TAG, "fileSize:" + fileSize);
				// Append mode keeps the bytes from an earlier attempt, so the download continues
				// where it stopped.
				FileOutputStream fos = new FileOutputStream(tempFile, true);
				// A partial file asks only for the rest: with 300 of 1000 bytes on disk it sends
				// bytes=300-. This has to happen before getInputStream opens the connection;
				// getFileSize used its own connection.
				if (fileSize > 0 && fileSize < fileLeng && isDowning) {
					// 设置范围，格式为Range：bytes x-y;
					String sProperty = "bytes=" + fileSize + "-";
					conn.setRequestProperty("range", sProperty);
				}
				if (fileSize < fileLeng) {
					conn.setDoInput(true);
					InputStream is = null;
					try {
						is = conn.getInputStream();

						if (is == null) {
							conn.disconnect();
							throw new RuntimeException("stream is null");
						}
						byte[] buf = new byte[4096];
						int nRead = 0;
						// 将网络数据流写入本地文件中
						while ((nRead = is.read(buf, 0, 4096)) > 0
								&& fileSize < fileLeng && isDowning) {
							fos.write(buf, 0, nRead);
							fileSize += nRead;
							// 展示进度条
							notifyProgress((int) fileLeng, (int) fileSize);
						}
						fos.flush();
					} finally {
						conn.disconnect();
						try {
							if (is != null) {
								is.close();
							}
							fos.close();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					Log.i("lls", "大小一致_destroyProgress");
					if (fileSize == tempFile.length()) {
						Log.i(TAG, "文件大小是否一致：true");
					} else {
						Log.i(TAG, "文件大小是否一致：false");
					}
					// A cancelled download only closes the progress display; no success or failure
					// message is sent.
					if (!isDowning) {
						// 关闭进度条
						destroyProgress(0);
					} else {
						// 下载结束，判断已下载大小是否与文件大小一致
						if (String.valueOf(fileSize).equals(
								String.valueOf(fileLeng))) {
							// 关闭进度条
							destroyProgress(1);
							// 下载完成
							Message message = mUpdateHandler.obtainMessage();
							message.what = SoftwareUpdateManager.DOWN_SUCCESS;
							message.obj = "下载成功！";
							// 发送消息
							mUpdateHandler.sendMessage(message);
						} else {
							Message message = mUpdateHandler.obtainMessage();
							message.what = SoftwareUpdateManager.DOWN_FAIL;
							message.obj = "下载失败！";
							mUpdateHandler.sendMessage(message);
						}
					}
				} else {
					// The file on disk already has at least the reported length, so nothing is
					// fetched. Success is reported, the progress display is closed and the
					// installer opens the existing file.
					Log.i(TAG, "fileLeng:" + fileLeng + "   checkSDKSize:"
							+ StorageUtils.getAvailableSDCardSize());

					Message msg = mUpdateHandler.obtainMessage();
					msg.what = SoftwareUpdateManager.DOWN_SUCCESS;
					msg.obj = "下载成功！";
					mUpdateHandler.sendMessage(msg);

					conn.disconnect();
					// 关闭进度条
					destroyProgress(0);
					fos.close();
					installAPK(tempFile);
					conn.disconnect();
				}
			}
		}

	}

	/*
	 * 关闭进度条
	 */
	public void destroyProgress(int flag) {
		// Sends DESTROY_UPDATE_PROGRESS with flag in arg1; this class passes 1 only after a
		// completed download and 0 otherwise.
		Message msg = mUpdateHandler.obtainMessage();
		msg.what = SoftwareUpdateManager.DESTROY_UPDATE_PROGRESS;
		msg.arg1 = flag;
		mUpdateHandler.sendMessage(msg);
	}

	/*
	 * 通知进度条
	 */
	private void notifyProgress(final int totalCount, final int currentCount) {
		// Each call starts its own thread that sleeps 50 ms before posting, so progress messages
		// lag behind the write they describe; arg1 holds the total and arg2 the bytes written so
		// far.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				final Message msg = mUpdateHandler.obtainMessage();
				msg.arg1 = totalCount;
				msg.arg2 = currentCount;
				msg.what = SoftwareUpdateManager.REFRESH_UPDATE_PROGRESS;
				mUpdateHandler.sendMessage(msg);
			}
		}).start();
	}

	/*
	 * 安装程序
	 */
	private void installAPK(File f) {
		Log.i(TAG, "installAPK");

		// FLAG_ACTIVITY_NEW_TASK lets the installer start from a context that is not an activity.
		Intent intent = new Intent();
		// 执行动作
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		String type = getMIMEType(f);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(f), type);
		mContext.startActivity(intent);
	}

	/*
	 * 根据文件后缀名获得对应的MIME类型。
	 * 
	 * @param f
	 */
	private String getMIMEType(File f) {

		String type = "";
		String fName = f.getName();
		String end = fName
				.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();

		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			type = "image";
		} else if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else {
			type = "*";
		}

		if (end.equals("apk")) {

		} else {
			type = type + "/*";
		}
		return type;
	}

	/*
	 * 呼叫该get方法后创建一个文件在手机设备上，返回一个File对象。
	 * 
	 * @param fileName
	 * 
	 * @return
	 */
	public File getFile(String fileName) {
		File file = null;
		// Returns null when external storage is not mounted. Otherwise it creates the obbeTia
		// folder and an empty file as needed, so the returned file exists unless creation failed.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String EXTERN_PATH = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + File.separator + "obbeTia";
			File f = new File(EXTERN_PATH);
			if (!f.exists()) {
				f.mkdirs();
			}
			file = new File(EXTERN_PATH, fileName);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}

	/*
	 * 通过url得到文件大小
	 */
	public long getFileSize(String sUrl) {
		int nFileLength = -1;
		Log.i(TAG, "sUrl:" + sUrl);
		HttpURLConnection httpURLConnection = null;
		try {
			URL url = new URL(sUrl);
			httpURLConnection = (HttpURLConnection) url
					.openConnection();
			httpURLConnection.setRequestProperty("User-Agent",
					"Internet Explorer");
			int responseCode = httpURLConnection.getResponseCode();
			// Any status of 400 or above returns -2 before the headers are read; the finally block
			// still disconnects.
			if (responseCode >= 400) {
				Log.i(TAG, "Error Code:" + responseCode);
				return -2;
			}
			String sHeader;
			// Header keys are read from index 1, since index 0 is the status line, which has no
			// key. The first null key ends the search and leaves -1 if Content-Length never
			// appeared.
			for (int i = 1;; i++) {
				sHeader = httpURLConnection.getHeaderFieldKey(i);
				if (sHeader != null) {
					if ("Content-Length".equalsIgnoreCase(sHeader)) {
						nFileLength = Integer.parseInt(httpURLConnection
								.getHeaderField(sHeader));
						break;
					}
				} else {
					break;
				}
			}
		} catch (MalformedURLException e) {
			Log.i(TAG, "MalformedURLException。。。。。。");
		} catch (IOException e) {
			Log.i(TAG, "IOException。。。。。。");
		} finally {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}
		return nFileLength;
	}

}
