/*
 * Defines the app's folder paths under external storage, each ending in a separator so file names
 * can be appended, and creates them all when the class loads. The two private folders are reached
 * only through getters that call mkdirs again. createExtFile and createAppFile likewise recreate
 * their folder before creating an empty file.
 */
package cn.com.sollelor.obbetia.utils;

import java.io.File;
import java.io.IOException;

import android.os.Environment;

/**
 * 应用在外部存储上的文件夹与文件。
 * 文件夹都在外部存储根目录下的 obbeTia 文件夹里，路径以分隔符结尾，可直接拼接文件名；
 * 类加载时建好这些文件夹。
 */
public class FileUtils {

	/** 应用根目录 */
	public static final String APP_FILE_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator + "obbeTia" + File.separator;
	/** 数据库文件 */
	public static final String DATA_FOLDER = APP_FILE_PATH + "data" + File.separator;
	/** 从assets拷出的数据包及其解压目录 */
	public static final String BACKUP_FOLDER = APP_FILE_PATH + "backup" + File.separator;
	/** 下载的词库包、安装包 */
	public static final String DOWDLONGS_FOLDER = APP_FILE_PATH + "downloads" + File.separator;
	/** 单词扩展信息包 */
	public static final String EXT_FOLDER = APP_FILE_PATH + "ext" + File.separator;
	/** 语音包，每个包一个子文件夹 */
	public static final String VOICE_FOLDER = APP_FILE_PATH + "voice" + File.separator;
	/** 用户自选壁纸 */
	public static final String USER_WALLPAPER_PATH = APP_FILE_PATH + "wallpaper" + File.separator;
	/** 用户头像 */
	public static final String USER_INFO_PATH = APP_FILE_PATH + "userinfo" + File.separator;
	/** 用户主页封面 */
	public static final String USER_COVER_PATH = APP_FILE_PATH + "cover" + File.separator;
	/** 错误日志 */
	public static final String EORROR_SD_FOLDER = APP_FILE_PATH + "errorlog" + File.separator;

	/**
	 * Private, so callers must go through the getters, which recreate the folder if it was
	 * removed.
	 */
	private static final String PROPERTY_FOLDER = APP_FILE_PATH + "property" + File.separator;
	private static final String SHARE_FOLDER = APP_FILE_PATH + "share" + File.separator;

	static {
		String[] folders = { DATA_FOLDER, BACKUP_FOLDER, DOWDLONGS_FOLDER, EXT_FOLDER, VOICE_FOLDER,
				USER_WALLPAPER_PATH, USER_INFO_PATH, USER_COVER_PATH, EORROR_SD_FOLDER,
				PROPERTY_FOLDER, SHARE_FOLDER };
		for (String folder : folders) {
			// mkdirs results are ignored; when storage is unavailable the folders are simply
			// absent and later file writes fail.
			new File(folder).mkdirs();
		}
	}

	/**
	 * 版本属性文件所在的文件夹
	 */
	public static String getPropertyPath() {
		return makeFolder(PROPERTY_FOLDER);
	}

	/**
	 * 分享用图片所在的文件夹
	 */
	public static String getShareImagePath() {
		return makeFolder(SHARE_FOLDER);
	}

	/**
	 * 炫耀后下载的分享背景图片的完整路径
	 */
	public static String getSharePrefaceFilename() {
		return getShareImagePath() + "share_preface.jpg";
	}

	/**
	 * 在扩展信息文件夹下建好指定的文件，供下载写入
	 */
	public static void createExtFile(String fileName) {
		createFile(EXT_FOLDER, fileName);
	}

	/**
	 * 在下载文件夹下建好指定的文件（安装包），供下载写入
	 */
	public static void createAppFile(String fileName) {
		createFile(DOWDLONGS_FOLDER, fileName);
	}

	/**
	 * Returns the path it was given, so callers can append a file name.
	 */
	private static String makeFolder(String folder) {
		new File(folder).mkdirs();
		return folder;
	}

	private static void createFile(String folder, String fileName) {
		File file = new File(makeFolder(folder), fileName);
		try {
			// createNewFile leaves an existing file untouched. An IOException is only printed, so
			// callers get no sign of failure.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
