package com.zallania.jalsatec.CollaborativeReport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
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
 * TeamX templates: from the template list a manager creates a task template with a subtask added on the subtask
 * screen; the server keeps it, and the template list, asked again, lists it with its subtask count. The row's slide
 * action opens it for editing with its subtask, and the renamed template is kept under its new name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class TaskTemplateCreateTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void createdTemplateIsKeptAndListed() {
        ChatActivity chat = TeamXSteps.managerChat();
        CreateOrEditTaskActivity create = TeamXSteps.newTemplate(chat);

        // a subtask, named on the subtask screen; leaving it hands the subtask back
        AddSubTaskActivity subTask = TeamXSteps.addSubtask(create, "Sweep floor 1");
        subTask.onBackPressed();
        shadowOf(create).receiveResult(subTask.getIntent(), shadowOf(subTask).getResultCode(), shadowOf(subTask).getResultIntent());
        assertEquals(1, create.subTasks.size());

        create.sendButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        StandInSignIn.await(create::isFinishing, "the server's answer to the new template");

        TeamXTaskTemplateListActivity again = TeamXSteps.templates(chat);
        StandInSignIn.await(() -> again.taskList.size() == 2, "the listed template");
        // the template's row names it and counts its subtask (the create-new row is a row of its own type)
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < again.taskListView.getAdapter().getCount(); i++) {
            android.view.View row = again.taskListView.getAdapter().getView(i, null, again.taskListView);
            if (again.taskListView.getAdapter().getItemViewType(i) == 0) {
                rows.add(((TextView) row.findViewById(R.id.tv_task_name)).getText() + " / "
                        + ((TextView) row.findViewById(R.id.tv_task_count)).getText());
            }
        }
        assertEquals(java.util.Collections.singletonList("Evacuation / 1 " + again.getString(R.string.TeamXNewAdapter_str1)), rows);

        // the row's slide action opens the template for editing with its subtask; renamed, it is kept under its new name
        for (int i = 0; i < again.taskListView.getAdapter().getCount(); i++) {
            if (again.taskListView.getAdapter().getItemViewType(i) == 0) {
                again.taskListView.getAdapter().getView(i, null, again.taskListView).findViewById(R.id.lay_slide1).performClick();
            }
        }
        CreateOrEditTaskActivity edit = Robolectric.buildActivity(CreateOrEditTaskActivity.class,
                StandInSignIn.awaitStarted(CreateOrEditTaskActivity.class)).setup().get();
        assertEquals(1, edit.subTasks.size());
        assertEquals("Sweep floor 1", edit.subTasks.get(0).getName());
        edit.taskNameEdit.setText("Evacuation drill");
        edit.sendButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        StandInSignIn.await(edit::isFinishing, "the server's answer to the edited template");
        TeamXTaskTemplateListActivity edited = TeamXSteps.templates(chat);
        StandInSignIn.await(() -> edited.taskList.size() == 2, "the listed templates");
        java.util.List<String> names = new java.util.ArrayList<>();
        for (com.zallania.jalsatec.CollaborativeReport.Entity.ReportDetail t : edited.taskList) {
            names.add(t.getTaskMName());
        }
        assertTrue(names.toString(), names.contains("Evacuation drill"));
    }
}
