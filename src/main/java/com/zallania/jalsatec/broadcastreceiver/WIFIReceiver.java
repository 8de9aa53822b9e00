/*
 * On a Wi-Fi state change, calls onProviderStatus(0) on every open alert-confirmation screen, and
 * on the chat and ongoing-alert screens if they are present. Other actions are ignored.
 */
package com.zallania.jalsatec.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.zallania.jalsatec.activity.alert.ConfirmSendAlertActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.OngoingAlertActivity;

import api.ChatCallback;

import logging.Logger;

public class WIFIReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		switch (intent.getAction()) {
	    case WifiManager.WIFI_STATE_CHANGED_ACTION:
	    	Logger.log("WIFIReceiver", ""+intent.getAction());
			// A null list means no confirmation screens are registered; otherwise each entry is
			// called in list order.
			if (ConfirmSendAlertActivity.activeInstances != null) {
				for(int i=0;i<ConfirmSendAlertActivity.activeInstances.size();i++){
					ConfirmSendAlertActivity.activeInstances.get(i).onProviderStatus(0);
				}
			}
			
			// Each screen's call is wrapped separately, so an exception from the chat screen does
			// not stop the ongoing-alert screen from being told.
			try {
				ChatCallback chatCallback = ChatActivity.activeInstance;
				if (chatCallback != null) {
					chatCallback.onProviderStatus(0);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			try {
				ChatCallback chatCallback = OngoingAlertActivity.activeInstance;
				if (chatCallback != null) {
					chatCallback.onProviderStatus(0);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			
	        break;
	    }
	}

}
