/*
 * Tracks screen and lock state in shared Constants flags from screen-on, screen-off, user-present
 * and shutdown broadcasts. Temp files are deleted on each broadcast unless the map screen is the
 * current context. Screen off marks the screen locked, takes a wake lock and may shorten the panic
 * send interval. Screen on and user present release the wake lock again. Each branch acts only
 * when MyApplication has an instance.
 */
package com.zallania.jalsatec.broadcastreceiver;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallania.android.mobile_emergency.app.activity.evacution.MapActivity;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.WakeLockUtil;

import logging.DebugLog;
import logging.Logger;

public class ScreenBroadcastReceiver extends BroadcastReceiver {
    /**
     * Holds the action of the broadcast being handled; each call overwrites it.
     */
    private String lastAction = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(Constants.isSiyataAlarm) {
            return;
        }
        lastAction = intent.getAction();
        Context mContext=Constants.mContext;
        // Temp files are kept while the map screen is in front
        if (mContext != null) {
            if (mContext instanceof MapActivity) {

            } else {
                // This runs before the action is checked, so it happens for every broadcast this
                // receiver gets.
                Constants.deleteAllTempFile();
            }
        } else {
            Constants.deleteAllTempFile();
        }
        // Exceptions from the branches are printed and swallowed, so a failed system service
        // lookup ends handling quietly.
        try{
            if (lastAction != null
                    && Intent.ACTION_SCREEN_ON.equals(lastAction)) {
                if (MyApplication.getInstance() != null) {
                    Constants.isScreenOn = true;
                    KeyguardManager mKM = (KeyguardManager) MyApplication.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
                    boolean isLocked = mKM.inKeyguardRestrictedInputMode();
                    // If the screen comes on while still at the keyguard, isScreenLocaked stays
                    // true; it is cleared here only when the device is unlocked, or later by the
                    // user-present branch.
                    if (isLocked) {
                        Logger.log("lujingang", "ACTION_SCREEN has locked");
                    } else {
                        Logger.log("lujingang", "ACTION_SCREEN no locked");
                        Constants.isScreenLocaked = false;
                    }
                    boolean isactive = Constants.isActive;
                    WakeLockUtil.releaseWakeLock();

                    DebugLog.debug("lujingang", "ACTION_SCREEN_ON");
                    Logger.log("lujingang", "ACTION_SCREEN_ON");
                }
            } else if (lastAction != null
                    && Intent.ACTION_SCREEN_OFF.equals(lastAction)) {
                if (MyApplication.getInstance() != null) {
                    DebugLog.debug("lujingang", "ACTION_SCREEN_OFF");
                    Constants.isScreenOn = false;
                    Constants.isScreenLocaked = true;
                    DebugLog.debug("lujingang", "isScreenLocaked=true");
                    // While the app is active and real-time location has not started, this sets
                    // panicSendTimeTask to 30 * 1000 = 30,000 ms.
                    if (Constants.isActive && !MyApplication.relTimeLocationStarted) {
                        Constants.panicSendTimeTask = 30 * 1000;
                    }
                    // Taken on every screen-off and released on screen on or user present.
                    WakeLockUtil.acquireWakeLock(context);

                }
            } else if (lastAction != null && Intent.ACTION_USER_PRESENT.equals(lastAction)) {
                if (MyApplication.getInstance() != null) {
                    Constants.isScreenLocaked = false;
                    Constants.isScreenOn = true;
                    WakeLockUtil.releaseWakeLock();
                    DebugLog.debug("lujingang", "isScreenLocaked=false");
                }
            }else if (lastAction != null && Intent.ACTION_SHUTDOWN.equals(lastAction)){
                if (MyApplication.getInstance() != null) {
                    DebugLog.debug("lujingang", "Device ShutDown");
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }
}
