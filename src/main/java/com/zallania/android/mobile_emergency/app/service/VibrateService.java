/*
 * onStart begins vibration only when the static running flag is false, so repeated starts do not
 * stack. A polling thread then ends the service through stopSelf, and onDestroy cancels the
 * vibrator.
 */
package com.zallania.android.mobile_emergency.app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Vibrator;

import com.zallania.logging.AppLogger;
import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.jalsatec.utils.Constants;

/**
 * Vibrates the device in a repeating pattern, checking every second
 * and stopping once no alert is pending and the app is not offline.
 */
public class VibrateService extends Service {

	Vibrator vibrator;
	public static boolean running=false;
	@Override
	public void onDestroy() {
		AppLogger.log("VibrateService", "onDestroy2");
		if (vibrator!=null) {
			running=false;
			vibrator.cancel();	
		}
		super.onDestroy();
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (!running) {
			running=true;
			startVibration(true);
		}
	}
	public void startVibration(boolean isStart) {
		// With repeat index 1, the pattern waits 1s and then cycles 1s on, 1s off from index 1;
		// isStart false plays the pattern once.
		long[] pattern = { 1000, 1000, 1000, 1000, 1000, 1000 };
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(pattern, isStart ? 1 : -1);
		// Message 18 goes to ReportEmergencyActivity's handler only if that handler exists.
		if(ReportEmergencyActivity.messageHandler != null){
			ReportEmergencyActivity.messageHandler.sendEmptyMessage(18);
		}

		new Thread() {
			@Override
			public void run() {
				while (running) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Also exits when running was cleared elsewhere, for example by onDestroy, so
					// the thread ends at its next one-second check.
					if(!((BusinessLoginActivity.messageList.size() > 0)||(Constants.isOffline))||!running){
						running =false;
						stopSelf();
						return ;
					}
				}
				super.run();
			}
		}.start();
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
