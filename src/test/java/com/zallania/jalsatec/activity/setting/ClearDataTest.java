package com.zallania.jalsatec.activity.setting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.support.JNIMsgProxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The settings' clear data has the main screen ask for the organisation's data again. */
@RunWith(RobolectricTestRunner.class)
public class ClearDataTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void clearDataAsksForTheOrganisationInfoAgain() throws Exception {
        SignedInApp.signIn("carol", "carol-pass-3");
        SignedInApp.await("the organisation info", () -> JNIMsgProxy.isScopeRes && StandInServer.orgInfoAsked("carol") == 1);
        // as in a new process, the organisation home (whose handler would take the reset instead) was never opened
        BusinessMainActivity.mainHandler = null;

        MySettingsActivity settings = Robolectric.buildActivity(MySettingsActivity.class).setup().get();
        Thread.sleep(600);   // the rows ignore a tap within half a second of the last
        settings.findViewById(R.id.lay_auto_download).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        Activity auto = Robolectric.buildActivity(AutoUpdateSettingActivity.class, started).setup().get();
        auto.findViewById(R.id.lay_clear_data).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();

        SignedInApp.await("the organisation info asked again", () -> StandInServer.orgInfoAsked("carol") == 2);
    }
}
