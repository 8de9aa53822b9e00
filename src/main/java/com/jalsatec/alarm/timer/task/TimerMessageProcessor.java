/*
 * Maps a fired task id to an action: -5 drives the periodic ping, -4 shows a check-in failure, and
 * -1 or -2 posts message 1 to the location handler; every other id, -3 included, does nothing.
 */
package com.jalsatec.alarm.timer.task;

import android.os.Handler;

import com.jalsatec.alarm.application.AppBootstrap;
import com.jalsatec.alarm.utils.DeviceInfo;
import com.jalsatec.alarm.viewmodel.LocationViewModel;
import com.jalsatec.oleddisplay.RotaryKnobEventReceiver;
import com.zallania.sipjni.JniRequestSender;

import logging.DebugLog;

public class TimerMessageProcessor {
    final String tag = "Timer MsgProcessor";

    public TimerMessageProcessor() {
    }
    public void handleMessage(int msgId) {
        switch(msgId) {
            //{-5} : Ping Message
            case -5:

                DebugLog.log(tag, "PING_MSG_TIMER sendping");
                // When the device is not initialized, nothing is sent and no further -5 task is
                // scheduled from here.
                if (DeviceInfo.isInitialized) {
                    // Pings at most once per 3000 ms: if the last check was 1000 ms ago, 1000 is
                    // not over 3000, so the ping is skipped and -5 is scheduled again.
                    if (System.currentTimeMillis() - AppBootstrap.lastCheckTime > 3000) {
                        AppBootstrap.lastCheckTime = System.currentTimeMillis();

                        JniRequestSender.msgProxy.on_alarm_timer();

                        AppBootstrap.getInstance().schedulePing();
                    } else if (DeviceInfo.isInitialized) {
                        TaskScheduler.scheduleById(-5);
                    }
                }
                break;

            case -4:
                RotaryKnobEventReceiver.showCheckInFailed();
                break;
            case -2:;
            case  -1:
                Handler handler = LocationViewModel.handler;
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }
                break;
            default:
                break;
        }

    }
}
