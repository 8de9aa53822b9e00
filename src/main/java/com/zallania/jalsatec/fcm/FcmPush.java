package com.zallania.jalsatec.fcm;

import android.content.Context;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import com.zallania.jalsatec.utils.Constants;

/**
 * Push registration: init asks Firebase for this device's token (kept here and in
 * Constants.regId); getToken gives the latest token ("" while none), which the server uses to
 * send offline messages.
 */
public class FcmPush {

	/** The application context, set by init. */
	public static Context context;
	private static volatile String token = "";

	public static void init(Context appContext) {
		context = appContext;
		try {
			if (FirebaseApp.getApps(appContext).isEmpty()) FirebaseApp.initializeApp(appContext);
			FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
				@Override
				public void onSuccess(String newToken) {
					updateToken(newToken);
				}
			});
		} catch (Exception e) {
			// no Firebase configuration on this device: the other push services give the token
		}
	}

	/** Keeps a new token from any push service. */
	public static void updateToken(String newToken) {
		if (newToken == null) return;
		token = newToken;
		Constants.regId = newToken;
	}

	public static String getToken() {
		return token;
	}
}
