package com.zallania.jalsatec.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.emergency.InternalDetailsActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.ChooseNoticeMembersActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.CreateNoticeGroupActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ContactXmlLoader;
import com.zallania.android.mobile_emergency.app.entity.MediaMessage;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.android.mobile_emergency.app.activity.emergency.SearchContactActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao3;
import com.zallania.android.mobile_emergency.app.service.ContactDao;
import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.android.mobile_emergency.app.db.NewsDao;
import com.zallania.jalsatec.CollaborativeReport.activity.MemberRoleTeamxMainActivity;
import com.zallania.jalsatec.activity.alert.ConfirmSendAlertActivity;
import com.zallania.jalsatec.activity.main.ExtendGroupActivity;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.ReportToGroupListActivity;
import com.zallania.jalsatec.activity.main.ShareToJalsaTecActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupSearchActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.myservice.SubscribeActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ChooseChatMemberActivity;
import com.zallania.jalsatec.activity.noticegroup.RevAlertScopeGroupListActivity;
import com.zallania.jalsatec.activity.noticegroup.TipDetailsActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypesListActivity;
import com.zallania.jalsatec.activity.setting.ChooseLanguageActivity;
import com.zallania.jalsatec.activity.setting.ClearMemoryActivity;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.GroupInfo2;
import com.zallania.jalsatec.entity.MediaItem;
import com.zallania.jalsatec.entity.ReportBundle;
import com.zallania.jalsatec.entity.TimestampedItem;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

