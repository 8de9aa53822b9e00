/*
 * Plays a looping alert sound when an emergency alert arrives, raising the music stream to full
 * volume and restoring it afterwards. onStart may post a foreground notification, wakes
 * BackGroundService's dialog handler, starts a vibration service and brings up AlphaActivity when
 * the app is in the background. It then decides from the intent extras, the pending messages and
 * the offline settings whether to stop early or to play. If it plays, it saves the user's volume
 * in Constants.sysVolum, raises the volume, requests audio focus and calls playAlertSound.
 * onDestroy undoes this: it abandons focus, restores the saved volume when no other alert sound is
 * active, and releases the player.
 */
package com.zallania.android.mobile_emergency.app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.zallania.logging.AppLogger;
import com.zallania.android.mobile_emergency.app.activity.AlphaActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.android.mobile_emergency.app.utils.ResourceUtils;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.MeActivity;
import com.zallania.jalsatec.activity.main.MyiPassWebViewActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.service.AlertSoundService;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.service.PanicAoundService;
import com.zallania.jalsatec.service.PlayReleaseSoundService;
import com.zallania.jalsatec.service.RestartMainProcessService;
import com.zallania.jalsatec.service.MessageSoundPlayer;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;

public class ReceiverEmergencyService extends Service {
	AudioManager audioManager ;
	/**
	 * Static, so other classes can read it; set true just before playback starts in onStart and
	 * false in onDestroy.
	 */
	public static boolean running=false;
	/**
	 * Created only by playAlertSound, which releases any earlier player first, so at most one
	 * alert sound loops at a time; the player == null test in onStart relies on onDestroy nulling
	 * it.
	 */
	MediaPlayer player;
	Handler handler;
	/**
	 * Every focus change is ignored, so losing focus to another app neither pauses nor stops the
	 * alert.
	 */
	AudioManager.OnAudioFocusChangeListener mAudioFocusChange = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
		}
	};
	@Override
	public void onDestroy() {
		running=false;
		if (audioManager!=null) {
			// The same listener instance given to requestAudioFocus must be passed here, as
			// AudioManager matches focus requests by listener.
			audioManager.abandonAudioFocus(mAudioFocusChange);
		} 
		try {
			// The saved volume is restored only when none of the listed sound sources is active,
			// so a sound still playing elsewhere keeps the raised volume; any exception is
			// swallowed so that teardown continues.
			if (audioManager!=null) 
				if( !AlertSoundService.alertSoundPlaying && !MessageSoundPlayer.messageSoundPlaying && !BusinessMainActivity.isSensorServiceRunning &&!PanicAoundService.isPlaying && ! PlayReleaseSoundService.releasing ){
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,Constants.sysVolum, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}
		}catch (Exception e){}
		if (player!=null) {
			// stop and release are guarded separately, so a failing stop still lets release run.
			try {
				player.stop();
			}catch (Exception e){
			}
			try {
			player.release();
			}catch (Exception e){
				e.printStackTrace();
			}

			player=null;
		}
		super.onDestroy();
	}
	@Override
	public IBinder onBind(Intent intent) {
		// Only the started-service path is supported; binding yields no interface.
		return null;
	}

	/**
	 * Only logs the name of a recognised media key; onStart builds a component name from this
	 * class for unregisterMediaButtonEventReceiver.
	 */
	private class MediaButtonReceiver extends BroadcastReceiver{  
        String tag="MediaButtonReceiver";  
        @Override  
        public void onReceive(Context context,  
                Intent intent) {  
            String action = intent.getAction();  
             KeyEvent keyEvent = (KeyEvent)intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            Log.i(tag, "Action ---->" + action + "  KeyEvent----->" + keyEvent.toString());  
            if (Intent.ACTION_MEDIA_BUTTON.equals(action))
            {  
                int keycode = keyEvent.getKeyCode();  
    
                keyEvent.getAction();  
                keyEvent.getEventTime();  
                  
                // The keycodes are distinct, so at most one name is appended, and an unlisted key
                // logs an empty line.
                StringBuilder builder = new StringBuilder();  
                if (KeyEvent.KEYCODE_MEDIA_NEXT == keycode)  
                {  
                    builder.append("KEYCODE_MEDIA_NEXT");  
                }  
                if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keycode)  
                {  
                    builder.append("KEYCODE_MEDIA_PLAY_PAUSE");  
                }  
                if (KeyEvent.KEYCODE_HEADSETHOOK == keycode)  
                {  
                    builder.append("KEYCODE_HEADSETHOOK");  
                }  
                if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == keycode)  
                {  
                    builder.append("KEYCODE_MEDIA_PREVIOUS");  
                }  
                if (KeyEvent.KEYCODE_MEDIA_STOP == keycode)  
                {  
                    builder.append("KEYCODE_MEDIA_STOP");  
                }  
                Log.i(tag, builder.toString());  
            }  
        }  
  
    }  
	@Override
	public void onStart(Intent intent, int startId) {
		
		// A null intent leaves this flag false, so the notification is shown only on API 26+ when
		// the caller asked for it, and before any early stopSelf below.
		boolean isStartForegroundService = false;
		if (intent!=null)
		isStartForegroundService = intent.getBooleanExtra("isStartForegroundService", false);
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O&&isStartForegroundService)
			showForegroundNotification();

		if (intent==null) {
			stopSelf();
			return;
		}

		if(BackGroundService.ipDialogHandler != null){
			BackGroundService.ipDialogHandler.sendEmptyMessage(26);
		}
		// The jalsatec VibrateService is started with type 2 before the early exits below, so
		// vibration can begin even when no sound is played.
		if(!com.zallania.jalsatec.service.VibrateService.isVibrating){
			Intent vibrateIntent=new Intent(this,com.zallania.jalsatec.service.VibrateService.class);
			vibrateIntent.putExtra("type", 2);
			startService(vibrateIntent);
		}

		// Online, with message sound type 1 and more than one pending message, the service stops
		// without playing; for example, a second alert arrives while the first is still in
		// messageList.
		if (!Constants.isOffline && Constants.inAlertMsgSoundType==1  && BusinessLoginActivity.messageList.size()> 1) {
			stopSelf();
			return;
		}

		if(MyApplication.isAppInBackground()){
			Log.i("AppDebug", "start screen1");
			Constants.isStop = false;
			Intent screenIntent = new Intent(ReceiverEmergencyService.this, AlphaActivity.class);
			// A service context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is required to
			// start an activity from it.
			screenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			Log.i("AppDebug", "start screen1-1");
			startActivity(screenIntent);
			Log.i("AppDebug", "start screen1-2");
		}

		// Concatenating with "" turns a missing extra into the text "null", which is why that
		// string is rejected; an absent or empty extra keeps the previous alertAudioType.
		String alertAudio=""+intent.getStringExtra("alertAudio");
		if (alertAudio!=null&&!alertAudio.equals("")&&!alertAudio.equals("null")) {
			JNIMsgProxy.alertAudioType = alertAudio;
		}
		// This test sees the audio type after this intent's "alertAudio" extra is applied.
		if (JNIMsgProxy.alertAudioType.equals("0")) {
			stopSelf();
			return;
		}
		audioManager=(AudioManager) this.getSystemService(Context.AUDIO_SERVICE);// 获取系统声音管理服务  
		Log.i("AppDebug","receive emergency outAppMsgSoundType="+Constants.outAppMsgSoundType+" "+Constants.isOffline);
		try{
		// The volume is saved only while no alert sound, this service's own included, is playing.
		// Otherwise the saved value could be the maximum set by that sound rather than the user's level.
		if (audioManager!=null && player==null && !AlertSoundService.alertSoundPlaying && !MessageSoundPlayer.messageSoundPlaying && !BusinessMainActivity.isSensorServiceRunning &&!PanicAoundService.isPlaying && ! PlayReleaseSoundService.releasing ) {
			Constants.sysVolum= audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		} 
		}catch (Exception e){}
			// Online, the music stream is raised to its maximum. Offline, an intent marked
			// isOfflineMessage first stores its outAppMsgSoundType (default 0), and any nonzero
			// stored value stops the service before the volume changes; for example, an offline
			// message carrying 1 is saved and then stopSelf runs.
			if (!Constants.isOffline) {
				if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)<audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE); 
				}
			}else {
				boolean isOfflineMessage = intent.getBooleanExtra("isOfflineMessage", false);
				int outAppMsgSoundType = intent.getIntExtra("outAppMsgSoundType", 0);
				if (isOfflineMessage){
					Constants.outAppMsgSoundType =outAppMsgSoundType;
				}
				Log.i("AppDebug","离线声音 Constants.outAppMsgSoundType="+Constants.outAppMsgSoundType+"outAppMsgSoundType="+outAppMsgSoundType);
				if (Constants.outAppMsgSoundType!=0) {
					stopSelf();
					return;
				}
				if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)<audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE); 
				}
			}

			// The grant result only decides whether the media button receiver is unregistered;
			// playback starts whether or not focus is granted.
			int result = audioManager.requestAudioFocus(mAudioFocusChange, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN); 
			if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) { 
				ComponentName mMediaButtonReceiver = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
				audioManager.unregisterMediaButtonEventReceiver(mMediaButtonReceiver);
			}
			// Falls back to this service when no context is set, because playAlertSound passes
			// Constants.mContext to ResourceUtils.getRawId.
			if(Constants.mContext == null){
			Log.i("AppDebug","Constants.mContext==null");
			Constants.mContext=this;
		}
		Log.i("AppDebug","audio x2="+alertAudio+"JNIUtil.alertAudioType="+JNIMsgProxy.alertAudioType);
		running =true;
		// onStart runs on the main thread, so this handler binds to the main looper; its case 1
		// and default branches do nothing.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					
					break;

				default:
					break;
				}

				super.handleMessage(msg);
			}
		};
		playAlertSound();
		super.onStart(intent, startId);
	}
	/**
	 * Releases any current player, then chooses a raw resource: a single space selects R.raw.siren
	 * directly; any other type looks up "alertsound" plus the type, so type "3" looks up
	 * "alertsound3". The sound loops until onDestroy or the next call.
	 */
	public void playAlertSound(){
		if (player!=null) {
			try {
				player.stop();
			}catch (Exception e){
			}
			try {
				player.release();
			}catch (Exception e){
			}
			player=null;
		}
		if (JNIMsgProxy.alertAudioType.equals(" ") ) {
			player = MediaPlayer.create(ReceiverEmergencyService.this, R.raw.siren);
		}else {
			Log.i("AppDebug","JNIUtil.alertAudioType="+JNIMsgProxy.alertAudioType+"Constants.mContext==null"+(Constants.mContext == null));
			// trim removes any spaces around the type, so a padded value still forms a plain
			// resource name.
			int rawId=ResourceUtils.getRawId(Constants.mContext,("alertsound"+JNIMsgProxy.alertAudioType).trim());
			Log.i("AppDebug","rawId="+rawId+"JNIUtil.alertAudioType="+JNIMsgProxy.alertAudioType);
			// Any id above zero is used as found; zero or below falls back to the siren.
			if (rawId>0) {
				player = MediaPlayer.create(ReceiverEmergencyService.this, rawId);
			}else {
				player = MediaPlayer.create(ReceiverEmergencyService.this, R.raw.siren);
			}
		}

		player.setLooping(true);
		player.start();
	}
	/**
	 * Builds a silent notification whose tap target depends on the class of Constants.mContext,
	 * then makes this service a foreground service with it.
	 */
	public void showForegroundNotification(){
		Intent intent=null;
		Context context = Constants.mContext;
		PendingIntent pendingIntent =null;
		try{
			if(context != null){
				// By default the notification reopens the context's own class. Some listed
				// activities are redirected to MainActivity with isStartMain. A
				// RestartMainProcessService context goes to LoginActivity in a new task. Every
				// target carries flag=1.
				intent = new Intent(context,context.getClass());
					if (context != null && (context instanceof MeActivity
							|| context instanceof NoticeGroupsActivity
							|| context instanceof BusinessMainActivity
							|| context instanceof MyiPassWebViewActivity
							|| context instanceof FastAlertActivity)){
						intent = new Intent(context, MainActivity.class);
						intent.putExtra("isStartMain", true);
					}

				intent.putExtra("flag",1 );
				if(context != null && context instanceof RestartMainProcessService){
					intent = new Intent( context,LoginActivity.class);
					intent.putExtra("flag", 1);
					intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}else {
					intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);}
				// Request code 0 with FLAG_UPDATE_CURRENT makes each call reuse one pending intent
				// and replace its extras; a null context or an exception leaves pendingIntent
				// null, so no content intent is set.
				pendingIntent = PendingIntent.getActivity(
						this.getApplicationContext(), 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			}else {
				AppLogger.log("AppDebug", "AlertSoundService context isnull");
			}
		}catch (Exception e) {
			AppLogger.log("AppDebug", "AlertSoundService PendingIntent null error="+e.toString());
			e.printStackTrace();
		}
		String tickerText = this.getResources().getString(R.string.login_str2);
		long when = System.currentTimeMillis();

		// NotificationChannel needs API 26, which the only caller checks. The channel is silent,
		// so the alert audio comes only from the player. The older channel ids are deleted on each
		// call, and errors are ignored.
		NotificationChannel channel = new NotificationChannel("channel_forground2", "JalsaTec", NotificationManager.IMPORTANCE_DEFAULT);
		NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		try{
			manager.deleteNotificationChannel("channel_1");
			manager.deleteNotificationChannel("channel_forground");
		}catch (Exception e){
		}
		channel.setShowBadge(false);
		channel.setSound(null, null);
		manager.createNotificationChannel(channel);
			Notification notification = new Notification();
			Notification.Builder builder = new Notification.Builder(this.getApplicationContext(),"channel_forground2");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				builder.setSmallIcon(R.drawable.emergency_logo_notice_bar_aphla);
			} else {
				builder.setSmallIcon(R.drawable.emergency_logo_notice_bar);
			}
			Resources resources= this.getResources();
			builder.setContentTitle(resources.getString(com.huawei.hms.stats.R.string.app_name));
			builder.setContentText(tickerText);
			builder.setTicker(tickerText);
			builder.setWhen(when);
			if (pendingIntent != null)
				builder.setContentIntent(pendingIntent);
			builder.setSound(null);
			builder.setVibrate(null);
			notification = builder.build();
		// These flags are set after build, so they apply to the posted notification; FLAG_NO_CLEAR
		// keeps it from being cleared with the user's clear-all action.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
		// Id 3 is used when MainActivity reports the background icon shown and
		// SHOW_BACKGROUND_JALSATEC_ICON is set, otherwise id 2; startForeground posts or updates
		// the notification with that id.
		if(MainActivity.isBackgroundIconShown()&& Constants.SHOW_BACKGROUND_JALSATEC_ICON ){
			startForeground(3,notification);
		}else{
			startForeground(2,notification);
		}
	}

}
