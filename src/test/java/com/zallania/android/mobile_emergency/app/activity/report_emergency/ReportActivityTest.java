package com.zallania.android.mobile_emergency.app.activity.report_emergency;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.OrgHub;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.entity.SortableEntry;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.utils.Constants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * Alerts: an alert reported for a plan's node to the district is kept by the server, and its
 * accepting reply files it among the sent alerts and closes the screen; its release from the
 * alert report's history is kept by the server and takes it off the sent alerts.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isOffline = false;
        Constants.account = "alice@standin";
    }

    @Test
    public void anAcceptedAlertIsFiledAndTheScreenCloses() throws Exception {
        SignedInApp.signIn("carol", "carol-pass-3");
        int before = BusinessLoginActivity.messageList.size();
        int kept = StandInServer.orgAlerts().size();
        report("smoke in hall B");

        // the server keeps it for the district and its answer files it among the sent alerts
        JSONObject alert = StandInServer.orgAlerts().get(kept);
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
        report("smoke in hall B");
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

    /** Reports an alert with this text for a plan's node to the district; returns once the server's answer closes the screen. */
    private static void report(String info) throws Exception {
        // the report names its sender by the part of the account before "@" (user@organisation),
        // which the stand-in's account names do not carry
        Constants.account = "carol@standin";
        SchoolContact node = new SchoolContact("Fire");
        node.setTopLevel(true);
        // as the alert list's row starts it
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class);
        open.putExtra("node", node);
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
