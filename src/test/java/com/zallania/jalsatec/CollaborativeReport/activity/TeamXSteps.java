package com.zallania.jalsatec.CollaborativeReport.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao3;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.utils.Constants;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.DeviceKeyStore;

/** Test helper for the TeamX template and dependency screens: the steps their tests share, as a manager takes them. */
final class TeamXSteps {
    private TeamXSteps() {
    }

    /** Alice, signed in from the launcher, opens group 5001's chat from the groups tab, where the TeamX screens start. */
    static ChatActivity managerChat() {
        DeviceKeyStore.install();   // the downloaded member list is kept encrypted
        return chat("alice", "alice-pass-1", 10001);
    }

    /**
     * Signs the account in from the launcher and, once the group list has come, opens group 5001's chat from the groups
     * tab, which stores the group's members; the groups of the account signed in before, kept in statics a new process
     * starts without, are dropped first.
     */
    static ChatActivity chat(String account, String password, long shortNum) {
        try {
            MainActivity.groupMap.clear();
            MainActivity main = SignedInApp.signIn(account, password);
            SignedInApp.await("the group list", () -> Constants.shortNum == shortNum && MainActivity.groupMap.get("5001") != null);
            ChatActivity chat = SignedInApp.openChat(main, 5001);
            SignedInApp.await("the group's members", () -> new GroupMemberDao3().getMembers(account, "5001").size() == 2);
            return chat;
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The chat's TeamX tile, once the group's info has given the member's role: the screen it opens for that role. */
    static <T extends Activity> T teamX(ChatActivity chat, Class<T> screen) {
        GridView tiles = chat.findViewById(R.id.function_grideview);
        StandInSignIn.await(() -> MainActivity.groupMap.get("5001") != null && ChatActivity.currentGroup2.getShareMode()
                == MainActivity.groupMap.get("5001").getShareMode(), "the member's role from the group's info");
        tiles.performItemClick(tiles.getAdapter().getView(4, null, tiles), 4, 0);
        return Robolectric.buildActivity(screen, StandInSignIn.awaitStarted(screen)).setup().get();
    }

    /** The chat's TeamX tile opens the manager's screen, whose new-task button opens the template list. */
    static TeamXTaskTemplateListActivity templates(ChatActivity chat) {
        teamX(chat, TeamXManagerMainActivity.class).newTaskText.performClick();
        return Robolectric.buildActivity(TeamXTaskTemplateListActivity.class,
                StandInSignIn.awaitStarted(TeamXTaskTemplateListActivity.class)).setup().get();
    }

    /** From the chat, the template list's new-template button opens CreateOrEditTaskActivity; the template is named "Evacuation". */
    static CreateOrEditTaskActivity newTemplate(ChatActivity chat) {
        templates(chat).sendView.performClick();
        CreateOrEditTaskActivity create = Robolectric.buildActivity(CreateOrEditTaskActivity.class,
                StandInSignIn.awaitStarted(CreateOrEditTaskActivity.class)).setup().get();
        create.taskNameEdit.setText("Evacuation");
        return create;
    }

    /** The template's add button opens AddSubTaskActivity (its getIntent() is the Intent the template started it with); the subtask is named. */
    static AddSubTaskActivity addSubtask(CreateOrEditTaskActivity create, String name) {
        create.addTaskButton.performClick();
        Intent subTaskIntent = StandInSignIn.awaitStarted(AddSubTaskActivity.class);
        AddSubTaskActivity subTask = Robolectric.buildActivity(AddSubTaskActivity.class, subTaskIntent).setup().get();
        ((EditText) subTask.findViewById(R.id.et_sub_task_name)).setText(name);
        return subTask;
    }

    /**
     * After a tap on a subtask's dependency row: AddDependecnyActivity starts (its getIntent() is the Intent it was
     * started with), and its add button's dialog offers the one subtask before, which is picked as predecessor.
     */
    static AddDependecnyActivity pickPredecessor() {
        Intent dependencyIntent = StandInSignIn.awaitStarted(AddDependecnyActivity.class);
        AddDependecnyActivity dependencies = Robolectric.buildActivity(AddDependecnyActivity.class, dependencyIntent)
                .setup().get();
        dependencies.sendButton.performClick();
        Dialog pick = ShadowDialog.getLatestDialog();
        pick.findViewById(R.id.lay_previous_type).performClick();
        ListView choices = pick.findViewById(R.id.lv_dependency_list);
        assertEquals(1, choices.getAdapter().getCount());
        choices.getAdapter().getView(0, null, choices).performClick();
        pick.findViewById(R.id.positive_btn).performClick();
        return dependencies;
    }
}
