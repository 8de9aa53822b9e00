package com.zallania.android.mobile_emergency.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * A phone number that two accounts share: the login asks which account is meant, and the account
 * picked from the list signs in with its own password.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiAccountSignInTest {

    @Test
    public void sharedPhoneNumberAsksForTheAccountThenSignsItIn() {
        LoginActivity login = StandInSignIn.openLogin("555-0101", "any");

        View choice = login.findViewById(R.id.multi_account_view);
        StandInSignIn.await(() -> choice.getVisibility() == View.VISIBLE, "the account choice");
        assertFalse(login.findViewById(R.id.tv_login).isEnabled());

        choice.performClick();
        ListView accounts = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_alert_sound_type);
        assertEquals(2, accounts.getAdapter().getCount());
        accounts.performItemClick(null, 1, 1);   // the data file lists alice, then alice.north
        assertEquals("alice.north", ((android.widget.TextView) login.findViewById(R.id.tv_multi_account)).getText().toString());

        ((EditText) login.findViewById(R.id.et_pwd)).setText("north-pass-4");
        login.findViewById(R.id.tv_login).performClick();
        StandInSignIn.awaitStarted(MainActivity.class);
        StandInSignIn.await(() -> Constants.shortNum == 10004, "the picked account's sign-in");
        assertEquals("alice.north", Constants.account);
    }
}
