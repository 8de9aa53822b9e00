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
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import com.jalsatec.alarm.bstreceiver.AlarmReceiver;
import com.jalsatec.alarm.myservice.LocationServices;
import com.jalsatec.alarm.viewmodel.LocationViewModel;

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
import org.robolectric.shadows.ShadowScanResult;

import java.util.Collections;


import standin.StandInServer;

/**
 * The radio's location report: AppBootstrap's scan-location alarm has AlarmReceiver start
 * LocationServices, whose LocationViewModel takes the GPS fix and keeps the Wi-Fi access points and
 * iBeacons heard; the device-init-send alarm then has the status check carry them to the server.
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
        // indoors it hears a Wi-Fi access point and an iBeacon
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("Riverside-Staff", "00:11:22:33:44:66", "", -55, 2412)));
        BluetoothAdapter bluetooth = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(bluetooth).setEnabled(true);

        fireAlarm(app, AlarmReceiver.ACTION_DEVICE_INIT_SCAN_LOCATION);
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("AlarmReceiver did not start LocationServices", started);
        assertEquals(LocationServices.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(LocationServices.class, started).create().startCommand(0, 1);

        byte[] ibeacon = {0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66,
                0x77, (byte) 0x88, (byte) 0x99, (byte) 0xaa, (byte) 0xbb, (byte) 0xcc, (byte) 0xdd, (byte) 0xee, (byte) 0xff,
                0x00, 0x00, 0x07, 0x00, 0x2a, (byte) 0xc5};
        for (BluetoothAdapter.LeScanCallback heard : shadowOf(bluetooth).getLeScanCallbacks()) {
            heard.onLeScan(bluetooth.getRemoteDevice("00:AA:BB:CC:DD:EE"), -61, ibeacon);
        }
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(33.9533);
        fix.setLongitude(-117.3962);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        ShadowLooper.idleMainLooper();

        // its Wi-Fi scan loop runs on a thread of its own
        await("the Wi-Fi scan was not kept", () -> !LocationViewModel.wifiRecords.isEmpty());
        fireAlarm(app, AlarmReceiver.ACTION_DEVICE_INIT_SEND);
        await("no status check carried the location", () -> {
            JSONObject check = StandInServer.sos().lastStatusCheck(RadioApplication.RADIO_ID);
            return check != null && check.optJSONObject("event").optDouble("lat") != 0;
        });
        JSONObject sent = StandInServer.sos().lastStatusCheck(RadioApplication.RADIO_ID);
        JSONObject wifi = sent.getJSONArray("wifi").getJSONObject(0);
        assertEquals("00:11:22:33:44:66", wifi.getString("bssid"));
        assertEquals(-55, wifi.getInt("strength"));
        JSONObject beacon = sent.getJSONArray("ble").getJSONObject(0);
        assertEquals("11223344-5566-7788-99aa-bbccddeeff00", beacon.getString("uuid"));
        assertEquals(7, beacon.getInt("major"));
        assertEquals(42, beacon.getInt("minor"));
        JSONObject check = sent.getJSONObject("event");
        assertEquals(33.9533, check.getDouble("lat"), 1e-6);
        assertEquals(-117.3962, check.getDouble("lon"), 1e-6);
        assertEquals(8.0, check.getDouble("accuracy"), 1e-6);
    }
}
