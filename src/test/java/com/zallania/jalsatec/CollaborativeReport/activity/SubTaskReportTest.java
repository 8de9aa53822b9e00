package com.zallania.jalsatec.CollaborativeReport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.StandInSignIn;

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
 * TeamX, reporting a subtask: an assignee opens a started subtask's report form from the subtask's details
 * (StartedSubTaskDetailsActivity loads the form from the server and opens SubTaskDetailsActivity), fills its text
 * box and submits; the server keeps the report, and the subtask's details, reloaded, show it reported by them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class SubTaskReportTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void assigneeFillsAndSubmitsTheReportForm() {
        StartedSubTaskDetailsActivity subtask = StartedTask.openSubtask(
                StartedTask.start("10001"), 1);

        subtask.findViewById(R.id.add_report_template_view).performClick();
        Intent shown = StandInSignIn.awaitStarted(SubTaskDetailsActivity.class);
        SubTaskDetailsActivity form = Robolectric.buildActivity(SubTaskDetailsActivity.class, shown).setup().get();
        EditText text = firstEditText(form.findViewById(R.id.layout_tip_report));
        text.setText("All clear");
        form.findViewById(R.id.tv_send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        StandInSignIn.await(form::isFinishing, "the report's answer");
        assertEquals(1, shadowOf(form).getResultCode());

        shadowOf(subtask).receiveResult(shown, 1, shadowOf(form).getResultIntent());
        StandInSignIn.await(() -> subtask.subTaskEntity.getReportStatus() == 1, "the reloaded subtask");
        assertEquals("Alice Moreno", subtask.subTaskEntity.getReportUserName());
        subtask.findViewById(R.id.add_report_template_view).performClick();
        StandInSignIn.await(() -> subtask.subTaskEntity.getSubTaskContent().contains("All clear"), "the kept report");
    }

    /** A subtask without a report template is served without a form: its report screen opens with no field to fill. */
    @Test
    public void aSubtaskWithoutATemplateOpensWithoutAForm() {
        StartedSubTaskDetailsActivity subtask = StartedTask.openSubtask(StartedTask.startWith(false,
                java.util.Collections.singletonList("10001"), "Call parents"), 1);

        subtask.findViewById(R.id.add_report_template_view).performClick();
        SubTaskDetailsActivity form = Robolectric.buildActivity(SubTaskDetailsActivity.class,
                StandInSignIn.awaitStarted(SubTaskDetailsActivity.class)).setup().get();
        assertEquals("", subtask.subTaskEntity.getSubTaskContent());
        assertEquals(null, firstEditText(form.findViewById(R.id.layout_tip_report)));
    }

    static EditText firstEditText(View v) {
        if (v instanceof EditText && v.isShown()) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = firstEditText(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
