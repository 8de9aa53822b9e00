package com.jalsatec.alarm;

import static com.jalsatec.alarm.RadioApplication.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalsatec.alarm.utils.DeviceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;


import standin.StandInServer;

/**
 * The alarm's ConnectionChangeReceiver (registered by AppBootstrap): losing the network marks the
 * radio signed out, and the network's return signs its account in again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RadioApplication.class)
public class ReconnectTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void theRadioSignsInAgainWhenItsNetworkReturns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo lte = cm.getActiveNetworkInfo();
        await("the radio's account was not signed in", () -> DeviceInfo.isInitialized && DeviceInfo.userId == 10002);
        Thread.sleep(2100); // the receiver leaves the first 2 s after the start to the start's own login

        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertFalse(DeviceInfo.isInitialized);
        assertEquals(0, DeviceInfo.currentIndex);

        shadowOf(cm).setActiveNetworkInfo(lte);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await("the radio did not sign in again", () -> DeviceInfo.isInitialized);
        assertEquals(2, DeviceInfo.currentIndex);
    }
}
