/*
 * Keeps the static inCall flag in step with the phone's call state whenever this receiver gets a
 * broadcast. Ringing or off-hook sets it, idle clears it, and any other state leaves it unchanged.
 * The state comes from TelephonyManager, not from the intent extras.
 */
package com.zallania.android.mobile_emergency.app.broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneStateReceiver extends BroadcastReceiver {
	public static boolean inCall = false;

	@Override
	public void onReceive(Context context, Intent intent) {

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		switch (tm.getCallState()) {
		case TelephonyManager.CALL_STATE_RINGING:
			inCall = true;
			Log.i("jdoe", "CALL_STATE_RINGING");
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			inCall = true;
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			inCall = false;
			break;

		}
	}

}
