/*
 * Records the music-stream volume in Constants.sysVolum when the system reports a volume change
 * while the app is active and none of its own sounds, the release playback or Sensir is running.
 */
package com.zallania.jalsatec.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.zallania.android.mobile_emergency.app.activity.sensir.Sensir;
import com.zallania.jalsatec.service.AlertSoundService;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.service.AlertSoundPlayer;
import com.zallania.jalsatec.service.MessageSoundPlayer;
import com.zallania.jalsatec.service.PanicSound;
import com.zallania.jalsatec.service.PlayReleaseSoundService;
import com.zallania.jalsatec.utils.Constants;

import logging.Logger;

public class MyVolumeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        if(Constants.isSiyataAlarm) {
            return;
        }
		Logger.log("lujingang",  "MyVolumeReceiver");
		// Only remember the user's volume while no app sound is playing
		if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION") && Constants.isActive && !PanicSound.panicActive && !AlertSoundPlayer.alertSoundPlaying && !MessageSoundPlayer.messageSoundPlaying && !AlertSoundService.alertSoundPlaying&&!PlayReleaseSoundService.releasing && !Sensir.running) {
			// The volume is read only when Constants.mContext is set, but the value comes from the
			// application instance's audio service; otherwise the previous sysVolum is kept and
			// logged below.
			if (Constants.mContext!=null){
				Constants.sysVolum = ((AudioManager)MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
			}
			Logger.log("lujingang",  "VOLUME_CHANGED_ACTION Constants.sysVolum=" + Constants.sysVolum);
		}

	}

}
