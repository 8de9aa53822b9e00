package com.zallania.jalsatec.broadcastreceiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The connectivity receiver MyApplication registers takes a signed-in client offline when the
 * network goes away.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionChangeReceiverTest {

    @Test
    public void losingTheNetworkTakesASignedInClientOffline() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Context app = RuntimeEnvironment.getApplication();
        // the state a finished sign-in leaves
        Constants.isLogin = true;
        Constants.isActive = true;
        Constants.isOffline = false;
        MainActivity.networkConnected = true;

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Constants.isOffline);
        assertFalse(MainActivity.networkConnected);
    }
}
