package com.jalsatec.alarm;

import static com.jalsatec.alarm.RadioApplication.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.jalsatec.alarm.bstreceiver.AlarmReceiver;
import com.jalsatec.alarm.myservice.LocationServices;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;


import standin.StandInServer;

/**
 * The radio's location report: AppBootstrap's scan-location alarm has AlarmReceiver start
 * LocationServices, whose LocationViewModel takes the GPS fix; the device-init-send alarm then
 * has the status check carry that location to the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RadioApplication.class)
public class RadioLocationTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** Fires the alarm AppBootstrap set for the action, as the AlarmManager would. */
    private static void fireAlarm(Application app, String action) throws Exception {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            PendingIntent pi = alarm.operation;
            if (pi != null && action.equals(shadowOf(pi).getSavedIntent().getAction())) {
                pi.send();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("no alarm set for " + action);
    }

    @Test
    public void theRadiosGpsFixReachesTheServerWithItsStatusCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        fireAlarm(app, AlarmReceiver.ACTION_DEVICE_INIT_SCAN_LOCATION);
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("AlarmReceiver did not start LocationServices", started);
        assertEquals(LocationServices.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(LocationServices.class, started).create().startCommand(0, 1);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(33.9533);
        fix.setLongitude(-117.3962);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        ShadowLooper.idleMainLooper();

        fireAlarm(app, AlarmReceiver.ACTION_DEVICE_INIT_SEND);
        await("no status check carried the location", () -> {
            JSONObject check = StandInServer.sos().lastStatusCheck(RadioApplication.RADIO_ID);
            return check != null && check.optDouble("lat") != 0;
        });
        JSONObject check = StandInServer.sos().lastStatusCheck(RadioApplication.RADIO_ID);
        assertEquals(33.9533, check.getDouble("lat"), 1e-6);
        assertEquals(-117.3962, check.getDouble("lon"), 1e-6);
        assertEquals(8.0, check.getDouble("accuracy"), 1e-6);
    }
}
