package com.jalsatec.alarm;

import static com.jalsatec.alarm.RadioApplication.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;

import com.jalsatec.alarm.application.AppBootstrap;
import com.jalsatec.alarm.bstreceiver.AlarmReceiver;
import com.jalsatec.alarm.utils.DeviceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;


import standin.StandInServer;

/**
 * The radio's keep-alive: after sign-in the message library asks for its wake-up alarm, which
 * reaches AlarmReceiver (com.jalsatec.xmpp.ping); its tick goes to the library, which asks for the
 * next one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RadioApplication.class)
public class RadioPingTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    static ShadowAlarmManager.ScheduledAlarm pingAlarm(Application app) {
        return alarm(app, AlarmReceiver.ACTION_XMPP_PING);
    }

    /** The alarm set for AlarmReceiver's action, or null. */
    static ShadowAlarmManager.ScheduledAlarm alarm(Application app, String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (alarm.operation != null && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void theKeepAliveTickReachesTheLibraryWhichAsksForTheNext() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        await("the radio's account was not signed in", () -> DeviceInfo.isInitialized && DeviceInfo.userId == 10002);
        await("the library asked for no wake-up", () -> pingAlarm(app) != null);
        ShadowAlarmManager.ScheduledAlarm tick = pingAlarm(app);

        long before = AppBootstrap.lastCheckTime;
        Thread.sleep(5);
        // the alarm fires, and is gone as a fired one-shot alarm is
        app.getSystemService(AlarmManager.class).cancel(tick.operation);
        tick.operation.send();
        ShadowLooper.idleMainLooper();
        assertTrue(AppBootstrap.lastCheckTime > before);
        await("the library asked for no next wake-up", () -> pingAlarm(app) != null);
    }
}
