/*
 * Runs a repeating vibration pattern chosen by the start intent's type extra. When
 * sound_flash_type is 1 and onLineMute is 0, it also restarts TaskHandler task -1025 with a 2000
 * ms flashlight delay. Each start replaces the static handler and spawns a watchdog thread that
 * stops the service after 30 seconds, unless vibration ends or a newer start replaces the handler
 * first. PanicAoundService reads the static isVibrating flag to avoid double starts and clears it
 * before stopping this service. onDestroy cancels the vibrator and the task, drops the handler and
 * signals the notice-group screen.
 */
package com.zallania.jalsatec.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import com.zallania.logging.AppLogger;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.MeActivity;
import com.zallania.jalsatec.activity.main.MyiPassWebViewActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.RecordVideoActivity;
import com.zallania.jalsatec.activity.noticegroup.TakePicActivity;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.utils.Constants;

public class VibrateService extends Service {
    Vibrator vibrator;
    /**
     * Replaced on every start and set to null in onDestroy; each watchdog thread compares it with
     * its own copy to learn whether it is still the current one.
     */
    public static Handler handler;
    /**
     * True from onStart until onDestroy or until other code clears it; clearing it ends the
     * watchdog's wait early.
     */
    public static boolean isVibrating = false;
    /**
     * Keeps the previous start's type when a start arrives with a null intent; a non-null intent
     * without the extra gives type 1.
     */
    int vibrateType =0;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Builds the same silent foreground notification as PanicAoundService: channel
     * channel_forground2, id 3 or 2, and a tap target taken from Constants.mContext.
     */
    public void showForegroundNotification(){
        Notification.Builder notificationBuilder3;
        PendingIntent contentIt;
        long when = System.currentTimeMillis();

        if(Constants.mContext!=null){
            try {
                Intent notificationIntent = new Intent(Constants.mContext, Constants.mContext.getClass());
                if(Constants.mContext!=null&&(Constants.mContext instanceof MeActivity||Constants.mContext instanceof NoticeGroupsActivity||Constants.mContext instanceof BusinessMainActivity||Constants.mContext instanceof MyiPassWebViewActivity||Constants.mContext instanceof FastAlertActivity)){
                    notificationIntent = new Intent(Constants.mContext, MainActivity.class);
                    notificationIntent.putExtra("isStartMain",true);
                }
                notificationIntent.putExtra("flag",1);
                // Rebuilding the intent for LoginActivity drops the extras set above, so flag is
                // put again.
                if(Constants.mContext!=null&&Constants.mContext instanceof RestartMainProcessService){
                    notificationIntent = new Intent(Constants.mContext, LoginActivity.class);
                    notificationIntent.putExtra("flag",1);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }else{
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                contentIt = PendingIntent.getActivity(this.getApplicationContext(),
                        0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            } catch (Exception e) {
                AppLogger.log("jdoe","AlertSoundService PendingIntent null error="+e.toString());
                e.printStackTrace();
                contentIt = null;
            }
        }else{
            AppLogger.log("jdoe","AlertSoundService context isnull");
            contentIt = null;
        }

        String contentText = getResources().getString(R.string.login_str2);

        // The channel APIs need Android O, which onStart checks before calling this method.
        NotificationChannel channel = new NotificationChannel("channel_forground2", "AlertHub", NotificationManager.IMPORTANCE_DEFAULT);
        NotificationManager  notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        try {
            notificationManager.deleteNotificationChannel("channel_1");
            notificationManager.deleteNotificationChannel("channel_forground");
        }catch (Exception e){}

        channel.setShowBadge(false);
        channel.setSound(null, null);
        notificationManager.createNotificationChannel(channel);
        Notification notification = new Notification();
        notificationBuilder3 = new Notification.Builder(getApplicationContext(), "channel_forground2");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder3.setSmallIcon(R.drawable.emergency_logo_notice_bar_aphla);
        } else {
            notificationBuilder3.setSmallIcon(R.drawable.emergency_logo_notice_bar);
        }
        notificationBuilder3.setContentTitle(getResources().getString(com.huawei.hms.stats.R.string.app_name));
        notificationBuilder3.setContentText(contentText);
        notificationBuilder3.setTicker(contentText);
        notificationBuilder3.setWhen(when);
        if(contentIt!=null)
            notificationBuilder3.setContentIntent(contentIt);
        notificationBuilder3.setSound(null);
        notificationBuilder3.setVibrate(null);
        notification = notificationBuilder3.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;

        if(MainActivity.isMainStarted()&&Constants.SHOW_BACKGROUND_JALSATEC_ICON)
            startForeground(3, notification);
        else
            startForeground(2, notification);
    }

    @Override
    public void onDestroy() {
        AppLogger.log("VibrateService","onDestroy1");
        // The foreground notification is kept when the background icon option is on.
        if(!Constants.SHOW_BACKGROUND_JALSATEC_ICON)
            stopForeground(true);
        // With the handler set to null, a running watchdog thread leaves its loop and posts no
        // stop message.
        handler = null;
        // Cancels task -1025 whether or not onStart started it.
        TaskHandler.cancelTask(-1025);
        if(NoticeGroupsActivity.noticeHandler!=null)
            NoticeGroupsActivity.noticeHandler.sendEmptyMessage(14);
        // vibrator is null when no start reached vibrate, and isVibrating is then left as it is.
        if(vibrator!=null){
            isVibrating = false;
            vibrator.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        boolean isStartForegroundService = false;
        if(intent!=null)
            isStartForegroundService = intent.getBooleanExtra("isStartForegroundService",false);
        // Foreground promotion runs before the vibration starts, so startForeground is called
        // promptly for a foreground start.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O&&isStartForegroundService){
            showForegroundNotification();
        }

        if(intent!=null)
            vibrateType = intent.getIntExtra("type",1);
        AppLogger.log("VibrateService","type="+vibrateType+"Constants.sound_flash_type="+Constants.sound_flash_type+"MsgManager.start_flashlight_delay="+ TaskHandler.flashlightDelay
                +(Constants.mContext==null));
        Log.i("jdoe","Constants.sound_flash_type="+Constants.sound_flash_type);
        isVibrating = true;
        // Task -1025 is cancelled and then started again, so a repeated start restarts it with the
        // 2000 ms delay. While the current context is TakePicActivity or RecordVideoActivity, this
        // block leaves the task untouched.
        if(Constants.sound_flash_type == 1&&Constants.onLineMute==0) {
            if(Constants.mContext!=null&&(Constants.mContext instanceof TakePicActivity||Constants.mContext instanceof RecordVideoActivity)){
                if(Constants.mContext==null) {
                    TaskHandler.flashlightDelay = 2000;
                    TaskHandler.cancelTask(-1025);
                    TaskHandler.startTask(-1025);
                }
            }else {
                TaskHandler.flashlightDelay = 2000;
                TaskHandler.cancelTask(-1025);
                TaskHandler.startTask(-1025);
            }
        }
        vibrate(true);

        // Created on the thread that runs onStart, which is the main thread, so the stop message
        // is handled there. It stops the service only while vibration is still flagged on.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1&&isVibrating) {

                    stopSelf();
                }
                super.handleMessage(msg);
            }

        };

        // Stops the service after 30 seconds unless vibration ended earlier
        final Handler startHandler = handler;
        // Polls every 500 ms and leaves the loop when isVibrating turns false, when a newer start
        // or onDestroy has replaced handler, or after more than 30000 ms. Math.abs also ends the
        // wait if the wall clock jumps back by more than 30 s. It posts message 1 only if its
        // handler is still current. Example: after starts at t=0 and t=10 s, the first thread
        // exits at its next poll, and the second stops the service at about t=40 s.
        new Thread() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                while (isVibrating && handler == startHandler) {
                    long offsetTime = System.currentTimeMillis() - startTime;
                    if (Math.abs(offsetTime) > 30000L) {
                        break;
                    }
                    try {
                        sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                AppLogger.log("VibrateService","onDestroy1 isVibrateServiceRunning="+ isVibrating);
                if (handler == startHandler) {
                    startHandler.sendEmptyMessage(1);
                }
                super.run();
            }
        }.start();
    }

    /**
     * Each pattern goes to Vibrator.vibrate with repeat index 0, so it loops from the start until
     * onDestroy cancels it. In such a pattern, even entries are off times and odd entries are on
     * times.
     */
    public void vibrate(boolean type){
        if(vibrateType == 1) {
            // Types 1 and 2 build the same pattern: 60 pairs of 100 ms off and 150 ms on, so one
            // pass lasts 60 × 250 = 15000 ms.
            long[] pattern = new long[120];
            for (int i = 0; i < 120; i++) {
                if (i % 2 == 0) {
                    pattern[i] = 100L;
                } else {
                    pattern[i] = 150L;
                }
            }
            vibrator = (Vibrator) this.getSystemService(Service.VIBRATOR_SERVICE);
            vibrator.vibrate(pattern, 0);
        }else if(vibrateType == 2) {
            long[] pattern = new long[120];
            for (int i = 0; i < 120; i++) {
                if (i % 2 == 0) {
                    pattern[i] = 100L;
                } else {
                    pattern[i] = 150L;
                }
            }
            vibrator = (Vibrator) this.getSystemService(Service.VIBRATOR_SERVICE);
            vibrator.vibrate(pattern, 0);
        }
        else{
            // Any other type uses 30 pairs of 500 ms off and 500 ms on, so one pass lasts 30000
            // ms.
            long[] pattern = new long[60];
            for (int i = 0; i < 60; i++) {
                pattern[i] = 500L;
            }
            vibrator = (Vibrator) this.getSystemService(Service.VIBRATOR_SERVICE);
            vibrator.vibrate(pattern, 0);
        }



    }
}
