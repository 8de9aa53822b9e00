package com.zallania.jalsatec.HuaWeiPush;

import com.zallania.jalsatec.fcm.FcmPush;

/**
 * Keeps the HMS push token as the device's push token, the one that offline-message
 * registration sends to the server.
 */
public class HmsTokenManager {

	public static void updateToken(String token) {
		FcmPush.updateToken(token);
	}
}
