package com.zallania.jalsatec.CollaborativeReport.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;

import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Test helper for the started-subtask screens: a TeamX task started by alice, and its subtask opened from it. */
final class StartedTask {
    private StartedTask() {
    }

    /**
     * Alice, signed in from the launcher, opens group 5001's chat from the groups tab; from its TeamX tile she makes a
     * template whose one subtask "Sweep floor 1" is reported on the group's report template (Room sweep) and assigned
     * to the members of these ids, and starts the task "Fire drill" from it; returns the task's details as its row in
     * the ongoing list opens them.
     */
    static TaskDetailsActivity start(String... assigneeIds) {
        return startWith(true, Arrays.asList(assigneeIds), "Sweep floor 1");
    }

    /** As start, from a template whose subtasks are named (report subtasks when report, else plain ones). */
    static TaskDetailsActivity startWith(boolean report, List<String> assigneeIds, String... names) {
        return startFrom(TeamXSteps.managerChat(), report, assigneeIds, names);
    }

    /** As startWith, from a manager's chat already open. */
    static TaskDetailsActivity startFrom(ChatActivity chat, boolean report, List<String> assigneeIds, String... names) {
        CreateOrEditTaskActivity create = TeamXSteps.newTemplate(chat);
        for (String name : names) {
            AddSubTaskActivity subTask = TeamXSteps.addSubtask(create, name);
            if (report) {
                subTask.findViewById(R.id.iv_switch_template).performClick();
                subTask.findViewById(R.id.add_report_template_view).performClick();
                Intent pickIntent = StandInSignIn.awaitStarted(SelectReportTemplateActivity.class);
                SelectReportTemplateActivity pick = Robolectric.buildActivity(SelectReportTemplateActivity.class, pickIntent)
                        .setup().get();
                ListView templates = pick.findViewById(R.id.lv_report_template);
                StandInSignIn.await(() -> templates.getAdapter().getCount() == 1, "the group's report templates");
                templates.getAdapter().getView(0, null, templates).findViewById(R.id.iv_check_file).performClick();
                pick.findViewById(R.id.back_btn).performClick();
                shadowOf(subTask).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
            }
            assign(subTask, assigneeIds);
            subTask.onBackPressed();
            shadowOf(create).receiveResult(subTask.getIntent(), shadowOf(subTask).getResultCode(), shadowOf(subTask).getResultIntent());
        }
        create.sendButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        StandInSignIn.await(create::isFinishing, "the server's answer to the new template");
        return launch(chat, startScreen(chat));
    }

    /**
     * On the subtask's assignee row, the picker's team list: its member groups' rows open them (the last first, so the
     * rows before keep their places), and the rows of these members are ticked, each once.
     */
    static void assign(AddSubTaskActivity subTask, List<String> assigneeIds) {
        subTask.findViewById(R.id.add_assignee_view).performClick();
        Intent assignIntent = StandInSignIn.awaitStarted(SelectAssignedMemberActivity.class);
        SelectAssignedMemberActivity assign = Robolectric.buildActivity(SelectAssignedMemberActivity.class, assignIntent).setup().get();
        StandInSignIn.await(() -> assign.membersListView.getAdapter() != null, "the group's members");
        ListView team = assign.membersListView;
        for (int i = assign.teamMembers.size() - 1; i >= 0; i--) {
            if (assign.teamMembers.get(i).isGroup()) {
                team.getAdapter().getView(i, null, team).findViewById(R.id.lay1_report).performClick();
            }
        }
        java.util.Set<String> ticked = new java.util.HashSet<>();
        for (int i = 0; i < assign.teamMembers.size(); i++) {
            String id = assign.teamMembers.get(i).getUserId();
            if (!assign.teamMembers.get(i).isGroup() && assigneeIds.contains(id) && ticked.add(id)) {
                team.getAdapter().getView(i, null, team).findViewById(R.id.lay_child).performClick();
            }
        }
        assign.findViewById(R.id.back_btn).performClick();
        shadowOf(subTask).receiveResult(assignIntent, shadowOf(assign).getResultCode(), shadowOf(assign).getResultIntent());
    }

    /** The TeamX tile's new-task button lists the group's templates from the server; the template's row opens the start screen. */
    static StartNewTaskActivity startScreen(ChatActivity chat) {
        TeamXTaskTemplateListActivity list = TeamXSteps.templates(chat);
        StandInSignIn.await(() -> list.taskList.size() == 2, "the listed template");
        for (int i = 0; i < list.taskList.size(); i++) {
            if (list.taskList.get(i).getTaskType() == 0) {
                list.taskListView.performItemClick(null, i, 0);
            }
        }
        return Robolectric.buildActivity(StartNewTaskActivity.class,
                StandInSignIn.awaitStarted(StartNewTaskActivity.class)).setup().get();
    }

    /** Names the task on its start screen "Fire drill" and starts it; returns its details as its row in the ongoing list opens them. */
    static TaskDetailsActivity launch(ChatActivity chat, StartNewTaskActivity start) {
        ((EditText) start.findViewById(R.id.et_task_name)).setText("Fire drill");
        start.findViewById(R.id.tv_send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert2_positive).performClick();
        StandInSignIn.await(start::isFinishing, "the started task's answer");

        TeamXManagerMainActivity tasks = TeamXSteps.teamX(chat, TeamXManagerMainActivity.class);
        StandInSignIn.await(() -> tasks.ongoingListView.getAdapter() != null && tasks.ongoingListView.getCount() > 0,
                "the task in the ongoing list");
        tasks.ongoingListView.performItemClick(null, 0, 0);
        return Robolectric.buildActivity(TaskDetailsActivity.class,
                StandInSignIn.awaitStarted(TaskDetailsActivity.class)).setup().get();
    }

    /** Opens the task's subtask by a tap on its row in the task's details, once it has loaded from the server with its assignees. */
    static StartedSubTaskDetailsActivity openSubtask(TaskDetailsActivity details, int assignees) {
        StandInSignIn.await(() -> details.subTaskList.size() > 0, "the task's subtasks");
        details.adapter.getView(0, null, details.subTaskListView).findViewById(R.id.subtask_view).performClick();
        StartedSubTaskDetailsActivity subtask = Robolectric.buildActivity(StartedSubTaskDetailsActivity.class,
                StandInSignIn.awaitStarted(StartedSubTaskDetailsActivity.class)).setup().get();
        StandInSignIn.await(() -> subtask.subTaskEntity.getAssignedUsers().size() == assignees, "the subtask's details");
        return subtask;
    }
}
