package com.zallania.jalsatec.dialog;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        LoginActivity login = StandInSignIn.openLogin("erin", "erin-pass-5");

        StandInSignIn.await(() -> ShadowDialog.getLatestDialog() instanceof MyTermPrivacyDialog
                && ShadowDialog.getLatestDialog().isShowing(), "the terms dialog");
        Dialog terms = ShadowDialog.getLatestDialog();
        terms.findViewById(R.id.positive_btn).performClick();

        StandInSignIn.awaitStarted(MainActivity.class);
        assertTrue(login.getSharedPreferences("privacy_accept", Context.MODE_PRIVATE).getBoolean("erin", false));
    }
}
