package com.zallania.jalsatec.CollaborativeReport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListAdapter;
import android.widget.ListView;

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
 * TeamX: a manager starts a task from a template; the group's ongoing tasks then list it, an assignee's TeamX screen lists
 * its subtask, its details show the subtask, and ending it there takes it off the ongoing list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StartTaskTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void managerStartsATaskFromATemplateAndTheOngoingListShowsIt() {
        StandInSignIn.signIn("alice", "alice-pass-1");
        ChatActivity chat = StandInSignIn.openChat(5001, "Riverside High Staff", true);

        // what the template list hands on: the template, and its subtasks as the server sent them
        ReportDetail template = new ReportDetail();
        template.setId(7);
        template.setName("Evacuation");
        Constants.templateTaskEntitySubtasksJsonMap.put("7", "{\"resultCode\":1,\"data\":{\"taskMTplId\":7,\"subtasks\":["
                + "{\"subtaskId\":71,\"subtaskSqe\":1,\"subtaskUuid\":\"u-71\",\"subtaskName\":\"Sweep floor 1\",\"subtaskType\":1,"
                + "\"dependencyNum\":0,\"subtaskAssginees\":[{\"userId\":10002,\"userName\":\"Bob\"},{\"userId\":10001,\"userName\":\"Alice\"}]}]}}");
        Bundle bundle = new Bundle();
        bundle.putSerializable("taskEntity", template);
        Intent intent = new Intent(chat, StartNewTaskActivity.class).putExtras(bundle);
        StartNewTaskActivity start = Robolectric.buildActivity(StartNewTaskActivity.class, intent).setup().get();

        ((EditText) start.findViewById(R.id.et_task_name)).setText("Fire drill");
        start.findViewById(R.id.tv_send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert2_positive).performClick();
        StandInSignIn.await(start::isFinishing, "the started task's answer");

        TeamXManagerMainActivity tasks = Robolectric.buildActivity(TeamXManagerMainActivity.class,
                new Intent(chat, TeamXManagerMainActivity.class)).setup().get();
        StandInSignIn.await(() -> ongoingNames(tasks).contains("Fire drill"), "the task in the ongoing list");
        assertEquals(1, ongoingNames(tasks).size());

        // as an assignee, the member's TeamX screen lists the subtask under its task
        ChatActivity memberChat = StandInSignIn.openChat(5001, "Riverside High Staff", false);
        MemberRoleTeamxMainActivity todo = Robolectric.buildActivity(MemberRoleTeamxMainActivity.class,
                new Intent(memberChat, MemberRoleTeamxMainActivity.class)).setup().get();
        StandInSignIn.await(() -> todo.tasks.size() == 1, "the member's assigned subtask");
        View todoRow = todo.taskListView.getAdapter().getView(0, null, todo.taskListView);
        assertEquals("Fire drill", ((TextView) todoRow.findViewById(R.id.tv_task_name)).getText().toString());
        assertEquals("Sweep floor 1", ((TextView) todoRow.findViewById(R.id.tv_sub_task_name)).getText().toString());
        chat = StandInSignIn.openChat(5001, "Riverside High Staff", true);

        // the ongoing row opens the task's details with its subtasks; ending it there closes it on the server
        tasks.ongoingListView.performItemClick(null, 0, 0);
        TaskDetailsActivity details = Robolectric.buildActivity(TaskDetailsActivity.class,
                StandInSignIn.awaitStarted(TaskDetailsActivity.class)).setup().get();
        assertEquals(1, details.subTaskList.size());
        assertEquals("Sweep floor 1", details.subTaskList.get(0).getSubTaskName());
        details.sendButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        StandInSignIn.await(details::isFinishing, "the ended task's answer");
        TeamXManagerMainActivity after = Robolectric.buildActivity(TeamXManagerMainActivity.class,
                new Intent(chat, TeamXManagerMainActivity.class)).setup().get();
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
