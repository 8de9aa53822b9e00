package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertNull;


import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.circle.CircleEditActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** A group deleted by its creator is gone from the server, and its chat, open meanwhile, closes when the server tells of it. */
@RunWith(RobolectricTestRunner.class)
public class DeletedGroupChatTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void groupDeletedInTheEditorClosesItsOpenChat() throws Exception {
        // alice's circle, its chat opened from the groups tab, and its editor from the chat's details
        standin.DeviceKeyStore.install();
        ChatActivity chat = SignedInApp.openChat(SignedInApp.signIn("alice", "alice-pass-1"), 5003);
        CircleEditActivity editor = Robolectric.buildActivity(CircleEditActivity.class,
                SignedInApp.openEditor(chat, CircleEditActivity.class)).setup().get();

        editor.findViewById(R.id.btn_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();

        SignedInApp.await("the chat to close", chat::isFinishing);
        assertNull(StandInServer.groupMembers("Lunch Circle"));
    }
}
