/*
 * Checks the ConnectivityManager's active network. A null context, a missing service or no active
 * network all count as not connected.
 */
package com.obdera.frame.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态检测.
 */
public class NetUtil {

	/**
	 * 当前有已连接的网络.
	 */
	public static boolean detectAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * 同detectAvailable(旧版本的名字).
	 */
	public static boolean isNetworkAvailable(Context context) {
		return detectAvailable(context);
	}

	/**
	 * 当前连接的是WiFi.
	 */
	public static boolean detectWifi(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Requires both a live connection and WiFi type; a WiFi network that is still connecting
		// gives false.
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo activeNetwork(Context context) {
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
