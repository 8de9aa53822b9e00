package com.zallania.android.mobile_emergency.app.activity.notice;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.OrgHub;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDB;
import com.zallania.android.mobile_emergency.app.entity.ProfileInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** A new notice group's members screen, from the organisation hub's notice tile, lists its creator and the people picked from the contacts; one removed there is no longer picked. */
@RunWith(RobolectricTestRunner.class)
public class GroupMembersEditTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    private static List<String> picked() {
        List<String> ids = new ArrayList<>();
        for (ProfileInfo p : new GroupMemberDB().getMembersByAccount("0", true)) {
            ids.add(p.getBio());
        }
        return ids;
    }

    @Test
    public void pickedPeopleAreListedAndOneIsRemoved() throws Exception {
        BusinessMainActivity hub = OrgHub.open("alice", "alice-pass-1");
        ContactPicks.storeContacts(3);

        // the notice groups screen's add button opens the new group, whose members row opens it
        InternalNoticeActiviy groups = Robolectric.buildActivity(InternalNoticeActiviy.class,
                OrgHub.tap(hub, hub.getString(R.string.ORGNOTICE_emergency_str188))).setup().get();
        groups.findViewById(R.id.tv_send).performClick();
        CreateNoticeGroupActivity create = Robolectric.buildActivity(CreateNoticeGroupActivity.class,
                shadowOf(groups).getNextStartedActivity()).setup().get();
        create.findViewById(R.id.add_members_lay).performClick();
        OrganizationGroupMemberCreateActivity screen = Robolectric.buildActivity(OrganizationGroupMemberCreateActivity.class,
                shadowOf(create).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.add_btn).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        ChooseNoticeMembersActivity choose = Robolectric.buildActivity(ChooseNoticeMembersActivity.class, ask.intent).setup().get();
        ContactPicks.pick(choose, "Carol", "Bob");
        ShadowLooper.idleMainLooper();
        choose.onBackPressed();
        shadowOf(screen).receiveResult(ask.intent, shadowOf(choose).getResultCode(), null);

        // the new group's creator and the two picked
        ListView members = screen.findViewById(R.id.lv_members);
        assertEquals(3, members.getAdapter().getCount());
        int bob = -1;
        for (int i = 0; i < 3; i++) {
            if (((TextView) members.getAdapter().getView(i, null, members).findViewById(R.id.tv_set_group_type))
                    .getText().toString().contains("Bob")) {
                bob = i;
            }
        }
        members.getAdapter().getView(bob, null, members).findViewById(R.id.iv_clear).performClick();
        assertEquals(2, members.getAdapter().getCount());
        assertEquals(List.of("10001", "10003"), picked().stream().sorted().collect(java.util.stream.Collectors.toList()));
    }
}
