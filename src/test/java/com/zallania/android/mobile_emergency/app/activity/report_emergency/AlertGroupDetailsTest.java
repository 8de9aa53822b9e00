package com.zallania.android.mobile_emergency.app.activity.report_emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.OrgHub;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * The alert report's alert groups from the server: alice's hub tile lists the group she made, its
 * row opens its details with the members the server lists for it, edit opens the group in the
 * editor, and a delete the server accepts closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertGroupDetailsTest {

    @Test
    public void theServersGroupIsListedWithItsMembersAndEditedOrDeleted() throws Exception {
        BusinessMainActivity hub = OrgHub.open("alice", "alice-pass-1");
        ReportEmergencyActivity alerts = Robolectric.buildActivity(ReportEmergencyActivity.class,
                OrgHub.tap(hub, "Alert report")).setup().get();
        ListView groups = alerts.findViewById(R.id.alert_group_listview);
        SignedInApp.await("the alert group list", () -> groups.getAdapter().getCount() == 1);
        assertEquals("First aid team", ((TextView) groups.getAdapter().getView(0, null, groups)
                .findViewById(R.id.broadcast_text)).getText().toString());

        groups.performItemClick(null, 0, 0);
        AlertGroupDeatilsActivity details = Robolectric.buildActivity(AlertGroupDeatilsActivity.class,
                shadowOf(alerts).getNextStartedActivity()).setup().get();
        ListView rows = details.findViewById(R.id.alert_group_members_listView);
        SignedInApp.await("the members downloaded", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        assertEquals("Bob Chen", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.member_name)).getText().toString());

        details.findViewById(R.id.tv_send).performClick();
        Intent edit = shadowOf(details).getNextStartedActivity();
        assertEquals(CreateAlertGroupActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("isEdit", false));
        assertEquals(401, edit.getIntExtra("alertGroupId", 0));
        assertEquals("First aid team", edit.getStringExtra("name"));

        details.findViewById(R.id.delete_alert_group_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        SignedInApp.await("the delete accepted", () -> {
            ShadowLooper.idleMainLooper();
            return details.isFinishing();
        });
        assertNull(StandInServer.alertGroupMembers("First aid team"));
    }
}
