package com.zallania.android.mobile_emergency.app.activity.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.OrgHub;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ContactDownloader;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.SignedInApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.DeviceKeyStore;
import standin.StandInServer;

/**
 * An internal group's details, opened from its thread: its member list shows the members the
 * server gives by name (from the contacts the hub's update banner downloaded) in name order, and the group deleted there by its creator leaves the server and
 * the group list and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailsTest {

    @Test
    public void membersAreListedByNameAndTheGroupIsDeleted() throws Exception {
        DeviceKeyStore.install();   // the contact download is kept encrypted
        BusinessMainActivity hub = OrgHub.open("carol", "carol-pass-3");
        // the hub's update banner downloads what changed: the contacts, which name the members
        View update = hub.findViewById(R.id.update_emergency_lay);
        SignedInApp.await("the hub's update banner", () -> update.getVisibility() == View.VISIBLE);
        update.performClick();
        SignedInApp.await("the contacts loaded", () -> ContactDownloader.contactsDownloaded);
        InternalNoticeActiviy groups = Robolectric.buildActivity(InternalNoticeActiviy.class,
                OrgHub.tap(hub, hub.getString(R.string.ORGNOTICE_emergency_str188))).setup().get();
        SignedInApp.await("the server's notice group", () -> {
            ShadowLooper.idleMainLooper();
            return row(groups, "Staff room") >= 0;
        });
        ((ListView) groups.findViewById(R.id.notice_list)).performItemClick(null, row(groups, "Staff room"), 0);
        InternalNoticeSendActivity thread = Robolectric.buildActivity(InternalNoticeSendActivity.class,
                shadowOf(groups).getNextStartedActivity()).setup().get();
        thread.findViewById(R.id.title_right_imageview).performClick();
        GrroupDetailsActivity details = Robolectric.buildActivity(GrroupDetailsActivity.class,
                shadowOf(thread).getNextStartedActivity()).setup().get();

        details.findViewById(R.id.linelay_memberlist).performClick();
        Intent listIntent = shadowOf(details).getNextStartedActivity();
        assertEquals(302, listIntent.getIntExtra("groupId", 0));
        OrganizationGroupMemberListActivity list = Robolectric.buildActivity(OrganizationGroupMemberListActivity.class,
                listIntent).setup().get();
        ListView rows = list.findViewById(R.id.group_members_listView);
        SignedInApp.await("the member list", () -> {
            ShadowLooper.idleMainLooper();
            return rows.getAdapter().getCount() == 3;
        });
        assertEquals("Alice Moreno", name(rows, 0));
        assertEquals("Bob Chen", name(rows, 1));
        assertEquals("Carol Diaz", name(rows, 2));

        // delete, confirm, and the server's acceptance
        details.findViewById(R.id.delete_group_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        SignedInApp.await("the group removed", () -> {
            ShadowLooper.idleMainLooper();
            return !BackgroundViewModel.internalGroups.containsKey("302");
        });
        assertTrue(details.isFinishing());
        assertNull(StandInServer.noticeGroupMembers("Staff room"));
        assertFalse(BackgroundViewModel.internalGroups.containsKey("302"));
    }

    private static String name(ListView rows, int i) {
        return ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.member_name)).getText().toString();
    }

    private static int row(InternalNoticeActiviy screen, String name) {
        for (int i = 0; i < screen.noticeList.size(); i++) {
            if (name.equals(screen.noticeList.get(i).getName())) {
                return i;
            }
        }
        return -1;
    }
}
