package com.zallania.jalsatec.CollaborativeReport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * TeamX: a manager, from the chat's TeamX tile, makes a template on the new-task button's template list (its subtask
 * assigned to Bob) and starts a task from its row; the group's ongoing tasks then list it, Bob's TeamX tile lists its
 * subtask, and ending it from its details takes it off the ongoing list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StartTaskTest {

    @After
    public void stopServer() {
        System.setSecurityManager(null);
        StandInServer.stop();
    }

    @Test
    public void managerStartsATaskFromATemplateAndTheOngoingListShowsIt() throws Exception {
        ChatActivity chat = TeamXSteps.managerChat();

        // the template "Evacuation": its subtask Sweep floor 1, assigned to Bob from the group's team list
        CreateOrEditTaskActivity create = TeamXSteps.newTemplate(chat);
        AddSubTaskActivity subTask = TeamXSteps.addSubtask(create, "Sweep floor 1");
        subTask.findViewById(R.id.add_assignee_view).performClick();
        Intent assignIntent = StandInSignIn.awaitStarted(SelectAssignedMemberActivity.class);
        SelectAssignedMemberActivity assign = Robolectric.buildActivity(SelectAssignedMemberActivity.class, assignIntent).setup().get();
        StandInSignIn.await(() -> assign.membersListView.getAdapter() != null, "the group's members");
        ListView team = assign.membersListView;
        // the group's row (after the user's own) opens it; Bob's row is ticked
        team.getAdapter().getView(assign.teamMembers.size() - 1, null, team).findViewById(R.id.lay1_report).performClick();
        for (int i = 0; i < assign.teamMembers.size(); i++) {
            if ("10002".equals(assign.teamMembers.get(i).getUserId())) {
                team.getAdapter().getView(i, null, team).findViewById(R.id.lay_child).performClick();
            }
        }
        assign.findViewById(R.id.back_btn).performClick();
        shadowOf(subTask).receiveResult(assignIntent, shadowOf(assign).getResultCode(), shadowOf(assign).getResultIntent());
        assertEquals(1, subTask.subTaskEntity.getAssignedUsers().size());
        subTask.onBackPressed();
        shadowOf(create).receiveResult(subTask.getIntent(), shadowOf(subTask).getResultCode(), shadowOf(subTask).getResultIntent());
        create.sendButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        StandInSignIn.await(create::isFinishing, "the server's answer to the new template");

        // the template's row opens the start screen; the task "Fire drill" starts from it
        StartNewTaskActivity start = StartedTask.startScreen(chat);
        ((TextView) start.findViewById(R.id.et_task_name)).setText("Fire drill");
        start.findViewById(R.id.tv_send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert2_positive).performClick();
        StandInSignIn.await(start::isFinishing, "the started task's answer");
        TeamXManagerMainActivity ongoing = TeamXSteps.teamX(chat, TeamXManagerMainActivity.class);
        StandInSignIn.await(() -> ongoingNames(ongoing).contains("Fire drill"), "the task in the ongoing list");
        assertEquals(1, ongoingNames(ongoing).size());
        // on screen (target/teamx-ongoing.png): the ongoing page's row
        int height = SignedInApp.draw(ongoing, "target/teamx-ongoing.png");
        assertTrue(SignedInApp.onScreen(ongoing.ongoingListView.getChildAt(0), height));
        // the filter line's popup holds just its three filters (target/teamx-filter.png)
        ongoing.findViewById(R.id.filter_lay).performClick();
        PopupWindow filter = shadowOf(ongoing.getApplication()).getLatestPopupWindow();
        shadowOf(Looper.getMainLooper()).idle();
        ListView filters = filter.getContentView().findViewById(R.id.lv_filter_type);
        assertEquals(3, filters.getChildCount());
        assertEquals(filters.getHeight(), filter.getContentView().getRootView().getHeight());
        SignedInApp.draw(filter.getContentView().getRootView(), "target/teamx-filter.png");
        filter.dismiss();

        // Bob, its assignee: his TeamX tile lists the subtask under its task
        StandInSignIn.logOut();
        MemberRoleTeamxMainActivity todo = TeamXSteps.teamX(TeamXSteps.chat("bob", "bob-pass-2", 10002), MemberRoleTeamxMainActivity.class);
        StandInSignIn.await(() -> todo.tasks.size() == 1, "the member's assigned subtask");
        View todoRow = todo.taskListView.getAdapter().getView(0, null, todo.taskListView);
        assertEquals("Fire drill", ((TextView) todoRow.findViewById(R.id.tv_task_name)).getText().toString());
        assertEquals("Sweep floor 1", ((TextView) todoRow.findViewById(R.id.tv_sub_task_name)).getText().toString());

        // alice again: the ongoing row opens the task's details with its subtask; ending it there closes it on the server
        StandInSignIn.logOut();
        ChatActivity managerChat = TeamXSteps.chat("alice", "alice-pass-1", 10001);
        TeamXManagerMainActivity manager = TeamXSteps.teamX(managerChat, TeamXManagerMainActivity.class);
        StandInSignIn.await(() -> ongoingNames(manager).size() == 1, "the task in the ongoing list");
        manager.ongoingListView.performItemClick(null, 0, 0);
        TaskDetailsActivity details = Robolectric.buildActivity(TaskDetailsActivity.class,
                StandInSignIn.awaitStarted(TaskDetailsActivity.class)).setup().get();
        StandInSignIn.await(() -> details.subTaskList.size() == 1, "the task's subtask");
        assertEquals("Sweep floor 1", details.subTaskList.get(0).getSubTaskName());
        details.sendButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        StandInSignIn.await(details::isFinishing, "the ended task's answer");
        TeamXManagerMainActivity after = TeamXSteps.teamX(managerChat, TeamXManagerMainActivity.class);
        StandInSignIn.await(() -> after.ongoingListView.getAdapter() != null && ongoingNames(after).isEmpty(),
                "the ended task gone from the ongoing list");
    }

    /** The task names the ongoing tab shows, row by row. */
    private static java.util.List<String> ongoingNames(TeamXManagerMainActivity tasks) {
        java.util.List<String> names = new java.util.ArrayList<>();
        ListView list = tasks.ongoingListView;
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row.findViewById(R.id.tv_task_name) != null) {
                names.add(((TextView) row.findViewById(R.id.tv_task_name)).getText().toString());
            }
        }
        return names;
    }
}
