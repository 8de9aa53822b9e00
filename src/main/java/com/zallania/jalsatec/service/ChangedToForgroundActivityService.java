/*
 * Each start creates a fresh one-shot player and launches an activity from a service context. The
 * service lives until the clip finishes, and onDestroy stops and releases the player.
 */
package com.zallania.jalsatec.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.zallania.logging.AppLogger;
import com.zallania.android.mobile_emergency.app.activity.AlphaActivity;
import com.zallania.android.mobile_emergency.app.activity.R;

/**
 * Plays the raw mute clip and opens AlphaActivity in a new task. The final stopSelf runs only when
 * the clip is not playing; otherwise the completion listener stops the service.
 */
public class ChangedToForgroundActivityService  extends Service{
	MediaPlayer mediaPlayer;
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		try {
			// If create returns null, setLooping throws, the catch skips playback, and the null
			// check further down stops the service.
			mediaPlayer = MediaPlayer.create(this, R.raw.mute);
			mediaPlayer.setLooping(false);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					ChangedToForgroundActivityService.this.stopSelf();
				}
			});
			mediaPlayer.start();
		} catch (Exception e) {
		}

		try {
			AppLogger.log("kmorgan","AlphaActivity msg.what==6");
			Intent intent2 = new Intent();
			intent2.setClass(this, AlphaActivity.class);
			// NEW_TASK is needed to start an activity from a service context.
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent2);
			AppLogger.log("kmorgan","AlphaActivity startActivity");
		} catch (Exception e) {
		}
		// No completion callback will come if the player failed or already finished, so the
		// service stops here.
		if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
			ChangedToForgroundActivityService.this.stopSelf();
		}

	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Stop then release; any exception, such as stop in an invalid state, is ignored so
		// super.onDestroy still runs.
		try {
			if(mediaPlayer != null){

				mediaPlayer.stop();
				mediaPlayer.release();
			}
		} catch (Exception e) {

		}
		super.onDestroy();
	}
}
