package com.zallania.application;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.utils.Constants;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/**
 * ApplicationObserver, which MyApplication has follow the process lifecycle (the manifest's lifecycle-process
 * provider), tells the server through the message library when the signed-in app goes to the background and when it
 * comes back (the app's screens stay open, so it does not quit).
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundStateTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void theServerHearsTheAppGoToTheBackgroundAndBack() throws Exception {
        List<ActivityController<? extends Activity>> screens = StandInSignIn.signInScreens("carol", "carol-pass-3");
        assertFalse(Constants.activities.isEmpty());
        StandInSignIn.leaveApp(screens);
        StandInSignIn.await(() -> StandInServer.foreground("carol") == 0, "the app in the background");
        StandInSignIn.returnToApp(screens);
        StandInSignIn.await(() -> StandInServer.foreground("carol") == 1, "the app back in the foreground");
    }
}
