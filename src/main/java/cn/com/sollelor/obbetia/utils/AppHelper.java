/*
 * Static helpers for identifiers and app/device info: random GUIDs, a device ID that stays fixed
 * once chosen, network state delegated to NetUtil, and this package's version read through the
 * application context.
 */
package cn.com.sollelor.obbetia.utils;

import java.util.UUID;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;

/**
 * 应用与设备信息
 */
public class AppHelper {

	/**
	 * 新的全局唯一标识，用作记录的guid和会话id
	 */
	public static String getGUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * 本机标识（上传数据的hardware_id）。首次取用时为系统的ANDROID_ID，没有时生成一个，
	 * 之后保存在配置里，始终不变。
	 */
	public static String getDeviceId(Context context) {
		ConfigHelper config = ConfigHelper.getAppConfig(context);
		// A stored value wins, so after the first call the ID no longer depends on ANDROID_ID.
		String deviceId = config.get(ConfigHelper.DEVICE_ID, "");
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if (TextUtils.isEmpty(deviceId)) {
				// Falls back to a random UUID when ANDROID_ID is absent; saving it below keeps it
				// the same on later calls.
				deviceId = getGUID();
			}
			config.set(ConfigHelper.DEVICE_ID, deviceId);
		}
		return deviceId;
	}

	/**
	 * 是否有已连上的网络
	 */
	public static boolean isNetworkConnected(Context context) {
		return NetUtil.isNetworkConnected(context);
	}

	/**
	 * 已连上的网络类型，没有连接时为-1
	 */
	public static int getConnectedType(Context context) {
		return NetUtil.getConnectedType(context);
	}

	/**
	 * 本应用的版本号（versionCode）
	 */
	public static int getVersionCode() {
		return getPackageInfo().versionCode;
	}

	/**
	 * 本应用的版本名（versionName）
	 */
	public static String getVersionName() {
		return getPackageInfo().versionName;
	}

	private static PackageInfo getPackageInfo() {
		// Uses the application singleton, so AppContext must exist before version queries; flags 0
		// asks for no extra package data.
		Context context = AppContext.getInstance();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// 查询的是本应用自己的包，不会找不到
			throw new IllegalStateException(e);
		}
	}
}
