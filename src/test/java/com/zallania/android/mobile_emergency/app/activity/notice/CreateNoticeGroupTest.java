package com.zallania.android.mobile_emergency.app.activity.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.OrgHub;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDB;
import com.zallania.jalsatec.SignedInApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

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
}
