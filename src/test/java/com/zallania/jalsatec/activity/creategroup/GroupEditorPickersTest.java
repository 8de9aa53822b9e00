package com.zallania.jalsatec.activity.creategroup;

import static com.zallania.jalsatec.ScreenOpens.opens;
import static com.zallania.jalsatec.ScreenOpens.to;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The group editor's pickers open from the Intent their rows build, with their layout: members, tips, reunification. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class GroupEditorPickersTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        // the editor runs signed in, with the app in use (the screens close otherwise)
        Constants.isActive = true;
        Constants.isLogin = true;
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
    public void memberAndTipPickersOpen() {
        // GroupAddPersonActivity's contact and organisation pickers
        opens(to(ChooseGroupMemberActivity.class).putExtra("type", 1), R.id.tv_common_title);
        opens(to(SelectMembersByOrganizationActivity.class).putExtra("type", 1), R.id.tv_common_title);
        // the new group's tip's bully type, SelectTipFileAdapter's preview of a tip file
        opens(to(ChooseBullyTypeActivity.class), R.id.tv_common_title);
        opens(to(PreviewTipActivity.class).putExtra("path", "https://localhost/api/tips/template/alice/1")
                .putExtra("name", "Bullying").putExtra("timestamp", "1781500000"), R.id.tv_common_title);
    }

    @Test
    public void reunificationPickersOpen() {
        // ReunificationSettingActivity's roles, schools and students, AssignRolesActiity's members
        opens(to(AssignRolesActiity.class), R.id.tv_common_title);
        opens(to(ChooseReunificationSchoolsActivity.class), R.id.tv_common_title);
        opens(to(ChooseReunificationStudentsActivity.class).putExtra("schoolNode", new SchoolContact("Riverside High")),
                R.id.tv_common_title);
        opens(to(ChoseReunificationMembersActivity.class).putExtra("type", 1).putExtra("name", "Greeter")
                .putExtra("reunificationRoleId", 2), R.id.tv_common_title);
    }
}
