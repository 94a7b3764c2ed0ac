/*
 * Records whether each onboarding guide has been completed, storing one boolean per key in the app
 * config; a key that was never saved reads as false.
 */
package cn.com.sollelor.obbetia.utils;

import android.content.Context;

import cn.com.sollelor.obbetia.app.ConfigHelper;

public class GuideHelper {
	/**
	 * Config keys for the guides; any other string also works as a key.
	 */
	public static final String GUIDE_TOPIC_COVER_1 = "guide_topic_cover_9_1";
	public static final String GUIDE_TOPIC_COVER_2 = "guide_topic_cover_9_2";
	public static final String GUIDE_TOPIC_COVER_3 = "guide_topic_cover_9_3";
	public static final String GUIDE_TOPIC_COVER_4 = "guide_topic_cover_9_4";
	public static final String GUIDE_TOPIC_COVER_5 = "guide_topic_cover_9_5";
	public static final String GUIDE_TOPIC_COVER_6 = "guide_topic_cover_9_6";

	/**
	 * 按照给定的key值，从配置文件中读取引导是否完成的状态。如果没有找到，则返回FALSE。
	 * @param context 上下文
	 * @param key 要查询的键
	 * @return 返回是否完成
	 */
	public static boolean isGuideFinish(Context context,String key)
	{
		return ConfigHelper.getAppConfig(context).getBoolean(key, false);
	}
	
	/**
	 * 保存设置的键值
	 * @param context 上下文
	 * @param key 要保存的键
	 */
	public static void setGuideFinish(Context context,String key)
	{
		// Only writes true, and no method in this class clears a flag.
		ConfigHelper.getAppConfig(context).saveKey(key, true);
	}
}
