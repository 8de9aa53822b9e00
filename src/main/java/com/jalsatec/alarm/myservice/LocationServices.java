/*
 * Keeps device location tracking alive as a started, unbound service. Each start command sets the
 * static running flag and asks the app bootstrap to start location. On Android O and later it also
 * moves the service to the foreground with a silent notification. On destroy it clears the flag
 * and stops the shared location task only when SOSServices is not running, so an active SOS
 * session keeps location going.
 */
package com.jalsatec.alarm.myservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.RequiresApi;

import com.jalsatec.alarm.MainActivity;
import com.jalsatec.alarm.application.AppBootstrap;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;

import logging.Logger;

//location data
public class LocationServices extends Service {
    /**
     * Static, so it reflects the latest instance; set in onStartCommand and cleared in onDestroy.
     */
    public static boolean running = false;
    final String tag = "LocationServices";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Limited to API 26 because NotificationChannel and the channel-id Builder constructor exist
     * only from Android O; the result is posted with startForeground under id 1.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void startForegroundNotice() {
        PendingIntent pendingIntent=null;
        if (AppBootstrap.getInstance()!=null) {
            try {
                Intent intent=new Intent(MyApplication.getInstance(), MainActivity.class);
                intent.putExtra("flag",1);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Tapping the notification reopens MainActivity with extra flag=1 and reuses the
                // top instance; if this step throws, the notification is still shown, just without
                // a tap action.
                pendingIntent=PendingIntent.getActivity(getApplicationContext(),0,intent,PendingIntent.FLAG_MUTABLE);
            }catch (Exception eee){
                Logger.log("jdoe","AlertSoundService PendingIntent null error="+eee.toString());
                eee.printStackTrace();
            }
        }else{
            Logger.log("jdoe","AlertSoundService context isnull");
        }
        String text=getResources().getString(R.string.sd7_notification_running);
        long when=System.currentTimeMillis();
        // SOSServices uses the same channel id and notification id 1, so both services post one
        // shared notification slot; creating a channel that already exists only updates it.
        String channelID="channel_sos_forground";
        NotificationChannel channel= NotificationChannelFactory.createChannel(channelID,"SOS Alarm", NotificationManager.IMPORTANCE_DEFAULT);
        NotificationManager notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        channel.setShowBadge(false);
        channel.setSound(null,null);
        notificationManager.createNotificationChannel(channel);
        Notification notification=new Notification();
        NoOpUtils.doNothing();
        Notification.Builder builder=NotificationBuilderFactory.createBuilder(getApplicationContext(),channelID);
        builder.setSmallIcon(R.drawable.app_icon);
        builder.setContentTitle(getResources().getString(com.binioter.guideview.R.string.app_name));
        builder.setContentText(text);
        builder.setTicker(text);
        builder.setWhen(when);
        if (pendingIntent!=null)
            builder.setContentIntent(pendingIntent);
        builder.setSound(null);
        builder.setVibrate(null);
        notification=builder.build();
        // FLAG_NO_CLEAR keeps the user from dismissing the notification while the service runs in
        // the foreground.
        notification.flags|=Notification.FLAG_AUTO_CANCEL|Notification.FLAG_NO_CLEAR|Notification.FLAG_FOREGROUND_SERVICE;
        startForeground(1,notification);
    }

    @Override
    public void onDestroy() {
        running = false;
        // SOSServices uses the same location task, so it is stopped here only when no SOS session
        // is running.
        if (!SOSServices.running)
            AppBootstrap.getInstance().stopLocationTask();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

 
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotice();
        }
        // This runs on every start command, including repeated ones, and the Service default
        // decides restart behaviour.
        AppBootstrap.getInstance().startLocation();
        return super.onStartCommand(intent, flags, startId);
    }

}
