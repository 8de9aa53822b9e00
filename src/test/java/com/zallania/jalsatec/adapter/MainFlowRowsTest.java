package com.zallania.jalsatec.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyContactsActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.InternalDetailsActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.db.ApplyDao;
import com.zallania.android.mobile_emergency.app.service.ContactDao;
import com.zallania.jalsatec.activity.alert.ConfirmSendAlertActivity;
import com.zallania.jalsatec.activity.circle.CircleEditActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NotificationCenterActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.Notice;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.activity.noticegroup.MemberListActivity;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao3;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** The rows of the main flows' lists, filled from the data their screens read. */
@RunWith(RobolectricTestRunner.class)
public class MainFlowRowsTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isOffline = true;
        Constants.account = "alice";
    }

    /**
     * The groups tab (NoticeGroupsActivity, NoticeGroupsAdapter): a group as the server sync stores
     * it (its name as the notice group name) is listed by name; a tap opens its chat.
     */
    @Test
    public void groupsTabListsSyncedGroupsAndOpensTheChat() {
        GroupEntity group = new GroupEntity();
        group.setGroupId(5001);
        group.setNoticeGroupName("Riverside High Staff");
        MainActivity.groupMap.put("5001", group);
        NoticeGroupsActivity.groupList.clear();
        NoticeGroupsActivity.groupList.add(group);

        NoticeGroupsActivity groups = Robolectric.buildActivity(NoticeGroupsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NoticeGroupsActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = groups.findViewById(R.id.lv_noticegroups);
        int first = list.getHeaderViewsCount();
        View row = list.getAdapter().getView(first, null, list);
        assertEquals("Riverside High Staff", ((TextView) row.findViewById(R.id.group_name)).getText().toString());
        list.performItemClick(row, first, 0);
        Intent chat = shadowOf(groups).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(5001, ((GroupEntity) chat.getSerializableExtra("groupEntity")).getGroupId());
    }

    /**
     * The notification center (NotificationCenterActivity, ApplyAdapter): a join apply stored as the
     * apply list stores it (group id, user id and name in createTime, updateTime and content) shows
     * who asks to join which group, with the accept button for the group's manager; accepting while
     * offline tells the user the network is down.
     */
    @Test
    public void notificationCenterListsJoinAppliesForTheManager() {
        GroupEntity group = new GroupEntity();
        group.setGroupId(5002);
        group.setNoticeGroupName("District Safety Team");
        group.setGroupRoleType((byte) 2);
        MainActivity.groupMap.put("5002", group);
        Notice apply = new Notice();
        apply.setCreateTime(5002);
        apply.setUpdateTime(1003);
        apply.setContent("Carol");
        apply.setType((byte) 0);
        apply.setStatus((byte) 1);
        new ApplyDao().insertNew(new ArrayList<>(Arrays.asList(apply)));

        NotificationCenterActivity center = Robolectric.buildActivity(NotificationCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotificationCenterActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = center.findViewById(R.id.lv_apply);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("Carol", ((TextView) row.findViewById(R.id.tv_apply_sender)).getText().toString());
        String info = ((TextView) row.findViewById(R.id.tv_apply_info)).getText().toString();
        assertTrue(info, info.contains("District Safety Team"));
        View accept = row.findViewById(R.id.btn_accept);
        assertEquals(View.VISIBLE, accept.getVisibility());
        accept.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * A group's member list (MemberListActivity as the group details open it, MemberListAdapter):
     * the members as the member download stores them are listed by name; in the manager list the
     * role 2 manager leads, flagged.
     */
    @Test
    public void memberListShowsTheGroupsStoredMembers() throws Exception {
        GroupEntity group = new GroupEntity();
        group.setGroupId(5003);
        ChatActivity.currentGroup2 = group;
        ChatActivity.downloadDone = true;
        UserInfo bob = new UserInfo();
        bob.setUserId(1002);
        bob.setName("Bob Stone");
        new GroupMemberDao3().saveMembers(new ArrayList<>(Arrays.asList(bob)), "alice", "5003");

        MemberListActivity members = Robolectric.buildActivity(MemberListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MemberListActivity.class)).setup().get();
        ListView list = members.findViewById(R.id.lv_members);
        SignedInApp.await("the members listed", () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
        });
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("Bob Stone", ((TextView) row.findViewById(R.id.tv_member_name)).getText().toString());

        // The manager list (type 1): the role 2 manager leads with the flag, a role 3 one has none.
        UserInfo ann = new UserInfo();
        ann.setUserId(1004);
        ann.setName("Ann Lee");
        ann.setRole((byte) 3);
        UserInfo zed = new UserInfo();
        zed.setUserId(1005);
        zed.setName("Zed Cole");
        zed.setRole((byte) 2);
        new GroupMemberDao3().saveMembers(new ArrayList<>(Arrays.asList(ann, zed)), "alice", "5003");
        MemberListActivity managers = Robolectric.buildActivity(MemberListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MemberListActivity.class).putExtra("type", 1)).setup().get();
        ListView managerList = managers.findViewById(R.id.lv_members);
        SignedInApp.await("the managers listed", () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return managerList.getAdapter() != null && managerList.getAdapter().getCount() > managerList.getHeaderViewsCount() + managerList.getFooterViewsCount() + 1;
        });
        int first = managerList.getHeaderViewsCount();
        View lead = managerList.getAdapter().getView(first, null, managerList);
        assertEquals("Zed Cole", ((TextView) lead.findViewById(R.id.tv_member_name)).getText().toString());
        assertEquals(View.VISIBLE, lead.findViewById(R.id.tv_role_flag).getVisibility());
        View next = managerList.getAdapter().getView(first + 1, null, managerList);
        assertEquals("Ann Lee", ((TextView) next.findViewById(R.id.tv_member_name)).getText().toString());
        assertEquals(View.GONE, next.findViewById(R.id.tv_role_flag).getVisibility());
    }

    /**
     * A circle's editor (CircleEditActivity as the group details open it for a circle,
     * CircleEditAdapter): the circle's members as the member download stores them are listed by
     * name, the creator first and marked.
     */
    @Test
    public void circleEditorListsTheStoredMembersCreatorFirst() {
        GroupEntity circle = new GroupEntity();
        circle.setGroupId(5004);
        circle.setGroupType((byte) 8);
        circle.setNoticeGroupName("Lunch Circle");
        circle.setShareMode(Constants.GROUP_ROLE_CREATER);
        UserInfo bob = new UserInfo();
        bob.setUserId(1002);
        bob.setName("Bob Stone");
        bob.setRole(Constants.GROUP_ROLE_MANAGER);
        UserInfo zed = new UserInfo();
        zed.setUserId(1005);
        zed.setName("Zed Cole");
        zed.setRole(Constants.GROUP_ROLE_CREATER);
        new GroupMemberDao3().saveMembers(new ArrayList<>(Arrays.asList(bob, zed)), "alice", "5004");

        CircleEditActivity editor = Robolectric.buildActivity(CircleEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CircleEditActivity.class).putExtra("group", circle)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = editor.findViewById(R.id.lv_members);
        int first = list.getHeaderViewsCount();
        View lead = list.getAdapter().getView(first, null, list);
        assertEquals("Zed Cole", ((TextView) lead.findViewById(R.id.tv_member_id)).getText().toString());
        assertEquals(View.VISIBLE, lead.findViewById(R.id.tv_creater).getVisibility());
        View next = list.getAdapter().getView(first + 1, null, list);
        assertEquals("Bob Stone", ((TextView) next.findViewById(R.id.tv_member_id)).getText().toString());
        assertEquals(View.GONE, next.findViewById(R.id.tv_creater).getVisibility());
    }

    /**
     * The contacts tree (EmergencyContactsActivity as the business menu opens it,
     * InternalContactTreeNodeAdapter): a building and its person as the contact download stores
     * them are listed by name; a tap on the building shows its person, a tap on the person opens
     * the person's details.
     */
    @Test
    public void contactsTreeListsStoredBuildingsAndOpensAPersonsDetails() {
        Constants.internal_contact_permission2 = 1;
        Constants.internal_contact_permission = "1";
        SchoolContact building = new SchoolContact("North Campus");
        building.setGroup(true);
        building.setGroupName("North Campus");
        building.setBuildingId("b7");
        building.setLevel(0);
        SchoolContact person = new SchoolContact("Ann Lee");
        person.setFirstName("Ann");
        person.setLastName("Lee");
        person.setAccount("ann");
        person.setBuildingId("b7");
        person.setLevel(1);
        new ContactDao().insertContacts(new ArrayList<>(Arrays.asList(building, person)));

        EmergencyContactsActivity contacts = Robolectric.buildActivity(EmergencyContactsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EmergencyContactsActivity.class).putExtra("emergency", false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView tree = contacts.findViewById(R.id.lv_internal_category);
        View buildingRow = tree.getAdapter().getView(0, null, tree);
        assertEquals("North Campus", ((TextView) buildingRow.findViewById(R.id.tv_disaster)).getText().toString());
        buildingRow.findViewById(R.id.lay1_report_parent).performClick();
        View personRow = tree.getAdapter().getView(1, null, tree);
        assertEquals("Ann Lee", ((TextView) personRow.findViewById(R.id.tv_action)).getText().toString());
        personRow.findViewById(R.id.lay1_report_parent).performClick();
        Intent details = shadowOf(contacts).getNextStartedActivity();
        assertEquals(InternalDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("ann", ((SchoolContact) details.getSerializableExtra("contactNode")).getAccount());
    }

    /**
     * An urgent alert's confirmation (ConfirmSendAlertActivity as the send alert screen opens it,
     * BroadcastAlertSendAdapter): the groups the alert can go on to, as the last broadcast reply
     * cached for the group and alert type, are listed by name with how they receive it; tapping
     * one picks it, and the picked list names it.
     */
    @Test
    public void urgentAlertConfirmationListsTheCachedBroadcastGroups() {
        GroupEntity group = new GroupEntity();
        group.setGroupId(5005);
        group.setNoticeGroupName("Riverside High Staff");
        ChatActivity.currentGroup2 = group;
        RuntimeEnvironment.getApplication().getSharedPreferences("broadcastAlert", 0).edit()
                .putString("5005_alice_Fire", "{\"group_id\":5005,\"alert_type\":\"Fire\",\"group_list\":["
                        + "{\"group_name\":\"Riverside High Staff\",\"group_id\":5005,\"is_group_e911\":0},"
                        + "{\"group_name\":\"County Fire\",\"group_id\":6002,\"is_group_e911\":0,\"alert_receive_type\":1}]}")
                .commit();
        Alert alert = new Alert();
        alert.setUrgent(true);
        alert.setReason("Fire");
        alert.setContact(group);
        alert.getRecipients().add(group);

        ConfirmSendAlertActivity confirm = Robolectric.buildActivity(ConfirmSendAlertActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConfirmSendAlertActivity.class)
                        .putExtra("alertEntity", alert).putExtra("isSendFastAlert", false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = confirm.findViewById(R.id.lv_groups);
        View fire = null;
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            View row = list.getAdapter().getView(p, null, list);
            if ("County Fire".equals(((TextView) row.findViewById(R.id.tv_group_name)).getText().toString())) {
                fire = row;
            }
        }
        String receive = ((TextView) fire.findViewById(R.id.tv_receive_name)).getText().toString();
        assertTrue(receive, receive.endsWith(confirm.getString(R.string.send_alert_str20)));
        fire.performClick();
        String selected = ((TextView) confirm.findViewById(R.id.tv_selected)).getText().toString();
        assertTrue(selected, selected.endsWith("(1)"));
        // the picked groups' list (BroadcastSendAdapter) names it
        confirm.findViewById(R.id.selected_view).performClick();
        ListView picked = confirm.findViewById(R.id.lv_selected_groups);
        assertEquals(1, picked.getAdapter().getCount());
        View pickedRow = picked.getAdapter().getView(0, null, picked);
        assertEquals("County Fire", ((TextView) pickedRow.findViewById(android.R.id.text1)).getText().toString());
    }
}
