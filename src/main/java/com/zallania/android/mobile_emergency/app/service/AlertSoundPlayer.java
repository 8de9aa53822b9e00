/*
 * Plays a looping alert tone on the music stream when an emergency intent arrives, and stops it
 * again. handleEmergency signals the dialog handler and starts vibration first, then may skip
 * sound depending on online/offline settings and the alert audio type. When sound plays, it saves
 * the user's music volume into Constants.sysVolum, raises the stream to maximum, requests audio
 * focus and calls playAlertSound. stopAlertSound puts the saved volume back, but only when none of
 * the other sound sources' flags are set, and releases the player. The static mediaPlayer and
 * audioManager are shared by all three methods.
 */
package com.zallania.android.mobile_emergency.app.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.adapter.EmergencyAdapter;
import com.zallania.android.mobile_emergency.app.utils.ResourceUtils;
import com.zallania.application.BackgroundViewModel;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.service.PlayReleaseSoundService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;
import logging.Logger;

public class AlertSoundPlayer {
	/**
	 * Set true only just before playAlertSound in handleEmergency, and set false at the start of
	 * stopAlertSound.
	 */
	public static boolean alertActive = false;
	/**
	 * The one player this class owns; null means this class is not playing. playAlertSound
	 * replaces it and stopAlertSound releases it and sets it back to null.
	 */
	static MediaPlayer mediaPlayer = null;
	/**
	 * Assigned only in handleEmergency; until then stopAlertSound skips the focus and volume
	 * steps.
	 */
	static AudioManager audioManager;
	/**
	 * Focus changes are ignored, so losing focus to another app does not stop the looping tone.
	 */
	private static final AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

