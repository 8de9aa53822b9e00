/*
 * Maps the device's active connection, read through ConnectivityManager, to a code: 0 for none, 1
 * for Wi-Fi or any other type, 2 for mobile, and stores it in a static field shared by every
 * instance.
 */
package com.zallania.android.mobile_emergency.app.handler;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStateDetector {
	private static final int NONE_TYPE = 0;
	private static final int WIFI_TYPE = 1;
	private static final int MOBILE_TYPE = 2;

	public int detectNetworkType(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo == null) {
			networkType = NONE_TYPE;
			return networkType;
		}
		int type = activeNetInfo.getType();
		if (type == ConnectivityManager.TYPE_MOBILE) {
			networkType = MOBILE_TYPE;
		}
		else if (type == ConnectivityManager.TYPE_WIFI) {
			networkType = WIFI_TYPE;
		}
		else {
			// Any other connection type is treated as Wi-Fi.
			networkType = WIFI_TYPE;
		}
		return networkType;
	}

	/**
	 * Last detected code; stays 0 until the first detection.
	 */
	public static int networkType;
}
