package com.zallania.application;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.utils.Constants;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * ApplicationObserver (MyApplication observes the process lifecycle with it): an app that went
 * offline and then to the background signs in again when it comes back to the foreground.
 */
@RunWith(RobolectricTestRunner.class)
public class ForegroundReloginTest {

    @Test
    public void comingBackToTheForegroundOfflineSignsInAgain() {
        List<ActivityController<? extends Activity>> screens = StandInSignIn.signInScreens("alice", "alice-pass-1");
        String firstToken = Constants.online_token;
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandInSignIn.await(() -> Constants.isOffline, "the client to go offline");
        StandInSignIn.leaveApp(screens);
        // the network is back, unnoticed while the app was in the background
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        StandInSignIn.returnToApp(screens);
        StandInSignIn.await(() -> !Constants.isOffline, "the client to sign in again");
        assertNotEquals(firstToken, Constants.online_token);
    }
}
