package com.zallania.jalsatec.dialog;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** An account that has not accepted the terms is refused at sign-in with the terms dialog; accepting them signs it in and is remembered. */
@RunWith(RobolectricTestRunner.class)
public class TermsAcceptTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void acceptedTermsSignTheAccountIn() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isLogin = false;
        StandInServer.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "standin-device-1");
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(), "device_name", "Robolectric phone");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("erin");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("erin-pass-5");
        login.findViewById(R.id.tv_login).performClick();

        StandInSignIn.await(() -> ShadowDialog.getLatestDialog() instanceof MyTermPrivacyDialog
                && ShadowDialog.getLatestDialog().isShowing(), "the terms dialog");
        Dialog terms = ShadowDialog.getLatestDialog();
        terms.findViewById(R.id.positive_btn).performClick();

        StandInSignIn.awaitStarted(MainActivity.class);
        assertTrue(login.getSharedPreferences("privacy_accept", Context.MODE_PRIVATE).getBoolean("erin", false));
    }
}
