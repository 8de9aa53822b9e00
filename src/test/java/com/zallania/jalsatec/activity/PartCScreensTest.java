package com.zallania.jalsatec.activity;

import static com.zallania.jalsatec.ScreenOpens.opens;
import static com.zallania.jalsatec.ScreenOpens.to;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.activity.circle.ChooseCircleMemberActivity;
import com.zallania.jalsatec.activity.creategroup.AssignRolesActiity;
import com.zallania.jalsatec.activity.creategroup.ChooseBullyTypeActivity;
import com.zallania.jalsatec.activity.creategroup.ChooseGroupMemberActivity;
import com.zallania.jalsatec.activity.creategroup.ChooseReunificationSchoolsActivity;
import com.zallania.jalsatec.activity.creategroup.ChooseReunificationStudentsActivity;
import com.zallania.jalsatec.activity.creategroup.ChooseTipReceiversActivity;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.activity.creategroup.ChoseReunificationMembersActivity;
import com.zallania.jalsatec.activity.creategroup.PreviewTipActivity;
import com.zallania.jalsatec.activity.creategroup.SelectMembersByOrganizationActivity;
import com.zallania.jalsatec.activity.creategroup.TipEditActivity;
import com.zallania.jalsatec.activity.main.EntryBadgeActivity;
import com.zallania.jalsatec.activity.noticegroup.ExtMembersActivity;
import com.zallania.jalsatec.activity.noticegroup.SmsOrEmailMembersSearchActivity;
import com.zallania.jalsatec.activity.creategroup.GroupAliasActivity;
import com.zallania.jalsatec.activity.creategroup.GroupNameActivity;
import com.zallania.jalsatec.activity.creategroup.GroupAddPersonActivity;
import com.zallania.jalsatec.activity.creategroup.GroupBasicAlertTypeActivity;
import com.zallania.jalsatec.activity.creategroup.ReunificationSettingActivity;
import com.zallania.jalsatec.activity.creategroup.TipCreateActivity;
import com.zallania.jalsatec.activity.main.SafetyChannelActivity;
import com.zallania.jalsatec.activity.main.WelcomeActivity;
import com.zallania.jalsatec.activity.myaccount.EditAccountActivity;
import com.zallania.jalsatec.activity.myservice.LocationActivity;
import com.zallania.jalsatec.activity.myservice.SeeLocationActivity;
import com.zallania.jalsatec.activity.setting.FeedbackWebActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.RecordVideoActivity;
import com.zallania.jalsatec.activity.noticegroup.ReportChatActivity;
import com.zallania.jalsatec.activity.noticegroup.RosterEventActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationSearchStudentActivity;
import com.zallania.jalsatec.activity.noticegroup.SendAlertLocationActivity;
import com.zallania.jalsatec.activity.noticegroup.StartReunificationBuildingsActivity;
import com.zallania.jalsatec.activity.noticegroup.StartReunificationSitesActivity;
import com.zallania.jalsatec.activity.noticegroup.TakePicActivity;
import com.zallania.jalsatec.activity.webview.MyNFCWebViewActivity;
import com.zallania.jalsatec.conversation.activity.ConversationActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.webview.MyGlobalWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The remaining Part C screens open from the Intent their callers build, with their layout and without an exception. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class PartCScreensTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        // the callers run signed in, with the app in use (the screens close otherwise)
        Constants.isActive = true;
        Constants.isLogin = true;
        Constants.account = "alice";
        Constants.shortNum = 10001;
    }

    @Test
    public void alertLocationFromTheConfirmScreen() {
        // ConfirmSendAlertEventHandlerListener's location tap
        opens(to(SendAlertLocationActivity.class).putExtra("building_latitude", 40.5).putExtra("building_longitude", -74.2)
                .putExtra("senderFloor", "2").putExtra("isAutoLocation", true).putExtra("sender_latitude", 40.5)
                .putExtra("sender_longitude", -74.2).putExtra("GroupVIPID", "").putExtra("isSendFastAlert", true), R.id.back_btn);
    }

    @Test
    public void reportChatFromTheTipScreen() {
        GroupEntity group = new GroupEntity();
        group.setGroupType((byte) 1);
        group.setGroupName("Riverside High Staff");
        group.setGroupId(5001);
        Bundle bundle = new Bundle();
        bundle.putSerializable("groupEntity", group);
        bundle.putLong("report_id", 12);
        // the tip screen runs in a group's chat
        Constants.isInGroup = true;
        opens(to(ReportChatActivity.class).putExtras(bundle), R.id.back_btn);
    }

    @Test
    public void nameEditFromMyAccount() {
        opens(to(EditAccountActivity.class).putExtra("name", "Alice Moreno").putExtra("firstName", "Alice")
                .putExtra("lastName", "Moreno").putExtra("type", 1), R.id.lay_firstname_lastname);
    }

    @Test
    public void reunificationStudentSearch() {
        opens(to(ReunificationSearchStudentActivity.class), R.id.et_search_content);
    }

    @Test
    public void tipLocationAndSeeLocationFromTheTipScreen() {
        // the tip screen runs in a group's chat
        GroupEntity group = new GroupEntity();
        group.setGroupId(5001);
        ChatActivity.currentGroup2 = group;
        opens(to(LocationActivity.class).putExtra("isChooseTipLocation", true).putExtra("latitude", 40.5)
                .putExtra("longitude", -74.2).putExtra("address", "12 Main St"), R.id.tv_send);
        opens(to(SeeLocationActivity.class).putExtra("latitude", 40.5).putExtra("longitude", -74.2)
                .putExtra("address", "12 Main St"), R.id.iv_marker_icon);
    }

    @Test
    public void safetyChannelFromTheGroupList() {
        opens(to(SafetyChannelActivity.class).putExtra("channelId", "7001").putExtra("name", "District news")
                .putExtra("channel_type", "").putExtra("channel_menu_items", ""), R.id.lv_news);
    }

    @Test
    public void webViews() {
        opens(to(WelcomeActivity.class), R.id.common_actionbar);
        opens(to(MyGlobalWebView.class).putExtra("url", "https://localhost/eoc").putExtra("title", ""), R.id.common_actionbar);
        opens(to(MyNFCWebViewActivity.class).putExtra("title", "Badge").putExtra("url", "https://localhost/nfc"),
                R.id.common_actionbar);
        // a roster event's bubble in the chat (RosterEventClickListener)
        opens(to(RosterEventActivity.class).putExtra("url", "https://localhost/api/rosterEvent?resource_id=2&group_id=5001"
                + "&user_id=10001&token=t&event_uuid=e1"), R.id.web_view);
        // the settings' and me tab's feedback row: the feedback page for the signed-in account
        Constants.URL_FEEDBACK_WEB = "https://localhost/web/feedback_web";
        Activity feedback = Robolectric.buildActivity(FeedbackWebActivity.class, to(FeedbackWebActivity.class)).setup().get();
        String page = shadowOf((WebView) feedback.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(page, page.startsWith("https://localhost/web/feedback_web?account=alice&"));
    }

    @Test
    public void eventConversation() {
        // nothing starts it; it reads its group under the extra "groupEntity"
        GroupEntity group = new GroupEntity();
        group.setGroupName("Riverside High Staff");
        opens(to(ConversationActivity.class).putExtra("groupEntity", group), R.id.lv_messages);
    }

    @Test
    public void groupSettings() {
        opens(to(GroupAliasActivity.class).putExtra("alias", "Ms. Moreno").putExtra("groupid", 5001L)
                .putExtra("isMute", 0), R.id.tv_common_title);
        opens(to(GroupNameActivity.class).putExtra("isShowName", true).putExtra("groupName", "Bus Drivers"),
                R.id.common_actionbar);
    }

    @Test
    public void reunificationPickersAndTipPhotoAndVideo() {
        GroupEntity group = new GroupEntity();
        group.setGroupId(5001);
        group.setGroupName("Riverside High Staff");
        ChatActivity.currentGroup2 = group;
        ChatActivity.currentGroup = group;
        // StartReunificationActivity's building and site rows
        opens(to(StartReunificationBuildingsActivity.class), R.id.lv_schools);
        opens(to(StartReunificationSitesActivity.class), R.id.lv_sites);
        // the tip screen's photo button
        opens(to(TakePicActivity.class).putExtra("groupid", 5001L).putExtra("isTipFileRecord", true), R.id.iv_switch_flash);
        // and its video button
        opens(to(RecordVideoActivity.class).putExtra("groupid", 5001L).putExtra("isTipFileRecord", true), R.id.iv_record_before);
    }

    @Test
    public void groupSettingAndPickerScreens() {
        GroupEntity group = new GroupEntity();
        group.setGroupId(5001);
        group.setGroupName("Riverside High Staff");
        ChatActivity.currentGroup2 = group;
        ChatActivity.currentGroup = group;
        // the group being created or set (the creating screen's)
        CreateGroupMainActivity.currentGroup = group;
        // the circle editor's member picker, the me tab's entry badge row
        opens(to(ChooseCircleMemberActivity.class), R.id.members_listview);
        opens(to(EntryBadgeActivity.class), R.id.tv_common_title);
        // the group editor's (CreateGroupMainActivity's) settings rows
        opens(to(GroupAddPersonActivity.class).putExtra("type", 2), R.id.lv_add_person);
        opens(to(GroupBasicAlertTypeActivity.class), R.id.lv_alerts);
        opens(to(TipCreateActivity.class), R.id.tv_common_title);
        opens(to(ReunificationSettingActivity.class), R.id.tv_common_title);
        // GroupAddPersonActivity's contact and organisation pickers
        opens(to(ChooseGroupMemberActivity.class).putExtra("type", 1), R.id.tv_common_title);
        opens(to(SelectMembersByOrganizationActivity.class).putExtra("type", 1), R.id.tv_common_title);
        // the new group's tips: TipCreateActivity's tip, its receivers (TipEditAdapter) and bully type
        opens(to(TipEditActivity.class), R.id.tv_common_title);
        opens(to(ChooseTipReceiversActivity.class), R.id.tv_common_title);
        opens(to(ChooseBullyTypeActivity.class), R.id.tv_common_title);
        // SelectTipFileAdapter's preview of a tip file
        opens(to(PreviewTipActivity.class).putExtra("path", "https://localhost/api/tips/template/alice/1")
                .putExtra("name", "Bullying").putExtra("timestamp", "1781500000"), R.id.tv_common_title);
        // ReunificationSettingActivity's roles, schools and students, AssignRolesActiity's members
        opens(to(AssignRolesActiity.class), R.id.tv_common_title);
        opens(to(ChooseReunificationSchoolsActivity.class), R.id.tv_common_title);
        opens(to(ChooseReunificationStudentsActivity.class).putExtra("schoolNode", new SchoolContact("Riverside High")),
                R.id.tv_common_title);
        opens(to(ChoseReunificationMembersActivity.class).putExtra("type", 1).putExtra("name", "Greeter")
                .putExtra("reunificationRoleId", 2), R.id.tv_common_title);
        // the SMS/e-mail notice's receivers and their search (SendSMSorEmailActivity, ExtMembersActivity), in a group
        Constants.isInGroup = true;
        opens(to(ExtMembersActivity.class).putExtra("type", 3).putExtra("jsonData", ""), R.id.tv_common_title);
        opens(to(SmsOrEmailMembersSearchActivity.class).putExtra("type", 3).putExtra("alertReceiverType", 0),
                R.id.tv_common_title);
    }
}
