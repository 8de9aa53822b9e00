/*
 * Sticky started service that only reports whether it is alive, through the static running flag.
 */
package com.zallania.jalsatec.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

public class GuardianService extends Service {
	public static boolean running = false;
	Handler handler;
	SharedPreferences preferences;


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	public int onStartCommand(Intent intent, int flags, int startId) {
		running=true;
		// START_STICKY asks the system to recreate the service after it is killed, which sets
		// running again.
		return Service.START_STICKY;
	}
	
	
	@Override
	public void onDestroy() {
		running=false;
		handler=null;
		super.onDestroy();
	}
}
