package com.zallania.android.mobile_emergency.app.activity.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.entity.ProfileInfo;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The notice composer's @ picker lists the group's plain members; the picks made there are the members marked active on OK. */
@RunWith(RobolectricTestRunner.class)
public class ChooseMentionTest {

    private static ProfileInfo member(long id, String first, String last, int role, boolean picked) {
        ProfileInfo p = new ProfileInfo();
        p.setBio("" + id);
        p.setCompany(first);
        p.setTitle(last);
        p.setGender(role);
        p.setActive(picked);
        return p;
    }

    @Test
    public void pickedMembersAreMarkedOnOk() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isActive = true;
        InternalNoticeSendActivity.hasAttachment = false;
        ProfileInfo bob = member(10002, "Bob", "Chen", 0, true);   // picked before
        ProfileInfo carol = member(10003, "Carol", "Reed", 0, false);
        ProfileInfo dan = member(10005, "Dan", "Ortiz", 1, false);
        InternalNoticeSendActivity.allMembers.clear();
        InternalNoticeSendActivity.allMembers.add(bob);
        InternalNoticeSendActivity.allMembers.add(carol);
        InternalNoticeSendActivity.allMembers.add(dan);

        // as the composer's @ button starts it
        ChooseOrgGroupChatMembersActivity chooser = Robolectric.buildActivity(ChooseOrgGroupChatMembersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChooseOrgGroupChatMembersActivity.class)).setup().get();
        ListView rows = chooser.findViewById(R.id.lv_members);
        SignedInApp.await("the members", () -> {
            ShadowLooper.idleMainLooper();
            return rows.getAdapter() != null && rows.getAdapter().getCount() == 2;
        });
        assertEquals("Carol Reed", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.tv_name)).getText().toString());
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.item_lay).performClick();   // pick Carol
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_lay).performClick();   // drop Bob

        chooser.findViewById(R.id.tv_send).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertTrue(chooser.isFinishing());
        assertTrue(carol.isActive());
        assertFalse(bob.isActive());
        assertFalse(dan.isActive());
    }
}
