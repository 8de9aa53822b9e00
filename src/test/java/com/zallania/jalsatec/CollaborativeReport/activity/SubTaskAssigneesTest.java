package com.zallania.jalsatec.CollaborativeReport.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.StandInSignIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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
        TaskDetailsActivity details = StartedTask.start(7,
                "[{\"userId\":10002,\"userName\":\"Bob\"},{\"userId\":10001,\"userName\":\"Alice\"}]");
        assertEquals(1, details.subTaskList.size());

        // a member (no group permission) opens the subtask as its row in the task's details does
        StandInSignIn.openChat(5001, "Riverside High Staff", false);
        StartedSubTaskDetailsActivity subtask = StartedTask.openSubtask(details, 2);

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
