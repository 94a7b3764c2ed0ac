package cn.com.sollelor.obbetia.db.utils;

import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;

/**
 * 设置信息：设置页打开时记下同步到服务器的各项设置，关闭时判断是否有改动。
 * The values are the config keys that SettingUpdateManager uploads.
 */
public class SettingInfoUtils {
	private static String mSetting = null;

	/**
	 * Remembers the current settings; called when a settings screen opens.
	 */
	public static void prepareSetting() {
		mSetting = getSetting();
	}

	/**
	 * True when the settings differ from those remembered by prepareSetting.
	 */
	public static boolean isChanged() {
		return mSetting != null && !mSetting.equals(getSetting());
	}

	private static String getSetting() {
		ConfigHelper config = ConfigHelper.getAppConfig(AppContext.getInstance());
		return config.getBoolean(ConfigHelper.LOCKER_ENABLE, false) + ","
				+ config.getInt(ConfigHelper.TOPIC_NUMBER_POSITION, 0) + ","
				+ config.getInt(ConfigHelper.TOPIC_NUMBER, 0) + ","
				+ config.getInt(ConfigHelper.TOPIC_STRESS_ON_VALUE, 5) + ","
				+ config.getInt(ConfigHelper.WALLPAPER_OPTION_INDEX, 0) + ","
				+ config.getBoolean(ConfigHelper.SHOW_EXPLAIN_FLAG, true);
	}
}
