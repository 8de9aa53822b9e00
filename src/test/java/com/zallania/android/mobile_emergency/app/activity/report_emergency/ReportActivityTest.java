package com.zallania.android.mobile_emergency.app.activity.report_emergency;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.OrgHub;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyXmlManager;
import com.zallania.android.mobile_emergency.app.entity.SortableEntry;
import com.zallania.jalsatec.OtherMember;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.dialog.MyReleaseAlertDialog;
import com.zallania.support.JNIMsgProxy;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.DeviceKeyStore;
import standin.StandInServer;

/**
 * Alerts: carol, signed in as her organisation account (carol@riverside), reports an alert for a
 * plan's action from the alert report to the scope she taps (a unit, or an alert group); the server
 * keeps it, its accepting reply files it among her sent alerts, and it reaches the scope's members:
 * each has it in the alert report on signing in, and her release pops up on their screen. Her
 * release from the alert report's history takes it off her sent alerts.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        DeviceKeyStore.install();   // the contact download is kept encrypted
        StandInServer.start();
        EmergencyXmlManager.rosterNodes.clear();
    }

    @Test
    public void anAlertToHerSchoolReachesDanaAndSoDoesItsRelease() throws Exception {
        JSONObject alert = report(OrgHub.open("carol@riverside", "carol-pass-3"), 1, false, "Riverside Elementary School", "smoke in hall B");
        assertEquals("Fire", alert.getString("key"));
        assertEquals("Evacuate", alert.getString("subject"));
        assertEquals("[\"2\"]", alert.getJSONArray("units").toString());
        SortableEntry sent = BusinessLoginActivity.messageList.get(BusinessLoginActivity.messageList.size() - 1);
        assertEquals("smoke in hall B", sent.getSummary());
        assertEquals(alert.getLong("id"), sent.getLastModified());
        receiveAndRelease("dana", "dana-pass-6", alert, "smoke in hall B");
    }

    @Test
    public void anAlertToHerAlertGroupReachesBobAndSoDoesItsRelease() throws Exception {
        JSONObject alert = report(OrgHub.open("carol@riverside", "carol-pass-3"), 4, true, "First aid team", "water in the basement");
        assertEquals("Move to upper floors", alert.getString("subject"));
        assertEquals(401, alert.getLong("alert_group"));
        receiveAndRelease("bob", "bob-pass-2", alert, "water in the basement");
    }

    /**
     * An alert to all units (the district), picked in the alert report's history (the hub's tile)
     * and released (text, then confirm), reaches the server, which keeps the release; its
     * accepting reply takes the alert off the sent alerts.
     */
    @Test
    public void aReleasedAlertLeavesTheSentAlerts() throws Exception {
        BusinessMainActivity hub = OrgHub.open("carol@riverside", "carol-pass-3");
        // the units' first row, all units, picks the district (scope 2)
        JSONObject alert = report(hub, 2, false, "Emergency str299", "smoke in hall B");
        assertEquals(2, alert.getInt("scope"));
        ReportEmergencyActivity screen = Robolectric.buildActivity(ReportEmergencyActivity.class,
                OrgHub.tap(hub, "Alert report")).setup().get();
        ListView history = screen.findViewById(R.id.report_history_list_view);
        assertEquals(1, history.getAdapter().getCount());
        history.getAdapter().getView(0, null, history).performClick();
        screen.findViewById(R.id.tv_send2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog text = reportDialog();
        ((EditText) text.findViewById(R.id.et_message)).setText("all clear");
        text.findViewById(R.id.positive_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        reportDialog().findViewById(R.id.positive_btn).performClick();

        SignedInApp.await("the server's answer", BusinessLoginActivity.messageList::isEmpty);
        assertEquals("all clear", alert.getString("release"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, history.getAdapter().getCount());
    }

    /**
     * carol opens her hub's alert report, whose list holds the emergency list's plans
     * with their actions, picks the plan row at this place, downloads the contacts from the report's
     * update banner, taps the scope row of this name (on the alert groups' tab if asked) and sends
     * the text; returns the alert the server kept once its answer closes the screen.
     */
    private static JSONObject report(BusinessMainActivity hub, int planRow, boolean groupsTab, String scope, String info) throws Exception {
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
        plans.getAdapter().getView(planRow, null, plans).findViewById(R.id.lay_child).performClick();
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, shadowOf(alerts).getNextStartedActivity()).setup().get();
        ListView scopes = report.findViewById(R.id.lv_list);
        report.findViewById(R.id.update_emergency_lay).performClick();
        SignedInApp.await("the units listed", () -> scopes.getAdapter().getCount() == 3 && !JNIMsgProxy.alertGroups.isEmpty());
        if (groupsTab) {
            report.findViewById(R.id.tv_by_alert_group).performClick();
        }
        tap(scopes, scope);
        ((EditText) report.findViewById(R.id.et_alert_info)).setText(info);
        int kept = StandInServer.orgAlerts().size();
        report.findViewById(R.id.tv_send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        SignedInApp.await("the server's answer", report::isFinishing);
        JSONObject alert = StandInServer.orgAlerts().get(kept);
        assertEquals(info, alert.getString("text"));
        return alert;
    }

    /** Taps the scope row that shows this name. */
    private static void tap(ListView scopes, String name) {
        for (int i = 0; i < scopes.getAdapter().getCount(); i++) {
            View row = scopes.getAdapter().getView(i, null, scopes);
            if (name.equals(((TextView) row.findViewById(R.id.tv_my_scope_item)).getText().toString())) {
                row.findViewById(R.id.item_lay).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no scope row " + name);
    }

    /**
     * carol logs out and the member signs in from the launcher: the alert report lists the alert from carol; carol's
     * release (from another device) then pops up on the member's screen with its text.
     */
    /** The report screen's latest dialog: an earlier test's release still waiting pops up again over the screen. */
    private static Dialog reportDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; ; i--) {
            if (!(shown.get(i) instanceof MyReleaseAlertDialog)) {
                return shown.get(i);
            }
        }
    }

    private static void receiveAndRelease(String account, String password, JSONObject alert, String info) throws Exception {
        StandInSignIn.logOut();
        BusinessMainActivity hub = OrgHub.open(account, password);
        SignedInApp.await("the alert listed", () -> BusinessLoginActivity.messageList.stream()
                .anyMatch(e -> e.getLastModified() == alert.optLong("id")));
        ReportEmergencyActivity screen = Robolectric.buildActivity(ReportEmergencyActivity.class,
                OrgHub.tap(hub, "Alert report")).setup().get();
        ListView history = screen.findViewById(R.id.report_history_list_view);
        View row = history.getAdapter().getView(0, null, history);
        assertTrue(((TextView) row.findViewById(R.id.alert_info)).getText().toString().endsWith(info));
        try (OtherMember carol = new OtherMember("carol", "carol-pass-3")) {
            carol.releaseOrgAlert(alert.getLong("id"), "all clear");
            SignedInApp.await("the release dialog", () -> ShadowDialog.getLatestDialog() instanceof MyReleaseAlertDialog
                    && ShadowDialog.getLatestDialog().isShowing());
        }
        assertEquals("all clear", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_info)).getText().toString());
    }
}
