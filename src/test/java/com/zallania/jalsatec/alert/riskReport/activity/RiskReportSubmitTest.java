package com.zallania.jalsatec.alert.riskReport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.noticegroup.TakePicActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * Risk report: opened from an ongoing alert's risk report button, a report with neither text nor
 * file is refused on the screen; the text typed and a photo taken from the file chooser reach the
 * server, which accepts the report.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class RiskReportSubmitTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void typedTextAndPhotoReachTheServer() throws Exception {
        RiskReportActivity report = RiskReportScreen.open();

        // nothing typed, no file: the submit shows its notice and sends nothing
        report.findViewById(R.id.tv_submit).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertTrue(StandInServer.riskReports().isEmpty());
        notice.dismiss();

        // the file list's add tile opens the chooser, whose camera item takes the photo
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        RecyclerView files = report.findViewById(R.id.file_recycle_view);
        RecyclerView.ViewHolder add = files.getAdapter().createViewHolder(files, files.getAdapter().getItemViewType(0));
        files.getAdapter().bindViewHolder(add, 0);
        add.itemView.findViewById(R.id.upload_lay).performClick();
        report.findViewById(R.id.tv_take_pic).performClick();
        Intent camera = StandInSignIn.awaitStarted(TakePicActivity.class);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "smoke.jpg");
        Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        shadowOf(report).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
        report.binding.searchEdit.setText("Smoke near the gym");

        report.findViewById(R.id.tv_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        StandInSignIn.await(() -> report.riskReport.getSubmitStatus() != 0, "the server's answer");
        assertEquals(2, report.riskReport.getSubmitStatus());
        List<JSONObject> kept = StandInServer.riskReports();
        assertEquals(1, kept.size());
        assertEquals("Smoke near the gym", kept.get(0).getString("textInfo"));
        assertEquals(1, kept.get(0).getInt("files"));
    }
}
