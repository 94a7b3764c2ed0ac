/*
 * Loads the extension entries of one vocabulary item off the main thread and passes them to the
 * caller's listener, with a flag for when the data must be downloaded first. getCeVocabExt maps
 * level_id to a name through ExtPropertyUtil and starts a VocabExtTask that queries
 * CeVocabExtUtils. onPostExecute then chooses the callback on the main thread.
 */
package cn.com.sollelor.obbetia.update;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import cn.com.sollelor.obbetia.db.bean.CeVocabExt;
import cn.com.sollelor.obbetia.db.extend.utils.CeVocabExtUtils;
import cn.com.sollelor.obbetia.utils.ExtPropertyUtil;

import java.util.List;

public class VocabExtManager {

	private static final String TAG = VocabExtManager.class.getSimpleName();
	private Context context;
	/**
	 * Each getCeVocabExt call overwrites this, so a task still running when another call arrives
	 * reports to the newer listener.
	 */
	private CallbackListener listener;

	public interface CallbackListener {
		void callback(List<CeVocabExt> exts, boolean needDownload);
	}

	private static void print_info(String msg){
		Log.i(TAG, msg);
	}

	public VocabExtManager(Context context) {
		this.context = context;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void getCeVocabExt(final int vocab_id, final int level_id, final CallbackListener listener) {
		this.listener = listener;
		final String name = ExtPropertyUtil.getName(level_id);
		VocabExtTask task = new VocabExtTask(vocab_id, name);
		// On newer platforms the task goes to the thread pool, so several lookups can run at once
		// instead of queuing on the default serial executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	private class VocabExtTask extends AsyncTask<Void, Void, List<CeVocabExt>> {

		private int vocab_id;
		private String name;

		public VocabExtTask(int vocab_id, String name) {
			this.vocab_id = vocab_id;
			this.name = name;
		}

		@Override
		protected List<CeVocabExt> doInBackground(Void... params) {
			print_info("vocab_id:" + vocab_id + ",name:" + name);
			List<CeVocabExt> exts = CeVocabExtUtils.getCeVocabExts(vocab_id);
			return exts;
		}

		@Override
		protected void onPostExecute(List<CeVocabExt> result) {
			super.onPostExecute(result);
			// A null result asks for a download only when no load is in progress and the stored
			// version is "0". While a load runs, a toast is shown, and as in every other case the
			// listener gets needDownload false.
			if (result == null) {
				if (ExtPropertyUtil.loadStatus(name)) {
					Toast.makeText(context, ExtPropertyUtil.getNotificationTitle(name), Toast.LENGTH_SHORT).show();
				} else {
					String version = ExtPropertyUtil.getProperty(name);
					if ("0".equals(version)) {
						if (listener != null) {
							listener.callback(result, true);
						}
						return;
					}
				}
			}
			if (listener != null) {
				listener.callback(result, false);
			}
		}

	}

}
