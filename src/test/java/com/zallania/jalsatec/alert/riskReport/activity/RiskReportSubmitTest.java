package com.zallania.jalsatec.alert.riskReport.activity;

import static org.junit.Assert.assertEquals;


import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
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

    @Test
    public void typedReportIsSentAndAccepted() {
        StandInSignIn.signIn("alice", "alice-pass-1");
        ChatActivity chat = StandInSignIn.openChat(5001, "Riverside High Staff", true);
        RiskReportActivity report = RiskReportScreen.open(chat);

        report.binding.searchEdit.setText("Smoke near the gym");
        report.eventHandler.onClickSubmit(report.binding.searchEdit);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        StandInSignIn.await(() -> report.riskReport.getSubmitStatus() != 0, "the server's answer");
        assertEquals(2, report.riskReport.getSubmitStatus());
    }
}
