package com.zallania.jalsatec.activity.myaccount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.changePwd.PasswordChangeActivity;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.dialog.MyTermPrivacyDialog;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.MeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Account: from the me tab, the account screen shows the signed-in organisation account and opens its profile editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class MyAccountTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** Opens the signed-in app's me tab and, by its account row, the account screen (the tests of its rows start here). */
    static MyAccountActivity openAccount(MainActivity main) throws InterruptedException {
        Intent meTab = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(MainActivity.TAB_ME)).getContentAsIntent();
        MeActivity me = Robolectric.buildActivity(MeActivity.class, meTab).setup().get();
        me.findViewById(R.id.lay_account).performClick();
        return Robolectric.buildActivity(MyAccountActivity.class, SignedInApp.awaitStarted(MyAccountActivity.class)).setup().get();
    }

    /** Signs erin in, an account of no organisation (whose account screen has the name and change password rows), accepting the terms her sign-in asks for. */
    static MainActivity signInWithoutOrganisation() throws InterruptedException {
        StandInSignIn.openLogin("erin", "erin-pass-5");
        SignedInApp.await("the terms dialog", () -> ShadowDialog.getLatestDialog() instanceof MyTermPrivacyDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, SignedInApp.awaitStarted(MainActivity.class)).setup().get();
        SignedInApp.await("the sign-in answer", () -> Constants.shortNum > 0 && !"".equals(Constants.online_token));
        return main;
    }

    @Test
    public void accountShowsTheSignedInAccountAndOpensItsProfileEditor() throws Exception {
        MyAccountActivity account = openAccount(SignedInApp.signIn("alice", "alice-pass-1"));
        assertEquals("alice", ((TextView) account.findViewById(R.id.tv_account)).getText().toString());

        // an organisation account's details are changed on its profile screen
        account.findViewById(R.id.btn_del_account).performClick();
        SignedInApp.awaitStarted(PasswordChangeActivity.class);
    }
}
