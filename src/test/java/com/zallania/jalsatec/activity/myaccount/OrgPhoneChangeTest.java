package com.zallania.jalsatec.activity.myaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.changePwd.PasswordChangeActivity;
import com.zallania.application.BackgroundViewModel;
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

/**
 * An organisation member's phone, as the organisation's staff profile gives it, shows on the profile screen; changed
 * through its verify screen and editor (the number sent apart from its country code), the checked code makes the
 * new number the account's phone on the server and the profile screen shows it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class OrgPhoneChangeTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** The profile screen from the account screen's profile button (its taps are taken a second apart at least). */
    private static PasswordChangeActivity profileScreen(MyAccountActivity account) throws Exception {
        Thread.sleep(1000);
        account.findViewById(R.id.btn_del_account).performClick();
        return Robolectric.buildActivity(PasswordChangeActivity.class,
                SignedInApp.awaitStarted(PasswordChangeActivity.class)).setup().get();
    }

    @Test
    public void verifiedNewPhoneIsKeptAndShownOnTheProfile() throws Exception {
        MyAccountActivity account = MyAccountTest.openAccount(SignedInApp.signIn("alice", "alice-pass-1"));
        // the profile screen asks for the organisation info, which carries the member's staff profile
        profileScreen(account).finish();
        SignedInApp.await("the organisation's staff profile", () -> Constants.organizationShortNum > 0
                && !BackgroundViewModel.businessUser.getCellPhone().isEmpty());
        PasswordChangeActivity profile = profileScreen(account);
        assertEquals("555-0101", ((TextView) profile.findViewById(R.id.tv_cellphone)).getText().toString());

        profile.findViewById(R.id.ly_cellphone).performClick();
        MyVerifyInfoActivity verify = Robolectric.buildActivity(MyVerifyInfoActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        verify.findViewById(R.id.btn_change).performClick();
        Intent toEdit = shadowOf(verify).getNextStartedActivity();
        assertEquals(3, toEdit.getIntExtra("type", 0));
        EditAccountActivity edit = Robolectric.buildActivity(EditAccountActivity.class, toEdit).setup().get();
        SignedInApp.await("the verification addresses", () -> !edit.phoneEmailVerifyUrl.isEmpty());

        // the number typed after the country code the field keeps
        String countryCode = edit.phoneEdit.getPreString();
        ((EditText) edit.findViewById(R.id.et_modify_phonecode)).setText(countryCode + "5550199");
        edit.findViewById(R.id.tv_send).performClick();
        String sentTo = countryCode.replace("+", "") + " 5550199";
        SignedInApp.await("a code sent to the new number", () -> StandInServer.sentCode(sentTo) != null);

        ((EditText) edit.findViewById(R.id.et_phone_secury_code)).setText(StandInServer.sentCode(sentTo));
        edit.findViewById(R.id.tv_send).performClick();
        SignedInApp.await("the checked code closes the screen", edit::isFinishing);
        assertEquals(2, shadowOf(edit).getResultCode());
        assertEquals("5550199", StandInServer.phone("alice"));
        assertTrue(((TextView) profileScreen(account).findViewById(R.id.tv_cellphone)).getText().toString().endsWith("5550199"));
    }
}
