/*
 * Enters the foreground under notification id 2 and leaves it about half a second later. A
 * background thread then cancels id 2 and stops the service.
 */
package com.zallania.jalsatec.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.zallania.android.mobile_emergency.app.activity.R;

public class CancelNoticeService extends Service{

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only on API 19 and later; older versions skip the notification and just return.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			String content = getResources().getString(R.string.login_str2);
			long when = System.currentTimeMillis();

			Notification.Builder builder = new Notification.Builder(this);
			builder.setSmallIcon(R.drawable.emergency_logo_notice_bar);
			builder.setContentTitle(getResources().getString(com.huawei.hms.stats.R.string.app_name));
			builder.setContentText(content);
			
			builder.setTicker(content);
			builder.setWhen(when);
			
			// Id 2 is the same id AlertSoundService and NormalMessageVibrateService use when they
			// do not use id 3.
			startForeground(2, builder.build());


			new Thread(new Runnable() {
				public void run() {
					// The 500 ms sleep runs off the main thread, so onStartCommand returns at
					// once.
					SystemClock.sleep(500);
					stopForeground(true);
					NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					nm.cancel(2);	
					CancelNoticeService.this.stopSelf();
				}
			}).start();

		}


		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
