package com.zallania.jalsatec.activity.creategroup;

import static com.zallania.jalsatec.ScreenOpens.opens;
import static com.zallania.jalsatec.ScreenOpens.to;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.adapter.ChooseReunificationMembersAdapter;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.Constants;

import java.io.File;
import java.util.ArrayList;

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
 * setting: its schools row, its roles row once a school is picked, a role's members from the roles; the students from
 * the Intent their row builds). A member picked on a built-in role's add action is listed below that role alone.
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
        // alice's new group's reunification setting: its schools row lists the server's buildings, a pick is kept in
        // the setting, whose roles row then opens the roles and a role's add action its members; the students, which
        // take the setting's roster school (CreateGroupMainActivity.currentKey, which nothing sets), from their Intent
        ChatActivity.buildingList.clear();   // a static a new process starts without
        ActivityController<CreateGroupMainActivity> hub = Robolectric.buildActivity(CreateGroupMainActivity.class,
                GroupEditorScreens.createIntent(SignedInApp.signIn("alice", "alice-pass-1"))).setup();
        hub.get().findViewById(R.id.lay_group_reunification_setting).performClick();
        hub.pause();
        ReunificationSettingActivity setting = Robolectric.buildActivity(ReunificationSettingActivity.class,
                SignedInApp.awaitStarted(ReunificationSettingActivity.class)).setup().get();
        setting.findViewById(R.id.iv_switch_reunification).performClick();
        setting.findViewById(R.id.lay_school).performClick();
        Activity chooser = opens(SignedInApp.awaitStarted(ChooseReunificationSchoolsActivity.class), R.id.tv_common_title);
        ListView schools = chooser.findViewById(R.id.lv_schools);
        SignedInApp.await("the server's buildings", () -> schools.getAdapter() != null && schools.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            View row = schools.getAdapter().getView(i, null, schools);
            if ("Riverside High School".equals(((TextView) row.findViewById(R.id.tv_schoolname)).getText().toString())) {
                row.performClick();
            }
        }
        assertEquals("Riverside High School", ChatActivity.buildingList.get(0).getName());
        chooser.finish();

        setting.findViewById(R.id.lay_assign_roles).performClick();
        AssignRolesActiity roles = (AssignRolesActiity) opens(SignedInApp.awaitStarted(AssignRolesActiity.class), R.id.tv_common_title);
        ListView rows = roles.findViewById(R.id.lv_reunification_setting);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.iv_show_more).performClick();
        roles.findViewById(R.id.tv_add_role).performClick();
        assertTrue(opens(shadowOf(roles).getNextStartedActivityForResult().intent, R.id.tv_common_title)
                instanceof ChoseReunificationMembersActivity);
        opens(to(ChooseReunificationStudentsActivity.class).putExtra("schoolNode", new SchoolContact("Riverside High")),
                R.id.tv_common_title);
    }

    @Test
    public void memberGivenTheFirstBuiltInRoleIsListedUnderItAlone() throws Exception {
        // no roles configured, so the built-in ones: Bob picked on the first role's add action comes back below it only
        Robolectric.buildActivity(CreateGroupMainActivity.class,
                GroupEditorScreens.createIntent(SignedInApp.signIn("alice", "alice-pass-1"))).setup();
        AssignRolesActiity roles = Robolectric.buildActivity(AssignRolesActiity.class).setup().get();
        ListView rows = roles.findViewById(R.id.lv_reunification_setting);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.iv_show_more).performClick();
        roles.findViewById(R.id.tv_add_role).performClick();
        Intent add = shadowOf(roles).getNextStartedActivityForResult().intent;
        UserInfo bob = new UserInfo();
        bob.setUserId(10002);
        bob.setUserName("Bob");
        new ChooseReunificationMembersAdapter(roles, new ArrayList<>(), add.getIntExtra("type", 0),
                add.getIntExtra("reunificationRoleId", 0)).toggleMember(bob);
        shadowOf(roles).receiveResult(add, 1, null);
        assertEquals(4, AssignRolesActiity.roleList.size());
        assertEquals("Bob", AssignRolesActiity.roleList.get(1).getName());
    }
}
