package com.zallania.android.mobile_emergency.app.activity.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDB;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Notices: a new internal group gets a name and members picked from the contacts, and is created. */
@RunWith(RobolectricTestRunner.class)
public class CreateNoticeGroupTest {

    @Test
    public void aNamedGroupWithPickedMembersIsCreated() throws Exception {
        Constants.isOffline = true;
        ContactPicks.storeContacts(3);

        // the notice groups screen's add button opens it
        CreateNoticeGroupActivity create = Robolectric.buildActivity(CreateNoticeGroupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateNoticeGroupActivity.class)).setup().get();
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
        List<String> ids = new ArrayList<>();
        for (ProfileInfo p : new GroupMemberDB().getMembersByAccount("0", true)) {
            ids.add(p.getBio());
        }
        assertTrue(ids.toString(), ids.contains("3"));
        assertTrue(CreateNoticeGroupActivity.resultHandler != null && !CreateNoticeGroupActivity.responseReceived);

        // the server accepts the group
        new JNIMsgProxy().internal_notice_group_create_res(0, 0, (byte) 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(create).getNextStartedActivity();
        assertEquals(InternalNoticeActiviy.class.getName(), next.getComponent().getClassName());
        assertTrue(create.isFinishing());
    }
}
