package com.zallania.jalsatec.activity.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/** Logging out from the settings closes the settings, signs the session out of the message link and ends the process (held back here). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class LogoutTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void logoutSignsOutAndEnds() throws Exception {
        SignedInApp.signIn("alice", "alice-pass-1");
        MySettingsActivity settings = StandInSignIn.logOut();
        assertFalse(Constants.isLogin);
        assertFalse(Constants.isInitProxy);
        assertTrue(settings.isFinishing());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", Context.MODE_PRIVATE).getBoolean("isDirectLogin", true));
    }
}
