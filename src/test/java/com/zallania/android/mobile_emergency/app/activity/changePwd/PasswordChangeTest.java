package com.zallania.android.mobile_emergency.app.activity.changePwd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.MeActivity;
import com.zallania.jalsatec.activity.myaccount.MyAccountActivity;
import com.zallania.jalsatec.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.file.FileCrypto;
import standin.StandInServer;

/** An organisation account's profile screen (me tab, account): a password change and a profile save are kept on the server, and the app keeps them once it accepts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class PasswordChangeTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** Signs alice in and opens her profile screen from the me tab's account row (MyVerifyInfoTest starts there too). */
    public static PasswordChangeActivity openProfile() throws Exception {
        MainActivity main = SignedInApp.signIn("alice", "alice-pass-1");
        Intent meTab = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(MainActivity.TAB_ME)).getContentAsIntent();
        MeActivity me = Robolectric.buildActivity(MeActivity.class, meTab).setup().get();
        me.findViewById(R.id.lay_account).performClick();
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class,
                SignedInApp.awaitStarted(MyAccountActivity.class)).setup().get();
        account.findViewById(R.id.btn_del_account).performClick();
        return Robolectric.buildActivity(PasswordChangeActivity.class,
                SignedInApp.awaitStarted(PasswordChangeActivity.class)).setup().get();
    }

    private static String keptPassword() {
        return FileCrypto.decryptString(Constants.pwd, Constants.getEncriptyKey());
    }

    @Test
    public void passwordChangeIsKeptOnTheServer() throws Exception {
        PasswordChangeActivity screen = openProfile();
        ((EditText) screen.findViewById(R.id.change_pwd_oldpwd)).setText("wrong-pass-9");
        ((EditText) screen.findViewById(R.id.change_pwd_newpwd)).setText("harbour42Gate");
        ((EditText) screen.findViewById(R.id.change_pwd_repwd)).setText("harbour42Gate");
        screen.findViewById(R.id.tv_send).performClick();
        // a wrong current password sends nothing
        assertEquals(0, PasswordChangeActivity.pendingPasswords.size());

        ((EditText) screen.findViewById(R.id.change_pwd_oldpwd)).setText("alice-pass-1");
        screen.findViewById(R.id.tv_send).performClick();
        SignedInApp.await("the server's answer", () -> "harbour42Gate".equals(keptPassword()));
        assertEquals("harbour42Gate", StandInServer.password("alice"));
        // the change's broadcast (KickOffReceiver, type 5) keeps it where the next login reads it
        String stored = RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", Context.MODE_PRIVATE)
                .getString("aliceencrypt_pwd", "");
        assertEquals("harbour42Gate", FileCrypto.decryptString(stored, Constants.getEncriptyKey()));
    }

    /** The screen left before the server's answer: the new password is still kept where the next login reads it. */
    @Test
    public void passwordChangedAfterLeavingTheScreenIsKeptForTheNextLogin() throws Exception {
        PasswordChangeActivity screen = openProfile();
        SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        String before = settings.getString("aliceencrypt_pwd", "");
        ((EditText) screen.findViewById(R.id.change_pwd_oldpwd)).setText("alice-pass-1");
        ((EditText) screen.findViewById(R.id.change_pwd_newpwd)).setText("harbour42Gate");
        ((EditText) screen.findViewById(R.id.change_pwd_repwd)).setText("harbour42Gate");
        screen.findViewById(R.id.tv_send).performClick();
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(screen);
        SignedInApp.await("the server's answer", () -> !before.equals(settings.getString("aliceencrypt_pwd", "")));
        assertEquals("harbour42Gate", FileCrypto.decryptString(settings.getString("aliceencrypt_pwd", ""), Constants.getEncriptyKey()));
        PasswordChangeActivity.pendingPasswords.clear();
    }

    @Test
    public void profileSaveIsKeptOnTheServer() throws Exception {
        PasswordChangeActivity screen = openProfile();
        ((EditText) screen.findViewById(R.id.edit1)).setText("Alicia");
        screen.findViewById(R.id.tv_send2).performClick();
        SignedInApp.await("the server's answer", () -> StandInServer.name("alice").startsWith("Alicia "));
        SignedInApp.await("the app keeps it", () -> Constants.loginUser.getName().startsWith("Alicia "));
    }

    @Test
    public void aLongExtraFieldIsCutToItsSlotAndTheProfileSaved() throws Exception {
        PasswordChangeActivity screen = openProfile();
        ((EditText) screen.findViewById(R.id.edit1)).setText("Alicia");
        // extra field 9 has 50 bytes in the profile the save sends
        ((EditText) screen.findViewById(R.id.edit9)).setText("Room 12, north wing, second floor, beside the library");
        screen.findViewById(R.id.tv_send2).performClick();
        SignedInApp.await("the server's answer", () -> StandInServer.name("alice").startsWith("Alicia "));
        assertEquals("Room 12, north wing, second floor, beside the libr",
                ((EditText) screen.findViewById(R.id.edit9)).getText().toString());
    }
}
