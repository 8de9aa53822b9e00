package com.zallania.android.mobile_emergency.app.activity.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.OrgHub;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDB;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao2;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.List;

import standin.StandInServer;

/** Notices: a new internal group gets a name and members picked from the contacts, and the server creates it with them. */
@RunWith(RobolectricTestRunner.class)
public class CreateNoticeGroupTest {

    @Test
    public void aNamedGroupWithPickedMembersIsCreated() throws Exception {
        BusinessMainActivity hub = OrgHub.open("alice", "alice-pass-1");
        ContactPicks.storeContacts(3);

        // the notice groups screen's add button opens it
        InternalNoticeActiviy groups = Robolectric.buildActivity(InternalNoticeActiviy.class,
                OrgHub.tap(hub, hub.getString(R.string.ORGNOTICE_emergency_str188))).setup().get();
        groups.findViewById(R.id.tv_send).performClick();
        CreateNoticeGroupActivity create = Robolectric.buildActivity(CreateNoticeGroupActivity.class,
                shadowOf(groups).getNextStartedActivity()).setup().get();
        ((EditText) create.findViewById(R.id.et_group_name)).setText("Drill team");
        create.findViewById(R.id.add_btn).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(create).getNextStartedActivityForResult();

        ChooseNoticeMembersActivity choose = Robolectric.buildActivity(ChooseNoticeMembersActivity.class, ask.intent)
                .setup().get();
        ContactPicks.pick(choose, "Carol");
        SignedInApp.await("Carol not picked", () -> new GroupMemberDB().getMembersByAccount("0", true).size() > 0);
        choose.onBackPressed();
        shadowOf(create).receiveResult(ask.intent, shadowOf(choose).getResultCode(), null);

        create.findViewById(R.id.tv_send).performClick();
        // the server creates it with Carol and its creator, and the screen goes back to the groups
        SignedInApp.await("the group created", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the screen closes 2 s after the answer
            return create.isFinishing();
        });
        List<Long> members = StandInServer.noticeGroupMembers("Drill team");
        assertTrue("" + members, members.contains(10003L) && members.contains(10001L));
        Intent next = shadowOf(create).getNextStartedActivity();
        assertEquals(InternalNoticeActiviy.class.getName(), next.getComponent().getClassName());
    }

    /**
     * With group messaging on, the new group is a special group: its members picked on the members
     * screen are kept as its members, the server creates it with them (its creator managing it), and
     * its thread lists a picture notice sent into it, with its time.
     */
    @Test
    public void aSpecialGroupWithTwoPickedMembersIsCreatedAndItsThreadListsANotice() throws Exception {
        BusinessMainActivity hub = OrgHub.open("alice", "alice-pass-1");
        ContactPicks.storeContacts(3);
        InternalNoticeActiviy groups = Robolectric.buildActivity(InternalNoticeActiviy.class,
                OrgHub.tap(hub, hub.getString(R.string.ORGNOTICE_emergency_str188))).setup().get();
        groups.findViewById(R.id.tv_send).performClick();
        CreateNoticeGroupActivity create = Robolectric.buildActivity(CreateNoticeGroupActivity.class,
                shadowOf(groups).getNextStartedActivity()).setup().get();
        ((EditText) create.findViewById(R.id.et_group_name)).setText("Stair team");
        create.findViewById(R.id.iv_switch_group_messaging).performClick();
        create.findViewById(R.id.add_members_lay).performClick();
        OrganizationGroupMemberCreateActivity members = Robolectric.buildActivity(OrganizationGroupMemberCreateActivity.class,
                shadowOf(create).getNextStartedActivity()).setup().get();
        members.findViewById(R.id.add_btn).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(members).getNextStartedActivityForResult();
        ChooseNoticeMembersActivity choose = Robolectric.buildActivity(ChooseNoticeMembersActivity.class, ask.intent)
                .setup().get();
        ContactPicks.pick(choose, "Bob", "Carol");
        // picked as members, beside their creator
        SignedInApp.await("Bob and Carol picked", () ->
                new GroupMemberDao2().getZeroRoleMembers(Constants.account, "0", true).size() == 3);
        choose.onBackPressed();
        shadowOf(members).receiveResult(ask.intent, shadowOf(choose).getResultCode(), null);
        members.onBackPressed();

        create.findViewById(R.id.tv_send).performClick();
        SignedInApp.await("the group created", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the screen closes 2 s after the answer
            return create.isFinishing();
        });
        assertEquals("{10001=1, 10002=0, 10003=0}", String.valueOf(StandInServer.specialGroupMembers("Stair team")));

        // its thread, from the notice groups the create reopens, lists a picture sent into it
        InternalNoticeActiviy list = Robolectric.buildActivity(InternalNoticeActiviy.class,
                shadowOf(create).getNextStartedActivity()).setup().get();
        SignedInApp.await("the new group listed", () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return list.noticeList.stream().anyMatch(g -> "Stair team".equals(g.getName()));
        });
        for (int i = 0; i < list.noticeList.size(); i++) {
            if ("Stair team".equals(list.noticeList.get(i).getName())) {
                ((ListView) list.findViewById(R.id.notice_list)).performItemClick(null, i, 0);
            }
        }
        InternalNoticeSendActivity thread = Robolectric.buildActivity(InternalNoticeSendActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        File picture = NoticeFileSendTest.pick(thread, "stairs.png");
        SignedInApp.await("the picture kept in the group", () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return StandInServer.noticeFiles("Stair team").contains("3 stairs.png");
        });
        SignedInApp.await("the picture listed as sent", () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return thread.notices.stream().anyMatch(n -> picture.getPath().equals(n.getPhotoPath()) && n.getLevel() == 0);
        });
        // shown with the time the server took it (an own row shows createTime), not 1/1/70
        assertTrue(thread.notices.stream().allMatch(n -> n.getCreateTime() > 1000));
    }
}
