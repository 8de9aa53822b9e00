package com.zallania.jalsatec.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
    public void allowExit() {
        System.setSecurityManager(null);
        StandInServer.stop();
    }

    @Test
    public void logoutSignsOutAndEnds() throws Exception {
        SignedInApp.signIn("alice", "alice-pass-1");
        MySettingsActivity settings = Robolectric.buildActivity(MySettingsActivity.class).setup().get();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            settings.findViewById(R.id.btn_logout).performClick();
            fail("the process was not ended");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        }
        assertFalse(Constants.isLogin);
        assertFalse(Constants.isInitProxy);
        assertTrue(settings.isFinishing());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", 0).getBoolean("isDirectLogin", true));
    }
}
