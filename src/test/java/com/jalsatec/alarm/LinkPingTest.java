package com.jalsatec.alarm;

import static com.jalsatec.alarm.RadioApplication.await;
import static org.junit.Assert.assertEquals;

import android.app.AlarmManager;
import android.app.Application;
import android.os.SystemClock;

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
 * The alarm's WebSocket link keep-alive: once the link signs in, AlarmViewModel sets its wake-up
 * alarm (com.jalsatec.websocket.ping); AlarmReceiver hands it to the link, which sends its PING and
 * sets the next one a ping interval ahead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RadioApplication.class)
public class LinkPingTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void theLinksAlarmSendsItsPingAndSetsTheNext() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        await("the radio's link status did not become signed in (1)", () -> DeviceInfo.isInitialized
                && Integer.valueOf(1).equals(AppBootstrap.getInstance().alarmViewModel.getStatusLiveData().getValue()));
        await("the link set no keep-alive alarm", () -> RadioPingTest.alarm(app, AlarmReceiver.ACTION_WEBSOCKET_PING) != null);
        ShadowAlarmManager.ScheduledAlarm tick = RadioPingTest.alarm(app, AlarmReceiver.ACTION_WEBSOCKET_PING);
        assertEquals(0, StandInServer.alarmLink().pings("bob"));

        app.getSystemService(AlarmManager.class).cancel(tick.operation);
        tick.operation.send();
        ShadowLooper.idleMainLooper();
        await("the link sent no PING", () -> StandInServer.alarmLink().pings("bob") == 1);
        ShadowAlarmManager.ScheduledAlarm next = RadioPingTest.alarm(app, AlarmReceiver.ACTION_WEBSOCKET_PING);
        assertEquals(SystemClock.elapsedRealtime() + DeviceInfo.pingIntervalSec * 1000L, next.triggerAtTime);
    }
}
