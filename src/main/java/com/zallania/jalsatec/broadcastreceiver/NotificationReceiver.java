/*
 * Stops the app's message, alert and panic sounds when it receives its own notification-delete
 * action.
 */
package com.zallania.jalsatec.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallania.jalsatec.service.AlertSoundPlayer;
import com.zallania.jalsatec.service.MessageSoundPlayer;
import com.zallania.jalsatec.service.PanicSound;
import com.zallania.jalsatec.utils.Constants;

import logging.DebugLog;

public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        if(Constants.isSiyataAlarm) {
            return;
        }
		// The null checks make a missing intent or action fall through silently instead of
		// throwing.
		if (intent!=null&&intent.getAction()!=null&&intent.getAction().equals("com.zallania.jalsatec.broadcastreceiver.NotificationReceiver.delete")) {
			DebugLog.debug("lu", "NotificationReceiver action_delete");
			// Each player is stopped only when its own flag says it is playing; the alert and
			// panic stops also require a non-null context, though none is passed to them.
			if (MessageSoundPlayer.checkInSoundActive){
				MessageSoundPlayer.stopSound();
			}
			if (AlertSoundPlayer.alertSoundPlaying){
				if (context!=null){
					AlertSoundPlayer.stopAlertSound(); 
				}
			}
			if (PanicSound.panicActive) {
				if (context!=null){
					PanicSound.stop();
				}
			}
		}
	}

}
