package com.zallania.jalsatec.activity.noticegroup;

import static com.zallania.jalsatec.ScreenOpens.opens;
import static com.zallania.jalsatec.ScreenOpens.to;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.circle.ChooseCircleMemberActivity;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The pickers and pages a group's chat opens from the Intent its callers build, with their layout:
 * the circle's member picker, the SMS/e-mail receivers, the reunification buildings and sites, the
 * tip's video, a roster event.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ChatPickerScreensTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        // the chat runs signed in, with the app in use, in the group (the screens close otherwise)
        Constants.isActive = true;
        Constants.isLogin = true;
        Constants.isInGroup = true;
        Constants.account = "alice";
        Constants.shortNum = 10001;
        GroupEntity group = new GroupEntity();
        group.setGroupId(5001);
        group.setGroupName("Riverside High Staff");
        ChatActivity.currentGroup2 = group;
        ChatActivity.currentGroup = group;
        CreateGroupMainActivity.currentGroup = group;
    }

    @Test
    public void circleMemberPickerOpens() {
        // the circle editor's member picker
        opens(to(ChooseCircleMemberActivity.class), R.id.members_listview);
    }

    @Test
    public void smsOrEmailReceiversAndTheirSearchOpen() {
        // SendSMSorEmailActivity's receivers and their search (ExtMembersActivity)
        opens(to(ExtMembersActivity.class).putExtra("type", 3).putExtra("jsonData", ""), R.id.tv_common_title);
        opens(to(SmsOrEmailMembersSearchActivity.class).putExtra("type", 3).putExtra("alertReceiverType", 0),
                R.id.tv_common_title);
    }

    @Test
    public void reunificationBuildingAndSitePickersOpen() {
        // StartReunificationActivity's building and site rows
        opens(to(StartReunificationBuildingsActivity.class), R.id.lv_schools);
        opens(to(StartReunificationSitesActivity.class), R.id.lv_sites);
    }

    @Test
    public void tipVideoRecorderOpens() {
        // the tip screen's video button
        opens(to(RecordVideoActivity.class).putExtra("groupid", 5001L).putExtra("isTipFileRecord", true), R.id.iv_record_before);
    }

    @Test
    public void rosterEventPageOpens() {
        // a roster event's bubble in the chat (RosterEventClickListener)
        opens(to(RosterEventActivity.class).putExtra("url", "https://localhost/api/rosterEvent?resource_id=2&group_id=5001"
                + "&user_id=10001&token=t&event_uuid=e1"), R.id.web_view);
    }
}
