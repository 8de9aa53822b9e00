package com.zallania.jalsatec.checkin.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/** Check-in: a manager's safety check-in starts at once, is kept as the group's message and listed as ongoing; a member answers it from the list; the manager closes it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class SafetyCheckInTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    private static MessageEntity checkInMessage() {
        for (MessageEntity m : new MessageDao().queryMessages("5001", 20, 0L)) {
            if (m.getMessageType() == 100) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void safetyCheckInStartsIsListedAndAnswered() {
        StandInSignIn.signIn("alice", "alice-pass-1");
        ChatActivity chat = StandInSignIn.openChat(5001, "Riverside High Staff", true);

        // as the template list opens a safety check-in it has fetched
        Intent intent = new Intent(chat, CheckInTypeDetailsActivity.class)
                .putExtra("modifyCheckInTypeJson", "{\"safety_check_in\":{\"safety_check_in_id\":3,"
                        + "\"safety_check_in_name\":\"Are you safe?\",\"sound\":1,\"safety_check_in_option_list\":["
                        + "{\"safety_check_in_option_id\":1,\"safety_check_in_option\":\"Safe\",\"safety_check_in_option_order\":0},"
                        + "{\"safety_check_in_option_id\":2,\"safety_check_in_option\":\"Need help\",\"safety_check_in_option_order\":1}]}}")
                .putExtra("isStartSafetyCheckIn", true)
                .putExtra("isShowSafetyCheckIn", true);
        Robolectric.buildActivity(CheckInTypeDetailsActivity.class, intent).setup();
        StandInSignIn.await(() -> checkInMessage() != null, "the started check-in's message");
        assertEquals("Are you safe?", checkInMessage().getMessageContent());

        CheckInListActivity list = Robolectric.buildActivity(CheckInListActivity.class,
                new Intent(chat, CheckInListActivity.class)).setup().get();
        StandInSignIn.await(() -> list.ongoingList.size() == 1, "the ongoing check-in list");
        assertEquals("Are you safe?", list.ongoingList.get(0).getCheckInName());
        assertEquals(0, list.ongoingList.get(0).getReportState());
        // the manager opens it from the list: reported, unreported and own-report tabs
        list.ongoingAdapter.getView(0, null, list.ongoingListView).performClick();
        ManagerCheckInActivity manager = Robolectric.buildActivity(ManagerCheckInActivity.class,
                StandInSignIn.awaitStarted(ManagerCheckInActivity.class)).setup().get();
        org.robolectric.shadows.ShadowTabHost tabs = org.robolectric.Shadows.shadowOf(manager.getTabHost());
        assertEquals(R.id.myreported_lay, org.robolectric.Shadows.shadowOf(tabs.getSpecByTag("three")).getContentViewId());

        // as a member of the group, alice opens the check-in from the list and answers it
        ChatActivity memberChat = StandInSignIn.openChat(5001, "Riverside High Staff", false);
        CheckInListActivity memberList = Robolectric.buildActivity(CheckInListActivity.class,
                new Intent(memberChat, CheckInListActivity.class)).setup().get();
        StandInSignIn.await(() -> memberList.ongoingList.size() == 1, "the member's check-in list");
        memberList.ongoingAdapter.getView(0, null, memberList.ongoingListView).performClick();
        MemberCheckInActivity answer = Robolectric.buildActivity(MemberCheckInActivity.class,
                StandInSignIn.awaitStarted(MemberCheckInActivity.class)).setup().get();
        answer.optionsLayout.getChildAt(0).findViewById(R.id.option_lay).performClick();
        answer.submitButton.performClick();

        CheckInListActivity after = Robolectric.buildActivity(CheckInListActivity.class,
                new Intent(memberChat, CheckInListActivity.class)).setup().get();
        StandInSignIn.await(() -> after.ongoingList.size() == 1 && after.ongoingList.get(0).getReportState() == 1,
                "the check-in listed as answered");
        assertEquals(1, after.ongoingList.get(0).getReportedCount());

        // the manager's option row opens who chose it (as ManagerCheckInActivity builds the Intent): the server's
        // members are listed by name
        Intent chose = new Intent(chat, CheckInReportedMembersActivity.class).putExtra("check_in_id", checkInMessage().getCheckInId())
                .putExtra("completeStatus", 0).putExtra("check_in_option_id", 1L).putExtra("check_in_option_name", "Safe")
                .putExtra("check_in_option_selected_count", 1L);
        CheckInReportedMembersActivity members = Robolectric.buildActivity(CheckInReportedMembersActivity.class, chose).setup().get();
        StandInSignIn.await(() -> members.members.size() == 1, "the members who chose the option");
        assertEquals("Alice Moreno", ((android.widget.TextView) members.adapter
                .getView(0, null, members.memberListView).findViewById(R.id.tv_name)).getText().toString());

        // the manager closes it from the manager screen; the server's answer marks its message closed
        ChatActivity managerChat = StandInSignIn.openChat(5001, "Riverside High Staff", true);
        CheckInListActivity managerList = Robolectric.buildActivity(CheckInListActivity.class,
                new Intent(managerChat, CheckInListActivity.class)).setup().get();
        StandInSignIn.await(() -> managerList.ongoingList.size() == 1, "the manager's check-in list");
        managerList.ongoingAdapter.getView(0, null, managerList.ongoingListView).performClick();
        ManagerCheckInActivity closing = Robolectric.buildActivity(ManagerCheckInActivity.class,
                StandInSignIn.awaitStarted(ManagerCheckInActivity.class)).setup().get();
        closing.closeButton.performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        StandInSignIn.await(() -> checkInMessage().getStateCode() == 1, "the check-in's message marked closed");
    }
}
