/*
 * Plays a looping alert tone through one shared static MediaPlayer on the music stream, usually
 * alongside vibration started through VibrateManager. startAlert and playAlertSound both choose a
 * source (a custom file under the alert sound folder for a vip id, otherwise a bundled raw
 * resource picked from the audio type), raise the music volume to maximum and start looping.
 * startAlert also records the prior volume, requests audio focus and may bring AlphaActivity
 * forward. stopAlertSound stops vibration, releases the player, restores the recorded volume only
 * when no other sound feature is flagged active, and abandons focus.
 */
package com.zallania.jalsatec.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;

import com.zallania.android.mobile_emergency.app.activity.AlphaActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.ResourceUtil;

import java.io.File;

import logging.Logger;

/**
 * All state is static, so every caller shares one player, one volume record and one set of flags.
 */
public class AlertSoundPlayer {
	static final String TAG = "AlertSoundService";

	/**
	 * Fetched by both start methods and reused by stopAlertSound; stays null until a start method
	 * runs.
	 */
	static AudioManager audioManager;
	/**
	 * The listener ignores focus changes; it exists so the same instance can be passed to
	 * abandonAudioFocus, which releases only the request made with that listener.
	 */
	static final AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
		}
	};
	/**
	 * Set before the player is created and cleared by stopAlertSound; the offline monitoring
	 * thread polls it to end early.
	 */
	public static boolean alertSoundPlaying = false;
	public static boolean silentMode = false;
	/**
	 * stopAlertSound stops and releases whichever player was created last.
	 */
	static MediaPlayer mediaPlayer;

	/**
	 * Reads the extras audioType, custom_alert_sound_name, vip_id and alertId from the intent.
	 */
	public static void startAlert(Intent intent) {
		try {
			logging.DebugLog.log(TAG, "onStart a" + (intent==null) +" isAlertSoundPlaying="+ alertSoundPlaying +
					" currentThread="+Thread.currentThread().getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (intent == null) {
			logging.DebugLog.log("janedoe", "AlertSoundService intent==null");
			return;
		}

		// Vibration type 2 is started only when nothing is vibrating yet and disturb mode is off.
		if(!VibrateManager.isVibrating && !Constants.IS_DISTURB_MODEL){
			Intent vibrateIntent = new Intent();
			vibrateIntent.putExtra("type", 2);
			VibrateManager.start(vibrateIntent);
		}

		String audioType = intent.getStringExtra("audioType");
		logging.DebugLog.log(TAG, "c audioType:" + audioType);
		// The do/while(false) lets audioType "0" break out before any playback while still
		// reaching the background launch and the alertId check below.
		do {
			if ("0".equals(audioType)) {
				silentMode = true;
				break;
			} else {
				silentMode = false;
			}

			// Kept when no rule below matches or any lookup throws.
			int rawId = R.raw.alert_tones_escalation1;
			try {
				int index = 0;
				boolean isInt = true;
				String[] alert_sound_in_app_array = Constants.new_alert_sound_in_app_array;
				// A non-numeric type leaves index at 0 and marks isInt false; a null type fails
				// here and again at the equals calls, whose exception is swallowed, so the default
				// tone plays.
				try {
					index = Integer.parseInt(audioType);
				} catch (NumberFormatException e) {
					isInt = false;
					e.printStackTrace();
				}

				// Named types map to a raw resource of the same name. A numeric type such as "2"
				// uses entry 2 of the in-app array, and an index outside it throws and keeps the
				// default. A single space selects the siren.
				if (audioType.equals("panic")
						|| audioType.equals("alertsound1")
						|| audioType.equals("alertsound2")
						|| audioType.equals("alertsound3")
						|| audioType.equals("alertsound4")
						|| audioType.equals("alertsound5")
						|| audioType.equals("alertsound6")
						|| audioType.equals("alertsound7")
						|| audioType.equals("alertsound8")) {
					rawId = ResourceUtil.getRawId(MyApplication.getInstance(),
							audioType);
				} else {
					if (isInt) {
						rawId = ResourceUtil.getRawId(MyApplication.getInstance(),
								alert_sound_in_app_array[index]);
					} else if (audioType.equals(" ")) {
						rawId = R.raw.siren;
					}

				}
			} catch (Exception e) {
			}

			logging.DebugLog.log(TAG, "rawId:" + rawId);
			audioManager = (AudioManager) MyApplication.getInstance()
					.getSystemService(Context.AUDIO_SERVICE);

			if (audioManager != null) {
				try {
					// The current level is saved only when no other sound feature is active, so a
					// volume they already raised is not taken for the user's level.
					if (!PanicSound.panicActive
							&& !com.zallania.android.mobile_emergency.app.service.AlertSoundPlayer.alertActive
							&& !BusinessMainActivity.isSensorServiceRunning
							&& !PlayReleaseSoundService.releasing
							&& !MessageSoundPlayer.messageSoundPlaying) {
						Constants.sysVolum = audioManager
								.getStreamVolume(AudioManager.STREAM_MUSIC);
					}
				} catch (Exception e) {
				}
			}

			alertSoundPlaying = true;
			// FLAG_REMOVE_SOUND_AND_VIBRATE keeps the volume change itself silent.
			if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}

			int result = audioManager.requestAudioFocus(
					focusChangeListener, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);

			if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				// On granted focus, the media button receiver component is unregistered by its
				// class name.
				ComponentName componentName = new ComponentName(
						MyApplication.getInstance().getPackageName(), MediaButtonReceiver.class.getName());

				audioManager
						.unregisterMediaButtonEventReceiver(componentName);
			}

			File file = null;
			String custom_alert_sound_name="";
			try {
				custom_alert_sound_name = intent
						.getStringExtra("custom_alert_sound_name");

				String vid = intent
						.getStringExtra("vip_id");
				// Custom files live at ALERT_SOUNDFILE_PATH/vipId/ followed by the hex form of the
				// sound name's bytes; a null name throws here and leaves file null.
				String destPath=Constants.ALERT_SOUNDFILE_PATH+"/"+vid;
				logging.DebugLog.log("", "custom_alert_sound_name="
						+ custom_alert_sound_name + " destPath=" + destPath);
				String dirName = FileUtils
						.bytesToHexString(custom_alert_sound_name.getBytes());
				file = new File(destPath + "/"
						+ dirName);
				logging.DebugLog.log("", "custom_alert_sound_name="
						+ custom_alert_sound_name + " exists="
						+ file.exists());
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// The custom file wins only when a name was given and the file exists; otherwise
				// the raw id chosen above is used.
				if (custom_alert_sound_name != null
						&& !custom_alert_sound_name.equals("")
						&& (file != null && file.exists())) {
					mediaPlayer = MediaPlayer.create(
							MyApplication.getInstance(), Uri.fromFile(file));
				} else {
					mediaPlayer = MediaPlayer.create(
							MyApplication.getInstance(), rawId);
				}

				// Looping keeps the tone going until stopAlertSound; while looping, the completion
				// listener does not fire at the end of each pass.
				mediaPlayer.setLooping(true);
				mediaPlayer
						.setOnErrorListener(new MediaPlayer.OnErrorListener() {
							@Override
							public boolean onError(MediaPlayer mp, int what,
												   int extra) {
								logging.DebugLog.log(TAG,
										"setOnErrorListener what=" + what
												+ " extra=" + extra);

								// Returning false tells MediaPlayer the error was not handled, so
								// it goes on to call the completion listener.
								return false;
							}
						});
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								logging.DebugLog.log(TAG,
										"setOnCompletionListener finished");
							}
						});
				mediaPlayer.start();

				if (Constants.isOffline) {

					// Removing message 3 before sending it leaves a single pending copy.
					Handler handler = MyApplication.messageHandler;
					if (handler != null) {
						handler.removeMessages(3);
						handler.sendEmptyMessage(3);
					}

					// high-priority thread that stays alive for about 30 seconds while the sound plays
					Thread thread = new Thread() {
						final String tag = "AlertSoundService";

						public void run() {
							logging.DebugLog.log(tag, "monitoringThread start");
							int timeout = 0;
							// timeout runs from 0 to 30, so the thread sleeps at most 31
							// one-second steps and stops sooner once alertSoundPlaying is cleared.
							for (; alertSoundPlaying && timeout <= 30; timeout++) {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}

							logging.DebugLog.log(tag, "monitoringThread end");
							super.run();
						}
					};

					thread.setPriority(Thread.MAX_PRIORITY);
					thread.start();
				}
			} catch (Exception e) {
				logging.DebugLog.log("janedoe", "AlertSoundService error="
						+ e.toString());
			}

		} while (false);

		// Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK.
		if (MyApplication.isAppInBackground()) {
			Logger.log("janedoe", "start screen1");
			Constants.isStop = false;

			Intent intentb = new Intent(MyApplication.getInstance(),
					AlphaActivity.class);

			// create a new task for it
			intentb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Logger.log("janedoe", "start screen1-1");
			MyApplication.getInstance().startActivity(intentb);
			Logger.log("janedoe", "start screen1-2");
		}

		String playSoundAlertId = "";

		try {
			playSoundAlertId = intent.getStringExtra("alertId");

			Logger.log("janedoe", "playSoundAlertId=" + playSoundAlertId);
		} catch (Exception e1) {

		}

		 // An alert id already present in MainActivity.alertMap stops the sound and vibration just
		 // started.
		 if (playSoundAlertId!=null&&!playSoundAlertId.equals("")&&MainActivity.alertMap.get(playSoundAlertId) != null) {
			 logging.DebugLog.log(TAG, "onStart stopSelf");
             stopAlertSound();
			}
	}

	/**
	 * Unlike startAlert, this path starts no vibration, saves no volume and requests no focus;
	 * type "0" returns without changing silentMode.
	 */
	public static void playAlertSound(String alertSound, String custom_sound_name, String vipId) {
		int rawId = 0;

		logging.DebugLog.log("janedoe", "paly alertsound5 audioType=" + alertSound);
		if ("0".equals(alertSound)) {
			return;
		} else {
			silentMode = false;
		}

		String[] alert_sound_in_app_array = Constants.new_alert_sound_in_app_array;
		Logger.log("janedoe", "paly alertsound6 ");

		try {
			// A non-numeric or out-of-range type throws here and leaves rawId at 0, which falls
			// through to the escalation tone below.
			rawId = ResourceUtil.getRawId(MyApplication.getInstance(), alert_sound_in_app_array[Integer.parseInt(alertSound)]);
		} catch (Exception e) {
		}

		alertSoundPlaying = true;
		audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
		if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		}
		File file = null;
		try {
			String destPath = Constants.ALERT_SOUNDFILE_PATH + "/" + vipId;
			// Uses the same folder and hex naming scheme as startAlert.
			String dirName = FileUtils.bytesToHexString(custom_sound_name.getBytes());
			file = new File(destPath + "/" + dirName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Order of preference: existing custom file, then a positive raw id, then the default
			// escalation tone.
			if (custom_sound_name != null && !custom_sound_name.equals("") && (file != null && file.exists()))
				mediaPlayer = MediaPlayer.create(MyApplication.getInstance(), Uri.fromFile(file));
			else if (rawId > 0) {
				mediaPlayer = MediaPlayer.create(MyApplication.getInstance(), rawId);
			} else {
				mediaPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.alert_tones_escalation1);
			}

			mediaPlayer.setLooping(true);
			mediaPlayer.start();
		} catch (Exception e) {

			logging.DebugLog.log("janedoe", "AlertSoundService error2=" + e.toString());
		}
	}

	/**
	 * Clears the flags first, then the player, then volume and focus.
	 */
	public static void stopAlertSound() {
        MainActivity.playingAlert = null;
		VibrateManager.stop();
		logging.DebugLog.log(TAG, "isVibrateServiceRunning=false onDestroy");
		if (VibrateManager.isVibrating) {
			VibrateManager.isVibrating = false;
		}

		try {
			// Clearing the flag before stopping also ends the offline monitoring thread within
			// about a second.
			alertSoundPlaying = false;
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
		} catch (Exception e) {
		}


		try {
			if (audioManager != null) {
				// The same guard as in startAlert, so the volume is not lowered while another
				// sound feature still needs it.
				if (!PanicSound.panicActive
						&& !com.zallania.android.mobile_emergency.app.service.AlertSoundPlayer.alertActive
						&& !BusinessMainActivity.isSensorServiceRunning
						&& !PlayReleaseSoundService.releasing
						&& !MessageSoundPlayer.messageSoundPlaying) {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							Constants.sysVolum, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				}
			}
		} catch (Exception e) {

		}

		// Passing the listener used in requestAudioFocus releases that request.
		if (audioManager != null)
			audioManager
					.abandonAudioFocus(focusChangeListener);
	}

	public static void stopIfPlaying() {
		try {
			// Guarded by the flag so stopAlertSound runs only while an alert tone is marked as
			// playing.
			if (alertSoundPlaying == true) {
				stopAlertSound();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs which media key was pressed; it does not change playback.
	 */
	private class MediaButtonReceiver extends BroadcastReceiver {
		String logTag = "MediaButtonReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
            KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // The key event is logged before the action is checked, so a missing extra throws
            // here.
            Logger.log(logTag, "Action ---->" + action + "  KeyEvent----->" + keyEvent.toString());

            if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
                int keyCode = keyEvent.getKeyCode();
                int keyAction = keyEvent.getAction();
                long eventtime = keyEvent.getEventTime();

                StringBuilder sb = new StringBuilder();

                // Key codes are distinct, so at most one of these appends matches.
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
                Logger.log(logTag, sb.toString());
            }
        }
    }
}
