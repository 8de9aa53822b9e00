package com.zallania.jalsatec.utils;

import android.content.Context;
import android.os.PowerManager;

import logging.DebugLog;

public class WakeLockUtil {

    public static PowerManager.WakeLock wakeLock = null;

    public static long APP_WAKEUP_TIMER_DELAY = 3 * 1000;

    /**
     * Creates one shared partial wake lock, held until releaseWakeLock is called. Returns true
     * only when this call created it, and false when a lock already exists or the context is null.
     */
    public static boolean revMessageAcquireWakeLock(Context context) {
        boolean acquireWakeLock = false;
        try {
            if (wakeLock == null && context != null) {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AlertApp:wakeLockUtil");
                wakeLock.acquire();
                DebugLog.d("releaseWakeLock", "revMessageAcquireWakeLock");
                acquireWakeLock = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return acquireWakeLock;
    }

    /**
     * Keeps the CPU running while the screen is off (ScreenBroadcastReceiver): takes the shared
     * partial wake lock as revMessageAcquireWakeLock does, kept when one is already held, until
     * screen on or unlock releases it.
     */
    public static void acquireWakeLock(Context context) {
        revMessageAcquireWakeLock(context);
    }

    /**
     * Releases only a lock that is held, then clears the field so the next
     * revMessageAcquireWakeLock call can create a new one.
     */
    public static void releaseWakeLock()  {
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
                DebugLog.d("releaseWakeLock", "releaseWakeLock");
            }
        } catch (Exception e) {
            DebugLog.d("releaseWakeLock", "release error=" + e.toString());
        }
    }
}
