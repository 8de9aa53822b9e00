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
 * TeamX, a started subtask's assignees: alice starts a task with a subtask assigned to Bob and herself; Bob, a member,
 * signed in next, opens the subtask from his TeamX tile's list (StartedSubTaskDetailsActivity), which loads it from the
 * server, and its assignee line opens the read-only list of who it is assigned to (AssigneeActivity).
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
        TaskDetailsActivity details = StartedTask.start("10002", "10001");
        StandInSignIn.await(() -> details.subTaskList.size() == 1, "the task's subtask");

        // Bob, a member (no group permission), opens the subtask from his TeamX tile's list
        StandInSignIn.logOut();
        MemberRoleTeamxMainActivity todo = TeamXSteps.teamX(TeamXSteps.chat("bob", "bob-pass-2", 10002),
                MemberRoleTeamxMainActivity.class);
        StandInSignIn.await(() -> todo.tasks.size() == 1, "Bob's assigned subtask");
        todo.taskListView.performItemClick(null, 0, 0);
        StartedSubTaskDetailsActivity subtask = Robolectric.buildActivity(StartedSubTaskDetailsActivity.class,
                StandInSignIn.awaitStarted(StartedSubTaskDetailsActivity.class)).setup().get();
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
