package com.zallania.jalsatec.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.Parcel;

import com.google.android.gms.location.Geofence;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** A geofence entry that Play services reports to GeofenceBroadcastReceiver is sent to the server as the building entered. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceCrossingTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void enteringABuildingReachesTheServer() throws Exception {
        StandInServer.start();
        Context app = RuntimeEnvironment.getApplication();
        // what sign-in and the geofence registration leave behind
        app.getSharedPreferences("mysettings", Context.MODE_PRIVATE).edit().putString("ip", StandInServer.ADDRESS).commit();
        app.getSharedPreferences("register_url_res" + StandInServer.ADDRESS, Context.MODE_PRIVATE).edit()
                .putString("muster_api", "https://http-" + StandInServer.ADDRESS + "/muster").commit();
        app.getSharedPreferences("GEO_REGISTER_DATA", Context.MODE_PRIVATE).edit().putString("geofences",
                "{\"result\":1,\"user_id\":10001,\"user_uuid\":\"u-alice\",\"geofences\":["
                        + "{\"building_name\":\"Main\",\"building_uuid\":\"B-1\",\"radius\":100,\"latitude\":40.0,\"longitude\":-75.0,\"update_time\":1},"
                        + "{\"building_name\":\"Annex\",\"building_uuid\":\"B-2\",\"radius\":100,\"latitude\":41.0,\"longitude\":-75.0,\"update_time\":1}]}").commit();

        app.sendBroadcast(crossing(app, "B-1", Geofence.GEOFENCE_TRANSITION_ENTER, 40.0001, -75.0));

        for (int i = 0; i < 200 && StandInServer.geofencePresence("u-alice").size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // the entered building, then every building placed by the triggering location
        assertEquals("entry", StandInServer.geofencePresence("u-alice").get("B-1"));
        assertEquals("exit", StandInServer.geofencePresence("u-alice").get("B-2"));
    }

    /**
     * The broadcast Play services sends through the PendingIntent GeofencingRegisterReceiver
     * registers: the building's geofence crossed, and where the device was.
     */
    static Intent crossing(Context app, String building, int transition, double latitude, double longitude) {
        Geofence fence = new Geofence.Builder().setRequestId(building).setCircularRegion(latitude, longitude, 100)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).build();
        Parcel parcel = Parcel.obtain();
        ((android.os.Parcelable) fence).writeToParcel(parcel, 0);
        ArrayList<byte[]> fences = new ArrayList<>();
        fences.add(parcel.marshall());
        parcel.recycle();
        Location here = new Location("fused");
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        return new Intent(GeofenceBroadcastReceiver.GEOFENCE_MSG_ACTION).setClass(app, GeofenceBroadcastReceiver.class)
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", fences)
                .putExtra("com.google.android.location.intent.extra.triggering_location", here);
    }
}
