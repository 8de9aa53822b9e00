package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.support.GroupDetailsProcessor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/** A member mutes a group from its details: the server keeps the member's mute, and the group's details it sends back carry it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class GroupMuteTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void muteSwitchMutesTheGroup() throws Exception {
        // bob opens the group's chat from the groups tab, and its details from the chat
        DetailsActivity details = SignedInApp.openDetails(SignedInApp.openChat(SignedInApp.signIn("bob", "bob-pass-2"), 5001));
        MainActivity.groupDetailBytes.remove("5001");
        details.findViewById(R.id.iv_switch_mute_notifications).performClick();

        SignedInApp.await("the switch shows it", () -> details.getString(R.string.DetailsActivity_str5)
                .equals(((TextView) details.findViewById(R.id.tv_mute_info)).getText().toString()));
        assertTrue(StandInServer.groupMuted("Riverside High Staff", 10002));
        // the group's details asked after the answer carry the member's mute as the server keeps it
        SignedInApp.await("the group's details", () -> MainActivity.groupDetailBytes.containsKey("5001")
                && !GroupDetailsProcessor.groupDetailsProcessThreadRunning);
        assertTrue(ChatActivity.currentGroup2.isMute());
    }

    /** A manager's mute, tapped on and then off, is shown and kept each time, and the chat's group follows. */
    @Test
    public void managerMutesAndUnmutes() throws Exception {
        DetailsActivity details = SignedInApp.openDetails(SignedInApp.openChat(SignedInApp.signIn("alice", "alice-pass-1"), 5001));
        TextView info = details.findViewById(R.id.tv_mute_info);
        MainActivity.groupDetailBytes.remove("5001");
        details.findViewById(R.id.iv_switch_mute_notifications).performClick();
        SignedInApp.await("the switch on", () -> details.getString(R.string.DetailsActivity_str5).equals(info.getText().toString()));
        assertTrue(StandInServer.groupMuted("Riverside High Staff", 10001));
        awaitDetails();

        details.findViewById(R.id.iv_switch_mute_notifications).performClick();
        SignedInApp.await("the switch off", () -> details.getString(R.string.DetailsActivity_str6).equals(info.getText().toString()));
        assertFalse(StandInServer.groupMuted("Riverside High Staff", 10001));
        awaitDetails();
        assertFalse(ChatActivity.currentGroup2.isMute());
    }

    /** Waits for the group's details the app asks for after a mute answer, then clears them for the next. */
    private static void awaitDetails() throws Exception {
        SignedInApp.await("the group's details", () -> MainActivity.groupDetailBytes.containsKey("5001")
                && !GroupDetailsProcessor.groupDetailsProcessThreadRunning);
        MainActivity.groupDetailBytes.remove("5001");
    }
}
