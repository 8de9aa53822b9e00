package com.zallania.jalsatec.CollaborativeReport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.StandInSignIn;

import org.json.JSONObject;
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
 * TeamX, a subtask's report template: on a template's subtask screen (AddSubTaskActivity) the report template row
 * opens the group's report templates from the server (SelectReportTemplateActivity); a template's preview shows its
 * form (PreviewSubTemplateActivity), and the ticked template goes back to the subtask, which the saved task template
 * keeps as a report subtask of that template.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ReportTemplatePickTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void previewedTemplateIsPickedForTheSubtask() throws Exception {
        CreateOrEditTaskActivity create = TeamXSteps.newTemplate(TeamXSteps.managerChat());
        AddSubTaskActivity subTask = TeamXSteps.addSubtask(create, "Sweep floor 1");
        Intent subTaskIntent = subTask.getIntent();
        subTask.findViewById(R.id.iv_switch_template).performClick();

        subTask.findViewById(R.id.add_report_template_view).performClick();
        Intent pickIntent = StandInSignIn.awaitStarted(SelectReportTemplateActivity.class);
        SelectReportTemplateActivity pick = Robolectric.buildActivity(SelectReportTemplateActivity.class, pickIntent).setup().get();
        ListView list = pick.findViewById(R.id.lv_report_template);
        StandInSignIn.await(() -> list.getAdapter().getCount() == 1, "the group's report templates");
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Room sweep", ((TextView) row.findViewById(R.id.tv_sub_task_tpl_name)).getText().toString());

        row.findViewById(R.id.view_review).performClick();
        PreviewSubTemplateActivity preview = Robolectric.buildActivity(PreviewSubTemplateActivity.class,
                StandInSignIn.awaitStarted(PreviewSubTemplateActivity.class)).setup().get();
        assertTrue(texts(preview.findViewById(R.id.layout_tip_report)).contains("Rooms checked"));

        row.findViewById(R.id.iv_check_file).performClick();
        pick.findViewById(R.id.back_btn).performClick();
        shadowOf(subTask).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("Room sweep", subTask.subTaskEntity.getSubtaskTplName());

        // the template, saved, keeps its subtask as a report subtask of the picked template
        subTask.onBackPressed();
        shadowOf(create).receiveResult(subTaskIntent, shadowOf(subTask).getResultCode(), shadowOf(subTask).getResultIntent());
        create.sendButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        StandInSignIn.await(create::isFinishing, "the server's answer to the new template");
        JSONObject kept = StandInServer.taskTemplates().get(0).getJSONArray("subtasks").getJSONObject(0);
        assertEquals(0, kept.getInt("subtaskType"));
        assertEquals(31, kept.getLong("reportTplId"));
    }

    private static String texts(View v) {
        StringBuilder all = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return all.toString();
    }
}
