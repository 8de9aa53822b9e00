package com.zallania.android.mobile_emergency.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.changePwd.PasswordChangeActivity;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The profile's country code: picked from the list, it comes back to the profile form. */
@RunWith(RobolectricTestRunner.class)
public class ChooseCountryCodeTest {

    @Test
    public void aPickedCountryFillsTheProfilesCode() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isActive = true;
        Constants.account = "alice";
        PasswordChangeActivity profile = Robolectric.buildActivity(PasswordChangeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PasswordChangeActivity.class)).setup().get();
        profile.findViewById(R.id.lay_choose_country_code).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(profile).getNextStartedActivityForResult();

        ChooseCountryCodeActivity picker = Robolectric.buildActivity(ChooseCountryCodeActivity.class, ask.intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = picker.findViewById(R.id.lv_country);
        View germany = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("Germany".equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                germany = row;
            }
        }
        germany.findViewById(R.id.item_lay).performClick();
        picker.findViewById(R.id.tv_send).performClick();
        assertEquals(true, picker.isFinishing());

        shadowOf(profile).receiveResult(ask.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("49", ((EditText) profile.findViewById(R.id.edit5)).getText().toString());
        assertEquals("Germany", ((TextView) profile.findViewById(R.id.tv_choose_country)).getText().toString());
        assertEquals("(+49)", ((TextView) profile.findViewById(R.id.tv_choose_country_code)).getText().toString());
    }
}
