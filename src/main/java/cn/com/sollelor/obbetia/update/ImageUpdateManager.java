/*
 * Uploads an image file with text fields to the user upload URL on a background AsyncTask, then
 * hands the parsed ImageRsp to a listener on the main thread. The upload happens only when the app
 * config holds an official_user_id other than "0". Otherwise, or when the response is empty or
 * cannot be parsed, the listener receives null. A non-zero res in the response is shown to the
 * user as a long toast of its message.
 */
package cn.com.sollelor.obbetia.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.result.ImageRsp;
import cn.com.sollelor.obbetia.utils.HttpToolKit;
import cn.com.sollelor.obbetia.utils.JsonUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ImageUpdateManager {
	public static final String TAG = ImageUpdateManager.class.getSimpleName();

	private Context mContext = null;
	private ProgressDialog mProgressDialog = null;

	public ImageUpdateManager(Context context) {
		mContext = context;
	}

	public interface ImageListener {
		void complete(ImageRsp result);
	}

	public void update(boolean isUpdateByHand, String type, String filePath,
			ImageListener listener) {
		ImageTask task = new ImageTask(isUpdateByHand, type, filePath, listener);
		task.execute();
	}
	
	/**
	 * Adds a target number and verse texts to the form fields; the shorter overload sends target 0
	 * and empty verses.
	 */
	public void update(boolean isUpdateByHand, String type, int nTarget, String strVerse, String strVerseCN, String filePath,
			ImageListener listener) {
		ImageTask task = new ImageTask(isUpdateByHand, type, nTarget, strVerse, strVerseCN, filePath, listener);
		task.execute();
	}

	private class ImageTask extends AsyncTask<String, Integer, ImageRsp> {
		private boolean isShowDialog;
		private String type;
		private String filePath;
		private ImageListener listener;
		private int nTarget = 0;
		private String strVerse = "";
		private String strVerseCN = "";

		public ImageTask(boolean isUpdateByHand, String type, int nTarget,
				String strVerse, String strVerseCN, String filePath,
				ImageListener listener) {
			super();
			isShowDialog = isUpdateByHand;
			this.type = type;
			this.filePath = filePath;
			this.listener = listener;
			this.nTarget = nTarget;
			this.strVerse = strVerse;
			this.strVerseCN = strVerseCN;
		}

		public ImageTask(boolean isUpdateByHand, String type, String filePath,
				ImageListener listener) {
			super();
			isShowDialog = isUpdateByHand;
			this.type = type;
			this.filePath = filePath;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ImageRsp doInBackground(String... params) {
			ImageRsp imageRsp = null;
			Map<String, Object> pmsMap = new HashMap<String, Object>();
			String userid = ConfigHelper.getAppConfig(AppContext.getInstance())
					.get("official_user_id", "0");
			// The default "0" means no user is configured; the task then returns null without
			// making any request.
			if (userid != null && !"0".equals(userid)) {
				pmsMap.put("user_id", userid);
				pmsMap.put("type", type);
				pmsMap.put("target", nTarget);
				pmsMap.put("verse", strVerse);
				pmsMap.put("verse_cn", strVerseCN);
				
				// The file map is keyed by the file's own path.
				Map<String, File> files = new HashMap<String, File>();
				files.put(filePath, new File(filePath));
				String resp = HttpToolKit
						.postImage(URLs.getUrlUserUpload(), pmsMap,
								files);
				LogUtils.LogdTest("resp upload image:" + resp);
				try {
					if (!TextUtils.isEmpty(resp)) {
						LogUtils.printLogi_WEB_HQX(ImageUpdateManager.class,
								"response:" + resp);
						// A parse exception is only printed, which leaves imageRsp null.
						imageRsp = JsonUtils.getResult(resp, ImageRsp.class);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			return imageRsp;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(ImageRsp result) {
			super.onPostExecute(result);
			// The listener is called for null results too, before any toast is shown.
			if (listener != null) {
				listener.complete(result);
			}
			// A res of 0 counts as success and shows nothing, and a null result shows nothing
			// either.
			if (result != null && result.getRes() != 0) {
				Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
