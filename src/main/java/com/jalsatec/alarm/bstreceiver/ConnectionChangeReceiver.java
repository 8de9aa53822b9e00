/*
 * Reacts to connectivity broadcasts by storing the network type from NetworkChecker in
 * DeviceInfo.currentIndex. When there is no network it marks the device as not initialized; when a
 * network is present it asks AppBootstrap to log in again. If AppBootstrap has no instance yet, it
 * launches MainActivity with an auto-start extra.
 */
package com.jalsatec.alarm.bstreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jalsatec.alarm.MainActivity;
import com.jalsatec.alarm.application.AppBootstrap;
import com.jalsatec.alarm.utils.DeviceInfo;
import com.jalsatec.alarm.utils.NetworkChecker;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.utils.Constants;

import logging.DebugLog;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    final String TAG = "ConnectionChangeReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {

        if (MyApplication.getInstance() != null) {
            if (!Constants.isSiyataAlarm) {
                return;
            }
        } else {
            if (Build.MODEL!=null &&Build.MODEL.toLowerCase().equals("toronto_sd7")) {
                Constants.isSiyataAlarm =true;
            }
            if (!Constants.isSiyataAlarm) {
                return;
            }
        }

        NetworkChecker nc = new NetworkChecker();
        int networkStatus = nc.getNetworkType(context);
        DeviceInfo.currentIndex = networkStatus;

        // A type of 0 means no network; isInitialized is cleared only when AppBootstrap exists.
        if(networkStatus == 0){
            if (AppBootstrap.getInstance() != null) {
                DeviceInfo.isInitialized = false;
            }
            DebugLog.log(TAG,"no network");
        } else {
            // Skips re-login within 2000 ms of AppBootstrap.startTime. For example, a broadcast at
            // startTime+1500 only logs, while one at startTime+2500 triggers reLogin if not
            // initialized.
            if(AppBootstrap.getInstance() != null && !DeviceInfo.isInitialized && System.currentTimeMillis() - AppBootstrap.startTime > 2000) {
                AppBootstrap.getInstance().reLogin();
            }
            DebugLog.log(TAG, "network type=" + networkStatus + " time=" + (System.currentTimeMillis() - AppBootstrap.startTime));
        }


        //start app
        try {
            if (AppBootstrap.getInstance() == null) {
                Intent intent2 = new Intent(context, MainActivity.class);
                // NEW_TASK is required because the activity is started from a receiver context,
                // not from an activity.
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.putExtra("isAutoStart", true);
                context.startActivity(intent2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
