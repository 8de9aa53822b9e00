package com.zallania.jalsatec.adapter;

import static com.zallania.jalsatec.adapter.Rows.row;
import static com.zallania.jalsatec.adapter.Rows.text;
import static com.zallania.jalsatec.adapter.Rows.start;
import static com.zallania.jalsatec.adapter.Rows.group;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao3;
import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.android.mobile_emergency.app.db.NewsDao;
import com.zallania.jalsatec.activity.main.ExtendGroupActivity;
import com.zallania.jalsatec.activity.main.GroupListRefresher;
import com.zallania.jalsatec.activity.main.NoticeGroupSearchActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ChooseChatMemberActivity;
import com.zallania.jalsatec.activity.noticegroup.DetailsActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.RevAlertScopeGroupListActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.ReportBundle;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.activity.noticegroup.MemberListActivity;
import com.zallania.jalsatec.SignedInApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import standin.DeviceKeyStore;
import standin.StandInServer;

/**
 * The lists of groups and of a group's members: the group search, the news group, an alert's receiver groups, the
 * private chat chooser, the member list. The search and the member list go through alice's sign-in; the news group
 * (no group list of the server holds it), an alert's receiver groups (no alert of the server names its scope) and the
 * chooser (nothing in the app starts it) are filled here.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupRowsTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isOffline = true;
        Constants.account = "alice";
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /**
     * The group search (NoticeGroupSearchActivity, NoticeGroupSearchAdapter), from alice's groups tab, lists her
     * groups whose name holds the typed text; a tapped group opens its chat.
     */
    @Test
    public void groupSearchListsMatchingGroupsAndOpensTheChat() throws InterruptedException {
        NoticeGroupsActivity tab = SignedInApp.groupsTab(SignedInApp.signIn("alice", "alice-pass-1"));
        ListView groups = tab.findViewById(R.id.lv_noticegroups);
        SignedInApp.await("alice's groups", () -> groups.getAdapter().getCount() >= 3);
        tab.findViewById(R.id.search_group_lay).performClick();
        NoticeGroupSearchActivity search = start(NoticeGroupSearchActivity.class, SignedInApp.awaitStarted(NoticeGroupSearchActivity.class));
        ((EditText) search.findViewById(R.id.et_search_content)).setText("team");
        ListView list = search.findViewById(R.id.lv_search_groups);
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("District Safety Team", text(row, R.id.tv_group_name));
        row.findViewById(R.id.lay_group).performClick();
        Intent chat = SignedInApp.awaitStarted(ChatActivity.class);
        assertEquals(5002, ((GroupEntity) chat.getSerializableExtra("groupEntity")).getGroupId());
    }

    /**
     * The news group (ExtendGroupActivity, NewDetailAdapter): a stored news batch is headed by its
     * date, and its item shows its title; a tap opens the item's page.
     */
    @Test
    public void newsGroupShowsStoredNewsAndOpensTheItemsPage() {
        ReportBundle batch = new ReportBundle();
        batch.setTitle("n-1");
        batch.setTimestamp(1781600000L);
        batch.setAuthor("{\"items\":[{\"id\":\"i-1\",\"title\":\"Storm drill on Friday\",\"priority\":1,"
                + "\"image_url\":\"\",\"html_url\":\"https://news.example/i-1\"}]}");
        new NewsDao().insertNews(new ArrayList<>(Arrays.asList(batch)));
        ExtendGroupActivity news = start(ExtendGroupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExtendGroupActivity.class).putExtra("group", group(-1, "News")));
        ExpandableListView list = news.findViewById(R.id.lv_news);
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        String date = text(adapter.getGroupView(0, true, null, list), R.id.tv_news_date);
        assertTrue(date, date.contains("2026"));
        View item = adapter.getChildView(0, 0, true, null, list);
        assertEquals("Storm drill on Friday", text(item, R.id.tv_news_title));
        item.findViewById(R.id.lay_new_child).performClick();
        Intent page = shadowOf(news).getNextStartedActivity();
        assertEquals(MyWebView.class.getName(), page.getComponent().getClassName());
        assertEquals("https://news.example/i-1", page.getStringExtra("url"));
    }

    /** An alert's full receiver list (RevAlertScopeGroupListActivity, BusinessAlertToAdapter), as the ongoing alert row opens it. */
    @Test
    public void alertReceiverListShowsTheScopeGroups() {
        ArrayList<String> scope = new ArrayList<>(Arrays.asList("Staff", "Gym team"));
        Activity receivers = start(RevAlertScopeGroupListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RevAlertScopeGroupListActivity.class)
                        .putStringArrayListExtra("scopeGroups", scope));
        ListView list = receivers.findViewById(R.id.lv_groups);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Gym team", ((TextView) row(list, 1).findViewById(android.R.id.text1)).getText().toString());
    }

    /**
     * The private chat chooser (ChooseChatMemberActivity, ChooseChatMembersAdapter) lists the
     * group's stored members by name; a tapped member is handed back to the chat.
     */
    @Test
    public void chatMemberChooserListsMembersByNameAndHandsTheTappedOneBack() throws InterruptedException {
        UserInfo bob = new UserInfo();
        bob.setUserId(1002);
        bob.setName("Bob Stone");
        new GroupMemberDao3().saveMembers(new ArrayList<>(Arrays.asList(bob)), "alice", "5005");
        ChatActivity.currentGroup = group(5005, "Staff");
        Constants.isActive = true;
        Constants.isInGroup = true;
        ChooseChatMemberActivity chooser = start(ChooseChatMemberActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChooseChatMemberActivity.class));
        ListView list = chooser.findViewById(R.id.lv_members);
        int[] bobAt = {-1};
        SignedInApp.await("Bob listed", () -> {
            for (int p = 0; p < list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); p++) {
                bobAt[0] = text(row(list, list.getHeaderViewsCount() + p), R.id.tv_at_member_name).equals("Bob Stone") ? p : bobAt[0];
            }
            return bobAt[0] >= 0;
        });
        list.performItemClick(null, bobAt[0] + 1, 0);
        assertEquals(1, shadowOf(chooser).getResultCode());
        assertEquals(1002, ((UserInfo) shadowOf(chooser).getResultIntent().getSerializableExtra("userEntity")).getUserId());
    }

    /**
     * A group's member list (MemberListActivity as the group details open it, MemberListAdapter): the members as
     * the member download stores them are listed by name (alice's 5001: Bob); in the manager list (her 5002) the
     * role 2 creator leads, flagged, and a role 1 manager has none.
     */
    @Test
    public void memberListShowsTheGroupsStoredMembers() throws Exception {
        DeviceKeyStore.install();   // the member download is kept encrypted
        MainActivity main = SignedInApp.signIn("alice", "alice-pass-1");
        ListView list = memberList(SignedInApp.openChat(main, 5001), R.id.linelay_memberlist, 1);
        assertEquals("Bob Chen", text(row(list, list.getHeaderViewsCount()), R.id.tv_member_name));

        ListView managers = memberList(SignedInApp.openChat(main, 5002), R.id.linelay_managerlist, 2);
        View lead = row(managers, managers.getHeaderViewsCount());
        assertEquals("Carol Diaz", text(lead, R.id.tv_member_name));
        assertEquals(View.VISIBLE, lead.findViewById(R.id.tv_role_flag).getVisibility());
        View next = row(managers, managers.getHeaderViewsCount() + 1);
        assertEquals("Alice Moreno", text(next, R.id.tv_member_name));
        assertEquals(View.GONE, next.findViewById(R.id.tv_role_flag).getVisibility());
    }

    /** A group list answer whose result record reports a failure leaves the groups the app holds in place. */
    @Test
    public void failedGroupListAnswerKeepsTheGroups() throws InterruptedException {
        GroupEntity held = new GroupEntity();
        held.setGroupId(5001L);
        MainActivity.groupCache.put("5001", held);
        Bundle failed = new Bundle();
        failed.putByteArray("data", new byte[] {1, 0, 1, 1, 0, 0});   // one record: seq 1, length 1, result 0
        GroupListRefresher.pendingBundles.add(failed);
        new GroupListRefresher().startRefresh();
        SignedInApp.await("the answer handled", () -> !GroupListRefresher.refreshing);
        assertTrue(MainActivity.groupCache.get("5001") == held);
    }

    /** The chat's details' members or managers row opens the list; returns it once it lists this many. */
    private static ListView memberList(ChatActivity chat, int line, int count) throws InterruptedException {
        DetailsActivity details = SignedInApp.openDetails(chat);
        details.findViewById(line).performClick();
        MemberListActivity members = start(MemberListActivity.class, SignedInApp.awaitStarted(MemberListActivity.class));
        ListView list = members.findViewById(R.id.lv_members);
        SignedInApp.await("the members listed", () -> list.getAdapter() != null
                && list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + count);
        return list;
    }
}
