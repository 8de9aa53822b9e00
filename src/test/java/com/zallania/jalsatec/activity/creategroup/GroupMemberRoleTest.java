package com.zallania.jalsatec.activity.creategroup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao3;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/** A manager made non-editable on the group editor's members row is saved on the server with the group's edit. */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberRoleTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void managerRoleChangedInTheEditorIsSaved() throws Exception {
        MainActivity main = SignedInApp.signIn("alice", "alice-pass-1");
        SignedInApp.await("the group list", () -> MainActivity.groupMap.get("5001") != null);
        UserInfo alice = new UserInfo();
        alice.setUserId(10001);
        alice.setName("Alice Moreno");
        alice.setRole(Constants.GROUP_ROLE_CREATER);
        UserInfo bob = new UserInfo();
        bob.setUserId(10002);
        bob.setName("Bob Chen");
        bob.setRole(Constants.GROUP_ROLE_MANAGER);
        Intent editor = GroupEditorScreens.editIntent(main);
        // once the group's chat has stored its members from the server, Bob stands as a manager in the store
        new GroupMemberDao3().saveMembers(new ArrayList<>(Arrays.asList(alice, bob)), "alice", "5001");
        ActivityController<CreateGroupMainActivity> hub = Robolectric.buildActivity(CreateGroupMainActivity.class, editor).setup();

        hub.get().findViewById(R.id.lay_group_members_setting).performClick();
        hub.pause();
        GroupAddPersonActivity people = Robolectric.buildActivity(GroupAddPersonActivity.class,
                SignedInApp.awaitStarted(GroupAddPersonActivity.class)).setup().get();
        ListView list = people.findViewById(R.id.lv_add_person);
        shadowOf(list).populateItems();
        // the creator's row leads; Bob's follows
        int bobAt = list.getHeaderViewsCount() + 1;
        View bobRow = list.getChildAt(bobAt);
        list.performItemClick(bobRow, bobAt, list.getItemIdAtPosition(bobAt));
        people.onBackPressed();
        hub.resume();
        hub.get().findViewById(R.id.btn_create_group).performClick();

        SignedInApp.await("the server takes the edit", hub.get()::isFinishing);
        assertEquals(Integer.valueOf(Constants.GROUP_ROLE_MANAGER_NOEDIT),
                StandInServer.groupMembers("Riverside High Staff").get(10002L));
    }
}
