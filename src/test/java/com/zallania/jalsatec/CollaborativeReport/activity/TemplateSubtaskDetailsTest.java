package com.zallania.jalsatec.CollaborativeReport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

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
 * TeamX: starting a task from a saved template, a tap on the template's subtask asks the server for its details
 * (getTaskMTplSubtaskDetail) and opens SubTaskDetailsInStartTask with them (its report template's name and form);
 * a plain subtask's opens without a report template. The names and assignees edited there are the ones the started
 * task keeps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class TemplateSubtaskDetailsTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void templateSubtaskOpensWithItsDetailsAndItsEditIsStarted() {
        // a template with a report subtask of the group's "Room sweep" form and a plain one, saved on the server
        ChatActivity chat = TeamXSteps.managerChat();
        CreateOrEditTaskActivity create = TeamXSteps.newTemplate(chat);
        AddSubTaskActivity subTask = TeamXSteps.addSubtask(create, "Sweep floor 1");
        subTask.findViewById(R.id.iv_switch_template).performClick();
        subTask.findViewById(R.id.add_report_template_view).performClick();
        Intent pickIntent = StandInSignIn.awaitStarted(SelectReportTemplateActivity.class);
        SelectReportTemplateActivity pick = Robolectric.buildActivity(SelectReportTemplateActivity.class, pickIntent).setup().get();
        ListView templates = pick.findViewById(R.id.lv_report_template);
        StandInSignIn.await(() -> templates.getAdapter().getCount() == 1, "the group's report templates");
        templates.getAdapter().getView(0, null, templates).findViewById(R.id.iv_check_file).performClick();
        pick.findViewById(R.id.back_btn).performClick();
        shadowOf(subTask).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        subTask.onBackPressed();
        shadowOf(create).receiveResult(subTask.getIntent(), shadowOf(subTask).getResultCode(), shadowOf(subTask).getResultIntent());
        AddSubTaskActivity plain = TeamXSteps.addSubtask(create, "Lock doors");
        plain.onBackPressed();
        shadowOf(create).receiveResult(plain.getIntent(), shadowOf(plain).getResultCode(), shadowOf(plain).getResultIntent());
        create.sendButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        StandInSignIn.await(create::isFinishing, "the server's answer to the new template");

        // the template list's row opens the start screen; a subtask's row opens its details from the server
        StartNewTaskActivity start = StartedTask.startScreen(chat);
        SubTaskDetailsInStartTask details = openDetails(start, "Sweep floor 1");
        assertEquals(View.VISIBLE, details.addReportTemplateView.getVisibility());
        assertTrue(details.addTemplateTagView.getText().toString().endsWith(": Room sweep"));
        details.addReportTemplateView.performClick();
        assertTrue(StandInSignIn.awaitStarted(PreviewSubTemplateActivity.class).getStringExtra("subtaskTplContent")
                .contains("Rooms checked"));

        // renamed and assigned to Bob there (a subtask without assignees can't start), each subtask goes back to the
        // start screen, and the started task keeps them so
        details.nameEdit.setText("Sweep floor 2");
        assignBobAndLeave(start, details);
        SubTaskDetailsInStartTask plainDetails = openDetails(start, "Lock doors");
        assertEquals(View.GONE, plainDetails.addReportTemplateView.getVisibility());
        assignBobAndLeave(start, plainDetails);
        TaskDetailsActivity task = StartedTask.launch(chat, start);
        StandInSignIn.await(() -> task.subTaskList.size() == 2, "the started task's subtasks");
        java.util.Set<String> names = new java.util.TreeSet<>();
        task.subTaskList.forEach(t -> names.add(t.getSubTaskName()));
        assertEquals("[Lock doors, Sweep floor 2]", names.toString());
        assertEquals("Bob Chen", StartedTask.openSubtask(task, 1).subTaskEntity.getAssignedUsers().get(0).getName());
    }

    /** A tap on the start screen's row of the named subtask; its details screen, once the server's answer opens it. */
    private static SubTaskDetailsInStartTask openDetails(StartNewTaskActivity start, String name) {
        for (int i = 0; i < start.list.size(); i++) {
            if (name.equals(start.list.get(i).getSubtaskName())) {
                start.lvSubTask.performItemClick(null, i, 0);
            }
        }
        SubTaskDetailsInStartTask details = Robolectric.buildActivity(SubTaskDetailsInStartTask.class,
                StandInSignIn.awaitStarted(SubTaskDetailsInStartTask.class)).setup().get();
        assertEquals(name, details.nameEdit.getText().toString());
        return details;
    }

    /** Bob picked on the details' assignee row (the picker's search); leaving the details hands the subtask back. */
    private static void assignBobAndLeave(StartNewTaskActivity start, SubTaskDetailsInStartTask details) {
        details.assigneeView.performClick();
        Intent assignIntent = StandInSignIn.awaitStarted(SelectAssignedMemberActivity.class);
        SelectAssignedMemberActivity assign = Robolectric.buildActivity(SelectAssignedMemberActivity.class, assignIntent).setup().get();
        ((EditText) assign.findViewById(R.id.et_search_content)).setText("bob");
        ListView found = assign.findViewById(R.id.lv_search_contacts);
        found.getAdapter().getView(found.getHeaderViewsCount(), null, found).performClick();
        assign.findViewById(R.id.back_btn).performClick();
        shadowOf(details).receiveResult(assignIntent, shadowOf(assign).getResultCode(), shadowOf(assign).getResultIntent());
        details.onBackPressed();
        shadowOf(start).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
    }
}
