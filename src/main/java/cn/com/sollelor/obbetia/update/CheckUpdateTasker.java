package cn.com.sollelor.obbetia.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.utils.AppHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

/**
 * 检查软件更新：读取 URLs.getUrlCheckUpdateXml() 上的更新描述，与本机版本号比较，
 * 结果发给 SoftwareUpdateManager 的 handler。
 * <p>
 * The description is XML:
 * {@code <update><version>12</version><uri>/desk/apk/obbetia.apk</uri><desc>...</desc><force>0</force></update>}
 * where version is the newest versionCode and uri a path under URLs.getUrlUpdateMain()
 * (UpdateTask downloads from there). Messages: 99 with {uri, desc, force} when version is newer
 * than ours, 999 with a text when it is not, 9999 with a text when the check fails (arg1 2 for a
 * check by hand, 1 otherwise).
 */
public class CheckUpdateTasker extends AsyncTask<Void, Void, String[]> {
	private static final String TAG = "CheckUpdateTasker";
	private Context mContext;
	private Handler mHandler;
	private SoftwareUpdateManager.CheckType mCheckType;
	private boolean mShowCheckProgress;
	private ProgressDialog mProgressDialog;

	public CheckUpdateTasker(Context context, Handler handler,
			SoftwareUpdateManager.CheckType checkType, boolean isShowCheckProgress) {
		mContext = context;
		mHandler = handler;
		mCheckType = checkType;
		mShowCheckProgress = isShowCheckProgress;
	}

	@Override
	protected void onPreExecute() {
		if (mCheckType == SoftwareUpdateManager.CheckType.CHECK_HAND && mShowCheckProgress) {
			mProgressDialog = ProgressDialog.show(mContext, null,
					mContext.getText(R.string.check_update_for_result), true, false);
		}
	}

	/**
	 * Returns {uri, desc, force} of a newer version, an empty array when there is none, or null
	 * when the check failed.
	 */
	@Override
	protected String[] doInBackground(Void... params) {
		String[] info = new String[] { "0", "", "", "0" };
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(URLs.getUrlCheckUpdateXml()).openConnection();
			conn.setConnectTimeout(1000 * 60);
			conn.setReadTimeout(1000 * 60);
			InputStream is = conn.getInputStream();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			String[] tags = { "version", "uri", "desc", "force" };
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG) {
					for (int i = 0; i < tags.length; i++) {
						if (tags[i].equals(parser.getName())) {
							info[i] = parser.nextText().trim();
						}
					}
				}
			}
			is.close();
			if (Integer.parseInt(info[0]) <= AppHelper.getVersionCode()) {
				return new String[0];
			}
			return new String[] { info[1], info[2], info[3] };
		} catch (Exception e) {
			Log.i(TAG, "check failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String[] info) {
		dismissProgress();
		Message msg = mHandler.obtainMessage();
		if (info == null) {
			msg.what = 9999;
			msg.arg1 = mCheckType == SoftwareUpdateManager.CheckType.CHECK_HAND ? 2 : 1;
			msg.obj = mContext.getString(R.string.http_exception_error);
		} else if (info.length > 0) {
			msg.what = 99;
			msg.obj = info;
		} else {
			msg.what = 999;
			msg.obj = mContext.getString(R.string.already_latest_version);
		}
		mHandler.sendMessage(msg);
	}

	@Override
	protected void onCancelled() {
		dismissProgress();
	}

	private void dismissProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
