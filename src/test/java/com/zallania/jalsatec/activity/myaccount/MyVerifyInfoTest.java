package com.zallania.jalsatec.activity.myaccount;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.changePwd.PasswordChangeActivity;
import com.zallania.android.mobile_emergency.app.activity.changePwd.PasswordChangeTest;
import com.zallania.jalsatec.SignedInApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/** An organisation member's e-mail, from the server's profile answer, shows on the verify screen the profile's e-mail row opens, and its change opens the e-mail editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class MyVerifyInfoTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void profileEmailShowsAsBoundAndOpensItsEditor() throws Exception {
        PasswordChangeActivity profileScreen = PasswordChangeTest.openProfile();
        profileScreen.findViewById(R.id.ly_email).performClick();
        MyVerifyInfoActivity verify = Robolectric.buildActivity(MyVerifyInfoActivity.class,
                SignedInApp.awaitStarted(MyVerifyInfoActivity.class)).setup().get();
        // a bound e-mail: the screen offers to unbind it (an unbound one offers only to bind)
        assertEquals(View.VISIBLE, verify.findViewById(R.id.btn_unbind).getVisibility());
        assertEquals(View.VISIBLE, verify.findViewById(R.id.tv_my_info).getVisibility());

        verify.findViewById(R.id.btn_change).performClick();
        Intent toEdit = SignedInApp.awaitStarted(EditAccountActivity.class);
        assertEquals(2, toEdit.getIntExtra("type", 0));
        assertEquals(StandInServer.email("alice"), toEdit.getStringExtra("mailbox"));
    }
}
