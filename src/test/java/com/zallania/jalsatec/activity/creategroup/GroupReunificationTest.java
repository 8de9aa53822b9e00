package com.zallania.jalsatec.activity.creategroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.ScreenOpens;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.StartReunificationActivity;
import com.zallania.jalsatec.activity.noticegroup.StartReunificationBuildingsActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * A new group with reunification turned on in its reunification setting is created as a reunification group (type 6);
 * the schools picked for it show checked when the picker opens again, and the group keeps them on the server, whose
 * group info gives them back to its chat after the next sign-in; its editor changes them while no reunification runs in
 * it, and a group created next starts with none; a reunification its commander starts from the chat locks them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class GroupReunificationTest {

    @Before
    public void noSchoolsPicked() {
        ChatActivity.buildingList.clear();   // a static a new process starts without
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void reunificationSwitchMakesAReunificationGroup() throws Exception {
        MainActivity main = SignedInApp.signIn("alice", "alice-pass-1");
        ActivityController<CreateGroupMainActivity> hub = Robolectric.buildActivity(CreateGroupMainActivity.class,
                GroupEditorScreens.createIntent(main)).setup();
        CreateGroupMainActivity create = hub.get();
        ((EditText) create.findViewById(R.id.et_group_name)).setText("Pickup Point");

        create.findViewById(R.id.lay_group_reunification_setting).performClick();
        hub.pause();
        ReunificationSettingActivity setting = Robolectric.buildActivity(ReunificationSettingActivity.class,
                SignedInApp.awaitStarted(ReunificationSettingActivity.class)).setup().get();
        setting.findViewById(R.id.iv_switch_reunification).performClick();
        setting.findViewById(R.id.back_btn).performClick();
        // no school chosen yet: leave anyway
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        hub.resume();
        create.findViewById(R.id.btn_create_group).performClick();

        SignedInApp.await("the server creates the group", create::isFinishing);
        assertEquals(6, StandInServer.groupType("Pickup Point"));
    }

    @Test
    public void schoolsPickedAreShownAgainAndKept() throws Exception {
        ActivityController<CreateGroupMainActivity> hub = Robolectric.buildActivity(CreateGroupMainActivity.class,
                GroupEditorScreens.createIntent(SignedInApp.signIn("alice", "alice-pass-1"))).setup();
        CreateGroupMainActivity create = hub.get();
        ((EditText) create.findViewById(R.id.et_group_name)).setText("Pickup Point");
        create.findViewById(R.id.lay_group_reunification_setting).performClick();
        hub.pause();
        ReunificationSettingActivity setting = Robolectric.buildActivity(ReunificationSettingActivity.class,
                SignedInApp.awaitStarted(ReunificationSettingActivity.class)).setup().get();
        setting.findViewById(R.id.iv_switch_reunification).performClick();
        for (View row : schoolRows(setting)) {
            row.performClick();
        }
        List<View> again = schoolRows(setting);
        assertEquals(2, again.size());
        for (View row : again) {
            assertEquals(R.mipmap.iv_checked, shadowOf(((ImageView) row.findViewById(R.id.check_school)).getDrawable())
                    .getCreatedFromResId());
        }
        setting.findViewById(R.id.back_btn).performClick();
        hub.resume();
        create.findViewById(R.id.btn_create_group).performClick();
        SignedInApp.await("the server creates the group", create::isFinishing);
        assertEquals(2, StandInServer.groupSchools("Pickup Point").size());

        StandInSignIn.logOut();
        ChatActivity.buildingList.clear();
        MainActivity.groupMap.clear();
        MainActivity main = SignedInApp.signIn("alice", "alice-pass-1");
        SignedInApp.await("the new group listed", () -> pickupPoint() != null);
        standin.DeviceKeyStore.install();
        ChatActivity chat = SignedInApp.openChat(main, pickupPoint().getGroupId());
        SignedInApp.await("the group's schools", () -> ChatActivity.buildingList.size() == 2);
        List<String> names = new ArrayList<>();
        for (com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact school : ChatActivity.buildingList) {
            names.add(school.getBuildingName());
        }
        names.sort(null);
        assertEquals(List.of("Riverside Elementary School", "Riverside High School"), names);

        // saved, with no reunification running, its schools row opens the picker: one school unpicked is kept
        hub = Robolectric.buildActivity(CreateGroupMainActivity.class, SignedInApp.openEditor(chat, CreateGroupMainActivity.class)).setup();
        hub.get().findViewById(R.id.lay_group_reunification_setting).performClick();
        hub.pause();
        setting = Robolectric.buildActivity(ReunificationSettingActivity.class,
                SignedInApp.awaitStarted(ReunificationSettingActivity.class)).setup().get();
        schoolRows(setting).get(0).performClick();
        setting.findViewById(R.id.back_btn).performClick();
        hub.resume();
        hub.get().findViewById(R.id.btn_create_group).performClick();
        SignedInApp.await("the server keeps one school", () -> StandInServer.groupSchools("Pickup Point").size() == 1);

        // a plain group created next starts with no school picked
        create = Robolectric.buildActivity(CreateGroupMainActivity.class, GroupEditorScreens.createIntent(main)).setup().get();
        ((EditText) create.findViewById(R.id.et_group_name)).setText("Bus Loop D");
        create.findViewById(R.id.btn_create_group).performClick();
        SignedInApp.await("the server creates the group", create::isFinishing);
        assertEquals(List.of(), StandInServer.groupSchools("Bus Loop D"));
    }

    @Test
    public void reunificationStartedFromTheChatLocksTheSchools() throws Exception {
        // alice, the commander of group 5002 (its saved school: Riverside High School, whose one site is North Gym)
        MainActivity main = SignedInApp.signIn("alice", "alice-pass-1");
        standin.DeviceKeyStore.install();
        ChatActivity chat = SignedInApp.openChat(main, 5002);
        SignedInApp.await("her role and the group's school", () -> ChatActivity.memberCache.get("10001") != null
                && ChatActivity.buildingList.size() == 1);
        ((GridView) chat.findViewById(R.id.function_grideview)).performItemClick(null, 6, 0);
        // the tile's screen (Send off until a school is picked) sends her on to the start screen
        pickSchoolAndSend(Robolectric.buildActivity(StartReunificationActivity.class,
                SignedInApp.awaitStarted(StartReunificationActivity.class)).setup().get());
        StartReunificationActivity start = Robolectric.buildActivity(StartReunificationActivity.class,
                SignedInApp.awaitStarted(StartReunificationActivity.class)).setup().get();
        pickSchoolAndSend(start);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_message)).setText("Reunification at the gate");
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        SignedInApp.await("the start answered", start::isFinishing);
        SignedInApp.await("the started reunification", () -> MainActivity.reunificationMap.get("5002") != null);
        // her own row, on her (sent) side, with its enter text
        ListView rows = chat.findViewById(R.id.lv_receive_messages);
        int[] row = {-1};
        SignedInApp.await("her reunification's row", () -> {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                if ("Reunification at the gate".equals(((MessageEntity) rows.getAdapter().getItem(i)).getContent())) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        assertEquals(1, rows.getAdapter().getItemViewType(row[0]));
        assertEquals(View.VISIBLE, rows.getAdapter().getView(row[0], null, rows).findViewById(R.id.tv_reunification_info).getVisibility());

        ActivityController<CreateGroupMainActivity> hub = Robolectric.buildActivity(CreateGroupMainActivity.class,
                SignedInApp.openEditor(chat, CreateGroupMainActivity.class)).setup();
        hub.get().findViewById(R.id.lay_group_reunification_setting).performClick();
        hub.pause();
        ReunificationSettingActivity setting = Robolectric.buildActivity(ReunificationSettingActivity.class,
                SignedInApp.awaitStarted(ReunificationSettingActivity.class)).setup().get();
        setting.findViewById(R.id.lay_school).performClick();
        assertEquals(setting.getString(R.string.REUNIFY_CreateGroupMainActivity_str26),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
    }

    /** Picks the group's school on a reunification start screen, then taps its Send, which the pick switches on. */
    private static void pickSchoolAndSend(StartReunificationActivity start) throws InterruptedException {
        SignedInApp.await("the buildings' sites", () -> StartReunificationActivity.buildingSitesMap.get("1") != null);
        start.findViewById(R.id.reunification_school_view).performClick();
        Intent pick = shadowOf(start).getNextStartedActivityForResult().intent;
        StartReunificationBuildingsActivity buildings = Robolectric.buildActivity(StartReunificationBuildingsActivity.class, pick).setup().get();
        ListView rows = buildings.findViewById(R.id.lv_schools);
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.choose_reunification_school).performClick();
        buildings.onBackPressed();
        shadowOf(start).receiveResult(pick, 1, null);
        assertTrue(start.findViewById(R.id.tv_send).isEnabled());
        start.findViewById(R.id.tv_send).performClick();
    }

    /** The setting's schools row opens the school picker; its rows once the server's buildings are listed. */
    private static List<View> schoolRows(ReunificationSettingActivity setting) throws InterruptedException {
        setting.findViewById(R.id.lay_school).performClick();
        ListView list = ScreenOpens.opens(SignedInApp.awaitStarted(ChooseReunificationSchoolsActivity.class), R.id.tv_common_title)
                .findViewById(R.id.lv_schools);
        SignedInApp.await("the server's buildings", () -> list.getAdapter() != null);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    private static GroupEntity pickupPoint() {
        for (GroupEntity group : MainActivity.groupMap.values()) {
            if ("Pickup Point".equals(group.getNoticeGroupName())) {
                return group;
            }
        }
        return null;
    }
}
