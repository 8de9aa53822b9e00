/*
 * Handles scheduled alarm broadcasts by action and turns each into work elsewhere in the app. The
 * possible outcomes are a re-login while the device is not initialized, a signal to the SOS
 * service's handler, the native keep-alive callback, a WebSocket ping, or one half of a
 * device-init cycle. The two init actions chain into each other: the scan action schedules the
 * send step with an argument of 10, and the send action reschedules the scan, so they alternate.
 * Every broadcast first passes the same model/flag gate and is dropped if it fails.
 */
package com.jalsatec.alarm.bstreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jalsatec.alarm.application.AppBootstrap;
import com.jalsatec.alarm.myservice.LocationServices;
import com.jalsatec.alarm.myservice.SOSServices;
import com.jalsatec.alarm.timer.task.TaskScheduler;
import com.jalsatec.alarm.utils.DeviceInfo;
import com.jalsatec.alarm.viewmodel.LocationViewModel;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.sipjni.JniRequestSender;

import logging.DebugLog;

public class AlarmReceiver extends BroadcastReceiver {
    final String TAG = "AlarmReceiver";
    /**
     * Action strings compared with intent.getAction() in onReceive; an action that matches none of
     * them, like the wakeup and unread-message ones, is only logged.
     */
    public static final String ACTION_SEND_SOS = "com.jalsatec.sendsos";
    public static final String ACTION_XMPP_PING = "com.jalsatec.xmpp.ping";
    public static final String ACTION_WAKEUP = "com.jalsatec.wakeup";

    public static final String ACTION_DEVICE_INIT_SCAN_LOCATION = "com.jalsatec.device_init_scan_location";
    public static final String ACTION_DEVICE_INIT_SEND = "com.jalsatec.device_init_send";
    public static final String ACTION_UNREAD_MESSAGE_CHECK_TIMER = "com.jalsatec.unread_message_check_timer";
    public static final String ACTION_XMPP_LOGIN_TIMER = "com.jalsatec.xmpp_login_timer";

    public static final String ACTION_WEBSOCKET_PING = "com.jalsatec.websocket.ping";

    @Override
    public void onReceive(Context context, Intent intent) {

        // With the application singleton present, the Constants flag is used as already decided;
        // without it, a lowercase Build.MODEL match may set the flag here. Either way a false flag
        // ends the call before anything is logged.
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

        DebugLog.log(TAG,"isSosServiceRunning="+SOSServices.running+"action="+intent.getAction()+"isLogin="+ DeviceInfo.isInitialized);

        // Re-login is requested only while DeviceInfo.isInitialized is false, so a repeated login
        // timer does nothing once initialization has happened.
        if(intent.getAction().equals(ACTION_XMPP_LOGIN_TIMER)){
            if (!DeviceInfo.isInitialized) {
                AppBootstrap.getInstance().reLogin();
            }
        }else if(intent.getAction().equals(ACTION_UNREAD_MESSAGE_CHECK_TIMER)){
        }else if(intent.getAction().equals(ACTION_SEND_SOS)){
            // Sends message code 1 only when the SOS service reports running and its static
            // handler is set; otherwise this alarm has no effect.
            if(SOSServices.running){
                if (SOSServices.handler != null) {
                    SOSServices.handler.sendEmptyMessage(1);
                }
            }
        } else if(intent.getAction().equals(ACTION_XMPP_PING)){
            // The keep-alive runs only after init: it stamps AppBootstrap.lastCheckTime, calls the
            // native alarm-timer callback, then cancels scheduled task id -5. Any exception is
            // printed and swallowed so the receiver still returns normally.
            try{
                if (MyApplication.getInstance() != null) {
                    if (DeviceInfo.isInitialized) {
                        AppBootstrap.lastCheckTime = System.currentTimeMillis();
                        JniRequestSender.msgProxy.on_alarm_timer();
                        TaskScheduler.cancelById(-5 );
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        } else if(intent.getAction().equals(ACTION_WEBSOCKET_PING)){
            // the WebSocket link's keep-alive alarm, which AlarmViewModel sets and re-arms
            if (MyApplication.getInstance() != null) {
                AppBootstrap.getInstance().alarmViewModel.sendPing();
            }
        } else if(intent.getAction().equals(ACTION_WAKEUP)){
        } else if (intent.getAction().equals(ACTION_DEVICE_INIT_SCAN_LOCATION)) {
            if (MyApplication.getInstance() != null) {
                // The next send step is scheduled before the location service is touched, so the
                // cycle continues even if the restart below is skipped.
                AppBootstrap.getInstance().scheduleDeviceInitSend(10);
                // LocationServices is restarted, stop then start, only when LocationViewModel is
                // not already scanning; on API 26 and later it is started with
                // startForegroundService.
                if (!LocationViewModel.scanning) {
                    MyApplication.getInstance().stopService(new Intent(context, LocationServices.class));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        MyApplication.getInstance().startForegroundService(new Intent(context, LocationServices.class));
                    } else {
                        MyApplication.getInstance().startService(new Intent(context, LocationServices.class));
                    }
                }
            }

        } else if (intent.getAction().equals(ACTION_DEVICE_INIT_SEND)) {
            if (MyApplication.getInstance() != null) {
                // Reschedules the scan step, refreshes location and runs deviceInit, then stops
                // LocationServices unless an SOS is running, so an active SOS keeps the location
                // service alive.
                AppBootstrap.getInstance().rescheduleScanLocation();
                AppBootstrap.getInstance().refreshLocation();
                AppBootstrap.getInstance().deviceInit();

                if (!SOSServices.running) {
                    MyApplication.getInstance().stopService(new Intent(context, LocationServices.class));
                }
            }

        }
    }
}
