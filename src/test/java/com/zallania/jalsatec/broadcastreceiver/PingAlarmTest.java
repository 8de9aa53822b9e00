package com.zallania.jalsatec.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.zallania.application.MyApplication;
import com.zallania.jalsatec.StandInSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * After sign-in the library asks for its keep-alive alarm; each tick reaches SendPingBroadcastReceiver,
 * which pings the server and sets the next alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class PingAlarmTest {

    @Test
    public void theKeepAliveAlarmPingsAndRearms() throws Exception {
        StandInSignIn.signIn("alice", "alice-pass-1");
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager shadow = shadowOf(alarms);
        StandInSignIn.await(() -> shadow.peekNextScheduledAlarm() != null, "the keep-alive alarm");
        assertEquals(60000, MyApplication.pingIntervalMillis);

        ShadowAlarmManager.ScheduledAlarm tick = shadow.getNextScheduledAlarm();
        assertEquals(SendPingBroadcastReceiver.class.getName(),
                shadowOf(tick.operation).getSavedIntent().getComponent().getClassName());
        long before = MyApplication.lastSavedTime;
        Thread.sleep(5);
        tick.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(MyApplication.lastSavedTime > before);
        // the receiver re-arms it, and the library's answer to the tick (set_alarm_timer, on its own thread) cancels and sets it again
        StandInSignIn.await(() -> shadow.peekNextScheduledAlarm() != null, "the next tick");
    }
}
