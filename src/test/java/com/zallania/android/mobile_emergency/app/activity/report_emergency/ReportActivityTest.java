package com.zallania.android.mobile_emergency.app.activity.report_emergency;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.OrgHub;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyXmlManager;
import com.zallania.android.mobile_emergency.app.entity.SortableEntry;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.utils.Constants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * Alerts: the alert report lists the plans the emergency list names with their actions; an alert
 * reported for a plan's action to the district is kept by the server, and its accepting reply
 * files it among the sent alerts and closes the screen; its release from the alert report's
 * history is kept by the server and takes it off the sent alerts.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isOffline = false;
        Constants.account = "alice@standin";
        // the plans an earlier sign-in in this JVM read from its emergency list (once the server is
        // up, whose start points the JVM's HTTP at it before the list's reader makes its client)
        StandInServer.start();
        EmergencyXmlManager.rosterNodes.clear();
    }

    @Test
    public void anAcceptedAlertIsFiledAndTheScreenCloses() throws Exception {
        BusinessMainActivity hub = OrgHub.open("carol", "carol-pass-3");
        int before = BusinessLoginActivity.messageList.size();
        int kept = StandInServer.orgAlerts().size();
        report(hub, "smoke in hall B");

        // the server keeps it for the plan's action and the district, and its answer files it
        // among the sent alerts
        JSONObject alert = StandInServer.orgAlerts().get(kept);
        assertEquals("Fire", alert.getString("key"));
        assertEquals("Evacuate", alert.getString("subject"));
        assertEquals("smoke in hall B", alert.getString("text"));
        assertEquals(2, alert.getInt("scope"));
        assertEquals(before + 1, BusinessLoginActivity.messageList.size());
        SortableEntry sent = BusinessLoginActivity.messageList.get(before);
        assertEquals("smoke in hall B", sent.getSummary());
        assertEquals("Fire", sent.getLabel());
        assertEquals(alert.getLong("id"), sent.getLastModified());
    }

    /**
     * A sent alert picked in the alert report's history (the hub's tile) and released (text, then
     * confirm) reaches the server, which keeps the release; its accepting reply takes the alert off
     * the sent alerts.
     */
    @Test
    public void aReleasedAlertLeavesTheSentAlerts() throws Exception {
        BusinessMainActivity hub = OrgHub.open("carol", "carol-pass-3");
        BusinessLoginActivity.messageList.clear();
        int kept = StandInServer.orgAlerts().size();
        report(hub, "smoke in hall B");
        ReportEmergencyActivity screen = Robolectric.buildActivity(ReportEmergencyActivity.class,
                OrgHub.tap(hub, "Alert report")).setup().get();
        android.widget.ListView history = screen.findViewById(R.id.report_history_list_view);
        assertEquals(1, history.getAdapter().getCount());
        history.getAdapter().getView(0, null, history).performClick();
        screen.findViewById(R.id.tv_send2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog text = ShadowDialog.getLatestDialog();
        ((EditText) text.findViewById(R.id.et_message)).setText("all clear");
        text.findViewById(R.id.positive_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();

        SignedInApp.await("the server's answer", BusinessLoginActivity.messageList::isEmpty);
        assertEquals("all clear", StandInServer.orgAlerts().get(kept).getString("release"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, history.getAdapter().getCount());
    }

    /**
     * Opens the hub's alert report, whose list holds the emergency list's plans with their actions
     * (Fire: Evacuate, Account for students; Flood: Move to upper floors), and reports an alert with
     * this text for Fire's Evacuate to the district; returns once the server's answer closes the
     * screen.
     */
    private static void report(BusinessMainActivity hub, String info) throws Exception {
        SignedInApp.await("the emergency list's plans", () -> EmergencyXmlManager.rosterNodes.size() >= 2);
        ReportEmergencyActivity alerts = Robolectric.buildActivity(ReportEmergencyActivity.class,
                OrgHub.tap(hub, "Alert report")).setup().get();
        ListView plans = alerts.findViewById(R.id.report_list_view);
        String[] rows = new String[plans.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            View row = plans.getAdapter().getView(i, null, plans);
            rows[i] = ((TextView) row.findViewById(row.findViewById(R.id.lay_child).getVisibility() == View.VISIBLE
                    ? R.id.tv_action : R.id.tv_disaster)).getText().toString();
        }
        assertArrayEquals(new String[] {"Fire", "Evacuate", "Account for students", "Flood", "Move to upper floors"}, rows);
        plans.getAdapter().getView(1, null, plans).findViewById(R.id.lay_child).performClick();
        Intent open = shadowOf(alerts).getNextStartedActivity();
        // the report names its sender by the part of the account before "@" (user@organisation),
        // which the stand-in's account names do not carry
        Constants.account = "carol@standin";
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, open).setup().get();
        // the district row of the scope picker (ChooseUnitScopeAdapter) chooses scope 3
        ReportEmergencyActivity.currentSelection = "3";
        ((EditText) report.findViewById(R.id.et_alert_info)).setText(info);
        report.findViewById(R.id.tv_send).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.positive_btn).performClick();
        SignedInApp.await("the server's answer", () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return report.isFinishing();
        });
    }
}
