/*
 * Sets Constants.phoneState to 1 while a call is outgoing, ringing or off hook, and to 0 when the
 * phone is idle.
 */
package com.zallania.jalsatec.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.zallania.jalsatec.utils.Constants;

import logging.Logger;

public class PhoneBroadcastReceiver extends BroadcastReceiver 
{
	private final static String logTag="lujingang";
	@Override
	public void onReceive(Context context, Intent intent) 
	{
        if(Constants.isSiyataAlarm) {
            return;
        }
		if(intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")){
			Constants.phoneState = 1;
			Logger.log(logTag, "call OUT:");
		}else{
			// Any action other than an outgoing call reads the current state from TelephonyManager
			// rather than from intent extras.
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A call state outside these three cases leaves phoneState unchanged.
			switch(tm.getCallState()){
			case TelephonyManager.CALL_STATE_IDLE:
				Logger.log(logTag, "incoming IDLE");
				Constants.phoneState = 0;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Logger.log(logTag, "incoming ACCEPT :");
				Constants.phoneState = 1;
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				Logger.log(logTag, "RINGING :");
				Constants.phoneState = 1;
				break;
			}
		}
	}

}
