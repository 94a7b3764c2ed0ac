/*
 * Reports network state from the active NetworkInfo: its type when connected, otherwise -1. The
 * connected and WiFi checks are built on that value.
 */
package cn.com.sollelor.obbetia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接状态
 */
public class NetUtil {

	/**
	 * 是否有已连上的网络
	 */
	public static boolean isNetworkConnected(Context context) {
		return getConnectedType(context) != -1;
	}

	/**
	 * 已连上的网络类型（ConnectivityManager.TYPE_WIFI、TYPE_MOBILE等），没有连接时为-1
	 */
	public static int getConnectedType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when there is no default network, and that counts as not
		// connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return info.getType();
		}
		return -1;
	}

	/**
	 * 当前连接是否为WiFi
	 */
	public static boolean isWifiConnected(Context context) {
		return getConnectedType(context) == ConnectivityManager.TYPE_WIFI;
	}
}
