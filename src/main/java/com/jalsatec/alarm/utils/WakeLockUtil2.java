package com.jalsatec.alarm.utils;

import android.content.Context;
import android.os.PowerManager;

import com.zallania.application.MyApplication;

import logging.DebugLog;

/**
 * Holds one process-wide partial wake lock, which keeps the CPU running with the screen off, and
 * turns the screen on.
 */
public class WakeLockUtil2 {
    public static final String TAG = "WakeLockUtil";
    public static PowerManager.WakeLock wakeLock = null;

    public static void releaseWakeLock() {
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                // Clearing the field lets the next acquireWakeLock create a new lock.
                wakeLock = null;
                DebugLog.log(TAG, "releaseWakeLock");
            }
        } catch (Exception e) {
            DebugLog.log(TAG, "release error="+e.toString());
        }
    }

    /**
     * A screen lock with ACQUIRE_CAUSES_WAKEUP turns the screen on. It is released at once;
     * ON_AFTER_RELEASE leaves the screen on for the usual timeout.
     */
    public static void wakeScreen() {
        PowerManager.WakeLock screenLock = ((PowerManager) MyApplication.getInstance().getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "target");
        screenLock.acquire();
        screenLock.release();
    }

    public static boolean acquireWakeLock(Context context) {
        try{
            // Returns false when a lock is already set or context is null, so acquires do not
            // stack; the lock has no timeout and is held until releaseWakeLock.
            if (wakeLock == null && context != null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "JalsaTec:wakeLockUtil");
                wakeLock.acquire();
                DebugLog.log(TAG, "revMessageAcquireWakeLock");
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
}
