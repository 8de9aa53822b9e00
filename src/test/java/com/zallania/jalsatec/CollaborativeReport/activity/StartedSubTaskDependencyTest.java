package com.zallania.jalsatec.CollaborativeReport.activity;

import static org.junit.Assert.assertEquals;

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
 * TeamX, a running task's subtask dependencies: the second subtask's dependency row (StartedSubTaskDetailsActivity)
 * opens AddDependecnyActivity on the server's lists; the first subtask picked as its predecessor is linked on the
 * server, and the predecessor list, asked again, names it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StartedSubTaskDependencyTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void predecessorIsLinkedOnTheServer() {
        TaskDetailsActivity details = StartedTask.startWith(false, java.util.Collections.singletonList("10001"),
                "Sweep floor 1", "Sweep floor 2");
        StandInSignIn.await(() -> details.subTaskList.size() == 2, "the task's subtasks");
        details.adapter.getView(1, null, details.subTaskListView).findViewById(R.id.subtask_view).performClick();
        StartedSubTaskDetailsActivity second = Robolectric.buildActivity(StartedSubTaskDetailsActivity.class,
                StandInSignIn.awaitStarted(StartedSubTaskDetailsActivity.class)).setup().get();
        StandInSignIn.await(() -> second.subTaskEntity.getAssignedUsers().size() == 1, "the subtask's details");
        assertEquals("Sweep floor 2", second.subTaskEntity.getName());

        second.findViewById(R.id.dependency_view).performClick();
        AddDependecnyActivity dependencies = TeamXSteps.pickPredecessor();

        StandInSignIn.await(() -> dependencies.preSubTasks.size() == 1, "the server's predecessor list");
        assertEquals("Sweep floor 1", dependencies.preSubTasks.get(0).getName());
        assertEquals(0, dependencies.nextSubTasks.size());
    }
}
