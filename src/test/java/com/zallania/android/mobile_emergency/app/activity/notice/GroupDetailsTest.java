package com.zallania.android.mobile_emergency.app.activity.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDB;
import com.zallania.android.mobile_emergency.app.entity.MediaMessage;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.android.mobile_emergency.app.entity.ProfileInfo;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * An internal group's details: its member list shows the stored members by name in name order,
 * and the group deleted there (once the server accepts) leaves the group list and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailsTest {

    private static ProfileInfo member(long id, String first, String last) {
        ProfileInfo p = new ProfileInfo();
        p.setBio("" + id);
        p.setName(first + " " + last);
        p.setCompany(first);
        p.setTitle(last);
        p.setLang("1");
        return p;
    }

    @Test
    public void membersAreListedByNameAndTheGroupIsDeleted() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isActive = true;
        Constants.isOffline = false;
        Constants.account = "alice";
        MediaMessage staff = new MediaMessage();
        staff.setSize(42);
        staff.setName("Staff");
        staff.setData(ByteUtil.longToByte(7L));
        BackgroundViewModel.internalGroups.put("42", staff);
        List<ProfileInfo> members = new ArrayList<>();
        members.add(member(10002, "Bob", "Chen"));
        members.add(member(10001, "Alice", "Moreno"));
        new GroupMemberDB().insertMembers(members, Constants.account, "42");
        InternalNoticeSendActivity.groupId = "42";   // the open group's notice screen

        // as the new-group screen opens it
        Bundle group = new Bundle();
        group.putInt("id", 42);
        GrroupDetailsActivity details = Robolectric.buildActivity(GrroupDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GrroupDetailsActivity.class).putExtra("bundle", group))
                .setup().get();
        details.findViewById(R.id.linelay_memberlist).performClick();
        Intent listIntent = shadowOf(details).getNextStartedActivity();
        assertEquals(42, listIntent.getIntExtra("groupId", 0));
        OrganizationGroupMemberListActivity list = Robolectric.buildActivity(OrganizationGroupMemberListActivity.class,
                listIntent).setup().get();
        ListView rows = list.findViewById(R.id.group_members_listView);
        SignedInApp.await("the member list", () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return rows.getAdapter().getCount() == 2;
        });
        assertEquals("Alice Moreno", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.member_name)).getText().toString());
        assertEquals("Bob Chen", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.member_name)).getText().toString());

        // delete, confirm, and the server's acceptance, which the main screen is told of
        List<String> told = new ArrayList<>();
        com.zallania.jalsatec.activity.main.MainActivity.mainHandler = new android.os.Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message m) {
                told.add(m.what + ":" + m.getData().getString("groupId"));
            }
        };
        details.findViewById(R.id.delete_group_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.positive_btn).performClick();
        new JNIMsgProxy().internal_notice_group_delete_res(0, (byte) 1);
        SignedInApp.await("the group removed", () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return !BackgroundViewModel.internalGroups.containsKey("42");
        });
        assertTrue(details.isFinishing());
        assertFalse(BackgroundViewModel.internalGroups.containsKey("42"));
        assertTrue(told.toString(), told.contains("89:42"));
    }
}
