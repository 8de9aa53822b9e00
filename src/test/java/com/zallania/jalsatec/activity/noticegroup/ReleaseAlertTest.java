package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/** A group's ongoing alert, sent from its chat and picked on the ongoing-alerts screen the chat's ongoing bar opens, is released: the release reaches the server and the alert leaves the group's ongoing alerts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ReleaseAlertTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void releasedAlertLeavesTheOngoingAlerts() throws Exception {
        OngoingAlertActivity ongoing = SignedInApp.sendAndOpenOngoing("Lockdown");
        ShadowLooper.idleMainLooper();
        ListView list = ongoing.findViewById(R.id.lv_alerts);
        list.getChildAt(0).findViewById(R.id.item_view).performClick();
        ongoing.findViewById(R.id.tv_send).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();

        SignedInApp.await("the release pushed back", () -> MainActivity.ongoingAlertMaps.get("5001").isEmpty());
        assertTrue(MainActivity.ongoingAlertMaps.get("5001").isEmpty());
    }
}
