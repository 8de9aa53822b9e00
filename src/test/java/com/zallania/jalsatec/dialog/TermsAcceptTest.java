package com.zallania.jalsatec.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** An account that has not accepted the terms is refused at sign-in with the terms dialog; accepting them signs it in and is remembered. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class TermsAcceptTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void acceptedTermsSignTheAccountIn() throws Exception {
        LoginActivity login = StandInSignIn.openLogin("erin", "erin-pass-5");

        StandInSignIn.await(() -> ShadowDialog.getLatestDialog() instanceof MyTermPrivacyDialog
                && ShadowDialog.getLatestDialog().isShowing(), "the terms dialog");
        Dialog terms = ShadowDialog.getLatestDialog();
        // on screen (target/terms-dialog.png): its message and buttons only, not the views other dialogs show
        int height = SignedInApp.draw(terms.getWindow().getDecorView(), "target/terms-dialog.png");
        assertTrue(SignedInApp.onScreen(terms.findViewById(R.id.tv_msg), height));
        assertTrue(SignedInApp.onScreen(terms.findViewById(R.id.positive_btn), height));
        for (int other : new int[] {R.id.tv_panic_time, R.id.tv_tip_panic_info, R.id.lay_drill_alert_type, R.id.et_message,
                R.id.et_alert_location_details, R.id.tv_e911_info, R.id.tv_confirm_rev}) {
            assertFalse(terms.findViewById(other).isShown());
        }
        terms.findViewById(R.id.positive_btn).performClick();

        StandInSignIn.awaitStarted(MainActivity.class);
        assertTrue(login.getSharedPreferences("privacy_accept", Context.MODE_PRIVATE).getBoolean("erin", false));
    }
}
