package com.zallania.jalsatec.CollaborativeReport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.MapReady;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.myservice.LocationActivity;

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
 * A point tapped on the location picker, opened from a report form's location item, goes back to the form with the
 * address of the building nearest it, and with the report to the server; the report, edited again, keeps it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MapReady.class, qualifiers = "w411dp-h891dp-xhdpi")
public class LocationPickTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void tappedPointIsHandedBackAndReported() throws Exception {
        MyApplication.googlePlayAvailable = true;
        // alice's started subtask, reported on group 5001's Room sweep form (its Where item a location)
        StartedSubTaskDetailsActivity subtask = StartedTask.openSubtask(
                StartedTask.start("10001"), 1);
        subtask.findViewById(R.id.add_report_template_view).performClick();
        Intent shown = StandInSignIn.awaitStarted(SubTaskDetailsActivity.class);
        SubTaskDetailsActivity form = Robolectric.buildActivity(SubTaskDetailsActivity.class, shown).setup().get();

        // the location item's switch, with no point yet
        form.findViewById(R.id.iv_switch_location).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent toPicker = shadowOf(form).getNextStartedActivityForResult().intent;
        LocationActivity picker = Robolectric.buildActivity(LocationActivity.class, toPicker).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MapReady.map.fire("OnMapClickListener", new LatLng(33.9809, -117.3751));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LatLng(33.9809, -117.3751), MapReady.map.markers.get(MapReady.map.markers.size() - 1).getPosition());
        // the picked point is listed, selected, under the address of the building nearest it
        ListView places = picker.findViewById(R.id.lv_location);
        StandInSignIn.await(() -> places.getAdapter() != null && places.getAdapter().getCount() == 1, "the point's address");
        picker.findViewById(R.id.tv_send).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("4020 Riverside Ave, Riverside, CA 92506", shadowOf(picker).getResultIntent().getStringExtra("address"));
        shadowOf(form).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        form.findViewById(R.id.tv_send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        StandInSignIn.await(form::isFinishing, "the report's answer");
        shadowOf(subtask).receiveResult(shown, 1, shadowOf(form).getResultIntent());
        StandInSignIn.await(() -> subtask.subTaskEntity.getReportStatus() == 1, "the reloaded subtask");
        subtask.findViewById(R.id.add_report_template_view).performClick();
        StandInSignIn.await(() -> subtask.subTaskEntity.getSubTaskContent().contains("latitude=\"33.9809\"")
                && subtask.subTaskEntity.getSubTaskContent().contains("longitude=\"-117.3751\"")
                && subtask.subTaskEntity.getSubTaskContent().contains("4020 Riverside Ave"), "the kept report's location");

        // the kept report, edited again without touching its location, keeps its address
        Intent again = StandInSignIn.awaitStarted(SubTaskDetailsActivity.class);
        SubTaskDetailsActivity edit = Robolectric.buildActivity(SubTaskDetailsActivity.class, again).setup().get();
        SubTaskReportTest.firstEditText(edit.findViewById(R.id.layout_tip_report)).setText("Checked twice");
        edit.findViewById(R.id.tv_send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        StandInSignIn.await(edit::isFinishing, "the edited report's answer");
        shadowOf(subtask).receiveResult(again, 1, shadowOf(edit).getResultIntent());
        subtask.findViewById(R.id.add_report_template_view).performClick();
        StandInSignIn.await(() -> subtask.subTaskEntity.getSubTaskContent().contains("Checked twice"), "the edited report");
        assertTrue(subtask.subTaskEntity.getSubTaskContent().contains("address=\"4020 Riverside Ave"));
    }
}
