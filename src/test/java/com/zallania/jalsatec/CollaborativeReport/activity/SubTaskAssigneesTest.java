package com.zallania.jalsatec.CollaborativeReport.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.CollaborativeReport.Entity.ReportDetail;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.utils.Constants;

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
 * TeamX, a started subtask's assignees: a task is started with a subtask assigned to two members; a member opens the
 * subtask from the task's details (StartedSubTaskDetailsActivity), which loads it from the server, and its assignee
 * line opens the read-only list of who it is assigned to (AssigneeActivity).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class SubTaskAssigneesTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void memberSeesWhoTheSubtaskIsAssignedTo() {
        StandInSignIn.signIn("alice", "alice-pass-1");
        ChatActivity chat = StandInSignIn.openChat(5001, "Riverside High Staff", true);
        ReportDetail template = new ReportDetail();
        template.setId(7);
        template.setName("Evacuation");
        Constants.templateTaskEntitySubtasksJsonMap.put("7", "{\"resultCode\":1,\"data\":{\"taskMTplId\":7,\"subtasks\":["
                + "{\"subtaskId\":71,\"subtaskSqe\":1,\"subtaskUuid\":\"u-71\",\"subtaskName\":\"Sweep floor 1\",\"subtaskType\":1,"
                + "\"dependencyNum\":0,\"subtaskAssginees\":[{\"userId\":10002,\"userName\":\"Bob\"},{\"userId\":10001,\"userName\":\"Alice\"}]}]}}");
        Bundle bundle = new Bundle();
        bundle.putSerializable("taskEntity", template);
        StartNewTaskActivity start = Robolectric.buildActivity(StartNewTaskActivity.class,
                new Intent(chat, StartNewTaskActivity.class).putExtras(bundle)).setup().get();
        ((EditText) start.findViewById(R.id.et_task_name)).setText("Fire drill");
        start.findViewById(R.id.tv_send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert2_positive).performClick();
        StandInSignIn.await(start::isFinishing, "the started task's answer");

        TeamXManagerMainActivity tasks = Robolectric.buildActivity(TeamXManagerMainActivity.class,
                new Intent(chat, TeamXManagerMainActivity.class)).setup().get();
        StandInSignIn.await(() -> tasks.ongoingListView.getAdapter() != null && tasks.ongoingListView.getCount() > 0,
                "the task in the ongoing list");
        tasks.ongoingListView.performItemClick(null, 0, 0);
        TaskDetailsActivity details = Robolectric.buildActivity(TaskDetailsActivity.class,
                StandInSignIn.awaitStarted(TaskDetailsActivity.class)).setup().get();
        assertEquals(1, details.subTaskList.size());

        // a member (no group permission) opens the subtask as its row in the task's details does
        StandInSignIn.openChat(5001, "Riverside High Staff", false);
        Bundle extras = new Bundle();
        extras.putSerializable("subTaskEntity", details.subTaskList.get(0));
        extras.putSerializable("taskEntity", details.taskEntity);
        StartedSubTaskDetailsActivity subtask = Robolectric.buildActivity(StartedSubTaskDetailsActivity.class,
                new Intent(details, StartedSubTaskDetailsActivity.class).putExtra("taskMId", details.taskEntity.getTaskMId())
                        .putExtras(extras)).setup().get();
        StandInSignIn.await(() -> subtask.subTaskEntity.getAssignedUsers().size() == 2, "the subtask's details");

        subtask.findViewById(R.id.add_assignee_view).performClick();
        Intent shown = shadowOf(subtask).getNextStartedActivity();
        assertEquals(AssigneeActivity.class.getName(), shown.getComponent().getClassName());
        AssigneeActivity assignees = Robolectric.buildActivity(AssigneeActivity.class, shown).setup().get();
        ListView list = assignees.findViewById(R.id.lv_assignee);
        assertEquals(2, list.getCount());
        java.util.Set<String> names = new java.util.TreeSet<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_sub_task_name))
                    .getText().toString());
        }
        assertEquals("[Alice Moreno, Bob Chen]", names.toString());
    }
}
