package com.zallania.jalsatec.activity.alert;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import com.jalsatec.slideview.SlideView;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.GroupEntity;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/** An alert picked in a group's chat is confirmed by sliding; it reaches the server and comes back as the group's ongoing alert. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ConfirmSendAlertTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void slidingSendsTheAlertToTheGroup() throws Exception {
        SignedInApp.signIn("alice", "alice-pass-1");
        SignedInApp.await("the group list", () -> MainActivity.groupMap.get("5001") != null);
        GroupEntity group = MainActivity.groupMap.get("5001");
        Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("groupEntity", group)).setup();

        // as SendAlertActivity hands the picked alert over for the current group
        Alert alert = new Alert();
        alert.setReason("Lockdown");
        alert.setContact(ChatActivity.currentGroup2);
        alert.getRecipients().add(ChatActivity.currentGroup2);
        alert.setDeleted(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmSendAlertActivity.class)
                .putExtra("alertEntity", alert).putExtra("isSendFastAlert", false);
        ConfirmSendAlertActivity confirm = Robolectric.buildActivity(ConfirmSendAlertActivity.class, intent).setup().get();
        SlideView slide = confirm.findViewById(R.id.slider_send);
        slide.getSeekBar().setProgress(100);
        slide.getSeekBar().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        SignedInApp.await("the server's answer closes the screen", confirm::isFinishing);
        assertEquals(1, shadowOf(confirm).getResultCode());
        SignedInApp.await("the alert pushed back to the group", () -> MainActivity.ongoingAlertMaps.get("5001") != null
                && !MainActivity.ongoingAlertMaps.get("5001").isEmpty());
        Map<String, Alert> ongoing = MainActivity.ongoingAlertMaps.get("5001");
        Alert back = ongoing.values().iterator().next();
        assertEquals("Lockdown", back.getReason());
        assertEquals("10001", back.getPhone());
    }
}
