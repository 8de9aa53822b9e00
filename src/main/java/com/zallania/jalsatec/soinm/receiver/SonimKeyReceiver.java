/*
 * Turns SOS and push-to-talk key broadcasts into opening the app's fast-alert view. On an SOS
 * key-down, onReceive records the time. On an SOS or PTT key-up it calls openAlertScreen, which
 * first wakes the display and lifts the keyguard. It then routes by the shared flags in Constants:
 * to MainActivity when logged in, otherwise to LoginActivity, each with the isNeedShowFastView
 * extra set. When the app is logged in but in the background, it also trims Constants.activities
 * down to six main screens before launching.
 */
package com.zallania.jalsatec.soinm.receiver;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.MeActivity;
import com.zallania.jalsatec.activity.main.MyiPassWebViewActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.utils.Constants;
import com.sonimtech.spcclib.SPCCServiceProvider;
import com.sonimtech.spcclib.control.SPCCControlManager;
import com.sonimtech.spcclib.spccpttutil.SPCCPTTUtil;

import logging.DebugLog;
import logging.Logger;

public class SonimKeyReceiver extends BroadcastReceiver {
    /**
     * Of these four actions only PTT_KEY_UP_ACTION is matched in onReceive; a PTT or volume
     * key-down and a volume key-up fall through with no effect.
     */
    public final static String PTT_KEY_DOWN_ACTION="com.sonim.intent.action.PTT_KEY_DOWN";
    public final static String PTT_KEY_UP_ACTION="com.sonim.intent.action.PTT_KEY_UP";
    public final static String VOLUME_KEY_DOWN_ACTION="com.sonim.intent.action.VOLUME_KEY_DOWN";
    public final static String VOLUME_KEY_UP_ACTION="com.sonim.intent.action.VOLUME_KEY_UP";

    /**
     * Two down actions and two up actions are accepted for the SOS key; either down action only
     * stamps lastSosDownTime, and either up action opens the alert screen.
     */
    public static final String SOS_KEY_DOWN_ACTION = "com.sonim.intent.action.SOS_KEY_DOWN";
    public static final String SOS_KEY_UP_ACTION = "com.sonim.intent.action.SOS_KEY_UP";
    public static final String SOS_BUTTON_ACTION = "android.intent.action.SOS_BUTTON";
    public static final String SOS_UP_ACTION = "android.intent.action.SOS.up";
    /**
     * Wall-clock milliseconds of the latest SOS key-down broadcast; being static, it outlives the
     * receiver instance that set it.
     */
    public static long lastSosDownTime;
    private SPCCPTTUtil pttUtil;
    private SPCCControlManager controlManager;

    public static void wakeUpAndUnlockScreen(final Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (!pm.isScreenOn()) {
            // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock switch the screen on; 10000 ms is
            // only the timeout cap, since the lock is released straight after.
            @SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, context.getClass().getName());
            wl.acquire(10000);// 点亮屏幕
            wl.release();// 任务结束后释放
        }
        //完成上述工作后，紧接着释放keyguard锁
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A fresh KeyguardLock is made on each call; it is re-enabled first and disabled last, so
        // the keyguard is left disabled when the method returns.
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
        kl.reenableKeyguard();
        kl.disableKeyguard();
    }

    public void openAlertScreen(Context context) {
        wakeUpAndUnlockScreen(context);
        DebugLog.log("jdoe","startAppAndShowFastAlertView Constants.isActive=" + Constants.isActive + " Constants.isLogin=" + Constants.isLogin);
        // Three routes: logged in goes to MainActivity; not logged in with Constants.isActive
        // false starts LoginActivity directly; not logged in but active sends LoginActivity
        // through a PendingIntent.
        if (Constants.isLogin) {
            if (Constants.isApplicationBackGround) {
                Constants.isNeedCloseApp = false;
                // Finishes every tracked activity whose class is not one of the six listed below
                // and drops it from Constants.activities; an entry already finishing is only
                // dropped.
                for (int i = 0; i < Constants.activities.size(); i++) {
                    if (!Constants.activities.get(i).getClass().getName().equals(MainActivity.class.getName())
                            && !Constants.activities.get(i).getClass().getName().equals(NoticeGroupsActivity.class.getName())
                            && !Constants.activities.get(i).getClass().getName().equals(MeActivity.class.getName())
                            && !Constants.activities.get(i).getClass().getName().equals(FastAlertActivity.class.getName())
                            && !Constants.activities.get(i).getClass().getName().equals(BusinessMainActivity.class.getName())
                            && !Constants.activities.get(i).getClass().getName().equals(MyiPassWebViewActivity.class.getName())
                    ) {
                        if (!Constants.activities.get(i).isFinishing()) {
                            Constants.activities.get(i).finish();
                            Constants.activities.remove(i);
                        } else {
                            Constants.activities.remove(i);
                        }
                        // remove(i) shifts the next entry into slot i, so stepping i back keeps
                        // the loop from skipping it; e.g. removing entry 2 of 5 moves the old
                        // entry 3 to index 2, which the next pass then checks.
                        i--;
                    }
                }
            }
            Intent i = new Intent(context, MainActivity.class);
            i.putExtra("isNeedShowFastView", true);
            PendingIntent subIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
            try {
                // A cancelled PendingIntent is only printed; no other launch is tried.
                subIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
            Logger.log("jdoe", "KEY_SOS_UP startActivity");
        } else if (!Constants.isActive) {
            Intent i = new Intent(context, LoginActivity.class);
            i.putExtra("isNeedShowFastView", true);
            // A receiver's Context is not an Activity, so startActivity needs
            // FLAG_ACTIVITY_NEW_TASK here.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else {
            Intent i = new Intent(context, LoginActivity.class);
            i.putExtra("isNeedShowFastView", true);
            PendingIntent subIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
            try {
                subIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The two SPCC services are fetched by numeric id on every broadcast, replacing whatever
        // the fields held before.
        SPCCServiceProvider provider = SPCCServiceProvider.get(context.getApplicationContext());
        pttUtil = (SPCCPTTUtil) provider.getSpccService(9);
        controlManager = (SPCCControlManager) provider.getSpccService(7);

        try {
            // A broadcast without an action is ignored.
            if (intent.getAction() != null) {
                Logger.log("jdoe", "Sonim SonimKeyReceiver action=" + intent.getAction());
                // A key-down only stamps the time; the alert screen opens on release.
                if (SOS_KEY_DOWN_ACTION.equals(intent.getAction()) || SOS_BUTTON_ACTION.equals(intent.getAction())) {
                    lastSosDownTime = System.currentTimeMillis();
                    Logger.log("jdoe", "Sonim SonimKeyReceiver KEY_SOS_DOWN" + lastSosDownTime);
                } else if (SOS_KEY_UP_ACTION.equals(intent.getAction()) || PTT_KEY_UP_ACTION.equals(intent.getAction())) {
                    openAlertScreen(context);
                } else if (intent.getAction().equals(SOS_UP_ACTION)) {
                    openAlertScreen(context);
                }
            }
        } catch (Exception e) {
            // Any exception from the key handling, including from openAlertScreen, is logged and
            // swallowed, so the broadcast still completes.
            Logger.log("rsmith", "SmsReceiver Exception smsReceiver" + e);
        }
    }
}
