/*
 * Reacts to hardware button broadcasts for the PTT, camera-key and SOS actions. On a key-down it
 * wakes and unlocks the device, then opens the app's fast-alert flow. onReceive reads the KeyEvent
 * from the intent's EXTRA_KEY_EVENT extra and calls startAppAndShowFastAlert, which first calls
 * wakeUpAndUnlock. It then chooses MainActivity or LoginActivity from global flags in Constants,
 * and may prune the shared Constants.activities list. Both targets get the isNeedShowFastView
 * extra; key-up events are only logged.
 */
package com.zallania.jalsatec.kyocera;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.MeActivity;
import com.zallania.jalsatec.activity.main.MyiPassWebViewActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.utils.Constants;

import logging.DebugLog;
import logging.Logger;

public class PTTKeyReceiver extends BroadcastReceiver {

    final String tag = "PTTKeyReceiver";

    /**
     * These strings are matched exactly as switch labels in onReceive; the camera-key and SOS
     * actions share one case, so both buttons trigger the same flow.
     */
    public final static String pttButtonAction = "com.kyocera.intent.action.PTT_BUTTON";
    public final static String cameraKeyEventAction = "com.kyocera.intent.EXTEND_ACTION_CAMERAKEYEVENT";
    public final static String sosButtonAction = "com.kyocera.intent.action.SOS_BUTTON";

    Context context;

