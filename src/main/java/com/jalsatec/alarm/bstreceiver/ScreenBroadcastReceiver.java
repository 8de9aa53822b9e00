/*
 * Tracks screen state in DeviceInfo.isRunning and switches AppBootstrap between its screen-off and
 * screen-on handler work. Screen off schedules the handler message; screen on cancels it and
 * queues a data refresh with a delay of 600. Each AppBootstrap call is skipped when there is no
 * instance.
 */
package com.jalsatec.alarm.bstreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jalsatec.alarm.application.AppBootstrap;
import com.jalsatec.alarm.utils.DeviceInfo;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.utils.Constants;

import logging.DebugLog;

public class ScreenBroadcastReceiver extends BroadcastReceiver {
    final String TAG = "ScreenBroadcastReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        DebugLog.log(TAG,"action=" + action);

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

        // Sets the flag first, then cancels the pending handler message before queuing the delayed
        // refresh, so the refresh is not removed by the cancel.
        if(Intent.ACTION_SCREEN_ON.equals(action)){
            DeviceInfo.isRunning = true;
            if(AppBootstrap.getInstance() != null){
                AppBootstrap.getInstance().cancelHandlerMessage();
            }
            if(AppBootstrap.getInstance() != null){
                AppBootstrap.getInstance().refreshDataWithDelay(600);
            }
        }else if(Intent.ACTION_SCREEN_OFF.equals(action)){
            // The order is reversed from screen on: the message is scheduled while isRunning is
            // still true, and only then is the flag cleared.
            if(AppBootstrap.getInstance() != null){
                AppBootstrap.getInstance().scheduleHandlerMessage();
            }
            DeviceInfo.isRunning = false;
        }

    }
}
