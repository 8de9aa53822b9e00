package com.zallania.jalsatec.activity.creategroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ContactDownloader;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.DetailsActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * A member made a manager on the group editor's members row (its slide action), then editable on its managers row (a
 * tap), is saved on the server with the group's edit, and sees the manager's edit action in the details once signed in.
 * A person picked from the members row's contact picker is added on the server by the editor's save.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberRoleTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void memberMadeManagerInTheEditorIsSavedAndSeenByHim() throws Exception {
        MainActivity main = SignedInApp.signIn("alice", "alice-pass-1");
        SignedInApp.await("the group list", () -> MainActivity.groupMap.get("5001") != null);
        ActivityController<CreateGroupMainActivity> hub = Robolectric.buildActivity(CreateGroupMainActivity.class,
                GroupEditorScreens.editIntent(main)).setup();

        // the members row: Bob, the group's one ordinary member, made a manager by his row's slide action
        GroupAddPersonActivity members = openRow(hub, R.id.lay_edit_members);
        ListView list = members.findViewById(R.id.lv_add_person);
        assertEquals(1, list.getAdapter().getCount());
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.lay_slide1).performClick();
        members.onBackPressed();
        hub.resume();
        // the managers row lists him after the creator, not editable; a tap on his row makes him editable
        GroupAddPersonActivity managers = openRow(hub, R.id.lay_group_members_setting);
        list = managers.findViewById(R.id.lv_add_person);
        int bobAt = list.getHeaderViewsCount() + 1;
        list.performItemClick(list.getChildAt(bobAt), bobAt, list.getItemIdAtPosition(bobAt));
        managers.onBackPressed();
        hub.resume();
        hub.get().findViewById(R.id.btn_create_group).performClick();

        SignedInApp.await("the server takes the edit", hub.get()::isFinishing);
        assertEquals(Integer.valueOf(Constants.GROUP_ROLE_MANAGER),
                StandInServer.groupMembers("Riverside High Staff").get(10002L));

        StandInSignIn.logOut();
        MainActivity bobMain = SignedInApp.signIn("bob", "bob-pass-2");
        SignedInApp.await("Bob's group list", () -> Constants.shortNum == 10002 && MainActivity.groupMap.get("5001") != null);
        DetailsActivity details = SignedInApp.openDetails(SignedInApp.openChat(bobMain, 5001));
        assertTrue(details.findViewById(R.id.tv_send).isShown());
    }

    @Test
    public void carolAddedFromTheContactsIsSaved() throws Exception {
        MainActivity main = SignedInApp.signIn("alice", "alice-pass-1");
        SignedInApp.await("the group list", () -> MainActivity.groupMap.get("5001") != null);
        ActivityController<CreateGroupMainActivity> hub = Robolectric.buildActivity(CreateGroupMainActivity.class,
                GroupEditorScreens.editIntent(main)).setup();

        // the members row's contact picker: the contacts downloaded from its banner, the picker opened again, Carol ticked
        hub.get().findViewById(R.id.lay_edit_members).performClick();
        hub.pause();
        ActivityController<GroupAddPersonActivity> members = Robolectric.buildActivity(GroupAddPersonActivity.class,
                SignedInApp.awaitStarted(GroupAddPersonActivity.class)).setup();
        ChooseGroupMemberActivity picker = openPicker(members);
        SignedInApp.await("the contact version check", () -> JNIMsgProxy.isContactChanged);
        picker.findViewById(R.id.update_emergency_lay).performClick();
        SignedInApp.await("the contacts loaded", () -> ContactDownloader.contactsDownloaded);
        picker.onBackPressed();
        members.resume();
        picker = openPicker(members);
        ListView people = picker.findViewById(R.id.members_listview);
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            View row = people.getAdapter().getView(i, null, people);
            if (((TextView) row.findViewById(R.id.tv_name)).getText().toString().contains("Carol")) {
                row.findViewById(R.id.child_lay).performClick();
            }
        }
        CountDownLatch stored = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(stored::countDown);
        assertTrue(stored.await(20, TimeUnit.SECONDS));
        picker.onBackPressed();
        members.resume().get().onBackPressed();
        hub.resume();
        hub.get().findViewById(R.id.btn_create_group).performClick();
        SignedInApp.await("the server takes the addition", hub.get()::isFinishing);
        assertEquals(Integer.valueOf(0), StandInServer.groupMembers("Riverside High Staff").get(10003L));
    }

    /** The members screen's contact button opens the contact picker (once the screen has read its contacts). */
    private static ChooseGroupMemberActivity openPicker(ActivityController<GroupAddPersonActivity> members)
            throws InterruptedException {
        SignedInApp.await("the members screen's contacts", () -> !members.get().initializing);
        members.get().findViewById(R.id.iv_add_by_contact).performClick();
        members.pause();
        return Robolectric.buildActivity(ChooseGroupMemberActivity.class,
                SignedInApp.awaitStarted(ChooseGroupMemberActivity.class)).setup().get();
    }

    /** The editor's settings row opens the group's members screen, its rows laid out. */
    private static GroupAddPersonActivity openRow(ActivityController<CreateGroupMainActivity> hub, int row)
            throws InterruptedException {
        hub.get().findViewById(row).performClick();
        hub.pause();
        GroupAddPersonActivity people = Robolectric.buildActivity(GroupAddPersonActivity.class,
                SignedInApp.awaitStarted(GroupAddPersonActivity.class)).setup().get();
        shadowOf((ListView) people.findViewById(R.id.lv_add_person)).populateItems();
        return people;
    }
}
