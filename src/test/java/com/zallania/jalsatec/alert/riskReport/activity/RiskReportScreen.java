package com.zallania.jalsatec.alert.riskReport.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.noticegroup.OngoingAlertActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper for the risk report tests: the report screen opened as a member opens it. Alice sends
 * group 5001 a Lockdown alert (a type that takes risk reports) from its chat; back in the chat, its
 * ongoing alerts bar opens the ongoing alerts, whose row shows the alert's risk report button once
 * the server's additional data for the alert arrived.
 */
final class RiskReportScreen {
    private static final int[] BUTTONS = {R.id.btn_view1, R.id.btn_view2, R.id.btn_view3, R.id.btn_view4, R.id.btn_view5};

    private RiskReportScreen() {
    }

    static RiskReportActivity open() throws Exception {
        OngoingAlertActivity ongoing = SignedInApp.sendAndOpenOngoing("Lockdown");
        ListView alerts = ongoing.findViewById(R.id.lv_alerts);
        Intent[] report = new Intent[1];
        SignedInApp.await("the alert's risk report button", () -> {
            View row = alerts.getAdapter().getView(0, null, alerts);
            for (int id : BUTTONS) {
                if (row.findViewById(id).getVisibility() == View.VISIBLE) {
                    row.findViewById(id).performClick();
                    Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                    if (next != null && RiskReportActivity.class.getName().equals(next.getComponent().getClassName())) {
                        report[0] = next;
                    }
                }
            }
            return report[0] != null;
        });
        return Robolectric.buildActivity(RiskReportActivity.class, report[0]).setup().get();
    }
}
