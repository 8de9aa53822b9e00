package com.zallania.jalsatec.broadcastreceiver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * When the network comes back, ConnectionChangeReceiver checks the account, and NoticeSender's
 * handler signs the client in again on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkBackReloginTest {

    @Test
    public void theNetworkComingBackSignsInAgain() {
        StandInSignIn.signIn("alice", "alice-pass-1");
        String firstToken = Constants.online_token;
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandInSignIn.await(() -> Constants.isOffline, "the client to go offline");

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // signed in again: online with a new token (a late step of the first sign-in may set it online first)
        StandInSignIn.await(() -> !Constants.isOffline && !firstToken.equals(Constants.online_token), "the client to sign in again");
    }
}
