package com.zallania.android.mobile_emergency.app.handler;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zallania.support.ServerInfo;

public class NetworkTypeHelper {
	public static final byte NETWORK_MOBILE = 0;
	public static final byte NETWORK_WIFI = 1;
	public static final byte NETWORK_NONE = -1;

	/**
	 * Starts at 0, which equals NETWORK_MOBILE, until a mobile or Wi-Fi connection is seen.
	 */
	public static byte currentNetworkType;

	public static void reset() {
	}

	/**
	 * Method getNetworkType() is to get network type based on ConnectivityManager.
	 * Keeps the last known type when there is no active network.
	 */
	public static byte getNetworkType(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo == null) {
			return currentNetworkType;
		}
		// Other connection types leave the stored value unchanged. This method never assigns
		// NETWORK_NONE.
		int type = activeNetInfo.getType();
		if (type == ConnectivityManager.TYPE_MOBILE) {
			currentNetworkType = NETWORK_MOBILE;
		} else if (type == ConnectivityManager.TYPE_WIFI) {
			currentNetworkType = NETWORK_WIFI;
		}
		return currentNetworkType;
	}
	
	/**
	 * Every server info is accepted.
	 */
	public static boolean isServerInfoValid(ServerInfo info) {
		return true;
	}
}