		@Override
		public void onAudioFocusChange(int focusChange) {
		}
	};
	EmergencyAdapter emergencyAdapter;

	public static void stopAlertSound() {
		alertActive = false;
		if (audioManager != null) {
			audioManager.abandonAudioFocus(focusChangeListener);
		}
		try {
			// Keeps the raised volume while any other alert, message, sensor, panic or release
			// sound is still active; a failure here is swallowed so the player is still released.
			if (audioManager != null && !com.zallania.jalsatec.service.AlertSoundPlayer.alertSoundPlaying
					&& !com.zallania.jalsatec.service.MessageSoundPlayer.messageSoundPlaying
					&& !BusinessMainActivity.isSensorServiceRunning
					&& !com.zallania.jalsatec.service.PanicSound.panicActive
					&& !com.zallania.jalsatec.service.PlayReleaseSoundService.releasing) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						Constants.sysVolum, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}
		} catch (Exception e) {

		}
		// Stop and release each sit in their own try, so a failed stop still releases the player,
		// and the field is cleared either way.
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (Exception e2) {
			}

			try {
				mediaPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mediaPlayer = null;
		}

	}

	/**
	 * Does nothing for a null intent; otherwise vibration starts even when the sound is skipped
	 * below.
	 */
	public static void handleEmergency(Intent intent) {
		if (intent == null)
			return;
		if (BackgroundViewModel.dialogHandler != null) {
			// Sent before any sound decision, so it goes out on every non-null emergency intent.
			BackgroundViewModel.dialogHandler.sendEmptyMessage(26);
		}
		// Starts vibration with type 2 only if none is already running, so repeated alerts do not
		// restart it.
		if (!com.zallania.jalsatec.service.VibrateManager.isVibrating) {
			Intent vibIntent = new Intent();
			vibIntent.putExtra("type", 2);
			com.zallania.jalsatec.service.VibrateManager.start(vibIntent);
		}

		if (!Constants.isOffline) {
			// Online with inAlertMsgSoundType 1: once the list holds two or more messages the tone
			// is stopped instead of started.
			if (Constants.inAlertMsgSoundType == 1
					&& BusinessLoginActivity.messageList.size() > 1) {
				stopAlertSound();
				return;
			}
		}

		// Read before this intent's alertAudio extra is stored below, so the new extra cannot
		// switch sound back on during this same call.
		if (JNIMsgProxy.alertAudioType.equals("0")) {
			stopAlertSound();
			return;
		}

		/********** Begin running the background ringtone play *************/
		audioManager = (AudioManager) MyApplication.getInstance()
				.getSystemService(Context.AUDIO_SERVICE);

		Logger.log("lujingang",
				"receive emergency outAppMsgSoundType=" + Constants.outAppMsgSoundType + " "
								+ Constants.isOffline);
		// The user's volume is captured only while no sound source, this class's own tone
		// included, is active. Otherwise it would record a volume already raised by that source.
		try {
			// Requiring mediaPlayer to be null stops a second emergency from saving the
			// already-maximised volume.
			if (audioManager != null && mediaPlayer == null
					&& !com.zallania.jalsatec.service.AlertSoundPlayer.alertSoundPlaying
					&& !com.zallania.jalsatec.service.MessageSoundPlayer.messageSoundPlaying
					&& !BusinessMainActivity.isSensorServiceRunning
					&& !com.zallania.jalsatec.service.PanicSound.panicActive
					&& !com.zallania.jalsatec.service.PlayReleaseSoundService.releasing) {

				Constants.sysVolum = audioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);

			}
		} catch (Exception e1) {
		}

		// Raises the stream to maximum only when it is below the maximum.
		if (!Constants.isOffline) {// online system volume to maximum
			if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						audioManager
								.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
						AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}
		} else {
			// offline out of alerting message  Message sound play
			boolean isOfflineMessage = intent.getBooleanExtra("isOfflineMessage", false);
			// Only replayed offline messages overwrite the global type from the extra; for example
			// isOfflineMessage true with an extra of 1 sets it to 1, and the nonzero value then
			// silences the tone.
			int inoutAppMsgSoundType = intent.getIntExtra("outAppMsgSoundType", 0);
			if (isOfflineMessage) {// 离线重播消息
				Constants.outAppMsgSoundType = inoutAppMsgSoundType;
			}
			Logger.log("lujingang",
					"离线声音 Constants.outAppMsgSoundType="
							+ Constants.outAppMsgSoundType
							+ "outAppMsgSoundType=" + inoutAppMsgSoundType);
			if (Constants.outAppMsgSoundType != 0) {
				stopAlertSound();
				return;
			} else {// offline system volume to maximum
				if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < audioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							audioManager
									.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
							AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	
				}
			}
		}

		// Playback goes ahead even if focus is denied; the result only decides whether the media
		// button receiver is unregistered.
		int requestAudioFocus = audioManager.requestAudioFocus(
				focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		if (requestAudioFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			// 获取Android的多媒体按钮接收器的名称（组件）
			ComponentName mRemoteControlResponder = new ComponentName(
					MyApplication.getInstance().getPackageName(),
					MediaButtonReceiver.class.getName());
			// 注销多媒体按钮接收器
			audioManager
					.unregisterMediaButtonEventReceiver(mRemoteControlResponder);
		}

		// Concatenating with "" turns a missing extra into the text "null", hence that check; an
		// empty or missing value keeps the previous alertAudioType.
		String audioType = "" + intent.getStringExtra("alertAudio");
		if (audioType != null && !audioType.equals("")
				&& !audioType.equals("null")) {
			JNIMsgProxy.alertAudioType = audioType;
		}
		Logger.log("lujingang", "audio x2=" + audioType
				+ "JNIUtil.alertAudioType=" + JNIMsgProxy.alertAudioType);

		// Loop play ringtone
		alertActive = true;
		playAlertSound();
	}

	/**
	 * A type of a single space plays the siren; any other type looks up the raw resource
	 * "alertsound"+type, trimmed, so "3" gives alertsound3, and falls back to the siren when the
	 * id is 0 or below. The tone loops until stopAlertSound. A direct call changes neither the
	 * volume nor focus.
	 */
	public static void playAlertSound() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (Exception e2) {
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if(JNIMsgProxy.alertAudioType.equals(" ")){
			mediaPlayer = MediaPlayer.create(MyApplication.getInstance(),
					R.raw.siren);

		}else{
			int rawId = ResourceUtils.getRawId(MyApplication.getInstance(),("alertsound"+JNIMsgProxy.alertAudioType).trim());
			Logger.log("lujingang", "rawId="+rawId+"JNIUtil.alertAudioType="+JNIMsgProxy.alertAudioType);
			if(rawId>0){
				mediaPlayer = MediaPlayer.create(MyApplication.getInstance(),
						rawId);
			}else{
				mediaPlayer = MediaPlayer.create(MyApplication.getInstance(),
						R.raw.siren);
			}
		}
		mediaPlayer.setLooping(true);
		mediaPlayer.start();
	}

	/**
	 * Logs the names of the known media keys it sees; an unmatched key code logs an empty string.
	 */
	private class MediaButtonReceiver extends BroadcastReceiver {
		String TAG = "MediaButtonReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			KeyEvent keyEvent = intent
					.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

			Logger.log(TAG, "Action ---->" + action + "  KeyEvent----->"
					+ keyEvent.toString());
			if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
				int keyCode = keyEvent.getKeyCode();
				int keyAction = keyEvent.getAction();
				long eventTime = keyEvent.getEventTime();
				StringBuilder sb = new StringBuilder();
				if (KeyEvent.KEYCODE_MEDIA_NEXT == keyCode) {
					sb.append("KEYCODE_MEDIA_NEXT");
				}
				if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyCode) {
					sb.append("KEYCODE_MEDIA_PLAY_PAUSE");
				}
				if (KeyEvent.KEYCODE_HEADSETHOOK == keyCode) {
					sb.append("KEYCODE_HEADSETHOOK");
				}
				if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == keyCode) {
					sb.append("KEYCODE_MEDIA_PREVIOUS");
				}

				if (KeyEvent.KEYCODE_MEDIA_STOP == keyCode) {
					sb.append("KEYCODE_MEDIA_STOP");
				}
				Logger.log(TAG, sb.toString());
			}
		}
	}
}
