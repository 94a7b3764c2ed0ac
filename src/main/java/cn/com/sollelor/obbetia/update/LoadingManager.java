/*
 * Brings local vocabulary data up to the versions listed in AppContext.langVersionMap. Creating an
 * instance immediately starts a background task. For each language key, the task compares the
 * target version with the stored one, copies and unzips each missing versioned zip in turn, and
 * imports the folder through InitVocab. The new version is recorded only when all of that
 * language's files succeed. After the loop, the listener's complete call runs on the UI thread
 * even if some imports failed with an IOException.
 */
package cn.com.sollelor.obbetia.update;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.db.SdkDBUtils;
import cn.com.sollelor.obbetia.db.extend.utils.CeVocabVersionUtils;
import cn.com.sollelor.obbetia.utils.FileUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;
import cn.com.sollelor.obbetia.utils.ParseFileUtils;
import cn.com.sollelor.obbetia.utils.ZipUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipException;

/**
 * Checks the vocabulary versions and imports newer data files in the background.
 */
public class LoadingManager {
	private static final String TAG = LoadingManager.class.getSimpleName();

	private Context context;
	private LoadingListener listener;
	private static final int sdk_db_type_3 = 3;

	/**
	 * Work starts inside the constructor, so there is no separate start call; each new instance
	 * runs a fresh check.
	 */
	public LoadingManager(Context context, LoadingListener listener) {
		this.context = context;
		this.listener = listener;
		loading();
	}

	private void print_i(String msg) {
		LogUtils.i(TAG, msg);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void loading() {
		// From Honeycomb on, plain execute runs tasks one at a time on a shared serial executor;
		// the thread pool lets this import run alongside other AsyncTasks.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			new LoadingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new LoadingTask().execute();
		}
	}

