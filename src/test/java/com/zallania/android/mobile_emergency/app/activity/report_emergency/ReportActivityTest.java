package com.zallania.android.mobile_emergency.app.activity.report_emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.entity.SortableEntry;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;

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
 * accepting reply files it among the sent alerts and closes the screen.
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
        ((EditText) report.findViewById(R.id.et_alert_info)).setText("smoke in hall B");
        int before = BusinessLoginActivity.messageList.size();
        int kept = StandInServer.orgAlerts().size();
        report.findViewById(R.id.tv_send).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.positive_btn).performClick();

        // the server keeps it for the district and its answer files it among the sent alerts
        SignedInApp.await("the server's answer", () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return report.isFinishing();
        });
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
     * A sent alert picked in the history and released (text, then confirm) goes out; the server's
     * accepting reply takes it off the sent alerts and sets the online mute its silence mode names.
     */
    @Test
    public void aReleasedAlertLeavesTheSentAlerts() {
        Constants.isActive = true;
        Constants.onLineMute = 0;
        SortableEntry alert = new SortableEntry();
        alert.setLastModified(4501);
        alert.setLabel("Fire");
        alert.setKeyword(Constants.account);
        alert.setSummary("smoke in hall B");
        alert.setNames(new java.util.ArrayList<>(java.util.Arrays.asList("Riverside")));
        BusinessLoginActivity.messageList.clear();
        BusinessLoginActivity.messageList.add(alert);
        ReportEmergencyActivity screen = Robolectric.buildActivity(ReportEmergencyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReportEmergencyActivity.class)).setup().get();
        android.widget.ListView history = screen.findViewById(R.id.report_history_list_view);
        history.getAdapter().getView(0, null, history).performClick();
        screen.findViewById(R.id.tv_send2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog text = ShadowDialog.getLatestDialog();
        ((EditText) text.findViewById(R.id.et_message)).setText("all clear");
        text.findViewById(R.id.positive_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ReportEmergencyActivity.emergencyByRequest.containsValue(alert));

        // no link in this test: the release goes out as sequence 0, and the reply to it comes in
        new JNIMsgProxy().alert_release_res(0, 4501, (byte) 1, 1, 5L);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BusinessLoginActivity.messageList.isEmpty());
        assertEquals(0, history.getAdapter().getCount());
        assertEquals(1, Constants.onLineMute);
    }
}
