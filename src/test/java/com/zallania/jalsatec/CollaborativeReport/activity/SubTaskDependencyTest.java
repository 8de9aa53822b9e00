package com.zallania.jalsatec.CollaborativeReport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.StandInSignIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * TeamX, subtask dependencies while a task template is made: the second subtask's dependency row opens
 * AddDependecnyActivity on the template's own subtasks (local mode); the first subtask picked as its predecessor goes
 * back with it, and the saved template links the two.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class SubTaskDependencyTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void predecessorPickedForTheSecondSubtaskIsSaved() throws Exception {
        CreateOrEditTaskActivity create = TeamXSteps.newTemplate(TeamXSteps.managerChat());
        addSubtask(create, "Sweep floor 1", false);
        addSubtask(create, "Sweep floor 2", true);
        assertEquals(2, create.subTasks.size());

        create.sendButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        StandInSignIn.await(create::isFinishing, "the server's answer to the new template");
        JSONArray kept = StandInServer.taskTemplates().get(0).getJSONArray("subtasks");
        JSONObject first = kept.getJSONObject(0);
        JSONObject second = kept.getJSONObject(1);
        assertEquals("Sweep floor 2", second.getString("subtaskName"));
        assertEquals(first.getString("subtaskUuid"), second.getJSONArray("preSubtaskUuids").getString(0));
        assertEquals(second.getString("subtaskUuid"), first.getJSONArray("nextSubtaskUuids").getString(0));
    }

    /** Names a subtask on AddSubTaskActivity; the second one first picks the one before as its predecessor. */
    private static void addSubtask(CreateOrEditTaskActivity create, String name, boolean afterFirst) throws Exception {
        AddSubTaskActivity subTask = TeamXSteps.addSubtask(create, name);
        Intent subTaskIntent = subTask.getIntent();
        if (afterFirst) {
            subTask.findViewById(R.id.dependency_view).performClick();
            AddDependecnyActivity dependencies = TeamXSteps.pickPredecessor();
            // on screen (target/teamx-dependency.png): the picked predecessor's row
            int height = SignedInApp.draw(dependencies, "target/teamx-dependency.png");
            assertTrue(SignedInApp.onScreen(dependencies.preListView.getChildAt(0), height));
            dependencies.onBackPressed();
            shadowOf(subTask).receiveResult(dependencies.getIntent(), shadowOf(dependencies).getResultCode(),
                    shadowOf(dependencies).getResultIntent());
        }
        subTask.onBackPressed();
        shadowOf(create).receiveResult(subTaskIntent, shadowOf(subTask).getResultCode(), shadowOf(subTask).getResultIntent());
    }
}
