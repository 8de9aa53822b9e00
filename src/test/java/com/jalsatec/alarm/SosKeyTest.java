package com.jalsatec.alarm;

import static com.jalsatec.alarm.RadioApplication.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.jalsatec.alarm.bstreceiver.SosReceiver;
import com.jalsatec.alarm.myservice.SOSServices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * The radio's hardware SOS key (SOS.down/SOS.up, which AppBootstrap has SosReceiver take): the
 * presses of a burst, each a down then an up, start one SOS with their count once 1.5 s pass
 * without another; a release with no press before it counts for nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RadioApplication.class)
public class SosKeyTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    private static void send(Application app, String action) {
        app.sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aBurstOfPressesStartsOneSosWithItsCount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        send(app, SosReceiver.ACTION_SOS_UP);
        for (int i = 0; i < 2; i++) {
            send(app, SosReceiver.ACTION_SOS_DOWN);
            send(app, SosReceiver.ACTION_SOS_UP);
        }
        Intent[] started = new Intent[1];
        await("the SOS key did not start SOSServices", () -> {
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && SOSServices.class.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        assertEquals(2, started[0].getIntExtra("sosClickCount", 0));
        Thread.sleep(1600);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