	private class LoadingTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			doCheckVocabVersion(); // 读取版本列表、比对版本，需要时解析文件
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (listener != null) {
				listener.complete();
			}
		}
	}

	/**
	 * When a language has no stored version, get returns null and unboxing it throws; the empty
	 * catch swallows that and dbversion stays 0, so every version is imported. For example, a
	 * target of 3 with no stored entry imports versions 1, 2 and 3.
	 */
	private void doCheckVocabVersion() {
		Map<String, Integer> newVersionMap = AppContext.langVersionMap;
		Map<String, Integer> dbVersionMap = CeVocabVersionUtils.getVersionList();
		Set<String> set = newVersionMap.keySet();
		Iterator<String> iter = set.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			int newversion = 0;
			try {
				newversion = newVersionMap.get(key);
			} catch (Exception e) {
			}
			int dbversion = 0;
			try {
				dbversion = dbVersionMap.get(key);
			} catch (Exception e) {
			}

			if (newversion > dbversion) {
				if (listener != null) {
					listener.isUpdate();
				}
			}

			try {
				// This is also called when the versions are equal, and its loop then does nothing.
				// A ZipException or IOException leaves the saved version unchanged, so the next
				// check starts again from the same stored version.
				parseJsonFile(key, dbversion, newversion); // 解析文件

				if (newversion > dbversion) {
					// The map key is parsed as the numeric language id under which the version is
					// saved.
					int langid = Integer.parseInt(key);
					// 全部添加完成后，存储版本信息
					CeVocabVersionUtils.saveVersion(langid, newversion);
				}
			} catch (ZipException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/*========================================================================
	 * 解析文件
	 *  1、copy文件到本地
	 *  2、解压并解析文件
	 *=======================================================================*/
	private int fileStep = 0;
	private int progress = 0;

	/**
	 * Imports versions dbversion+1 through newversion in ascending order and stops at the first
	 * failure. With lang_id "2", dbversion 1 and newversion 3, it handles vocab-2v2.zip and then
	 * vocab-2v3.zip.
	 */
	private void parseJsonFile(String lang_id, int dbversion, int newversion) throws ZipException, IOException {
		print_i("lang_id:" + lang_id + ",dbversion:" + dbversion + ",newversion:" + newversion);
		/** 解析最新版本数据 */
		int step = newversion - dbversion;
		if (step > 0) {
			fileStep = 100 / step;
		}

		String format = "vocab-%sv%s.zip";
		String fileName;
		long l;
		for (int d_i = dbversion; d_i < newversion; d_i++) {
			callbackProcess(0); // 回调0
			fileName = String.format(format, lang_id, d_i + 1);
			l = (System.currentTimeMillis());
			/** copy文件 */
			if (ParseFileUtils.copyDataFileToSdk(context, fileName) > 0) {
				/** 解压文件 */
				parseDataFile(context, fileName);
			} else {
				// A copy result of zero or less counts as failure and aborts the remaining
				// versions of this language.
				throw new IOException("copy data file failed: " + fileName);
			}
			print_info("总耗时：" + (System.currentTimeMillis() - l));
		}
		if (step > 0) {
			callbackProcess(100); // 回调100
		}

	}

	private void callbackProcess(int progress) {
		if (listener != null) {
			// Caps the value at 100; lower values, negatives included, pass through unchanged.
			int i = progress > 100 ? 100 : progress;
			listener.progress(i);
		}
	}

	/**
	 * Unzips the file from the downloads folder into a folder named after the file without its
	 * extension, for example vocab-2v2.zip into vocab-2v2, then imports that folder. The name must
	 * contain a dot, or substring fails on index -1. InitVocab reports progress straight to the
	 * listener, without the cap.
	 */
	public void parseDataFile(Context context, String dataFileName) throws ZipException, IOException {
		long l = System.currentTimeMillis();
		/** 解压文件 */
		File zipFile = new File(FileUtils.DOWDLONGS_FOLDER + dataFileName);
		String filePath = dataFileName.substring(0, dataFileName.lastIndexOf("."));
		ZipUtils.upZipFile(zipFile, FileUtils.DOWDLONGS_FOLDER + filePath);

		print_info("解压data文件耗时：" + (System.currentTimeMillis() - l));
		File dataFile = new File(FileUtils.DOWDLONGS_FOLDER + filePath);
		if (dataFile != null && dataFile.exists()) {
			InitVocab initLang = new InitVocab(dataFile);
			initLang.deal(listener);
		} else {
			print_info("解压data文件不存在...");
			throw new IOException("data folder missing: " + filePath);
		}
	}

	private void parseJsonFile(File sqlFile, int step) {
		long startTime = System.currentTimeMillis();
		BufferedReader br = null;
		SQLiteDatabase sqliteDatabase = SdkDBUtils.getInstance().getDatabase(sdk_db_type_3);
		sqliteDatabase.beginTransaction();

		int percent = 0;
		int totalLines = 123329; // 文件总行数
		int c = 0;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(sqlFile), "UTF-8"));
			String text = null;
			while ((text = br.readLine()) != null) {
				if (text != null && !"".equals(text)) {
					c = c + 1;
					int current = c * 100 / totalLines;
					int p = current - percent;
					if (p > 0) {
						percent = current;
						int delta = step * percent / 100;
						callbackProcess(this.progress + delta);
					}
					sqliteDatabase.execSQL(text);
				}
			}
			br.close();
			br = null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
					br = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		sqliteDatabase.setTransactionSuccessful();
		sqliteDatabase.endTransaction();
		progress += step;
		print_info(Thread.currentThread().getName() + ",开始解析文件<<" + sqlFile.getName() + ">>耗时："
				+ (System.currentTimeMillis() - startTime));

		sqlFile.delete();
	}

	private void print_info(String msg) {
		Log.i(TAG, msg); // 打印信息
	}

	/**
	 * progress and isUpdate are invoked on the worker thread, so view updates must be posted to
	 * the UI thread; complete arrives through onPostExecute on the UI thread.
	 */
	public interface LoadingListener {
		public void progress(int progress);

		public void isUpdate();

		public void complete();
	}

}
