package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.circle.CircleEditActivity;
import com.zallania.jalsatec.activity.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        SignedInApp.signIn("alice", "alice-pass-1");
        SignedInApp.await("the group list", () -> MainActivity.groupMap.get("5001") != null);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ChatActivity.class).putExtra("groupEntity", MainActivity.groupMap.get("5001"))).setup().get();
        // as the group details open the editor
        CircleEditActivity editor = Robolectric.buildActivity(CircleEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CircleEditActivity.class)
                        .putExtra("group", MainActivity.groupMap.get("5001"))).setup().get();

        editor.findViewById(R.id.btn_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();

        SignedInApp.await("the chat to close", chat::isFinishing);
        assertNull(StandInServer.groupMembers("Riverside High Staff"));
    }
}
