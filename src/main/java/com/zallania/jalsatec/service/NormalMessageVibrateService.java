/*
 * Vibrates in a repeating pattern for about one second when a normal message arrives, then stops
 * itself. When asked to on Android O and later, onStart first posts the foreground notification.
 * It then starts the vibration and queues a delayed message 1 on a new handler, and that message
 * calls stopSelf. onDestroy cancels the vibrator and leaves the foreground unless the background
 * icon setting is on.
 */
package com.zallania.jalsatec.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;

import com.zallania.logging.AppLogger;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.MyiPassWebViewActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.utils.Constants;

public class NormalMessageVibrateService extends Service {
	int count = 0;
	/**
	 * Kept so onDestroy can cancel the repeating vibration started in startVibration.
	 */
	Vibrator vibrator;
	/**
	 * Created on each onStart, and each start queues its own stop message.
	 */
	Handler handler;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onDestroy() {
		AppLogger.log("NormalMessageVibrateService", "onDestroy1");
		// The foreground notification is kept while the background icon setting is on, matching
		// AlertSoundService.
		if(!Constants.SHOW_BACKGROUND_JALSATEC_ICON){ 
		stopForeground(true);
		}
		handler = null;
		if (vibrator != null) {
			// A repeating pattern continues until cancel is called, so this ends it when the
			// service goes away.
			vibrator.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Does the same notification setup as AlertSoundService.showForegroundNotification, with the
	 * same channel id and notification ids 2 and 3. Both services therefore share one channel and
	 * one notification slot. The tap target is chosen from Constants.mContext in the same
	 * three-way way.
	 */
	public void showForegroundNotification(){
		PendingIntent pendingIntent =null;
		if(Constants.mContext!=null){
			try {

				Intent intent = new Intent(Constants.mContext,Constants.mContext.getClass());

				if(Constants.mContext != null && (Constants.mContext instanceof com.zallania.jalsatec.activity.main.MeActivity || 
						Constants.mContext instanceof NoticeGroupsActivity || Constants.mContext instanceof BusinessMainActivity ||
						Constants.mContext instanceof MyiPassWebViewActivity || Constants.mContext instanceof FastAlertActivity)){

					intent = new Intent(Constants.mContext, MainActivity.class);
					intent.putExtra("isStartMain",true);
				}
				intent.putExtra("flag", 1);
				if(Constants.mContext != null && Constants.mContext instanceof RestartMainProcessService){

					intent = new Intent(Constants.mContext,LoginActivity.class);
					intent.putExtra("flag", 1);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

				}else{
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

				}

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
		// Creating a channel whose id already exists updates it rather than adding a second one,
		// so repeated calls keep a single channel.
		NotificationChannel notificationChannel = new NotificationChannel(channelId,channelName, importance);
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		try {
			notificationManager.deleteNotificationChannel("channel_1");
			notificationManager.deleteNotificationChannel("channel_forground");
		} catch (Exception e) {
		}
		notificationChannel.setShowBadge(false);//set dot will not show up
		notificationChannel.setSound(null, null);
		notificationManager.createNotificationChannel(notificationChannel);

		notification=new Notification() ;
		Notification.Builder builder = new Notification.Builder(getApplicationContext(), channelId);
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
		notification.flags |=Notification.FLAG_NO_CLEAR;
		notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
		// Id 3 only when MainActivity is active and the background icon setting is on, otherwise
		// id 2.
		if(MainActivity.isActive() && Constants.SHOW_BACKGROUND_JALSATEC_ICON){
			startForeground(3, notification);
		}else{
			startForeground(2, notification);
		}

	}


	@SuppressWarnings({ "deprecation", "deprecation" })
	@Override
	public void onStart(Intent intent, int startId) {
		// Checked before vibration starts, so startForeground follows startForegroundService
		// promptly.
		boolean isStartForegroundService = (intent!=null)?intent.getBooleanExtra("isStartForegroundService", false):false;
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && isStartForegroundService) {
        	showForegroundNotification();
        }
		super.onStart(intent, startId);
		startVibration(true);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					NormalMessageVibrateService.this.stopSelf();
				}
				super.handleMessage(msg);
			}
		};
		// Stops the service after 1000 ms. With the 500/500 pattern that covers one 500 ms pause
		// followed by one 500 ms pulse.
		handler.sendEmptyMessageDelayed(1, 1000);
	}

	public void startVibration(boolean isUseRing) {
		{
			// The pattern starts with an off time: 500 ms off, then 500 ms on. Repeat index 0
			// loops from the start until cancel runs in onDestroy.
			long[] pattern = { 500, 500 };
			vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
			vibrator.vibrate(pattern, 0);
		}

	}


}
