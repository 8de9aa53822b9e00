/*
 * Plays a looping alert tone for an incoming alert and holds the music stream at full volume while
 * it plays. onStart may promote the service to the foreground and starts VibrateService. It then
 * picks a sound, either a stored custom file for a vip_id or a bundled raw resource chosen from
 * audioType. Before looping playback it saves the volume into Constants.sysVolum, raises the
 * stream and requests audio focus. It then installs the static messageHandler, through which other
 * code can switch the sound (what 1) or stop the service (what 2). onDestroy undoes all of this:
 * it stops vibration and playback, restores the saved volume under the same guard used when
 * saving, and abandons focus.
 */
package com.zallania.jalsatec.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.zallania.logging.AppLogger;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.android.mobile_emergency.app.service.ReceiverEmergencyService;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.MyiPassWebViewActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.ResourceUtil;

import java.io.File;

public class AlertSoundService extends Service {
	/**
	 * Holds the player created by onStart or by handler message 1; onDestroy stops and releases
	 * whichever instance the field holds at that time.
	 */
	MediaPlayer mediaPlayer;
	/**
	 * Static flag: set true when audioType is "0" and no sound is played, set false whenever a
	 * sound is chosen.
	 */
	public static boolean silentMode;
	/**
	 * Set true just before playback is set up and false in onDestroy; handler message 2 stops the
	 * service only while it is true.
	 */
	public static boolean alertSoundPlaying=false;
	/**
	 * Assigned only on the sound-playing path, so for a silent alert onDestroy finds it null and
	 * skips both the volume restore and the focus release.
	 */
	AudioManager audioManager;
	/**
	 * The body is empty, so focus changes do not pause playback; the same instance is passed to
	 * abandonAudioFocus so the release matches the request.
	 */
	AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
		}
	};
	/**
	 * Static so other components can post to the running service; it stays null until the first
	 * onStart and is replaced on every later start.
	 */
	public static Handler messageHandler; 
	/**
	 * Reset to empty on each start and then read from the intent's alertId extra.
	 */
	String playingAlertId="";

	/**
	 * Builds the silent, badge-less notification that startForeground needs when the service was
	 * started with startForegroundService. The tap target depends on Constants.mContext: by
	 * default it is that context's own class; for a few screens it is MainActivity with
	 * isStartMain; for a RestartMainProcessService it is LoginActivity in a new task. If the
	 * context is null or building the PendingIntent fails, the notification has no content intent.
	 */
	public void showForegroundNotification(){
		PendingIntent pendingIntent =null;
		if(Constants.mContext!=null){
			try {

				// Default target reopens whatever class the stored context is.
				Intent intent = new Intent(Constants.mContext,Constants.mContext.getClass());

				if(Constants.mContext != null && (Constants.mContext instanceof com.zallania.jalsatec.activity.main.MeActivity || 
						Constants.mContext instanceof NoticeGroupsActivity || Constants.mContext instanceof BusinessMainActivity ||
						Constants.mContext instanceof MyiPassWebViewActivity || Constants.mContext instanceof FastAlertActivity)){

					// These screens are sent back to MainActivity instead of being reopened
					// themselves.
					intent = new Intent(Constants.mContext, MainActivity.class);
					intent.putExtra("isStartMain",true);
				}
				intent.putExtra("flag", 1);
				// This check replaces any intent built above, so a RestartMainProcessService
				// context always ends on LoginActivity; NEW_TASK is needed because a service is
				// not an activity and has no task of its own.
				if(Constants.mContext != null && Constants.mContext instanceof RestartMainProcessService){

					intent = new Intent(Constants.mContext,LoginActivity.class);
					intent.putExtra("flag", 1);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

				}else{
					// CLEAR_TOP with SINGLE_TOP brings an existing instance forward instead of
					// stacking a new one on top.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

				}

				// Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent slot, so
				// each call overwrites the extras of the previous one.
				pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);		
			} catch (Exception e) {
				AppLogger.log("kmorgan","AlertSoundService PendingIntent null error="+e.toString());
				pendingIntent =null;
				e.printStackTrace();
			}
		}else{


			AppLogger.log("kmorgan","AlertSoundService context isnull");
			pendingIntent =null;
		}


		String content=getResources().getString(R.string.login_str2);
		long when = System.currentTimeMillis();
		NotificationManager notificationManager=null;
		Notification notification =null;
		String channelId = "channel_forground2";
		String channelName = "AlertHub";
		int importance = NotificationManager.IMPORTANCE_DEFAULT;
		// NotificationChannel exists only from API 26; the only caller in this class invokes this
		// method behind an SDK >= O check.
		NotificationChannel notificationChannel = new NotificationChannel(channelId,channelName, importance);
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		try {
			// Removes older channel ids; failures are ignored so the new channel is still created.
			notificationManager.deleteNotificationChannel("channel_1");
			notificationManager.deleteNotificationChannel("channel_forground");
		} catch (Exception e) {
		}
		notificationChannel.setShowBadge(false);//set dot will not show up
		// Channel and notification carry no sound, so nothing competes with the tone MediaPlayer
		// plays.
		notificationChannel.setSound(null, null);
		notificationManager.createNotificationChannel(notificationChannel);

		notification=new Notification() ;
		Notification.Builder builder = new Notification.Builder(getApplicationContext(), channelId);
		// Always true when reached from onStart, because that call already requires Android O.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
			builder.setSmallIcon(R.drawable.emergency_logo_notice_bar_aphla);
		}else{
			builder.setSmallIcon(R.drawable.emergency_logo_notice_bar);
		}
		builder.setContentTitle(getResources().getString(com.huawei.hms.stats.R.string.app_name));
		builder.setContentText(content);
		builder.setTicker(content);
		builder.setWhen(when);
		if(pendingIntent != null){
			builder.setContentIntent(pendingIntent);
		}
		builder.setSound(null);
		builder.setVibrate(null);
		notification = builder.build();

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// NO_CLEAR keeps the user from swiping the notification away while the service runs.
		notification.flags |=Notification.FLAG_NO_CLEAR;
		notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
		// Uses id 3 only when MainActivity is active and the background icon setting is on,
		// otherwise id 2; CancelNoticeService also posts under id 2.
		if(MainActivity.isActive() && Constants.SHOW_BACKGROUND_JALSATEC_ICON){
			startForeground(3, notification);
		}else{
			startForeground(2, notification);
		}

	}




	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
		@Override
		public void onStart(Intent intent, int startId) {
			AppLogger.log("AlertSoundService", "onStart a"+(intent==null)+" isAlertSoundPlaying="+alertSoundPlaying);
			// A null intent returns before any notification, sound or handler is set up.
			if(intent==null) {
				AppLogger.log("kmorgan", "AlertSoundService intent==null");
				return;
			};
			// Runs first because a service started with startForegroundService must call
			// startForeground promptly, or the system stops it.
			boolean isStartForegroundService = (intent!=null)?intent.getBooleanExtra("isStartForegroundService", false):false;
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && isStartForegroundService) {
				showForegroundNotification();
            }

			boolean isGCM=intent.getBooleanExtra("isGCM", false);
			// Vibration starts only when VibrateService is not already vibrating and disturb mode
			// is off; type 2 is passed on to that service.
			if(!VibrateService.isVibrating&&!Constants.IS_DISTURB_MODEL){
				Intent intentVibrateService=new Intent(AlertSoundService.this, VibrateService.class);
				intentVibrateService.putExtra("type", 2);
				// On O and later a background app cannot use plain startService, so the foreground
				// variant is used together with the same isStartForegroundService extra this class
				// checks.
				if(MyApplication.isAppInBackground() && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
					intentVibrateService.putExtra("isStartForegroundService", true);
					startForegroundService(intentVibrateService);
				}else{
					startService(intentVibrateService);
				}	
			}



			 String audioType=intent.getStringExtra("audioType");
		        AppLogger.log("AlertSoundService", "c audioType:"+audioType);
			// "0" means a silent alert. Any other value, including null, takes the sound path; a
			// null value throws inside the try below and keeps the default tone.
			if(!"0".equals(audioType)){
				silentMode = false;
				int rawInteger=0; 
				String[] new_alert_sound_in_app_array=Constants.new_alert_sound_in_app_array;


				// Default tone, kept whenever no branch below matches or the lookup throws.
				rawInteger=R.raw.alert_tones_escalation1;
				try { 
					int new_alert_sound_index=0;
					boolean isNew=false;
					try {
						// A numeric audioType is an index into
						// Constants.new_alert_sound_in_app_array, so "2" plays the raw resource
						// named by element 2. Non-numeric values leave isNew false.
						new_alert_sound_index = Integer.parseInt(audioType);
						isNew=true;
					} catch (NumberFormatException e) {
						e.printStackTrace();
						isNew=false;
					}
					// Named tones map directly to a raw resource with the same name.
					if(audioType.equals("panic")||
							audioType.equals("alertsound1")||
							audioType.equals("alertsound2")||
							audioType.equals("alertsound3")||
							audioType.equals("alertsound4")||
							audioType.equals("alertsound5")||
							audioType.equals("alertsound6")||
							audioType.equals("alertsound7")||
							audioType.equals("alertsound8")
							){
						rawInteger=ResourceUtil.getRawId(AlertSoundService.this, audioType);
					}else if(isNew){
						// An index outside the array throws, the outer catch swallows it, and the
						// default tone stays.
						rawInteger=ResourceUtil.getRawId(AlertSoundService.this, new_alert_sound_in_app_array[new_alert_sound_index]);
					}
					else if(audioType.equals(" ")){
						rawInteger=R.raw.siren;
					}
				} catch (Exception e) {

				}
				AppLogger.log("AlertSoundService", "rawId:"+rawInteger);
				audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);    
				try {
					// The pre-alert volume is saved only when none of the listed other sound
					// players is flagged active. Otherwise the earlier value is kept, and
					// onDestroy restores under the same condition.
					if(audioManager!=null && !PanicAoundService.isPlaying && !ReceiverEmergencyService.running && !BusinessMainActivity.isSensorServiceRunning 
							&& !PlayReleaseSoundService.releasing && !MessageSoundPlayer.messageSoundPlaying){
						Constants.sysVolum = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					}
				} catch (Exception e) {
				}
				alertSoundPlaying = true;
				// Raises the music stream to its maximum with no UI or feedback sound; at 5 of 15,
				// for example, it becomes 15.
				if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				}
				// The result only gates the receiver step below; playback starts even when focus
				// is denied.
				int request = audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
				// once focus is granted, drop the media button receiver
				if (request == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
					ComponentName rec = new ComponentName(this.getPackageName(),
							MediaButtonReceiver.class.getName());
					audioManager.unregisterMediaButtonEventReceiver(rec);
				}
				try {
					String customAlertSoundName="";
					File file=null;;
					try {
						// A custom sound lives at ALERT_SOUNDFILE_PATH/<vip_id>/<hex of the name's
						// bytes>; the bytes come from the default charset. A null name throws
						// here, which leaves file null.
						customAlertSoundName=intent.getStringExtra("custom_alert_sound_name");
						String vipId=intent.getStringExtra("vip_id");
						
						String destPath=Constants.ALERT_SOUNDFILE_PATH+"/"+vipId;
						AppLogger.log("", "custom_alert_sound_name="+customAlertSoundName+" destPath="+destPath);
						String customAlertSoundName_hex=FileUtils.bytesToHexString(customAlertSoundName.getBytes());
						file = new File(destPath+"/"+customAlertSoundName_hex);
						AppLogger.log("", "custom_alert_sound_name="+customAlertSoundName+" exists="+file.exists());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The custom file is used only if the name is non-empty and the file exists;
					// otherwise the raw tone chosen above plays.
					if(customAlertSoundName != null && !customAlertSoundName.equals("") && file!=null && file!=null &&file.exists()){	
						Uri uri = Uri.fromFile(file);
						mediaPlayer = MediaPlayer.create(this, uri);
					}else{
						// If create returns null, the next calls throw and the catch logs it, so
						// no sound plays.
						mediaPlayer = MediaPlayer.create(this, rawInteger);
					}
					// Looping keeps the alert sounding until the service is stopped.
					mediaPlayer.setLooping(true);
					mediaPlayer.start();
				} catch (Exception e) {
					AppLogger.log("kmorgan","AlertSoundService error="+e.toString());
				}

			}else{

				silentMode = true;
			}

			// The no-argument Handler binds to the looper of the thread running onStart, which is
			// the main thread.
			messageHandler = new Handler()
			{
				public void handleMessage(Message msg) {
					switch(msg.what){
					// Message 1 switches the sound using audioType, custom_alert_sound_name and
					// vip_id from the message data. Here audioType is read only as an array index.
					case 1:
						String audioType = msg.getData().getString("audioType");
						String custom_alert_sound_name = msg.getData().getString("custom_alert_sound_name");
						String vip_id = msg.getData().getString("vip_id");

						Log.i("kmorgan", "paly alertsound5 audioType="+audioType);
						if(!"0".equals(audioType)){
							silentMode = false;
							int rawInteger=0; 
							String[] new_alert_sound_in_app_array=Constants.new_alert_sound_in_app_array;
							rawInteger=R.raw.alert_tones_escalation1;
							Log.i("kmorgan", "paly alertsound6 ");
							try {


								// Named tones and the single-space value are not mapped here, so
								// any value that is not an index keeps the default tone.
								rawInteger = ResourceUtil.getRawId(AlertSoundService.this, new_alert_sound_in_app_array[Integer.parseInt(audioType)]);

							} catch (Exception e) {

							}


							// The volume is raised again, but Constants.sysVolum is not re-saved
							// and focus is not requested again.
							alertSoundPlaying = true;
							audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);    
							if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
								audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
							}
							try {
								File file=null;;
								try {
									String destPath=Constants.ALERT_SOUNDFILE_PATH+"/"+vip_id;
									String customAlertSoundName_hex=FileUtils.bytesToHexString(custom_alert_sound_name.getBytes());
									file = new File(destPath+"/"+customAlertSoundName_hex);
								} catch (Exception e) {
									e.printStackTrace();
								}
								if(custom_alert_sound_name != null && !custom_alert_sound_name.equals("") && file!=null && file!=null &&file.exists()){
									Uri uri = Uri.fromFile(file);
									mediaPlayer = MediaPlayer.create(AlertSoundService.this, uri);
								}else{
									// A non-positive resource id falls back to the default tone.
									if(rawInteger >0 ){
										mediaPlayer = MediaPlayer.create(AlertSoundService.this, rawInteger);
									}else{
										mediaPlayer = MediaPlayer.create(AlertSoundService.this, R.raw.alert_tones_escalation1);
									}
								}
								mediaPlayer.setLooping(true);
								mediaPlayer.start();
							} catch (Exception e) {
								AppLogger.log("kmorgan","AlertSoundService error2="+e.toString());
							}}
						break;
					// Message 2 stops the service only while a sound is marked as playing;
					// onDestroy performs the cleanup.
					case 2:
						if (alertSoundPlaying) {
							stopSelf();
						}
						break;
					default:
						break;
					}
					super.handleMessage(msg);
				}
			};
			// While the app is in the background, Constants.isStop is cleared and AlphaActivity is
			// opened in a new task.
			if (com.zallania.application.MyApplication.isAppInBackground()) {
				Log.i("kmorgan", "start screen1");
				Constants.isStop = false;
				Intent intentNew = new Intent(AlertSoundService.this, com.zallania.android.mobile_emergency.app.activity.AlphaActivity.class);
				intentNew.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Log.i("kmorgan", "start screen1-1");
				AlertSoundService.this.startActivity(intentNew);
				Log.i("kmorgan", "start screen1-2");
			}
			playingAlertId = "";
			if(intent != null) {
				try {
					playingAlertId = intent.getStringExtra("alertId");
					Log.i("kmorgan", "playSoundAlertId="+playingAlertId);
				} catch (Exception e) {

				}
			}
			// If MainActivity.alertMap already holds this alert id, the service stops itself right
			// after starting the sound, and onDestroy silences it.
			if(playingAlertId!=null&&!playingAlertId.equals("")) {
				Object alert = MainActivity.alertMap.get(playingAlertId);
				if(alert!=null) {
					AppLogger.log("AlertSoundService","onStart stopSelf");
					stopSelf();
				}
			}
			
			
			super.onStart(intent, startId);
		}
		/**
		 * Only logs media-button key events. Its component name is what gets unregistered after
		 * focus is granted.
		 */
		private class MediaButtonReceiver extends BroadcastReceiver {
			String tag = "MediaButtonReceiver";
			@Override
			public void onReceive(Context context, Intent intent) {
				String intentAction = intent.getAction();
				KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				Log.i(tag,"Action ---->" + intentAction + "  KeyEvent----->" + keyEvent.toString());
				if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
					int keyCode = keyEvent.getKeyCode();
					int keyAction = keyEvent.getAction();
					long downtime = keyEvent.getEventTime();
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
					Log.i(tag,sb.toString());
				}
			}
		}

		@Override
		public void onDestroy() {
			// The foreground notification stays when the background icon setting is on.
			if(!Constants.SHOW_BACKGROUND_JALSATEC_ICON){ 
				stopForeground(true);
			}
			 // Clears the current alert reference, stops VibrateService and resets its static flag
			 // as well.
			 MainActivity.currentAlertSound = null;
            stopService(new Intent(AlertSoundService.this, VibrateService.class));
            AppLogger.log("AlertSoundService", "isVibrateServiceRunning="+false+" onDestroy");
            if (VibrateService.isVibrating) {
                VibrateService.isVibrating = false;
            }
			
			try {
				// Cleared first so that handler message 2 no longer triggers stopSelf.
				alertSoundPlaying = false;
				if(mediaPlayer != null){

					mediaPlayer.stop();
					mediaPlayer.release();
				}
			} catch (Exception e) {

			}
			try {
				// Restores the volume saved in onStart, under the same guard that was used when
				// saving it.
				if(audioManager!=null && !PanicAoundService.isPlaying && !ReceiverEmergencyService.running && !BusinessMainActivity.isSensorServiceRunning 
						&& !PlayReleaseSoundService.releasing && !MessageSoundPlayer.messageSoundPlaying){
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Constants.sysVolum, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);//设置回来
				}
			} catch (Exception e) {

			}
			if(audioManager != null){
				// Focus is released with the same listener instance that requested it.
				audioManager.abandonAudioFocus(focusChangeListener);
			}
			super.onDestroy();
		}
		



}
