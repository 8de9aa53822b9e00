package com.zallania.jalsatec.CollaborativeReport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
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
 * TeamX, a subtask added to a running task: the manager taps the task details' add button (AddSubTaskInStartedTask),
 * names the subtask, picks Bob among the group's stored members (SelectAssignedMemberActivity's search) and one of the
 * group's report templates, and saves; the server keeps the subtask, the task's details, reloaded, list it with Bob as
 * its assignee, and its report form is the template's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AddSubTaskInStartedTaskTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void managerAddsAnAssignedSubtaskToTheRunningTask() {
        TaskDetailsActivity details = StartedTask.start("10001");

        details.findViewById(R.id.iv_add_task).performClick();
        Intent addIntent = StandInSignIn.awaitStarted(AddSubTaskInStartedTask.class);
        AddSubTaskInStartedTask add = Robolectric.buildActivity(AddSubTaskInStartedTask.class, addIntent).setup().get();
        ((EditText) add.findViewById(R.id.et_sub_task_name)).setText("Check gym");

        add.findViewById(R.id.add_assignee_view).performClick();
        Intent pickIntent = StandInSignIn.awaitStarted(SelectAssignedMemberActivity.class);
        SelectAssignedMemberActivity pick = Robolectric.buildActivity(SelectAssignedMemberActivity.class, pickIntent).setup().get();
        ((EditText) pick.findViewById(R.id.et_search_content)).setText("bob");
        ListView found = pick.findViewById(R.id.lv_search_contacts);
        int row = found.getHeaderViewsCount();
        found.getAdapter().getView(row, null, found).performClick();
        pick.findViewById(R.id.back_btn).performClick();
        shadowOf(add).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("Bob Chen", add.subTaskEntity.getAssignedUsers().get(0).getName());
        assertTrue(((TextView) add.findViewById(R.id.tv_assigned_tag)).getText().toString().contains("Bob Chen"));

        // a report subtask: the template switch on, the group's report template ticked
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
        assertEquals("Check gym", details.subTaskList.get(1).getName());
        assertEquals("10002", details.subTaskList.get(1).getAssignedUsers().get(0).getUserId());

        // the added subtask's report form is its template's form
        details.adapter.getView(1, null, details.subTaskListView).findViewById(R.id.subtask_view).performClick();
        StartedSubTaskDetailsActivity added = Robolectric.buildActivity(StartedSubTaskDetailsActivity.class,
                StandInSignIn.awaitStarted(StartedSubTaskDetailsActivity.class)).setup().get();
        added.findViewById(R.id.add_report_template_view).performClick();
        StandInSignIn.await(() -> added.subTaskEntity.getSubTaskContent().contains("Rooms checked"), "the template's form");
    }
}
