package com.zallania.jalsatec.activity.creategroup;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.DetailsActivity;

import org.robolectric.Robolectric;

/** Test helper for the group editor tests: the Intents the app starts the editor with. */
final class GroupEditorScreens {
    private GroupEditorScreens() {
    }

    /** The groups tab's create row, for a new group. */
    static Intent createIntent(MainActivity main) throws InterruptedException {
        Intent groupsTab = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(MainActivity.TAB_GROUPS)).getContentAsIntent();
        NoticeGroupsActivity groups = Robolectric.buildActivity(NoticeGroupsActivity.class, groupsTab).setup().get();
        groups.findViewById(R.id.create_group_view).performClick();
        return SignedInApp.awaitStarted(CreateGroupMainActivity.class);
    }

    /**
     * Group 5001's details screen's edit action: the group's chat opened from the groups tab, its details from the chat,
     * where the action shows for its manager. The details wait for the chat's member download, so the action is taken
     * once the group's members are stored (kept encrypted).
     */
    static Intent editIntent(MainActivity main) throws InterruptedException {
        standin.DeviceKeyStore.install();
        ChatActivity chat = SignedInApp.openChat(main, 5001);
        SignedInApp.await("the group's members", () -> ChatActivity.downloadDone && MainActivity.downloadingGroups.get("5001") == null
                && new com.zallania.android.mobile_emergency.app.db.GroupMemberDao3().getMembers("alice", "5001").size() == 2);
        DetailsActivity details = SignedInApp.openDetails(chat);
        org.junit.Assert.assertTrue(details.findViewById(R.id.tv_send).isShown());
        details.findViewById(R.id.tv_send).performClick();
        return SignedInApp.awaitStarted(CreateGroupMainActivity.class);
    }
}
