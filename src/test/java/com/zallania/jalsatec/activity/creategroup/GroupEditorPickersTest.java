package com.zallania.jalsatec.activity.creategroup;

import static com.zallania.jalsatec.ScreenOpens.opens;
import static com.zallania.jalsatec.ScreenOpens.to;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.utils.Constants;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.DeviceKeyStore;
import standin.StandInServer;

/**
 * The group editor's pickers open with their layout: members (alice's editor of group 5001: its members row's
 * organisation and contact pickers), tips (its tips row's new tip's file list previews a tip file; the bully type
 * picker, which no view of the tip editor opens, from its Intent), reunification (alice's new group's reunification
 * setting: its schools row; the roles, students and a role's members, which take a picked school from a building list
 * the server doesn't send, from the Intent their rows build).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class GroupEditorPickersTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void memberAndTipPickersOpen() throws Exception {
        DeviceKeyStore.install();   // the tip files and the group's members are kept encrypted
        MainActivity main = SignedInApp.signIn("alice", "alice-pass-1");
        SignedInApp.await("the group list and the tip files", () -> MainActivity.groupMap.get("5001") != null
                && new File(Constants.getSDPath() + "/JalsaTec/alice/tips/0/tips.xml").exists());
        ActivityController<CreateGroupMainActivity> hub = Robolectric.buildActivity(CreateGroupMainActivity.class,
                GroupEditorScreens.editIntent(main)).setup();

        // GroupAddPersonActivity's contact and organisation pickers
        hub.get().findViewById(R.id.lay_group_members_setting).performClick();
        hub.pause();
        GroupAddPersonActivity people = Robolectric.buildActivity(GroupAddPersonActivity.class,
                SignedInApp.awaitStarted(GroupAddPersonActivity.class)).setup().get();
        // the contact picker opens once the screen has built its contact map
        SignedInApp.await("the contact map", () -> !people.initializing);
        people.findViewById(R.id.iv_add_by_contact).performClick();
        opens(SignedInApp.awaitStarted(ChooseGroupMemberActivity.class), R.id.tv_common_title);
        people.findViewById(R.id.tv_select_from_contacts).performClick();
        opens(SignedInApp.awaitStarted(SelectMembersByOrganizationActivity.class), R.id.tv_common_title);
        people.onBackPressed();
        hub.resume();

        // a new tip's file list (SelectTipFileAdapter) previews the tip file
        hub.get().findViewById(R.id.lay_group_tips_setting).performClick();
        hub.pause();
        TipCreateActivity tips = Robolectric.buildActivity(TipCreateActivity.class,
                SignedInApp.awaitStarted(TipCreateActivity.class)).setup().get();
        tips.findViewById(R.id.iv_switch_tip).performClick();
        tips.findViewById(R.id.iv_add_tip).performClick();
        TipEditActivity edit = Robolectric.buildActivity(TipEditActivity.class,
                SignedInApp.awaitStarted(TipEditActivity.class)).setup().get();
        ListView form = edit.findViewById(R.id.lv_revs);
        shadowOf(form).populateItems();
        form.getChildAt(0).findViewById(R.id.lay_file).performClick();
        SelectTipFilesActivity files = Robolectric.buildActivity(SelectTipFilesActivity.class,
                SignedInApp.awaitStarted(SelectTipFilesActivity.class)).setup().get();
        ListView list = files.findViewById(R.id.lv_report_files);
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.view_review).performClick();
        opens(SignedInApp.awaitStarted(PreviewTipActivity.class), R.id.tv_common_title);
        // the new group's tip's bully type
        opens(to(ChooseBullyTypeActivity.class), R.id.tv_common_title);
    }

    @Test
    public void reunificationPickersOpen() throws Exception {
        // alice's new group's reunification setting: its schools row; the roles, the students and a role's members
        // (which take a picked school: the server sends no building list, request 5281) from the Intent their rows build
        ActivityController<CreateGroupMainActivity> hub = Robolectric.buildActivity(CreateGroupMainActivity.class,
                GroupEditorScreens.createIntent(SignedInApp.signIn("alice", "alice-pass-1"))).setup();
        hub.get().findViewById(R.id.lay_group_reunification_setting).performClick();
        hub.pause();
        ReunificationSettingActivity setting = Robolectric.buildActivity(ReunificationSettingActivity.class,
                SignedInApp.awaitStarted(ReunificationSettingActivity.class)).setup().get();
        setting.findViewById(R.id.iv_switch_reunification).performClick();
        setting.findViewById(R.id.lay_school).performClick();
        opens(SignedInApp.awaitStarted(ChooseReunificationSchoolsActivity.class), R.id.tv_common_title);
        opens(to(AssignRolesActiity.class), R.id.tv_common_title);
        opens(to(ChooseReunificationStudentsActivity.class).putExtra("schoolNode", new SchoolContact("Riverside High")),
                R.id.tv_common_title);
        opens(to(ChoseReunificationMembersActivity.class).putExtra("type", 1).putExtra("name", "Greeter")
                .putExtra("reunificationRoleId", 2), R.id.tv_common_title);
    }
}
