package com.zallania.jalsatec.alert.riskReport.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.TakePicActivity;

import java.io.File;
import java.nio.file.Files;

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
 * Risk report with a photo: the camera button opens TakePicActivity, whose picture joins the report's files; a report
 * with no text is accepted by the server only for the file uploaded with it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class RiskReportPhotoTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void photoOnlyReportIsUploadedAndAccepted() throws Exception {
        StandInSignIn.signIn("alice", "alice-pass-1");
        ChatActivity chat = StandInSignIn.openChat(5001, "Riverside High Staff", true);
        RiskReportActivity report = RiskReportScreen.open(chat);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        report.eventHandler.onClickTakePic(report.binding.searchEdit);
        Intent camera = StandInSignIn.awaitStarted(TakePicActivity.class);
        // the picture the camera screen saved, handed back as TakePicActivity does
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "smoke.jpg");
        Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        shadowOf(report).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
        assertEquals(2, report.riskReport.getFiles().size());
        assertEquals(1, report.riskReport.getFiles().get(0).getType());

        report.eventHandler.onClickSubmit(report.binding.searchEdit);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        StandInSignIn.await(() -> report.riskReport.getSubmitStatus() != 0, "the server's answer");
        assertEquals(2, report.riskReport.getSubmitStatus());
    }
}
