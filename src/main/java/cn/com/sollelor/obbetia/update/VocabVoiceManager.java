/*
 * Decides on a background thread how to handle one vocabulary item's pronunciation, then tells the
 * caller's listener to play it or to download the voice pack. getCeVocabVoice maps level_id to a
 * name with VoicePropertyUtil and runs a VocabVoiceTask. Its result code 0, 1 or 2 becomes a
 * listener call on the main thread.
 */
package cn.com.sollelor.obbetia.update;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import cn.com.sollelor.obbetia.utils.FileUtils;
import cn.com.sollelor.obbetia.utils.VoicePropertyUtil;

import java.io.File;

public class VocabVoiceManager {

	private static final String TAG = VocabVoiceManager.class.getSimpleName();
	private Context context;
	/**
	 * Each getCeVocabVoice call overwrites this, so a pending task reports to the most recent
	 * listener.
	 */
	private CallbackListener listener;

	public interface CallbackListener {
		void playVoice(String filePath);

		void download();
	}

	private static void print_info(String msg){
		Log.i(TAG, msg);
	}

	public VocabVoiceManager(Context context) {
		this.context = context;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void getCeVocabVoice(final int vocab_id, final int level_id, final CallbackListener listener) {
		this.listener = listener;
		final String name = VoicePropertyUtil.getName(level_id);
		VocabVoiceTask task = new VocabVoiceTask(vocab_id, name);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	private class VocabVoiceTask extends AsyncTask<Void, Void, Integer> {

		private int vocab_id;
		private String name;

		public VocabVoiceTask(int vocab_id, String name) {
			this.vocab_id = vocab_id;
			this.name = name;
		}

		/**
		 * Code 1 means the stored version is "0"; otherwise the code is 0 if the item's mp3 exists
		 * and 2 if it does not.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			Integer integer;
			String version = VoicePropertyUtil.getProperty(name);
			if ("0".equals(version)) {
				integer = 1;
			} else {
				String fileName = getVoiceFilePath(vocab_id, name);
				print_info("fileName:" + fileName);
				File file = new File(fileName);
				integer = file.exists() ? 0 : 2;
			}
			return integer;
		}

		/**
		 * For name L1 and vocab_id 42 this yields FileUtils.VOICE_FOLDER followed by L1, the
		 * platform separator and 42.us.mp3.
		 */
		private String getVoiceFilePath(int vocab_id, String name){
			StringBuffer voicePath = new StringBuffer();
			voicePath.append(FileUtils.VOICE_FOLDER).append(name).append(File.separator)
				.append(vocab_id).append(".us.mp3");
			return voicePath.toString();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			switch (result) {
				case 0:
					if (listener != null) {
						listener.playVoice(getVoiceFilePath(vocab_id, name));
					}
					break;
				// While the pack is loading only a toast appears; otherwise download is requested
				// if the version, read again here, still is "0".
				case 1:
					if (listener != null) {
						if(VoicePropertyUtil.loadStatus(name))
							Toast.makeText(context, VoicePropertyUtil.getNotificationTitle(name), Toast.LENGTH_SHORT).show();
						else{
							String version = VoicePropertyUtil.getProperty(name);
							if ("0".equals(version))
								listener.download();
						}
					}
					break;
				// The pack has a version but no file for this item, so playVoice gets null unless
				// a load is in progress.
				case 2:
					if (listener != null) {
						if(VoicePropertyUtil.loadStatus(name))
							Toast.makeText(context, VoicePropertyUtil.getNotificationTitle(name), Toast.LENGTH_SHORT).show();
						else
							listener.playVoice(null);

					}
					break;
			}
		}

	}
}