/** The rows of more screens' lists, filled from the data those screens hold. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRowsTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.account = "alice";
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static GroupEntity group(long id, String name) {
        GroupEntity group = new GroupEntity();
        group.setGroupId(id);
        group.setNoticeGroupName(name);
        return group;
    }

    /**
     * The fast alert tab's report tips (FastAlertActivity, FastAlertImportantAdapter2) are listed by
     * the tip type's title; a tip sent to several groups opens the group chooser
     * (ReportToGroupListActivity, FastReportToAdapter), whose tapped group is picked for Next.
     */
    @Test
    public void fastAlertReportTipsOpenTheGroupChooser() {
        GroupInfo2 tip = new GroupInfo2();
        tip.setTitle("Bullying");
        tip.setMessages(new ArrayList<>(Arrays.asList(group(7, "Staff"), group(8, "Gym team"))));
        MainActivity.reportTips.clear();
        MainActivity.reportTips.add(tip);
        Constants.isOffline = false;

        FastAlertActivity fast = start(FastAlertActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FastAlertActivity.class));
        ListView tips = fast.findViewById(R.id.lv_report);
        View tipRow = row(tips, 0);
        assertEquals("Bullying", ((TextView) tipRow.findViewById(android.R.id.text1)).getText().toString());
        tips.performItemClick(tipRow, 0, 0);
        Intent chooser = shadowOf(fast).getNextStartedActivity();
        assertEquals(ReportToGroupListActivity.class.getName(), chooser.getComponent().getClassName());

        Activity groups = start(ReportToGroupListActivity.class, chooser);
        ListView list = groups.findViewById(R.id.lv_groups);
        View gym = row(list, 1);
        assertEquals("Gym team", text(gym, R.id.tv_group_name));
        assertFalse(groups.findViewById(R.id.tv_send).isEnabled());
        gym.performClick();
        assertEquals(R.mipmap.radio_btn_check,
                shadowOf(((ImageView) row(list, 1).findViewById(R.id.iv_check)).getDrawable()).getCreatedFromResId());
        assertTrue(groups.findViewById(R.id.tv_send).isEnabled());
    }

    /**
     * The language setting (ChooseLanguageActivity, ChooseLanguageAdapter) checks the stored
     * language's row; a tap moves the check to the tapped row (ChooseLanguageTest saves a pick).
     */
    @Test
    public void languageSettingChecksTheStoredLanguage() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("language", Context.MODE_PRIVATE).edit().putString("name", "Français").commit();
        ChooseLanguageActivity screen = start(ChooseLanguageActivity.class, new Intent(app, ChooseLanguageActivity.class));
        ListView list = screen.findViewById(R.id.lv_language);
        int french = -1;
        int spanish = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String name = text(row(list, i), R.id.tv_language_name);
            french = name.equals("Français") ? i : french;
            spanish = name.equals("Español (México)") ? i : spanish;
        }
        assertEquals(View.VISIBLE, row(list, french).findViewById(R.id.iv_choosed_icon).getVisibility());
        assertEquals(View.GONE, row(list, spanish).findViewById(R.id.iv_choosed_icon).getVisibility());
        row(list, spanish).performClick();
        assertEquals(View.VISIBLE, row(list, spanish).findViewById(R.id.iv_choosed_icon).getVisibility());
        assertEquals(View.GONE, row(list, french).findViewById(R.id.iv_choosed_icon).getVisibility());
    }

    /**
     * Clear memory (ClearMemoryActivity, ClearMemoryAdapter) lists a group holding files with the
     * files' size; a tapped group is checked and enables Delete.
     */
    @Test
    public void clearMemoryListsAGroupWithItsFilesSize() throws IOException, InterruptedException {
        GroupEntity staff = group(5003, "Staff");
        NoticeGroupsActivity.groupList.clear();
        NoticeGroupsActivity.groupList.add(staff);
        File image = new File(Constants.getSDPath() + "/JalsaTec/alice/notice/5003/image/a.jpg");
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[2048]);
        }
        ClearMemoryActivity screen = start(ClearMemoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClearMemoryActivity.class));
        ListView list = screen.findViewById(R.id.lv_groups);
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View row = row(list, 0);
        assertEquals("Staff", text(row, R.id.tv_name));
        assertEquals("2KB", text(row, R.id.tv_size));
        assertFalse(screen.findViewById(R.id.delete_lay).isEnabled());
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.mipmap.iv_checked,
                shadowOf(((ImageView) row.findViewById(R.id.check)).getDrawable()).getCreatedFromResId());
        assertTrue(screen.findViewById(R.id.delete_lay).isEnabled());
    }

    private static GroupInfo2 tipType(String title, byte mode) {
        GroupInfo2 tip = new GroupInfo2();
        tip.setTitle(title);
        tip.setKeyword(title.toLowerCase() + ".tip");
        tip.setMode(mode);
        return tip;
    }

    /**
     * A group's tip types (TipTypesListActivity, TipTypesListAdapter) are its owners by title, each
     * mode under its header; a tapped type without a web address opens its form (TipTypeActivity).
     */
    @Test
    public void tipTypesListTheGroupsTipsAndOpenTheTappedForm() throws InterruptedException {
        GroupEntity group = group(5004, "Staff");
        group.setOwners(new ArrayList<>(Arrays.asList(tipType("Bullying", (byte) 0), tipType("Maintenance", (byte) 1))));
        ChatActivity.currentGroup2 = group;
        Constants.isActive = true;
        Constants.isInGroup = true;
        TipTypesListActivity screen = start(TipTypesListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TipTypesListActivity.class));
        ListView list = screen.findViewById(R.id.lv_tips);
        assertEquals(2, list.getAdapter().getCount());
        View second = row(list, 1);
        assertEquals("Maintenance", text(second, R.id.tv_type_name));
        assertEquals(View.VISIBLE, second.findViewById(R.id.split_view).getVisibility());
        row(list, 0).findViewById(R.id.relay_tip_item).performClick();
        Intent form = null;
        for (int i = 0; i < 100 && form == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            form = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(TipTypeActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("Bullying", ((GroupInfo2) form.getSerializableExtra("tip")).getTitle());
    }

    /**
     * The internal contact search (SearchContactActivity, SearchContactAdapter) lists a stored person
     * matching the typed text by first and last name; a tap opens the person's details.
     */
    @Test
    public void contactSearchListsThePersonByNameAndOpensTheDetails() {
        SchoolContact person = new SchoolContact("Ann Lee");
        person.setFirstName("Ann");
        person.setLastName("Lee");
        person.setAccount("ann");
        new ContactDao().insertContacts(new ArrayList<>(Arrays.asList(person)));
        SearchContactActivity search = start(SearchContactActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchContactActivity.class).putExtra("contactType", 0));
        ((EditText) search.findViewById(R.id.et_search_content)).setText("lee");
        ListView list = search.findViewById(R.id.lv_search_contacts);
        View row = row(list, list.getHeaderViewsCount());
        assertEquals("Ann Lee", text(row, R.id.tv_name));
        row.performClick();
        Intent details = shadowOf(search).getNextStartedActivity();
        assertEquals(InternalDetailsActivity.class.getName(), details.getComponent().getClassName());
    }

    /**
     * My services (SubscribeActivity, MyServicesActivityAdapter): a subscribed service as the
     * service list push hands it (group id, state, name) is listed by name with its cancel action.
     */
    @Test
    public void myServicesListTheSubscribedServiceByName() {
        TimestampedItem service = new TimestampedItem();
        service.setTimestamp(9001);
        service.setCount(2);
        service.setLabel("District News");
        SubscribeActivity screen = start(SubscribeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubscribeActivity.class));
        screen.onServiceListRefreshed(new ArrayList<>(Arrays.asList(service)));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.lv_subscribeed_noticegroups);
        View row = row(list, 0);
        assertEquals("District News", text(row, R.id.tv_service_name));
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_cancel).getVisibility());
    }

    /**
     * The group search (NoticeGroupSearchActivity, NoticeGroupSearchAdapter) lists the user's groups
     * whose name holds the typed text; a tapped group opens its chat.
     */
    @Test
    public void groupSearchListsMatchingGroupsAndOpensTheChat() {
        NoticeGroupsActivity.groupList.clear();
        NoticeGroupsActivity.groupList.addAll(Arrays.asList(group(7, "Staff"), group(8, "Gym team")));
        NoticeGroupSearchActivity search = start(NoticeGroupSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NoticeGroupSearchActivity.class));
        ((EditText) search.findViewById(R.id.et_search_content)).setText("gym");
        ListView list = search.findViewById(R.id.lv_search_groups);
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("Gym team", text(row, R.id.tv_group_name));
        row.findViewById(R.id.lay_group).performClick();
        Intent chat = shadowOf(search).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(8, ((GroupEntity) chat.getSerializableExtra("groupEntity")).getGroupId());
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
        int bobAt = -1;
        for (int i = 0; i < 100 && bobAt < 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (int p = 0; p < list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); p++) {
                bobAt = text(row(list, list.getHeaderViewsCount() + p), R.id.tv_at_member_name).equals("Bob Stone") ? p : bobAt;
            }
        }
        assertTrue(bobAt >= 0);
        list.performItemClick(null, bobAt + 1, 0);
        assertEquals(1, shadowOf(chooser).getResultCode());
        assertEquals(1002, ((UserInfo) shadowOf(chooser).getResultIntent().getSerializableExtra("userEntity")).getUserId());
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

    /**
     * A TeamX member's task filter (MemberRoleTeamxMainActivity, RevFilterAdapter) lists the
     * screen's filters; the tapped filter becomes the shown one.
     */
    @Test
    public void teamXTaskFilterListsTheFiltersAndShowsThePickedOne() {
        ChatActivity.currentGroup = ChatActivity.currentGroup2 = group(5006, "TeamX");
        MemberRoleTeamxMainActivity tasks = start(MemberRoleTeamxMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MemberRoleTeamxMainActivity.class));
        String[] filters = tasks.getResources().getStringArray(R.array.to_do_task_filter);
        tasks.findViewById(R.id.filter_lay).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.lv_filter_type);
        View second = row(list, 1);
        assertEquals(filters[1], text(second, R.id.tv_filter_name));
        list.performItemClick(second, 1, 1);
        assertEquals(filters[1], text(tasks.getWindow().getDecorView(), R.id.tv_filter_name));
        assertFalse(popup.isShowing());
    }

    /**
     * A tip's handling history (TipDetailsActivity, TipDetailsAdapter): a step as the tip's history
     * file is read (time, handler, comment, state) shows who handled it when, their comment and
     * the closed state.
     */
    @Test
    public void tipHistoryShowsTheHandlingStep() {
        MediaItem step = new MediaItem();
        step.setShowTime("12/16/2026 09:30 AM");
        step.setTime(1797413400L);
        step.setComments("Comment: Office informed");
        step.setUserName("Carol Diaz");
        step.setUserId(1003);
        step.setState("3");
        TipDetailsActivity.tipList.clear();
        TipDetailsActivity.tipList.add(step);
        Constants.isOffline = true;
        TipDetailsActivity history = start(TipDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TipDetailsActivity.class));
        View row = row(history.findViewById(R.id.lv_report_preview), 0);
        assertEquals("Carol Diaz", text(row, R.id.tv_sender));
        assertEquals("12/16/2026 09:30 AM", text(row, R.id.tv_time));
        assertEquals("Comment: Office informed", text(row, R.id.tv_comment_info));
        assertEquals(history.getString(R.string.ShowTipAdapter_str4), text(row, R.id.tv_action_info));
        assertEquals(View.GONE, row.findViewById(R.id.tv_info).getVisibility());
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
     * The service search (SubscribeActivity, SubscribAdapter): a found service from the server's
     * search reply is listed by name; subscribing to a group the user is already in says so.
     */
    @Test
    public void serviceSearchListsTheFoundServiceByName() {
        NoticeGroupsActivity.groupList.clear();
        NoticeGroupsActivity.groupList.add(group(9001, "District News"));
        Constants.isOffline = false;
        SubscribeActivity screen = start(SubscribeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubscribeActivity.class));
        byte[] name = Arrays.copyOf("District News".getBytes(), 64);
        ByteBuffer reply = ByteBuffer.allocate(2 + 7 + 75).order(ByteOrder.LITTLE_ENDIAN);
        reply.putShort((short) 2).put((byte) 1).putShort((short) 4).putInt(1)
                .put((byte) 2).putShort((short) 72).putLong(9001).put(name);
        Message found = Message.obtain(SubscribeActivity.sHandler, 1);
        found.getData().putByteArray("data", reply.array());
        found.sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.lv_pending_review_subscribes);
        View row = row(list, 0);
        assertEquals("District News", text(row, R.id.tv_subscribe_name));
        row.findViewById(R.id.img_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.SubsribeActivity_str8),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
    }

    /**
     * A file shared into the app (ShareToJalsaTecActivity from another app's share, FileAdapter and
     * NoticeGroupSearchAdapter) is shown by name above the user's groups; a tapped group asks to
     * confirm sending to it by name.
     */
    @Test
    public void sharedFileShowsAboveTheGroupsToSendTo() throws IOException {
        Constants.isLogin = true;
        NoticeGroupsActivity.groupList.clear();
        NoticeGroupsActivity.groupList.add(group(7, "Staff"));
        File report = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "report.pdf");
        try (FileOutputStream out = new FileOutputStream(report)) {
            out.write(new byte[100]);
        }
        ShareToJalsaTecActivity share = start(ShareToJalsaTecActivity.class,
                new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(), ShareToJalsaTecActivity.class)
                        .setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(report)));
        androidx.viewpager.widget.ViewPager pages = share.findViewById(R.id.function_viewpager);
        GridView files = pages.findViewById(R.id.function_grideview);
        assertEquals("report.pdf", ((TextView) files.getAdapter().getView(0, null, files)).getText().toString());
        android.view.ViewGroup screen = (android.view.ViewGroup) pages.getParent();
        ListView groups = null;
        for (int i = 0; i < screen.getChildCount(); i++) {
            groups = screen.getChildAt(i).getId() == R.id.lv_search_groups ? (ListView) screen.getChildAt(i) : groups;
        }
        View staff = row(groups, 0);
        assertEquals("Staff", text(staff, R.id.tv_group_name));
        staff.findViewById(R.id.lay_group).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Staff", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
    }

    /**
     * An urgent alert's group search (ConfirmSendAlertActivity, BroadcastAlertSendGroupSearchAdapter):
     * typed text finds the cached broadcast group by name, and tapping the found group picks it.
     */
    @Test
    public void urgentAlertGroupSearchFindsAndPicksAGroup() {
        GroupEntity staff = group(5007, "Riverside High Staff");
        ChatActivity.currentGroup2 = staff;
        RuntimeEnvironment.getApplication().getSharedPreferences("broadcastAlert", 0).edit()
                .putString("5007_alice_Fire", "{\"group_id\":5007,\"alert_type\":\"Fire\",\"group_list\":["
                        + "{\"group_name\":\"County Fire\",\"group_id\":6002,\"is_group_e911\":0,\"alert_receive_type\":1},"
                        + "{\"group_name\":\"City Police\",\"group_id\":6003,\"is_group_e911\":0,\"alert_receive_type\":1}]}")
                .commit();
        Alert alert = new Alert();
        alert.setUrgent(true);
        alert.setReason("Fire");
        alert.setContact(staff);
        alert.getRecipients().add(staff);
        ConfirmSendAlertActivity confirm = start(ConfirmSendAlertActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConfirmSendAlertActivity.class)
                        .putExtra("alertEntity", alert).putExtra("isSendFastAlert", false));
        ((EditText) confirm.findViewById(R.id.et_search_content)).setText("fire");
        ListView found = confirm.findViewById(R.id.lv_search_groups);
        assertEquals(1, found.getAdapter().getCount());
        View fire = row(found, 0);
        assertEquals("County Fire", text(fire, R.id.tv_group_name));
        fire.findViewById(R.id.lay_adapter_item).performClick();
        String selected = text(confirm.getWindow().getDecorView(), R.id.tv_selected);
        assertTrue(selected, selected.endsWith("(1)"));
    }

    /**
     * An internal notice thread's attach options (InternalNoticeSendActivity, PagerViewAdapter and
     * PagedGridAdapter) show picture, audio, video and file by label; the file option opens the
     * file chooser.
     */
    @Test
    public void noticeAttachOptionsOpenTheFileChooser() {
        MediaMessage staff = new MediaMessage();
        staff.setSize(42);
        staff.setName("Staff");
        staff.setPreview(ByteUtil.longToByte(7L));
        InternalNoticeSendActivity thread = start(InternalNoticeSendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InternalNoticeSendActivity.class)
                        .putExtra("name", "Staff").putExtra("groupId", "42").putExtra("noticeReceiver", staff)
                        .putExtra("isSpecialNotice", false).putExtra("isPanic", false));
        thread.findViewById(R.id.btn_chat_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.viewpager.widget.ViewPager pages = thread.findViewById(R.id.vp_chat_more);
        GridView options = pages.findViewById(R.id.gv);
        assertEquals(4, options.getAdapter().getCount());
        View file = options.getAdapter().getView(3, null, options);
        assertEquals(thread.getString(R.string.notice_str11), text(file, R.id.tv_item));
        options.performItemClick(file, 3, 3);
        assertEquals(com.zallania.jalsatec.activity.noticegroup.ChooseFileActivity.class.getName(),
                shadowOf(thread).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /**
     * The new internal group's member search (ChooseNoticeMembersActivity from the create screen's
     * add button, ChooseGroupMembersSearchAdapter) lists a found person by name; tapping the person
     * picks them, and the row shows them checked.
     */
    @Test
    public void memberSearchFindsAPersonAndShowsThePickChecked() throws Exception {
        Constants.isOffline = true;
        Constants.isActive = true;
        BusinessLoginActivity.lastTime = 1;
        File contacts = new File(RuntimeEnvironment.getApplication().getFilesDir(), "new_contact.xml");
        try (FileOutputStream out = new FileOutputStream(contacts)) {
            out.write(("<Contact timestamp=\"1\"><user account=\"alice\" firstName=\"Alice\" lastName=\"Moreno\" perId=\"1\"/>"
                    + "<user account=\"carol\" firstName=\"Carol\" lastName=\"Reed\" perId=\"3\"/></Contact>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        new ContactXmlLoader().readLocalContacts(contacts, 1, 1);
        CreateNoticeGroupActivity create = start(CreateNoticeGroupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateNoticeGroupActivity.class));
        create.findViewById(R.id.add_btn).performClick();
        ChooseNoticeMembersActivity choose = start(ChooseNoticeMembersActivity.class,
                shadowOf(create).getNextStartedActivityForResult().intent);
        ((EditText) choose.findViewById(R.id.et_search_content)).setText("reed");
        ListView found = choose.findViewById(R.id.lv_search_contacts);
        int first = found.getHeaderViewsCount();
        View carol = row(found, first);
        assertTrue(text(carol, R.id.tv_name), text(carol, R.id.tv_name).contains("Carol"));
        carol.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.mipmap.iv_checked,
                shadowOf(((ImageView) row(found, first).findViewById(R.id.iv_child_checkbox)).getDrawable()).getCreatedFromResId());
    }
}
