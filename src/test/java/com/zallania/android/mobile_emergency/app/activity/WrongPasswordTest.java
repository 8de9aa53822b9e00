package com.zallania.android.mobile_emergency.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * A wrong password at LoginActivity: the server's refusal (auth result 118) comes back through
 * JNIMsgProxy.auth_res and the screen shows its incorrect-password message; the main screen is
 * not started. Its own class: SignInTest's sign-in leaves the app signed in for the JVM.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class WrongPasswordTest {

    @Before
    public void startServer() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        StandInServer.start();
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "standin-device-1");
        android.provider.Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "device_name", "Robolectric phone");
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void wrongPasswordIsRefusedWithTheIncorrectPasswordMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("alice");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("not-alice-pass");
        login.findViewById(R.id.tv_login).performClick();

        TextView error = login.findViewById(R.id.tv_error_info);
        StandInSignIn.await(() -> error.getVisibility() == View.VISIBLE, "the refusal");
        assertEquals(login.getString(R.string.LoginActivity_str4), error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("", ((EditText) login.findViewById(R.id.et_pwd)).getText().toString());
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertNull("started " + next, next.getComponent() == null ? null
                    : MainActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null);
        }
    }
}
