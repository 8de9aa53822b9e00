/*
 * Starts MainActivity with an auto-start extra when the boot-completed broadcast arrives and
 * AppBootstrap has no instance yet. Any other action, or a failed model/flag gate, results in
 * nothing beyond logging the action.
 */
package com.jalsatec.alarm.bstreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jalsatec.alarm.MainActivity;
import com.jalsatec.alarm.application.AppBootstrap;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.utils.Constants;

import logging.DebugLog;

public class ReBootReceiver extends BroadcastReceiver {
    final String TAG = "ReBootReceiver";
    final String bootAction = "android.intent.action.BOOT_COMPLETED";
    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is logged before the gate, so broadcasts that the gate drops still appear in
        // the log.
        DebugLog.log(TAG,"action=" + intent.getAction());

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

        // When AppBootstrap already has an instance, nothing is launched, so a repeated boot
        // broadcast does not open a second activity.
        if (intent.getAction().equals(bootAction) && AppBootstrap.getInstance() == null) {
            //start App
            Intent intent2 = new Intent(context,MainActivity.class);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.putExtra("isAutoStart", true);
            context.startActivity(intent2);
        }



    }
}
