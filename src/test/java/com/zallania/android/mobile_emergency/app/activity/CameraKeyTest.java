package com.zallania.android.mobile_emergency.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.kyocera.PTTKeyReceiver;
import com.zallania.jalsatec.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/** The phone's camera key on a signed-out app opens the sign-in, and the signed-in home opens on the fast alert tab. */
@RunWith(RobolectricTestRunner.class)
public class CameraKeyTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void cameraKeyLeadsToTheFastAlertTab() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        StandInServer.start();
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "standin-device-k");
        android.provider.Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "device_name", "Robolectric phone");
        Application app = RuntimeEnvironment.getApplication();
        Constants.isLogin = false;
        Constants.isActive = false;
        app.sendBroadcast(new Intent(PTTKeyReceiver.cameraKeyEventAction).setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA)));
        ShadowLooper.idleMainLooper();
        Intent login = SignedInApp.awaitStarted(LoginActivity.class);
        assertTrue(login.getBooleanExtra("isNeedShowFastView", false));

        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) screen.findViewById(R.id.et_account)).setText("alice");
        ((EditText) screen.findViewById(R.id.et_pwd)).setText("alice-pass-1");
        screen.findViewById(R.id.tv_login).performClick();
        Intent home = SignedInApp.awaitStarted(MainActivity.class);
        assertTrue(home.getBooleanExtra("isNeedShowFastView", false));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertEquals(MainActivity.TAB_FAST_ALERT, main.getTabHost().getCurrentTabTag());
    }
}
