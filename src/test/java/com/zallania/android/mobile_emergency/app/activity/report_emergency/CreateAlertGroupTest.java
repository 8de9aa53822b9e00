package com.zallania.android.mobile_emergency.app.activity.report_emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.notice.ChooseNoticeMembersActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.ContactPicks;
import com.zallania.android.mobile_emergency.app.db.AlertGroupMemberDao;
import com.zallania.android.mobile_emergency.app.entity.ProfileInfo;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Alerts: a new alert group gets a name and members picked from the contacts, and is created. */
@RunWith(RobolectricTestRunner.class)
public class CreateAlertGroupTest {

    @Test
    public void aNamedAlertGroupWithPickedMembersIsCreated() throws Exception {
        Constants.isOffline = false;
        ContactPicks.storeContacts(2);

        // the alert screen's create button opens it
        CreateAlertGroupActivity create = Robolectric.buildActivity(CreateAlertGroupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateAlertGroupActivity.class)).setup().get();
        ((EditText) create.findViewById(R.id.group_name)).setText("Fire wardens");
        create.findViewById(R.id.add_members).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(create).getNextStartedActivityForResult();

        ChooseNoticeMembersActivity choose = Robolectric.buildActivity(ChooseNoticeMembersActivity.class, ask.intent)
                .setup().get();
        ContactPicks.pick(choose, "Bob");
        SignedInApp.await("Bob not picked", () -> picked().contains("2"));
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
        assertEquals("[2]", picked().toString());

        create.findViewById(R.id.tv_send).performClick();
        // the server accepts the group
        new JNIMsgProxy().alert_group_create_res(0, 5, (byte) 1, new byte[0], new byte[0], 0, new byte[0]);
        ShadowLooper.idleMainLooper();
        assertTrue(create.isFinishing());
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
