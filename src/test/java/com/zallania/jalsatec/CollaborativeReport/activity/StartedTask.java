package com.zallania.jalsatec.CollaborativeReport.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.CollaborativeReport.Entity.ReportDetail;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.utils.Constants;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Test helper for the started-subtask screens: a TeamX task started by alice, and its subtask opened from it. */
final class StartedTask {
    private StartedTask() {
    }

    /**
     * Signs alice in and, as group 5001's manager, starts the task "Fire drill" from template tplId, whose one subtask
     * (tplId * 10 + 1, "Sweep floor 1", reported on group 5001's report template 31) is assigned to the members listed in assigneesJson; returns the task's details
     * as its row in the ongoing list opens them.
     */
    static TaskDetailsActivity start(long tplId, String assigneesJson) {
        long subtaskId = tplId * 10 + 1;
        return startWith(tplId, "[{\"subtaskId\":" + subtaskId + ",\"subtaskSqe\":1,\"subtaskUuid\":\"u-" + subtaskId
                + "\",\"subtaskName\":\"Sweep floor 1\",\"subtaskType\":0,\"reportTplId\":31,\"dependencyNum\":0,\"subtaskAssginees\":"
                + assigneesJson + "}]");
    }

    /** As start, from a template whose subtasks (in the template list's answer form) are subtasksJson. */
    static TaskDetailsActivity startWith(long tplId, String subtasksJson) {
        return startFrom(TeamXSteps.managerChat(), tplId, subtasksJson);
    }

    /** As startWith, from a manager's chat already open. */
    static TaskDetailsActivity startFrom(ChatActivity chat, long tplId, String subtasksJson) {
        ReportDetail template = new ReportDetail();
        template.setId(tplId);
        template.setName("Evacuation");
        Constants.templateTaskEntitySubtasksJsonMap.put(String.valueOf(tplId), "{\"resultCode\":1,\"data\":{\"taskMTplId\":"
                + tplId + ",\"subtasks\":" + subtasksJson + "}}");
        Bundle bundle = new Bundle();
        bundle.putSerializable("taskEntity", template);
        StartNewTaskActivity start = Robolectric.buildActivity(StartNewTaskActivity.class,
                new Intent(chat, StartNewTaskActivity.class).putExtras(bundle)).setup().get();
        return launch(chat, start);
    }

    /** Names the task on its start screen "Fire drill" and starts it; returns its details as its row in the ongoing list opens them. */
    static TaskDetailsActivity launch(ChatActivity chat, StartNewTaskActivity start) {
        ((EditText) start.findViewById(R.id.et_task_name)).setText("Fire drill");
        start.findViewById(R.id.tv_send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert2_positive).performClick();
        StandInSignIn.await(start::isFinishing, "the started task's answer");

        TeamXManagerMainActivity tasks = Robolectric.buildActivity(TeamXManagerMainActivity.class,
                new Intent(chat, TeamXManagerMainActivity.class)).setup().get();
        StandInSignIn.await(() -> tasks.ongoingListView.getAdapter() != null && tasks.ongoingListView.getCount() > 0,
                "the task in the ongoing list");
        tasks.ongoingListView.performItemClick(null, 0, 0);
        return Robolectric.buildActivity(TaskDetailsActivity.class,
                StandInSignIn.awaitStarted(TaskDetailsActivity.class)).setup().get();
    }

    /** Opens the task's subtask by a tap on its row in the task's details, once it has loaded from the server with its assignees. */
    static StartedSubTaskDetailsActivity openSubtask(TaskDetailsActivity details, int assignees) {
        details.adapter.getView(0, null, details.subTaskListView).findViewById(R.id.subtask_view).performClick();
        StartedSubTaskDetailsActivity subtask = Robolectric.buildActivity(StartedSubTaskDetailsActivity.class,
                StandInSignIn.awaitStarted(StartedSubTaskDetailsActivity.class)).setup().get();
        StandInSignIn.await(() -> subtask.subTaskEntity.getAssignedUsers().size() == assignees, "the subtask's details");
        return subtask;
    }
}
