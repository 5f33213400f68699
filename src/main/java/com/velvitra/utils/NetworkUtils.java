/*
 * Reports whether the device has a connected, usable network, using the system connectivity
 * service cached in a static field from the first caller's context.
 */
package com.velvitra.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private static ConnectivityManager connectivityManager = null;

	private static ConnectivityManager getConnectivityManager(Context context) {
		if (connectivityManager == null) {
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		return connectivityManager;
	}

	/**
	 * 判断是否存在可连接的网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = getConnectivityManager(context);
		// A missing service and a missing active network both count as offline.
		if (cm != null) {
			NetworkInfo network = cm.getActiveNetworkInfo();
			if (network != null) {
				return network.isConnected() && network.isAvailable();
			}
		}
		return false;
	}
}
