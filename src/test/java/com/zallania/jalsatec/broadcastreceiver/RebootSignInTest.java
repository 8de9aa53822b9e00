package com.zallania.jalsatec.broadcastreceiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * After a reboot with direct login kept, ReBootReceiver opens the sign-in, which goes straight to
 * the main screen; its account check signs the account in again, and it stays signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class RebootSignInTest {

    @Test
    public void aRebootSignsTheAccountInAndKeepsItSignedIn() throws InterruptedException {
        StandInSignIn.signIn("carol", "carol-pass-3");
        String firstToken = Constants.online_token;
        // what the reboot leaves: the process starts signed out, the kept sign-in stays
        Constants.isLogin = false;
        Constants.isOffline = true;
        Application app = RuntimeEnvironment.getApplication();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        Intent login = StandInSignIn.awaitStarted(LoginActivity.class);
        Robolectric.buildActivity(LoginActivity.class, login).setup();
        Robolectric.buildActivity(MainActivity.class, StandInSignIn.awaitStarted(MainActivity.class)).setup();

        StandInSignIn.await(() -> !Constants.isOffline && !firstToken.equals(Constants.online_token), "the sign-in after the reboot");
        // the auth answer's last step reaches the screens after the online state is set
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertFalse(Constants.isOffline);
        assertTrue(Constants.isLogin);
    }
}
