package com.zallania.jalsatec.CollaborativeReport.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao3;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.setting.MySettingsActivity;
import com.zallania.jalsatec.service.LoginService;

import java.util.Set;
import java.util.TreeSet;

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
 * TeamX between two accounts: signed in from the launcher, the manager's picker offers the group's members as the group
 * sync stored them (GroupMemberDao3); alice assigns a subtask added to a running task to Bob (found by search) and herself
 * (picked from the team list). Bob, signed in after her logout, opens his task list from the chat's TeamX tile, fills and
 * sends the subtask's report, and alice, signed in again, sees it reported by him.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class MemberReportTest {

    @After
    public void stopServer() {
        System.setSecurityManager(null);
        StandInServer.stop();
    }

    @Test
    public void managerAssignsSyncedMembersAndTheMemberReports() throws Exception {
        TaskDetailsActivity details = StartedTask.startWith(false, java.util.Collections.singletonList("10001"), "Sweep floor 1");
        details.findViewById(R.id.iv_add_task).performClick();
        Intent addIntent = StandInSignIn.awaitStarted(AddSubTaskInStartedTask.class);
        AddSubTaskInStartedTask add = Robolectric.buildActivity(AddSubTaskInStartedTask.class, addIntent).setup().get();
        ((EditText) add.findViewById(R.id.et_sub_task_name)).setText("Check gym");
        add.findViewById(R.id.add_assignee_view).performClick();
        Intent pickIntent = StandInSignIn.awaitStarted(SelectAssignedMemberActivity.class);
        SelectAssignedMemberActivity pick = Robolectric.buildActivity(SelectAssignedMemberActivity.class, pickIntent).setup().get();
        EditText search = pick.findViewById(R.id.et_search_content);
        search.setText("bob");
        ListView found = pick.findViewById(R.id.lv_search_contacts);
        assertEquals(1, found.getAdapter().getCount() - found.getHeaderViewsCount() - found.getFooterViewsCount());
        found.getAdapter().getView(found.getHeaderViewsCount(), null, found).performClick();
        search.setText("");
        // the team list: the first member group's row opens it, and Alice's row is ticked
        StandInSignIn.await(() -> pick.membersListView.getAdapter() != null, "the group's members");
        ListView team = pick.membersListView;
        team.getAdapter().getView(0, null, team).findViewById(R.id.lay1_report).performClick();
        for (int i = 1; i < pick.teamMembers.size() && !pick.teamMembers.get(i).isGroup(); i++) {
            if ("Alice Moreno".equals(pick.teamMembers.get(i).getName())) {
                team.getAdapter().getView(i, null, team).findViewById(R.id.lay_child).performClick();
            }
        }
        pick.findViewById(R.id.back_btn).performClick();
        shadowOf(add).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        // a report subtask (one without a report template has no form): the group's report template ticked
        add.findViewById(R.id.iv_switch_template).performClick();
        add.findViewById(R.id.add_report_template_view).performClick();
        Intent templateIntent = StandInSignIn.awaitStarted(SelectReportTemplateActivity.class);
        SelectReportTemplateActivity template = Robolectric.buildActivity(SelectReportTemplateActivity.class, templateIntent)
                .setup().get();
        ListView templates = template.findViewById(R.id.lv_report_template);
        StandInSignIn.await(() -> templates.getAdapter().getCount() == 1, "the group's report templates");
        templates.getAdapter().getView(0, null, templates).findViewById(R.id.iv_check_file).performClick();
        template.findViewById(R.id.back_btn).performClick();
        shadowOf(add).receiveResult(templateIntent, shadowOf(template).getResultCode(), shadowOf(template).getResultIntent());
        add.findViewById(R.id.tv_send).performClick();
        StandInSignIn.await(add::isFinishing, "the added subtask's answer");
        shadowOf(details).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
        StandInSignIn.await(() -> details.subTaskList.size() == 2, "the reloaded subtask list");
        Set<String> assignees = new TreeSet<>();
        details.subTaskList.get(1).getAssignedUsers().forEach(u -> assignees.add(u.getUserId()));
        assertEquals("[10001, 10002]", assignees.toString());

        // Bob: the chat's TeamX tile opens his task list (a member's), whose row opens the subtask; he reports on it
        logout();
        MemberRoleTeamxMainActivity todo = TeamXSteps.teamX(TeamXSteps.chat("bob", "bob-pass-2", 10002),
                MemberRoleTeamxMainActivity.class);
        StandInSignIn.await(() -> todo.tasks.size() == 1, "Bob's assigned subtask");
        todo.taskListView.performItemClick(null, 0, 0);
        StartedSubTaskDetailsActivity subtask = Robolectric.buildActivity(StartedSubTaskDetailsActivity.class,
                StandInSignIn.awaitStarted(StartedSubTaskDetailsActivity.class)).setup().get();
        subtask.findViewById(R.id.add_report_template_view).performClick();
        SubTaskDetailsActivity form = Robolectric.buildActivity(SubTaskDetailsActivity.class,
                StandInSignIn.awaitStarted(SubTaskDetailsActivity.class)).setup().get();
        SubTaskReportTest.firstEditText(form.findViewById(R.id.layout_tip_report)).setText("Gym clear");
        form.findViewById(R.id.tv_send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        StandInSignIn.await(form::isFinishing, "the report's answer");

        // alice again: the task's details show the subtask reported by Bob, with his report
        logout();
        TeamXManagerMainActivity tasks = TeamXSteps.teamX(TeamXSteps.chat("alice", "alice-pass-1", 10001),
                TeamXManagerMainActivity.class);
        StandInSignIn.await(() -> tasks.ongoingListView.getAdapter() != null && tasks.ongoingListView.getCount() > 0,
                "the task in the ongoing list");
        tasks.ongoingListView.performItemClick(null, 0, 0);
        TaskDetailsActivity seen = Robolectric.buildActivity(TaskDetailsActivity.class,
                StandInSignIn.awaitStarted(TaskDetailsActivity.class)).setup().get();
        StandInSignIn.await(() -> seen.subTaskList.size() == 2, "the task's subtasks");
        seen.adapter.getView(1, null, seen.subTaskListView).findViewById(R.id.subtask_view).performClick();
        StartedSubTaskDetailsActivity reported = Robolectric.buildActivity(StartedSubTaskDetailsActivity.class,
                StandInSignIn.awaitStarted(StartedSubTaskDetailsActivity.class)).setup().get();
        StandInSignIn.await(() -> reported.subTaskEntity.getReportStatus() == 1, "the reported subtask");
        assertEquals("Bob Chen", reported.subTaskEntity.getReportUserName());
    }

    /**
     * The settings' logout, which signs the session out and ends the process (held back here, as LogoutTest does); the
     * next process starts with no sign-in under way (LoginService's guards clear).
     */
    private static void logout() {
        MySettingsActivity settings = Robolectric.buildActivity(MySettingsActivity.class).setup().get();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            settings.findViewById(R.id.btn_logout).performClick();
        } catch (SecurityException exit) {
            // the process would end here
        }
        System.setSecurityManager(null);
        new LoginService().reset();
    }
}
