package cn.com.sollelor.obbetia.qzelibrary;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.qzelibrary.db.utils.DocInfoUtils;
import cn.com.sollelor.obbetia.utils.HttpToolKit;
import cn.com.sollelor.obbetia.utils.LogUtils;
import cn.com.sollelor.obbetia.utils.MD5Utils;

/**
 * 上传 doc_info 中服务器还没有的文档，完成后停止
 */
public class UploadService extends Service {

	public static void startService(Context context) {
		context.startService(new Intent(context, UploadService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread() {
			@Override
			public void run() {
				for (File file : DocInfoUtils.getNotUploadFiles()) {
					Map<String, File> files = new HashMap<String, File>();
					files.put(file.getAbsolutePath(), file);
					String response = HttpToolKit.postImage(URLs.getUrlDocumentUpload(), new HashMap<String, Object>(), files);
					try {
						if (response != null && new JSONObject(response).getInt("res") == 0) {
							DocInfoUtils.insertUploaded(MD5Utils.getMD5(file));
						}
					} catch (Exception e) {
						LogUtils.e("UploadService", "upload " + file + ": " + e);
					}
				}
				stopSelf();
			}
		}.start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
