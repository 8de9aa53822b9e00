/*
 * Runs as a short-lived Android service that posts a silent foreground notification, adjusts the
 * media (STREAM_MUSIC) volume and then stops itself. Each onStartCommand call first builds and
 * posts the notification through startAlertNotification, then reads the isSetVolumeMax extra. When
 * it is true, music volume is raised to its maximum; otherwise Constants.sysVolum is restored,
 * unless one of several static playing or in-call flags held by other classes is set. The
 * notification is then removed and the service stops, so each start is a single pass.
 */
package com.zallania.jalsatec.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.jalsatec.alarm.myservice.NotificationBuilderFactory;
import com.jalsatec.alarm.myservice.NotificationChannelFactory;
import com.jalsatec.alarm.myservice.NoOpUtils;
import com.zallania.android.mobile_emergency.app.activity.AlphaActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.broadcast_receiver.PhoneStateReceiver;
import com.zallania.android.mobile_emergency.app.service.ReceiverEmergencyService;
import com.zallania.application.MyApplication;
import com.zallania.application.NoOpHelper;
import com.zallania.jalsatec.utils.Constants;

import com.zallania.logging.AppLogger;
import logging.ErrorLog;

/**
 * 显示前台通知并调整媒体音量
 */

public class AlertSoundNotificationService extends Service {
    final String logTag = "AlertSoundNotificationService";

    public AlertSoundNotificationService() {

    }

    /**
     * Builds the notification and calls startForeground. Any exception is logged and swallowed, so
     * onStartCommand still goes on to the volume step when the service could not enter the
     * foreground.
     */
    public void startAlertNotification() {
        try {
            ErrorLog.log(logTag, "start1");
            // Becomes true as soon as one tracked activity in Constants.activities is not
            // finishing. An exception during the scan keeps whatever was found before it.
            boolean isExitActivity = false;
            try {
                for (int i = 0; i < Constants.activities.size(); i++) {
                    Activity activity = Constants.activities.get(i);
                    if (!activity.isFinishing()) {
                        isExitActivity = true;
                        break;
                    }
                }
            } catch (Exception error) {
                error.printStackTrace();
            }
            AppLogger.log(logTag, "isExitActivity=" + isExitActivity);
            Intent notificationIntent = null;
            // With no live activity a tap on the notification opens LoginActivity; otherwise it
            // opens AlphaActivity.
            if (!isExitActivity) {
                notificationIntent = new Intent(MyApplication.getAppContext(), LoginActivity.class);
            } else {
                notificationIntent = new Intent(MyApplication.getAppContext(), AlphaActivity.class);
            }
            notificationIntent.putExtra("flag", 1);// open notification

            long when = System.currentTimeMillis();

            // CLEAR_TOP with SINGLE_TOP makes a tap bring an existing instance of the target
            // activity to the top and deliver the intent to it, instead of stacking a new copy.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent
                    .getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);// 当点击消息时就会向系统发送openintent意图

            // 大于8.0设置channel_id
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NoOpHelper.noOp();
                // On Android 8.0 and later a notification shows only on a registered channel, so
                // the channel is created before the builder below refers to it by the same id.
                // Registering an id that already exists leaves that channel in place.
                String channelId = "channel_forground2";
                NotificationChannel notificationChannel = NotificationChannelFactory.createChannel(channelId, "JalsaTec", NotificationManager.IMPORTANCE_DEFAULT);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationChannel.setShowBadge(false);
                // Clearing the channel sound keeps the notification silent on 8.0 and later, where
                // channel settings take precedence over builder.setSound.
                notificationChannel.setSound(null,null);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // 实例化消息通知构造器
            Notification notification;
            Notification.Builder builder;
            // Below 8.0 the builder takes no channel, so the plain constructor is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                builder = new Notification.Builder(this);
            } else {
                NoOpUtils.doNothing();
                String channelId = "channel_forground2";
                builder = NotificationBuilderFactory.createBuilder(this, channelId);
            }
            // 这里设置应用程序的图标
            builder.setSmallIcon(R.drawable.emergency_logo_notice_bar);
            builder.setContentTitle(getResources().getString(R.string.app_name));
            // Empty text and ticker leave only the icon and the app name visible.
            builder.setContentText("");
            builder.setTicker("");
            builder.setVisibility(Notification.VISIBILITY_PRIVATE);
            builder.setWhen(when);
            builder.setContentIntent(pendingIntent);
            builder.setSound(null);
            // FOREGROUND_SERVICE_IMMEDIATE, available from Android 12, shows the notification at
            // once instead of letting the system defer it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);//刚开始出现时亮一下
            }
            notification = builder.build();
            // FLAG_NO_CLEAR stops the user from swiping the notification away while the service
            // holds it.
            notification.flags |= Notification.FLAG_NO_CLEAR
                    | Notification.FLAG_FOREGROUND_SERVICE;// 表明notification是处于running state
            // The notification is posted under id 5 and is removed again by stopForeground(true)
            // once the volume work ends.
            startForeground(5, notification);
            ErrorLog.log(logTag, "finished");
        } catch (Exception error) {
            ErrorLog.log(logTag, "error=" + error.toString());
            error.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startAlertNotification();
        // A null intent counts as false here. Through the else-if below, it also leaves the volume
        // untouched.
        boolean isSetVolumeMax = intent != null && intent.getBooleanExtra("isSetVolumeMax", false);
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            ErrorLog.log(logTag, "getStreamVolume1=" + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + "isSetVolumeMax=" + isSetVolumeMax);
            // Example: a current volume of 7 with a maximum of 15 is raised to 15; at 15 already
            // nothing is written. FLAG_REMOVE_SOUND_AND_VIBRATE suppresses the feedback sound and
            // vibration that a volume change can trigger.
            if (isSetVolumeMax) {
                int curVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                if (curVol < maxVol) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
            } else if (intent != null) {
                // The saved Constants.sysVolum is restored only when none of these static flags
                // reports an alert sound, call, emergency receiver, sensor service, release sound
                // or message sound in progress. This keeps the volume from being lowered under
                // audio that is still active.
                if (!AlertSoundService.alertSoundPlaying && !PhoneStateReceiver.inCall && !ReceiverEmergencyService.running && !BusinessMainActivity.isSensorServiceRunning
                        && !PlayReleaseSoundService.releasing
                        && !MessageSoundPlayer.messageSoundPlaying) {
                    ErrorLog.log(logTag, "getStreamVolume2-1");
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Constants.sysVolum, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
            }
            ErrorLog.log(logTag, "getStreamVolume2-2=" + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            // Removing the notification and stopping right after the volume change makes each
            // start a one-shot. The catch block does the same, so a failure does not leave the
            // service in the foreground.
            stopForeground(true);
            stopSelf();//停掉实例自己
        } catch (Exception error) {
            error.printStackTrace();
            stopForeground(true);
            stopSelf();
        }

        // Returns the default Service start mode for this start.
        return super.onStartCommand(intent, flags, startId);
    }
}
