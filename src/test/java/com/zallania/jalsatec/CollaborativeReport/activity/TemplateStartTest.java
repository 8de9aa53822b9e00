package com.zallania.jalsatec.CollaborativeReport.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;

import java.util.Arrays;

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
 * TeamX: a template's report subtask is assigned from the picker's team list (a group's members, expanded; each pick
 * adds one member), and a task started straight from the template list, its subtask's details never opened, keeps the
 * subtask's report template and both assignees.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class TemplateStartTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void taskStartedFromTemplateKeepsItsReportSubtask() {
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

        // the team list: the member groups' rows open them, and Alice's and Bob's rows are ticked one after the other
        StartedTask.assign(subTask, Arrays.asList("10001", "10002"));
        assertEquals(2, subTask.subTaskEntity.getAssignedUsers().size());
        subTask.onBackPressed();
        shadowOf(create).receiveResult(subTask.getIntent(), shadowOf(subTask).getResultCode(), shadowOf(subTask).getResultIntent());
        create.sendButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        StandInSignIn.await(create::isFinishing, "the server's answer to the new template");

        // the template's row opens the start screen, which starts the task at once
        StartNewTaskActivity start = StartedTask.startScreen(chat);
        // the started subtask has both assignees, and its report form is its template's
        TaskDetailsActivity task = StartedTask.launch(chat, start);
        StandInSignIn.await(() -> task.subTaskList.size() == 1, "the started task's subtask");
        StartedSubTaskDetailsActivity started = StartedTask.openSubtask(task, 2);
        started.findViewById(R.id.add_report_template_view).performClick();
        StandInSignIn.await(() -> started.subTaskEntity.getSubTaskContent().contains("Rooms checked"), "the template's form");
    }
}
