package com.zallania.jalsatec.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.zallania.jalsatec.entity.LocationInfo;
import com.zallania.jalsatec.service.BgLocationNotificationService;
import com.zallania.jalsatec.utils.Constants;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The geofence broadcasts MyApplication registers for: the server's geofence list registers the
 * buildings and reports where the device is; coming back online resends the saved crossings.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceRegistrationTest {

    private static final String FENCES = "{\"result\":1,\"user_id\":10001,\"user_uuid\":\"%s\",\"geofences\":["
            + "{\"building_name\":\"Main\",\"building_uuid\":\"B-1\",\"radius\":100,\"latitude\":40.0,\"longitude\":-75.0,\"update_time\":1},"
            + "{\"building_name\":\"Annex\",\"building_uuid\":\"B-2\",\"radius\":100,\"latitude\":41.0,\"longitude\":-75.0,\"update_time\":1}]}";

    private Application app;

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // the muster address sign-in's URL reply leaves behind
        Constants.muster_api = "https://http-" + StandInServer.ADDRESS + "/muster";
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** The list is kept, the location service restarts and the building the device stands in is reported. */
    @Test
    public void registeringReportsTheBuildingsByTheCurrentLocation() throws Exception {
        Location here = new Location("gps");
        here.setLatitude(40.0002);
        here.setLongitude(-75.0);
        BgLocationNotificationService.currentLocation = here;
        String fences = String.format(FENCES, "u-reg");
        app.sendBroadcast(new Intent(GeofencingRegisterReceiver.REGISTER_ACTION).putExtra("registerData", fences));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(fences, app.getSharedPreferences("GEO_REGISTER_DATA", Context.MODE_PRIVATE).getString("geofences", ""));
        assertTrue(Constants.isGeoFencingLocationRunning);
        assertEquals(BgLocationNotificationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        await(() -> StandInServer.geofencePresence("u-reg").size() == 2);
        assertEquals("entry", StandInServer.geofencePresence("u-reg").get("B-1"));
        assertEquals("exit", StandInServer.geofencePresence("u-reg").get("B-2"));
    }

    /** Crossings saved while offline reach the server once the app is online, and are then dropped. */
    @Test
    public void comingOnlineResendsTheSavedCrossings() throws Exception {
        app.getSharedPreferences("GEO_REGISTER_DATA", Context.MODE_PRIVATE).edit()
                .putString("geofences", String.format(FENCES, "u-resend"))
                .putString("geoEntryOrExitData", "[{\"building_uuid\":\"B-2\",\"type\":1}]").commit();
        app.sendBroadcast(new Intent(GeofenceReSendBroadcastReceiver.ONLINE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        await(() -> "[]".equals(app.getSharedPreferences("GEO_REGISTER_DATA", Context.MODE_PRIVATE).getString("geoEntryOrExitData", "")));
        assertEquals("entry", StandInServer.geofencePresence("u-resend").get("B-2"));
        assertEquals(1, StandInServer.geofencePresence("u-resend").size());
    }

    /** A crossing saved while the resend of the building's earlier one was on its way is kept when that resend succeeds. */
    @Test
    public void aCrossingSavedDuringTheResendIsKept() {
        app.getSharedPreferences("GEO_REGISTER_DATA", Context.MODE_PRIVATE).edit()
                .putString("geoEntryOrExitData", "[{\"building_uuid\":\"B-2\",\"type\":2}]").commit();
        LocationInfo sent = new LocationInfo();
        sent.setRegion("B-2");
        sent.setIndex(1);
        GeofenceReSendBroadcastReceiver.removeGeoEntryOrExitData(Collections.singletonList(sent));
        assertEquals("[{\"building_uuid\":\"B-2\",\"type\":2}]",
                app.getSharedPreferences("GEO_REGISTER_DATA", Context.MODE_PRIVATE).getString("geoEntryOrExitData", ""));
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }
}
