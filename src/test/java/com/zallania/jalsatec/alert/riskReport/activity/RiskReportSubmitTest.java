package com.zallania.jalsatec.alert.riskReport.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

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

/** Risk report: the report typed for an alert is sent to the server, which accepts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class RiskReportSubmitTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    private static RiskReportActivity open(ChatActivity chat) {
        // as the ongoing alert's risk-report button opens it: the alert's description JSON
        Intent intent = new Intent(chat, RiskReportActivity.class).putExtra("alertAdditionalJson",
                "{\"eoc_event_id\":77,\"risk_additional_data\":{\"max_file_count\":3,\"file_max_length\":10485760,"
                        + "\"audio_record_duration\":60,\"video_record_duration\":30}}");
        return Robolectric.buildActivity(RiskReportActivity.class, intent).setup().get();
    }

    @Test
    public void typedReportIsSentAndAccepted() {
        StandInSignIn.signIn("alice", "alice-pass-1");
        ChatActivity chat = StandInSignIn.openChat(5001, "Riverside High Staff", true);
        RiskReportActivity report = open(chat);

        report.binding.searchEdit.setText("Smoke near the gym");
        report.eventHandler.onClickSubmit(report.binding.searchEdit);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        StandInSignIn.await(() -> report.riskReport.getSubmitStatus() != 0, "the server's answer");
        assertEquals(2, report.riskReport.getSubmitStatus());
    }
}
