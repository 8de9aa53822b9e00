package com.zallania.jalsatec.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.zallania.application.MyApplication;
import com.zallania.jalsatec.MapReady;
import com.zallania.jalsatec.activity.noticegroup.SendAlertLocationActivity;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** The location service MyApplication restarts runs in the foreground and takes the device's GPS fixes as its position. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapReady.class)
public class BgLocationNotificationServiceTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void aGpsFixBecomesTheAppsPosition() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Constants.isActive = true;
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        MyApplication.getInstance().restartLocationService();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BgLocationNotificationService.class.getName(), start.getComponent().getClassName());
        BgLocationNotificationService service = Robolectric.buildService(BgLocationNotificationService.class, start)
                .create().startCommand(0, 1).get();
        assertEquals(4, shadowOf(service).getLastForegroundNotificationId());
        assertTrue(MyApplication.relTimeLocationStarted);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.5);
        fix.setLongitude(-74.25);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(40.5, BgLocationNotificationService.currentLocation.getLatitude(), 1e-9);
        assertEquals(40.5, MyApplication.latitude, 1e-6);
        assertEquals(-74.25, MyApplication.longitude, 1e-6);
    }

    /** Stopping the location service while the send-alert map is open also stops its GPS updates. */
    @Test
    public void stoppingTheServiceWithTheMapOpenEndsItsGpsUpdates() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Constants.isActive = true;
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MyApplication.getInstance().restartLocationService();
        ServiceController<BgLocationNotificationService> service = Robolectric.buildService(
                BgLocationNotificationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Robolectric.buildActivity(SendAlertLocationActivity.class).setup();
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());

        service.destroy();

        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }
}
