package cn.com.sollelor.obbetia.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

/**
 * 外部存储（SD卡）状态
 */
public class StorageUtils {

	/**
	 * SD卡是否已挂载可读写
	 */
	public static boolean isSDCardExisted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * SD卡剩余可用空间，单位字节
	 */
	public static long getAvailableSDCardSize() {
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}

	/**
	 * 所有已挂载存储的根目录，主外部存储在前
	 */
	public static List<String> getPathList(Context context) {
		List<String> paths = new ArrayList<String>();
		paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		for (StorageVolume volume : sm.getStorageVolumes()) {
			File dir = volume.getDirectory();
			if (Environment.MEDIA_MOUNTED.equals(volume.getState()) && dir != null
					&& !paths.contains(dir.getAbsolutePath())) {
				paths.add(dir.getAbsolutePath());
			}
		}
		return paths;
	}
}
