package com.zallania.jalsatec.activity.myaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.utils.Constants;
import app.file.FileCrypto;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/** The password changed from My Account's change password row (an account of no organisation) goes to the server only with the right current password, and once accepted is kept as the sign-in password. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ChangePwdTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void acceptedPasswordIsKept() throws Exception {
        MyAccountActivity account = MyAccountTest.openAccount(MyAccountTest.signInWithoutOrganisation());
        account.findViewById(R.id.lay_change_pwd).performClick();
        ChangePwdActivity screen = Robolectric.buildActivity(ChangePwdActivity.class,
                SignedInApp.awaitStarted(ChangePwdActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.et_old_pwd)).setText("wrong-pass-9");
        ((EditText) screen.findViewById(R.id.et_newpwd)).setText("harbour42Gate");
        ((EditText) screen.findViewById(R.id.et_confirmpwd)).setText("harbour42Gate");
        screen.findViewById(R.id.tv_send).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_error_info1).getVisibility());

        ((EditText) screen.findViewById(R.id.et_old_pwd)).setText("erin-pass-5");
        screen.findViewById(R.id.tv_send).performClick();
        SignedInApp.await("the accepted password kept", () ->
                "harbour42Gate".equals(FileCrypto.decryptString(Constants.pwd, Constants.getEncriptyKey())));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", Context.MODE_PRIVATE)
                .getString("erinencrypt_pwd", "").equals(Constants.pwd));
        assertEquals("harbour42Gate", StandInServer.password("erin"));
    }
}
