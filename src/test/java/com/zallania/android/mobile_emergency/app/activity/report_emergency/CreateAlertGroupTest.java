package com.zallania.android.mobile_emergency.app.activity.report_emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.OrgHub;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.notice.ChooseNoticeMembersActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.ContactPicks;
import com.zallania.android.mobile_emergency.app.db.AlertGroupMemberDao;
import com.zallania.android.mobile_emergency.app.entity.ProfileInfo;
import com.zallania.jalsatec.SignedInApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * Alerts: a new alert group gets a name and members picked from the contacts, and the server creates it with them;
 * the next new group starts from no picks.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateAlertGroupTest {

    @Test
    public void aNamedAlertGroupWithPickedMembersIsCreated() throws Exception {
        BusinessMainActivity hub = OrgHub.open("alice", "alice-pass-1");
        ContactPicks.storeContacts(2);

        // the alert report screen's create button opens it
        ReportEmergencyActivity alerts = Robolectric.buildActivity(ReportEmergencyActivity.class,
                OrgHub.tap(hub, "Alert report")).setup().get();
        alerts.findViewById(R.id.tv_send3).performClick();
        CreateAlertGroupActivity create = Robolectric.buildActivity(CreateAlertGroupActivity.class,
                shadowOf(alerts).getNextStartedActivity()).setup().get();
        ((EditText) create.findViewById(R.id.group_name)).setText("Fire wardens");
        create.findViewById(R.id.add_members).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(create).getNextStartedActivityForResult();

        ChooseNoticeMembersActivity choose = Robolectric.buildActivity(ChooseNoticeMembersActivity.class, ask.intent)
                .setup().get();
        ContactPicks.pick(choose, "Bob");
        SignedInApp.await("Bob not picked", () -> picked().contains("10002"));
        choose.onBackPressed();
        shadowOf(create).receiveResult(ask.intent, shadowOf(choose).getResultCode(), null);
        ListView members = create.findViewById(R.id.alert_group_members);
        assertEquals(2, members.getAdapter().getCount());   // Bob and the creator

        // the creator's own row deleted from the list is no longer picked; Bob stays
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            View row = members.getAdapter().getView(i, null, members);
            if (!text(row).contains("Bob")) {
                clickText(row, create.getString(R.string.delete));
                break;
            }
        }
        assertEquals("[10002]", picked().toString());

        create.findViewById(R.id.tv_send).performClick();
        // the server creates it (the request names its creator too) and the screen closes
        SignedInApp.await("the group created", () -> {
            ShadowLooper.idleMainLooper();
            return create.isFinishing();
        });
        assertEquals("[10002, 10001]", StandInServer.alertGroupMembers("Fire wardens").toString());
    }

    /** Two alert groups created one after the other from the alert report each hold only their own picks (and the creator). */
    @Test
    public void aSecondNewGroupHoldsOnlyItsOwnPicks() throws Exception {
        BusinessMainActivity hub = OrgHub.open("alice", "alice-pass-1");
        ContactPicks.storeContacts(3);
        ReportEmergencyActivity alerts = Robolectric.buildActivity(ReportEmergencyActivity.class,
                OrgHub.tap(hub, "Alert report")).setup().get();
        create(alerts, "Stair wardens", "Bob");
        create(alerts, "Gate wardens", "Carol");
        assertEquals("[10001, 10002]", new java.util.TreeSet<>(StandInServer.alertGroupMembers("Stair wardens")).toString());
        assertEquals("[10001, 10003]", new java.util.TreeSet<>(StandInServer.alertGroupMembers("Gate wardens")).toString());
    }

    /** The alert report's create button, the name, the person picked in the chooser, and the create. */
    private static void create(ReportEmergencyActivity alerts, String name, String person) throws Exception {
        alerts.findViewById(R.id.tv_send3).performClick();
        CreateAlertGroupActivity create = Robolectric.buildActivity(CreateAlertGroupActivity.class,
                shadowOf(alerts).getNextStartedActivity()).setup().get();
        ((EditText) create.findViewById(R.id.group_name)).setText(name);
        create.findViewById(R.id.add_members).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(create).getNextStartedActivityForResult();
        ChooseNoticeMembersActivity choose = Robolectric.buildActivity(ChooseNoticeMembersActivity.class, ask.intent)
                .setup().get();
        ContactPicks.pick(choose, person);
        SignedInApp.await(person + " and the creator picked", () -> new AlertGroupMemberDao().getMembersByFlag("0", true).size() == 2);
        choose.onBackPressed();
        shadowOf(create).receiveResult(ask.intent, shadowOf(choose).getResultCode(), null);
        create.findViewById(R.id.tv_send).performClick();
        SignedInApp.await("the group created", () -> {
            ShadowLooper.idleMainLooper();
            return create.isFinishing();
        });
    }

    private static String text(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                all.append(text(((android.view.ViewGroup) v).getChildAt(i))).append(' ');
            }
        }
        return all.toString();
    }

    private static boolean clickText(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            return v.performClick();
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (clickText(((android.view.ViewGroup) v).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List<String> picked() {
        List<String> ids = new ArrayList<>();
        for (ProfileInfo p : new AlertGroupMemberDao().getMembersByFlag("0", true)) {
            ids.add(p.getBio());
        }
        return ids;
    }
}
