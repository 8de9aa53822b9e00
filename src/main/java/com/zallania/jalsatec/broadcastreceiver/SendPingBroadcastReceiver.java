/*
 * On each ping alarm while online, stores the current time in MyApplication.lastSavedTime,
 * triggers the native alarm-timer callback and asks the application to schedule the next ping.
 * While offline it only logs.
 */
package com.zallania.jalsatec.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallania.application.MyApplication;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.sipjni.JniRequestSender;

import logging.DebugLog;

public class SendPingBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        if(Constants.isSiyataAlarm) {
            return;
        }
		DebugLog.debug("lujingang", "SendPingBroadcastReceiver PingServerService ping_server isOffline="+ Constants.isOffline+" LATEST_PING_TIME="+ MyApplication.lastSavedTime);
		if (!Constants.isOffline) {
			// Saved before the native call, so it marks when this ping began.
			MyApplication.lastSavedTime=System.currentTimeMillis();
			JniRequestSender.msgProxy.on_alarm_timer();
			MyApplication.getInstance().schedulePing();
		}
	}

}
