package com.zallania.application;

import static org.junit.Assert.assertFalse;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * ApplicationObserver tells the server, through the message library, when the signed-in app comes to the foreground
 * and when it goes to the background (the app's screens stay open, so it does not quit).
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundStateTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void theServerHearsTheAppGoToTheBackgroundAndBack() throws Exception {
        SignedInApp.signIn("alice", "alice-pass-1");
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // on a device ProcessLifecycleOwner's start-up provider drives these from the activities; Robolectric starts no providers
        process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        StandInSignIn.await(() -> StandInServer.foreground("alice") == 1, "the app in the foreground");
        assertFalse(Constants.activities.isEmpty());
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        StandInSignIn.await(() -> StandInServer.foreground("alice") == 0, "the app in the background");
        process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        StandInSignIn.await(() -> StandInServer.foreground("alice") == 1, "the app back in the foreground");
    }
}
