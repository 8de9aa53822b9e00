package com.zallania.jalsatec.mustering.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.MapReady;
import com.zallania.jalsatec.OtherMember;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.dialog.MyMusterDialog;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Mustering, its starter: the events alice starts from the start screen pop up on bob's main screen with her name. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = MapReady.class)
public class MusterStarterTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void startedEventsPopUpForBobWithAliceAsStarter() throws Exception {
        new StartedMusterEvent();
        // bob signs in; alice's other device starts a second event, whose group change makes his app load both
        MainActivity.groupMap.clear();
        MainActivity.musterMessages.clear();
        MainActivity main = SignedInApp.signIn("bob", "bob-pass-2");
        SignedInApp.groupsTab(main);
        SignedInApp.await("bob's groups", () -> MainActivity.groupMap.get("5001") != null);
        try (OtherMember alice = new OtherMember("alice", "alice-pass-1")) {
            alice.startMuster(5001, "Roll call", "At the gate");
        }
        for (String subject : new String[] {"Roll call", "Fire drill"}) {
            SignedInApp.await("the muster popup", () -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return ShadowDialog.getLatestDialog() instanceof MyMusterDialog && ShadowDialog.getLatestDialog().isShowing()
                        && subject.equals(text(ShadowDialog.getLatestDialog(), R.id.tv_muster_subject));
            });
            assertEquals("Alice Moreno", text(ShadowDialog.getLatestDialog(), R.id.tv_muster_group_sender_name));
            ShadowDialog.getLatestDialog().findViewById(R.id.negitive_btn).performClick();
        }
    }

    private static String text(Dialog popup, int id) {
        return ((TextView) popup.findViewById(id)).getText().toString();
    }
}
