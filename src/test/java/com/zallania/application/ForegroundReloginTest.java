package com.zallania.application;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * ApplicationObserver (MyApplication observes the process lifecycle with it): an app that went
 * offline in the background signs in again when it comes back to the foreground.
 */
@RunWith(RobolectricTestRunner.class)
public class ForegroundReloginTest {

    @Test
    public void comingBackToTheForegroundOfflineSignsInAgain() {
        StandInSignIn.signIn("alice", "alice-pass-1");
        String firstToken = Constants.online_token;
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandInSignIn.await(() -> Constants.isOffline, "the client to go offline");
        // the network is back, unnoticed while the app was in the background
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // the process comes to the foreground (on a device ProcessLifecycleOwner's own start-up
        // provider drives this from the activities; Robolectric starts no providers)
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        StandInSignIn.await(() -> !Constants.isOffline, "the client to sign in again");
        assertNotEquals(firstToken, Constants.online_token);
    }
}
