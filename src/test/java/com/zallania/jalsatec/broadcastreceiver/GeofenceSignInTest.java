package com.zallania.jalsatec.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.location.Geofence;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.service.BgLocationNotificationService;
import com.zallania.jalsatec.utils.Constants;

import java.net.ServerSocket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

/**
 * After sign-in the app asks the server for the buildings its device watches and registers them;
 * their crossings reach the server, and one that cannot be sent is kept and sent once the app is
 * back online.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceSignInTest {
    /** Riverside High School, alice's building in the stand-in's data: a point inside it, and one outside. */
    private static final String BUILDING = "1";
    private static final double LAT = 33.9806, LON = -117.3755, OUTSIDE_LAT = 33.99;

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences geo = app.getSharedPreferences("GEO_REGISTER_DATA", Context.MODE_PRIVATE);

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /**
     * Signs alice in from the launcher and waits for her device to register the buildings the
     * server lists and for the main screen's account check to keep the server's addresses (a
     * crossing is sent to its muster_api); returns the list.
     */
    private JSONObject signInWatched(Location here) throws Exception {
        Constants.isGeoFencingLocationRunning = false;
        // where the device is as the registration checks it (no indoor fix)
        Constants.iBeaconLatitude = 0;
        Constants.iBeaconlongitude = 0;
        BgLocationNotificationService.currentLocation = here;
        SignedInApp.signIn("alice", "alice-pass-1");
        SharedPreferences urls = app.getSharedPreferences("register_url_res" + StandInServer.ADDRESS, Context.MODE_PRIVATE);
        StandInSignIn.await(() -> Constants.isGeoFencingLocationRunning && !urls.getString("muster_api", "").isEmpty(),
                "the buildings to be registered");
        return new JSONObject(geo.getString("geofences", ""));
    }

    /** Registered with the device inside its building, the entry reaches the server; then leaving it, the exit. */
    @Test
    public void theAccountsBuildingIsWatchedAndItsEntryAndExitReachTheServer() throws Exception {
        Location inside = new Location("fused");
        inside.setLatitude(LAT);
        inside.setLongitude(LON);
        JSONObject watched = signInWatched(inside);
        JSONArray buildings = watched.getJSONArray("geofences");
        assertEquals(1, buildings.length());
        assertEquals("Riverside High School", buildings.getJSONObject(0).getString("building_name"));
        String device = watched.getString("user_uuid");
        StandInSignIn.await(() -> "entry".equals(StandInServer.geofencePresence(device).get(BUILDING)), "the entry on the server");

        app.sendBroadcast(GeofenceCrossingTest.crossing(app, BUILDING, Geofence.GEOFENCE_TRANSITION_EXIT, OUTSIDE_LAT, LON));
        StandInSignIn.await(() -> "exit".equals(StandInServer.geofencePresence(device).get(BUILDING)), "the exit on the server");
    }

    /** With no fix the registration reports nothing; an entry made with the network gone is kept and sent on the sign-in that follows its return. */
    @Test
    public void aCrossingMadeOfflineIsSentWhenBackOnline() throws Exception {
        String device = signInWatched(null).getString("user_uuid");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandInSignIn.await(() -> Constants.isOffline, "the client to go offline");
        // with the network gone no request reaches the server
        String proxyPort = System.getProperty("https.proxyPort");
        try (ServerSocket unused = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", "" + unused.getLocalPort());
        }
        try {
            app.sendBroadcast(GeofenceCrossingTest.crossing(app, BUILDING, Geofence.GEOFENCE_TRANSITION_ENTER, LAT, LON));
            StandInSignIn.await(() -> geo.getString("geoEntryOrExitData", "").contains("\"building_uuid\":\"" + BUILDING + "\""),
                    "the crossing to be kept");
            // the crossing's second report (where the device was) fails as well
            Thread.sleep(1000);
        } finally {
            System.setProperty("https.proxyPort", proxyPort);
        }
        assertTrue(StandInServer.geofencePresence(device).isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandInSignIn.await(() -> "entry".equals(StandInServer.geofencePresence(device).get(BUILDING)), "the kept entry on the server");
        StandInSignIn.await(() -> "[]".equals(geo.getString("geoEntryOrExitData", "")), "the sent crossing to be dropped");
    }
}
