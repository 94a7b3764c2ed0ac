/*
 * Checks the server for a newer vocabulary package for one language, downloads it as a zip,
 * unpacks it, feeds each extracted JSON file to the database parser and then stores the new
 * version. The worker thread reaches the UI only through sendMessage, which posts what-codes to
 * mHandler; the handler switches one DialogVocabUpdate between a spinner layout and a progress
 * layout, and shows toasts. updateTotalSize is written by downloadFile and read by the handler to
 * turn byte counts into percentages. The stored version changes only when download and parsing
 * finish without throwing.
 */
package cn.com.sollelor.obbetia.task.extend;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.db.extend.utils.CeVocabVersionUtils;
import cn.com.sollelor.obbetia.db.version.DbVersionUtils;
import cn.com.sollelor.obbetia.result.VocabUpdateResult;
import cn.com.sollelor.obbetia.task.CommonTask;
import cn.com.sollelor.obbetia.task.IResultCallback;
import cn.com.sollelor.obbetia.task.TaskMark;
import cn.com.sollelor.obbetia.utils.FileUtils;
import cn.com.sollelor.obbetia.utils.HttpToolKit;
import cn.com.sollelor.obbetia.utils.JsonUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;
import cn.com.sollelor.obbetia.utils.ZipUtils;
import cn.com.sollelor.obbetia.view.DialogVocabUpdate;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class VocabUpdateTask extends CommonTask<VocabUpdateResult>{
	/**
	 * Content length from the download response, or -1 when the server sends none; UPDATE_DIALOG
	 * uses it as the percentage denominator.
	 */
	private int updateTotalSize = 0;
    private static final int SHOW_HORIZONTAL_DIALOG = 1;
    private static final int SHOW_SPINNER_DIALOG = 2;
    private static final int UPDATE_DIALOG = 3;
    private static final int HIDE_DIALOG = 4;
    private static final int SHOW_TOAST = 100;
    private Context mContext;
    private DialogVocabUpdate dialog;
    private int lang_id;
    
    public VocabUpdateTask(Context target, IResultCallback callback,int lang_id) {
        super(target, TaskMark.VOCAB_UPDATE_MARK, callback, VocabUpdateResult.class);
        mContext = target;
        this.lang_id = lang_id;
        // Not cancelable, so the dialog closes only through HIDE_DIALOG or the unknown-size
        // fall-through in the handler.
        this.dialog = new DialogVocabUpdate(target);
        this.dialog.setCancelable(false);
    }

    protected void onPreExecute(Context target) {
        super.onPreExecute(target);
        sendMessage(SHOW_SPINNER_DIALOG,"正在请求数据...");
    }
    
	@Override
	protected VocabUpdateResult doInBackground(Context target, String... params) {
		VocabUpdateResult result = null;
		try {
			// The locally stored version is posted with lang_id in the request body.
			int version = CeVocabVersionUtils.getVersion(lang_id);
			JSONObject json = new JSONObject();
			json.put("lang_id", lang_id);
			json.put("version", version);
			String response = HttpToolKit.post2(URLs.getUrlVocabUpdate(),json.toString());
			result = JsonUtils.getResult(response, VocabUpdateResult.class);
			// A null parse result is reported as already up to date, res 0 starts the download,
			// and any other res shows the server's own message.
			if (result == null) {
				sendMessage(SHOW_TOAST, "亲，你已经是最新数据~");
			} else if (result != null && result.getRes() == 0) {
				LogUtils.printLogi_HQX("下载文件路径:"+result.getUpdate_path());
				String fileName = downloadFile(true,result.getUpdate_path());
				parseDownFile(fileName);
				// Runs only after parseDownFile returns normally, so any failure above leaves the
				// old version stored.
				CeVocabVersionUtils.saveVersion(lang_id, result.getVersion());
				sendMessage(SHOW_TOAST, "更新成功~");
			} else {
				sendMessage(SHOW_TOAST, result.getMsg());
			}

		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(SHOW_TOAST, "更新失败!");
		}
		return result;
	}
	
	protected void onPostExecute(Context target, VocabUpdateResult result) {
        super.onPostExecute(target, result);
        sendMessage(HIDE_DIALOG);
    }

	private String downloadFile(Boolean isNotice,String url) throws Exception {
		sendMessage(SHOW_HORIZONTAL_DIALOG);
		float downloadCount = 0;
		int totalSize = 0;
		URL down_url = new URL(url);
		HttpURLConnection httpURLConnection = (HttpURLConnection) down_url
				.openConnection();
		httpURLConnection.setConnectTimeout(URLs.CONNECT_TIME_OUT_DL);
		httpURLConnection.setReadTimeout(URLs.READ_TIME_OUT_DL);
		// Read before the response code is checked.
		updateTotalSize = httpURLConnection.getContentLength();
		// Only 404 is rejected here; other error codes make getInputStream throw an IOException.
		if (httpURLConnection.getResponseCode() == 404) {
			throw new Exception("fail!");
		}
		
		// The last path segment is the local name, e.g. ".../pack/en_5.zip" gives "en_5.zip", and
		// an existing file with that name is overwritten.
		String fileName = url.substring(url.lastIndexOf("/")+1, url.length());

		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			inputStream = httpURLConnection.getInputStream();
			// 创建下载目录
			File downFloder = new File(FileUtils.DOWDLONGS_FOLDER);
			if (!downFloder.exists()) {
				downFloder.mkdirs();
			}
			outputStream = new FileOutputStream(FileUtils.DOWDLONGS_FOLDER
					+ fileName, false);// 文件不存在会自动创建
			byte buffer[] = new byte[4096];
			int readsize = 0;
			while ((readsize = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, readsize);
				totalSize += readsize;
				// 为了防止频繁的通知导致应用吃紧，进度增加0.6%才通知一次
				float temp = (float)totalSize*1.0f / (float)updateTotalSize;
				// The first chunk always notifies and sets the threshold to 0.006; the next notice
				// needs a fraction of at least 0.012, and so on. The threshold grows by only 0.006
				// per notice, so after a large jump every chunk notifies until it catches up. With
				// an unknown size the fraction is negative and only the first chunk notifies.
				if (downloadCount == 0 || temp - 0.006f >= downloadCount) {
					downloadCount += 0.006f;
					if (isNotice) {
						sendMessage(UPDATE_DIALOG,totalSize);
					}
				}
			}
			outputStream.flush();
			if (isNotice) {
				// A final notice so the bar shows the full byte count, since the throttle may have
				// skipped the last chunks.
				sendMessage(UPDATE_DIALOG,totalSize);
			}
		} finally {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (outputStream != null) {
				outputStream.close();
			}
		}
		return fileName;
	}
	
	private void parseDownFile(String fileName) throws Exception{
		sendMessage(SHOW_SPINNER_DIALOG,"正在解压数据...");
		File zipFile = new File(FileUtils.DOWDLONGS_FOLDER + fileName);
		// Strips the extension for the extraction folder, e.g. "en_5.zip" becomes "en_5"; a name
		// with no dot makes substring throw and fails the whole update.
		String filePath = fileName.substring(0, fileName.lastIndexOf("."));
		ZipUtils.upZipFile(zipFile, FileUtils.DOWDLONGS_FOLDER + filePath);
		sendMessage(SHOW_SPINNER_DIALOG,"正在解析数据...");
		File folder = new File(FileUtils.DOWDLONGS_FOLDER + filePath);
		if (folder != null && folder.exists()) {
			File childFiles[] = folder.listFiles();
			for (int i = 0; i < childFiles.length; i++) {
				File file = childFiles[i];
				// parseFile returns false only on I/O errors, and such files are kept; a JSON
				// error throws out of this loop instead, so later files and the zip are not
				// removed.
				boolean isParseSuccess = parseFile(file);
				if (isParseSuccess) {
					file.delete();
				}
			}
			// The zip is removed even when some files returned false.
			if (zipFile != null && zipFile.exists()) {
				zipFile.delete();
			}
		} else {
			LogUtils.printLogi_HQX("解压data文件不存在...");
		}
	}
	
	private static boolean parseFile(File f) {
		boolean isSuccess = false;
		BufferedInputStream bis = null;
		ByteArrayOutputStream bos = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(f));
			bos = new ByteArrayOutputStream();
			byte[] dataBuf = new byte[4096];
			int len = -1;
			while ((len = bis.read(dataBuf)) != -1) {
				bos.write(dataBuf, 0, len);
			}
			byte[] buf = bos.toByteArray();
			// The whole file is read into memory and decoded as UTF-8 before parsing.
			String jsonString = new String(buf, "UTF-8");
			parseJson(jsonString);
			bis.close();
			bis = null;
			isSuccess = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isSuccess;
	}
	
	private static void parseJson(String jsonData) {
		try {
			DbVersionUtils.parseJson(jsonData);
			LogUtils.printLogi_HQX("解析文件json成功...");
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.printLoge_HQX("解析文件json异常...");
			// Rethrown unchecked so it escapes the IOException catches in parseFile and ends the
			// update with the failure toast.
			throw new RuntimeException(e);
		}
	}
    
    /**
     * Built without a Looper, so it posts to the thread that constructs the task; the dialog and
     * toast calls run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SHOW_HORIZONTAL_DIALOG:
            	dialog.showDownloadLayout("正在下载数据,请稍后...", 0, 100);
            	break;
            case SHOW_SPINNER_DIALOG:
            	// SHOW_SPINNER_DIALOG must carry a String.
            	String message = (String) msg.obj;
            	dialog.showRequestLayout(message);
            	break;
            case UPDATE_DIALOG:
            	if (updateTotalSize > 0) {
                	int progress = (int) msg.obj;
                	// Multiplied as long to avoid int overflow: 30,000,000 bytes × 100 is above
                	// the int limit. For 2,048,000 of 4,096,000 bytes the result is 50.
                	int progrocess = (int) ((long) progress * 100 / updateTotalSize);
                	dialog.showDownloadLayout("正在下载数据,请稍后...", progrocess, 100);
                	break;
            	}
            	// 总大小未知时落入下一分支，关闭对话框
            case HIDE_DIALOG:
            	dialog.dismiss();
            	break;
            case SHOW_TOAST:
				Toast.makeText(mContext, String.valueOf(msg.obj),
						Toast.LENGTH_SHORT).show();
            	break;
            default:
            	break;
            }
        }

    };

    /**
     * Messages come from the handler's pool; obj stays null when none is given, which is fine for
     * the codes that don't read it.
     */
    private void sendMessage(int what, Object obj) {
        Message message = mHandler.obtainMessage();
        message.what = what;
        if (obj != null) {
            message.obj = obj;
        }
        message.sendToTarget();
    }

    private void sendMessage(int what) {
        sendMessage(what, null);
    }
}
