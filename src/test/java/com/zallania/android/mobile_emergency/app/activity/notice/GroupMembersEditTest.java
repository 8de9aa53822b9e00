package com.zallania.android.mobile_emergency.app.activity.notice;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDB;
import com.zallania.android.mobile_emergency.app.entity.ProfileInfo;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** A new group's members screen lists the people picked from the contacts; one removed there is no longer picked. */
@RunWith(RobolectricTestRunner.class)
public class GroupMembersEditTest {

    private static List<String> picked() {
        List<String> ids = new ArrayList<>();
        for (ProfileInfo p : new GroupMemberDB().getMembersByAccount("0", true)) {
            ids.add(p.getBio());
        }
        return ids;
    }

    @Test
    public void pickedPeopleAreListedAndOneIsRemoved() throws Exception {
        Constants.isOffline = true;
        ContactPicks.storeContacts(3);

        // as the new-group screen's members row opens it
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OrganizationGroupMemberCreateActivity.class)
                .putExtra("type", 1).putExtra("isEditGroup", false).putExtra("addType", 1).putExtra("groupId", 0);
        OrganizationGroupMemberCreateActivity screen = Robolectric.buildActivity(OrganizationGroupMemberCreateActivity.class, open)
                .setup().get();
        screen.findViewById(R.id.add_btn).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        ChooseNoticeMembersActivity choose = Robolectric.buildActivity(ChooseNoticeMembersActivity.class, ask.intent).setup().get();
        ContactPicks.pick(choose, "Carol", "Bob");
        ShadowLooper.idleMainLooper();
        choose.onBackPressed();
        shadowOf(screen).receiveResult(ask.intent, shadowOf(choose).getResultCode(), null);

        ListView members = screen.findViewById(R.id.lv_members);
        assertEquals(2, members.getAdapter().getCount());
        int bob = -1;
        for (int i = 0; i < 2; i++) {
            if (((TextView) members.getAdapter().getView(i, null, members).findViewById(R.id.tv_set_group_type))
                    .getText().toString().contains("Bob")) {
                bob = i;
            }
        }
        members.getAdapter().getView(bob, null, members).findViewById(R.id.iv_clear).performClick();
        assertEquals(1, members.getAdapter().getCount());
        assertEquals(List.of("10003"), picked());
    }
}
