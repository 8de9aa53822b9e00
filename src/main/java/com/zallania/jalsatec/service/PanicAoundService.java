/*
 * Plays a looping panic alarm at full music-stream volume while MainActivity.panicMap holds any
 * non-empty entry, and starts VibrateService alongside it. Each start first checks for pending
 * panics and stops at once when there are none. Otherwise it saves the user's music volume, raises
 * the volume to the maximum, requests audio focus, starts playback, and brings AlphaActivity
 * forward when the app is in the background. A single check two seconds later stops the service if
 * the panics were cleared in the meantime. onDestroy undoes all of this: it stops vibration,
 * releases the player, restores the saved volume and gives up focus.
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
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;

import com.zallania.logging.AppLogger;
import com.zallania.android.mobile_emergency.app.activity.AlphaActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.android.mobile_emergency.app.service.ReceiverEmergencyService;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.MeActivity;
import com.zallania.jalsatec.activity.main.MyiPassWebViewActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.utils.Constants;

public class PanicAoundService extends Service {
	AudioManager audioManager;
	/**
	 * Passed to both requestAudioFocus and abandonAudioFocus, so the release matches the earlier
	 * request; focus changes trigger no action.
	 */
	AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {

		}
	};
	/**
	 * Created fresh in each onStart from the bundled panic sound and released in onDestroy; stays
	 * null if creation threw before the first assignment.
	 */
	MediaPlayer mediaPlayer;
	Handler handler;
	/**
	 * Holds the 'panicId' extra of the latest start; it becomes null when the intent lacks that
	 * extra, because getStringExtra replaces the empty default.
	 */
	String panicId;

	/**
	 * Set true in onStart just before volume and playback are set up, and false in onDestroy, so
	 * other code can tell whether the alarm is sounding.
	 */
	public static boolean isPlaying = false;

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported; the service is driven only through start intents.
		return null;
	}

	/**
	 * Promotes the service to foreground with a silent notification whose tap target follows the
	 * screen stored in Constants.mContext. It uses NotificationChannel, so onStart calls it only
	 * on Android O and later.
	 */
	public void showForegroundNotification(){
		Notification.Builder notificationBuilder3;
		PendingIntent contentIt;
		long when = System.currentTimeMillis();

		if(Constants.mContext!=null){
			try {
				// By default a tap reopens the current activity class; for the main tab screens
				// listed next it goes to MainActivity with isStartMain instead. Example: if
				// mContext is a MeActivity, the tap opens MainActivity with isStartMain=true and
				// flag=1.
				Intent notificationIntent = new Intent(Constants.mContext, Constants.mContext.getClass());
				if(Constants.mContext!=null&&(Constants.mContext instanceof MeActivity||Constants.mContext instanceof NoticeGroupsActivity||Constants.mContext instanceof BusinessMainActivity||Constants.mContext instanceof MyiPassWebViewActivity||Constants.mContext instanceof FastAlertActivity)){
					notificationIntent = new Intent(Constants.mContext, MainActivity.class);
					notificationIntent.putExtra("isStartMain",true);
				}
				notificationIntent.putExtra("flag",1);
				// When the stored context is the restart service, the intent is rebuilt for
				// LoginActivity. That drops the flag extra put above, so it is added again.
				if(Constants.mContext!=null&&Constants.mContext instanceof RestartMainProcessService){
					notificationIntent = new Intent(Constants.mContext, LoginActivity.class);
					notificationIntent.putExtra("flag",1);
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}else{
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				// Request code 0 with FLAG_UPDATE_CURRENT makes a later call with a matching
				// intent update the extras of the existing PendingIntent. Any failure leaves
				// contentIt null, and the notification then has no tap action.
				contentIt = PendingIntent.getActivity(this.getApplicationContext(),
						0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			} catch (Exception e) {
				AppLogger.log("jdoe","AlertSoundService PendingIntent null error="+e.toString());
				e.printStackTrace();
				contentIt = null;
			}
		}else{
			AppLogger.log("jdoe","AlertSoundService context isnull");
			contentIt = null;
		}

		String contentText = getResources().getString(R.string.login_str2);

		// The old channel ids are deleted, and a failed delete is ignored. The replacement channel
		// is silent and shows no badge, so the foreground notification makes no sound of its own.
		NotificationChannel channel = new NotificationChannel("channel_forground2", "AlertHub", NotificationManager.IMPORTANCE_DEFAULT);
		NotificationManager  notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		try {
			notificationManager.deleteNotificationChannel("channel_1");
			notificationManager.deleteNotificationChannel("channel_forground");
		}catch (Exception e){}

		channel.setShowBadge(false);
		channel.setSound(null, null);
		notificationManager.createNotificationChannel(channel);
		Notification notification = new Notification();
		notificationBuilder3 = new Notification.Builder(getApplicationContext(), "channel_forground2");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			notificationBuilder3.setSmallIcon(R.drawable.emergency_logo_notice_bar_aphla);
		} else {
			notificationBuilder3.setSmallIcon(R.drawable.emergency_logo_notice_bar);
		}
		notificationBuilder3.setContentTitle(getResources().getString(com.huawei.hms.stats.R.string.app_name));
		notificationBuilder3.setContentText(contentText);
		notificationBuilder3.setTicker(contentText);
		notificationBuilder3.setWhen(when);
		if(contentIt!=null)
			notificationBuilder3.setContentIntent(contentIt);
		notificationBuilder3.setSound(null);
		notificationBuilder3.setVibrate(null);
		notification = notificationBuilder3.build();
		// FLAG_NO_CLEAR and FLAG_FOREGROUND_SERVICE keep the user from clearing it while the
		// service stays in the foreground.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;

		// Uses notification id 3 when MainActivity has started and the background icon option is
		// on, and id 2 otherwise. Calling startForeground with an id already shown replaces that
		// notification.
		if(MainActivity.isMainStarted()&&Constants.SHOW_BACKGROUND_JALSATEC_ICON)
			startForeground(3, notification);
		else
			startForeground(2, notification);
	}

	/**
	 * Only logs which media key arrived and starts no playback action. The key codes are distinct,
	 * so at most one name is appended.
	 */
	private class MediaButtonReceiver extends BroadcastReceiver {

		String tag = "MediaButtonReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			KeyEvent keyEvent = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			Log.i(tag, "Action ---->" + action + "  KeyEvent----->" + keyEvent.toString());

			if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
				//获得Key 码
				int keyCode = keyEvent.getKeyCode();
				keyEvent.getAction();
				keyEvent.getEventTime();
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
				Log.i(tag, sb.toString());
			}
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent gives nothing to act on, so the start is logged and ignored.
		if(intent==null){
			AppLogger.log("jdoe","PanicSoundService intent==null");
			return;
		}
		boolean isStartForegroundService = false;
		if(intent!=null)
			isStartForegroundService = intent.getBooleanExtra("isStartForegroundService",false);
		// Foreground promotion comes before any other work, because a service started with
		// startForegroundService must call startForeground promptly.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O&&isStartForegroundService){
			showForegroundNotification();
		}
		super.onStart(intent, startId);

		boolean hasPanic = false;

		// Any key whose list is non-empty counts as a pending panic. When all lists are empty, the
		// service stops without touching volume or sound.
		for (String key:MainActivity.panicMap.keySet()) {
			if(MainActivity.panicMap.get(key).size()!=0){
				hasPanic = true;
				break;
			}
		}
		AppLogger.log("PanicAoundService","hasPanic="+hasPanic);

		if(!hasPanic){
			stopSelf();
			return;
		}

		// Starts vibration type 1 unless vibration is already running or disturb mode is on.
		if(!VibrateService.isVibrating&&!Constants.IS_DISTURB_MODEL){
			Intent intent2 = new Intent(PanicAoundService.this, VibrateService.class);
			intent2.putExtra("type",1);
			startService(intent2);
		}


		isPlaying = true;
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		try {
			// The current music volume is saved as the value to restore only when none of the
			// other sound players is flagged active. Otherwise one of them may already have raised
			// the volume, so the earlier saved value is kept. onDestroy uses the same guard for
			// the restore.
			if(audioManager!=null&&!AlertSoundService.alertSoundPlaying&&!ReceiverEmergencyService.running&&!BusinessMainActivity.isSensorServiceRunning&&!PlayReleaseSoundService.releasing&&!MessageSoundPlayer.messageSoundPlaying){
				Constants.sysVolum = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			}
		}catch(Exception e){

		}

		// Raises the music stream to its maximum, and FLAG_REMOVE_SOUND_AND_VIBRATE suppresses
		// feedback for the change. Example: at 5 of 15 the stream is set to 15; at 15 nothing is
		// done.
		if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)<audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		}

		// Requests focus gain on the music stream; the media-button receiver component is
		// unregistered only when the request is granted.
		int result = audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			ComponentName mComponentName = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
			audioManager.unregisterMediaButtonEventReceiver(mComponentName);
		}


		// Reset so that a start with a null intent does not reuse the previous id.
		panicId = "";
		if(intent!=null){
			try {
				panicId = intent.getStringExtra("panicId");
				Log.i("jdoe","playSoundPanicId="+panicId);
			}catch (Exception e){

			}
		}



		try {
			// MediaPlayer.create returns a prepared player, and looping keeps the alarm sounding
			// until onDestroy stops it. An exception here is logged, and the service keeps running
			// without sound.
			mediaPlayer = MediaPlayer.create(this, R.raw.panic);
			mediaPlayer.setLooping(true);
			mediaPlayer.start();
		} catch (Exception e) {
			AppLogger.log("PanicSoundService","MediaPlayer error="+e.toString());
		}

		// This handler on the main thread checks once, two seconds after this start, whether all
		// panics have been cleared, and stops the service if so. It does not repost itself.
		handler = new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 1) {
					boolean hasPanic = false;
					for (String key:MainActivity.panicMap.keySet()) {
						if(MainActivity.panicMap.get(key).size()!=0){
							hasPanic = true;
							break;
						}
					}
					AppLogger.log("PanicAoundService","hasPanic2="+hasPanic);
					if(!hasPanic){
						stopSelf();
						return;
					}
				}
				super.handleMessage(msg);
			}

		};
		handler.sendEmptyMessageDelayed(1,2000);

		// When the app is in the background, AlphaActivity is launched. NEW_TASK is required to
		// start an activity from a service context.
		if(MyApplication.isAppInBackground()){
			Log.i("jdoe","start screen1");
			Constants.isStop = false;
			Intent startMain=new Intent(PanicAoundService.this,AlphaActivity.class);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Log.i("jdoe","start screen1-1");
			PanicAoundService.this.startActivity(startMain);
			Log.i("jdoe","start screen1-2");
		}


		// A panic already in handledPanicMap stops the service, although playback has already
		// begun by this point; onDestroy then stops the sound and restores the volume.
		if(panicId!=null&&!panicId.equals("")&&MainActivity.handledPanicMap.get(panicId)!=null){
			stopSelf();
			return;
		}

	}

	@Override
	public void onDestroy() {
		// The notification is removed only when the background icon option is off; otherwise it
		// stays shown.
		if(!Constants.SHOW_BACKGROUND_JALSATEC_ICON)
			stopForeground(true);
		if(ChatActivity.handler!=null){
			ChatActivity.handler.sendEmptyMessage(127);
		}
		isPlaying = false;

		// Clears VibrateService.isVibrating before stopping that service, so its watchdog thread
		// ends its wait at the next poll.
		if(VibrateService.isVibrating){
			VibrateService.isVibrating = false;
			stopService(new Intent(PanicAoundService.this, VibrateService.class));
		}

		try {
			// The player is stopped and released to free its resources; any exception is ignored.
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
		} catch (Exception e) {

		}

		try {
			// Restores the saved volume under the same guard used when saving it, so a volume
			// another active sound source still needs is left alone.
			if(audioManager!=null&&!AlertSoundService.alertSoundPlaying&&!ReceiverEmergencyService.running&&!BusinessMainActivity.isSensorServiceRunning&&!PlayReleaseSoundService.releasing&&!MessageSoundPlayer.messageSoundPlaying){
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Constants.sysVolum, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}
		}catch(Exception e){

		}

		if(audioManager!=null){
			// Gives up focus with the same listener instance used for the request.
			audioManager.abandonAudioFocus(focusChangeListener);
		}


		super.onDestroy();

	}

}
