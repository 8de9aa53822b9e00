package com.zallania.jalsatec.kyocera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.soinm.receiver.SonimKeyReceiver;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rugged phones' PTT/SOS keys open the app on its fast alerts: signed in the main screen's fast-alert tab, else the sign-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceKeyReceiversTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void keysOpenTheFastAlerts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Constants.isLogin = true;
        app.sendBroadcast(new Intent(PTTKeyReceiver.pttButtonAction).setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F1)));
        Intent main = SignedInApp.awaitStarted(MainActivity.class);
        assertTrue(main.getBooleanExtra("isNeedShowFastView", false));
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(MainActivity.TAB_FAST_ALERT, screen.getTabHost().getCurrentTabTag());

        Constants.isLogin = false;
        Constants.isActive = false;
        app.sendBroadcast(new Intent(SonimKeyReceiver.SOS_KEY_UP_ACTION).setPackage(app.getPackageName()));
        assertTrue(SignedInApp.awaitStarted(LoginActivity.class).getBooleanExtra("isNeedShowFastView", false));
    }
}
