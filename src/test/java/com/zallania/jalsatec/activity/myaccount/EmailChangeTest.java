package com.zallania.jalsatec.activity.myaccount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.changePwd.PasswordChangeActivity;
import com.zallania.android.mobile_emergency.app.activity.changePwd.PasswordChangeTest;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/** The e-mail editor, from the profile's e-mail row and its verify screen, opens with the account's e-mail from the server; a new e-mail typed in it gets a code from the server; the code entered makes it the account's e-mail on the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class EmailChangeTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void verifiedNewEmailIsKeptByTheServer() throws Exception {
        // alice's profile screen (me tab, account), its e-mail row, and the verify screen's change button
        PasswordChangeActivity profile = PasswordChangeTest.openProfile();
        // the account info the app asks for after sign-in reaches the main screen
        SignedInApp.await("the account's e-mail from the server", () -> !Constants.loginUser.getEmail().isEmpty());
        profile.findViewById(R.id.ly_email).performClick();
        MyVerifyInfoActivity verify = Robolectric.buildActivity(MyVerifyInfoActivity.class,
                SignedInApp.awaitStarted(MyVerifyInfoActivity.class)).setup().get();
        verify.findViewById(R.id.btn_change).performClick();
        EditAccountActivity edit = Robolectric.buildActivity(EditAccountActivity.class,
                SignedInApp.awaitStarted(EditAccountActivity.class)).setup().get();
        // the screen asks the server where codes are sent and checked
        SignedInApp.await("the verification addresses", () -> !edit.phoneEmailVerifyUrl.isEmpty());
        assertEquals("alice@riverside.example", ((EditText) edit.findViewById(R.id.et_modify_mailbox)).getText().toString());

        String newEmail = "alice.moreno@riverside.org";
        ((EditText) edit.findViewById(R.id.et_modify_mailbox)).setText(newEmail);
        edit.findViewById(R.id.tv_send).performClick();
        SignedInApp.await("a code sent to the new e-mail", () -> StandInServer.sentCode(newEmail) != null);

        ((EditText) edit.findViewById(R.id.et_email_secury_code)).setText(StandInServer.sentCode(newEmail));
        edit.findViewById(R.id.tv_send).performClick();
        SignedInApp.await("the checked code closes the screen", edit::isFinishing);
        assertEquals(2, shadowOf(edit).getResultCode());
        assertEquals(newEmail, StandInServer.email("alice"));
    }
}
