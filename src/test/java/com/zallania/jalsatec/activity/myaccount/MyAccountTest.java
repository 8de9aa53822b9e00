package com.zallania.jalsatec.activity.myaccount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.changePwd.PasswordChangeActivity;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.MeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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

    @Test
    public void accountShowsTheSignedInAccountAndOpensItsProfileEditor() throws Exception {
        MainActivity main = SignedInApp.signIn("alice", "alice-pass-1");
        Intent meTab = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(MainActivity.TAB_ME)).getContentAsIntent();
        MeActivity me = Robolectric.buildActivity(MeActivity.class, meTab).setup().get();
        me.findViewById(R.id.lay_account).performClick();
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class,
                SignedInApp.awaitStarted(MyAccountActivity.class)).setup().get();
        assertEquals("alice", ((TextView) account.findViewById(R.id.tv_account)).getText().toString());

        // an organisation account's details are changed on its profile screen
        account.findViewById(R.id.btn_del_account).performClick();
        SignedInApp.awaitStarted(PasswordChangeActivity.class);
    }
}
