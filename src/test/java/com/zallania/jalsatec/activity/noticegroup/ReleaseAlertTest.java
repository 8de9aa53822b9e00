package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;

import com.jalsatec.slideview.SlideView;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.alert.ConfirmSendAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.GroupEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/** A group's ongoing alert picked on the ongoing-alerts screen is released: the release reaches the server and the alert leaves the group's ongoing alerts. */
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
        SignedInApp.signIn("alice", "alice-pass-1");
        SignedInApp.await("the group list", () -> MainActivity.groupMap.get("5001") != null);
        GroupEntity group = MainActivity.groupMap.get("5001");
        Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("groupEntity", group)).setup();

        // an alert sent to the group, as the chat's alert picker hands it to the confirmation
        Alert alert = new Alert();
        alert.setReason("Lockdown");
        alert.setContact(ChatActivity.currentGroup2);
        alert.getRecipients().add(ChatActivity.currentGroup2);
        alert.setDeleted(false);
        ConfirmSendAlertActivity confirm = Robolectric.buildActivity(ConfirmSendAlertActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConfirmSendAlertActivity.class)
                        .putExtra("alertEntity", alert).putExtra("isSendFastAlert", false)).setup().get();
        SlideView slide = confirm.findViewById(R.id.slider_send);
        slide.getSeekBar().setProgress(100);
        slide.getSeekBar().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        SignedInApp.await("the ongoing alert", () -> MainActivity.ongoingAlertMaps.get("5001") != null
                && !MainActivity.ongoingAlertMaps.get("5001").isEmpty());

        OngoingAlertActivity ongoing = Robolectric.buildActivity(OngoingAlertActivity.class).setup().get();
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