    /**
     * Static, so it needs no receiver instance. The screen is forced on only when PowerManager
     * reports it off, then a KeyguardLock is used to drop the lock screen.
     */
    public static void wakeUpAndUnlock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean screenOn = pm.isScreenOn();
        if (!screenOn) {
            // ACQUIRE_CAUSES_WAKEUP combined with a screen-bright level is what makes acquiring
            // this lock turn the display on; the 10000 ms value is the acquire timeout.
            @SuppressLint("InvalidWakeLockTag")
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, context.getClass().getName());
            wl.acquire(10000); //点亮屏幕
            wl.release(); //任务结束后释放
        }
        // The keyguard is re-enabled and then disabled in that order, so it is left disabled when
        // the method returns.
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        @SuppressLint("InvalidKeyguardLock")
        KeyguardManager.KeyguardLock keyguardLock = km.newKeyguardLock("unLock");
        //恢复锁屏
        keyguardLock.reenableKeyguard();
        //解除锁屏
        keyguardLock.disableKeyguard();
    }

    /**
     * Unlocking runs before any branch, so the device wakes whether the user is logged in or not;
     * the Constants flags read below must already be set by the rest of the app.
     */
    public void startAppAndShowFastAlert(Context context) {

        wakeUpAndUnlock(context);

        DebugLog.log("devuser", "startAppAndShowFastAlertView Constants.isActive=" + Constants.isActive + " Constants.isLogin=" + Constants.isLogin);
        if (Constants.isLogin) {
            // Runs only for a logged-in user while the app is in the background: it clears
            // isNeedCloseApp and removes every entry of Constants.activities whose class is not
            // one of the six listed. For example, with MainActivity, X and MeActivity in the list,
            // only X is removed.
            if (Constants.isApplicationBackGround) {
                Constants.isNeedCloseApp = false;
                // 关闭除主界面以外的页面
                for (int i = 0; i < Constants.activities.size(); i++) {
                    if (Constants.activities.get(i).getClass().getName().equals(MainActivity.class.getName()) == true ||
                            Constants.activities.get(i).getClass().getName().equals(NoticeGroupsActivity.class.getName()) == true ||
                            Constants.activities.get(i).getClass().getName().equals(MeActivity.class.getName()) == true ||
                            Constants.activities.get(i).getClass().getName().equals(FastAlertActivity.class.getName()) == true ||
                            Constants.activities.get(i).getClass().getName().equals(BusinessMainActivity.class.getName()) == true ||
                            Constants.activities.get(i).getClass().getName().equals(MyiPassWebViewActivity.class.getName()) == true
                    ) {

                    } else {
                        // An activity that is not yet finishing is finished before it leaves the
                        // list; one already finishing is only dropped from the list.
                        if (Constants.activities.get(i).isFinishing() == false) {
                            Constants.activities.get(i).finish();
                            Constants.activities.remove(i);
                        } else {
                            Constants.activities.remove(i);
                        }

                        // Removal shifts later entries down by one, so stepping i back makes the
                        // loop revisit the same index. For example, removing index 1 of three
                        // moves the old index 2 to 1; i-- then i++ checks index 1 again instead of
                        // skipping it.
                        i--;
                    }

                }
            }
            // The logged-in path always targets MainActivity, sent through an immutable
            // PendingIntent with request code 0. A CanceledException from send is only printed.
            Intent i = new Intent(context, MainActivity.class);
            i.putExtra("isNeedShowFastView", true);

            PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
            try {
                pi.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
            Logger.log("devuser", "KEY_SOS_UP startActivity");

        } else {

            // A user who is not logged in goes to LoginActivity. When Constants.isActive is false
            // the activity is started directly, and FLAG_ACTIVITY_NEW_TASK is needed because a
            // receiver's Context is not an Activity.
            if (!Constants.isActive) {
                Intent loginActivity = new Intent(context, LoginActivity.class);
                loginActivity.putExtra("isNeedShowFastView", true);
                loginActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(loginActivity);
            } else {
                // Otherwise the same LoginActivity intent, with the same extra, is delivered
                // through a PendingIntent, as in the logged-in path.
                Intent i = new Intent(context, LoginActivity.class);
                i.putExtra("isNeedShowFastView", true);
                PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
                try {
                    pi.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }


        }
    }

    /**
     * The null check covers only the log line. A null intent or action makes the string switch
     * throw NullPointerException, which the outer catch logs and prints.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null) {
            try {
                DebugLog.log(tag, "PTTKeyReceiver onReceive getAction" + intent.getAction());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            switch (intent.getAction()) {
                case pttButtonAction: {
                    // A missing bundle or missing key event leaves the broadcast ignored; a
                    // non-KeyEvent extra fails the cast and ends up in the outer catch.
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        Object objEvent = bundle.get(Intent.EXTRA_KEY_EVENT);
                        if (objEvent != null) {
                            KeyEvent keyEvent = (KeyEvent) objEvent;
                            switch (keyEvent.getAction()) {
                                // Only ACTION_DOWN starts the alert flow. The long-press flag and
                                // repeat count are logged but not checked, so each down event,
                                // repeats included, calls startAppAndShowFastAlert again.
                                case KeyEvent.ACTION_DOWN: {
                                    final int keyFlags = keyEvent.getFlags();
                                    if ((keyFlags & KeyEvent.FLAG_LONG_PRESS) != 0) {
                                        DebugLog.log(tag, "LONG_PRESS");
                                    }
                                    if (keyEvent.getRepeatCount() != 0) {
                                        DebugLog.log(tag, "Repeating!");
                                    }
                                    DebugLog.log(tag, "pttKey onKeyDown flags=" + keyFlags + " FLAG_LONG_PRESS=" + KeyEvent.FLAG_LONG_PRESS);
                                    startAppAndShowFastAlert(context);
                                    break;
                                }
                                // ACTION_UP only logs; any other key action matches no case and
                                // does nothing.
                                case KeyEvent.ACTION_UP: {
                                    DebugLog.log(tag, "pttKey onKeyUp");
                                    break;
                                }
                            }
                        }
                    }
                    break;
                }
                // The camera-key and SOS actions run the same logic as the PTT case, differing
                // only in log text.
                case cameraKeyEventAction:
                case sosButtonAction: {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        Object objEvent = bundle.get(Intent.EXTRA_KEY_EVENT);
                        if (objEvent != null) {
                            KeyEvent keyEvent = (KeyEvent) objEvent;
                            switch (keyEvent.getAction()) {
                                case KeyEvent.ACTION_DOWN: {
                                    final int keyFlags = keyEvent.getFlags();
                                    if ((keyFlags & KeyEvent.FLAG_LONG_PRESS) != 0) {
                                        DebugLog.log(tag, "SOSKey LONG_PRESS");
                                    }
                                    if (keyEvent.getRepeatCount() != 0) {
                                        DebugLog.log(tag, "Repeating!");
                                    }
                                    DebugLog.log(tag, "SOSKey onKeyDown flags=" + keyFlags + " FLAG_LONG_PRESS=" + KeyEvent.FLAG_LONG_PRESS);
                                    startAppAndShowFastAlert(context);
                                    break;
                                }
                                case KeyEvent.ACTION_UP: {
                                    DebugLog.log(tag, "SOSKey onKeyUp");
                                    break;
                                }
                            }
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            DebugLog.log(tag, "PTTKeyReceiver onReceive error" + e.toString());
            e.printStackTrace();
        }
    }
}
