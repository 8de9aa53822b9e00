package com.zallania.jalsatec.activity.creategroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.widget.EditText;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/** A group's details open its editor on that group: the settings screens work on it, and its edit reaches the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class GroupEditTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void detailsEditOpensOnTheShownGroup() throws Exception {
        MainActivity main = SignedInApp.signIn("alice", "alice-pass-1");
        SignedInApp.await("the group list", () -> MainActivity.groupMap.get("5001") != null);
        Intent editIntent = GroupEditorScreens.editIntent(main);
        ActivityController<CreateGroupMainActivity> hub = Robolectric.buildActivity(CreateGroupMainActivity.class, editIntent).setup();
        CreateGroupMainActivity edit = hub.get();
        assertSame(ChatActivity.currentGroup2, CreateGroupMainActivity.currentGroup);
        assertEquals(5001, CreateGroupMainActivity.currentGroup.getGroupId());
        assertEquals("Riverside High Staff", ((EditText) edit.findViewById(R.id.et_group_name)).getText().toString());

        // its name row: the name screen's name is the one the edit sends
        edit.findViewById(R.id.lay_group_name_setting).performClick();
        hub.pause();
        GroupNameActivity name = Robolectric.buildActivity(GroupNameActivity.class,
                SignedInApp.awaitStarted(GroupNameActivity.class)).setup().get();
        ((EditText) name.findViewById(R.id.et_set_group_name)).setText("Riverside Staff");
        name.onBackPressed();
        hub.resume();
        assertEquals("Riverside Staff", ((EditText) edit.findViewById(R.id.et_group_name)).getText().toString());
        edit.findViewById(R.id.btn_create_group).performClick();
        SignedInApp.await("the server renames the group", edit::isFinishing);
        org.junit.Assert.assertNotNull(StandInServer.groupMembers("Riverside Staff"));
    }
}
