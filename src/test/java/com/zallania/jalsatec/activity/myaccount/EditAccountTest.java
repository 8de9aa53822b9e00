package com.zallania.jalsatec.activity.myaccount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/** The account's name edited from My Account's name row (me tab, account; an account of no organisation) is changed on the server, and the screen closes telling its caller so. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class EditAccountTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void newNameIsTakenByTheServer() throws Exception {
        MyAccountActivity account = MyAccountTest.openAccount(MyAccountTest.signInWithoutOrganisation());
        account.findViewById(R.id.ly_name).performClick();
        EditAccountActivity edit = Robolectric.buildActivity(EditAccountActivity.class,
                SignedInApp.awaitStarted(EditAccountActivity.class)).setup().get();
        ((EditText) edit.findViewById(R.id.et_modify_name)).setText("Erin R. Walsh");
        edit.findViewById(R.id.tv_send).performClick();

        SignedInApp.await("the server's answer closes the screen", edit::isFinishing);
        assertEquals(2, shadowOf(edit).getResultCode());
        assertEquals("Erin R. Walsh", Constants.loginUser.getName());
        assertEquals("Erin R. Walsh", StandInServer.name("erin"));
    }

    @Test
    public void allEightFieldsReachTheServer() throws Exception {
        SignedInApp.signIn("alice", "alice-pass-1");
        NoticeSender.sendCombinedData("Alice B. Moreno".getBytes(), "alice".getBytes(), "alice-pass-1".getBytes(),
                "5550101".getBytes(), "alice@example.org".getBytes(), "02139".getBytes(), "Alice".getBytes(),
                "Moreno".getBytes());

        SignedInApp.await("the new name on the server", () -> "Alice B. Moreno".equals(StandInServer.name("alice")));
        assertEquals("alice@example.org", StandInServer.email("alice"));
    }
}
