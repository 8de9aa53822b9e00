/*
 * The work runs in onCreate rather than in onStartCommand, so a ping happens only when a start
 * creates a new instance; stopping at once means the next scheduled start creates one again.
 */
package com.zallania.jalsatec.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import com.zallania.logging.AppLogger;
import com.zallania.application.MyApplication;
import com.zallania.sipjni.JniRequestSender;
import com.zallania.jalsatec.utils.Constants;

/**
 * One-shot service. Each creation pings the server when online, stores the ping time in
 * MyApplication.lastPingTime and schedules the next run, then stops. Idle mode is only logged.
 */
public class PingServerService extends Service {
    public PingServerService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused with an exception, so the service can only be started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        AppLogger.log("jdoe","PingServerService ping_server isOffline="+ Constants.isOffline+"isDeviceIdleMode="+isDeviceIdle()+" LATEST_PING_TIME="+MyApplication.lastPingTime);
        // When offline, neither the ping time is updated nor a next run scheduled, so the chain of
        // runs ends until other code schedules it.
        if(!Constants.isOffline) {
            MyApplication.lastPingTime = System.currentTimeMillis();
            JniRequestSender.msgProxy.on_alarm_timer();
            MyApplication.getInstance().schedulePing();
        }
        stopSelf();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags,int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns false below Android M, where the short-circuit skips isDeviceIdleMode, and also on
     * any exception, such as a null PowerManager.
     */
    public boolean isDeviceIdle(){
        try {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            boolean deviceIdleMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && pm.isDeviceIdleMode();
            return deviceIdleMode;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
}
