package com.jalsatec.alarm;

import static com.jalsatec.alarm.RadioApplication.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import com.jalsatec.alarm.bstreceiver.AlarmReceiver;
import com.jalsatec.alarm.myservice.SOSServices;
import com.zallania.android.mobile_emergency.app.activity.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import com.siyata.pttExtensions.LedDisplay;

import standin.SosDesk;
import standin.StandInServer;

/**
 * The SOS screen's job: its SOS button goes through SosReceiver to SOSServices, whose status check
 * and location post open an SOS of the radio's account on the server, whose answer the radio's
 * display shows; its alarm posts the location again after the interval; a second tap releases it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RadioApplication.class)
public class SosSessionTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void sosButtonOpensAnSosOnTheServerAndReleasesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity sos = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        TextView info = sos.findViewById(R.id.tv_sos_info);

        sos.findViewById(R.id.tv_sos).performClick();
        Intent[] started = new Intent[1];
        await("SosReceiver did not start SOSServices", () -> {
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && SOSServices.class.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        // (Robolectric hands the button's explicit broadcast also to the SosReceiver AppBootstrap
        // registers, so the presses it counts are not checked here)
        int presses = started[0].getIntExtra("sosClickCount", 0);
        assertTrue(presses > 0);
        long startedAt = SystemClock.elapsedRealtime();
        Robolectric.buildService(SOSServices.class, started[0]).create().startCommand(0, 1);

        await("no SOS reached the server", () -> !StandInServer.sos().sessions().isEmpty()
                && !StandInServer.sos().sessions().get(0).posts.isEmpty());
        List<SosDesk.Session> sessions = StandInServer.sos().sessions();
        assertEquals("bob", sessions.get(0).account);
        assertEquals(presses, sessions.get(0).posts.get(0).getInt("sos_click_count"));
        assertEquals(sos.getString(R.string.sd7_release_sos), info.getText().toString());
        // the radio's display shows the server's answer
        LedDisplay display = LedDisplay.getInstance(app, "com.jalsatec.alarm");
        await("the display did not show the SOS answer", () -> display.getMessage() != null
                && "SOS received".equals(display.getMessage().optString("line1")));
        // once the location interval (10 s) has passed, the alarm SOSServices sets reaches it
        // through AlarmReceiver (com.jalsatec.sendsos) and the location goes out again
        Thread.sleep(9100);
        // (the link's ping alarm may come before it, so the SOS alarm is looked up by its action)
        ShadowAlarmManager.ScheduledAlarm next = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (alarm.operation != null && AlarmReceiver.ACTION_SEND_SOS.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                next = alarm;
            }
        }
        assertNotNull("SOSServices set no SOS alarm", next);
        assertTrue("the SOS alarm is not set at the location interval", next.triggerAtTime - startedAt >= 9000);
        next.operation.send();
        await("the SOS alarm did not post the location again", () -> sessions.get(0).posts.size() > 1);

        sos.findViewById(R.id.tv_sos).performClick();
        await("the SOS was not released", () -> StandInServer.sos().sessions().get(0).released);
        assertEquals(sos.getString(R.string.sd7_send_sos), info.getText().toString());
        assertTrue(!SOSServices.running);
    }
}
