package com.zallania.jalsatec.checkin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * A template check-in answered: alice starts it and logs out, bob signs in and answers Away from his check-in list; alice's
 * manager screen counts the option, lists bob under it and herself as unreported (also by name search), and once she
 * closes it the completed list has it, closed by her. A check-in's row in bob's chat opens his check-in screen on it, and
 * the chat shows it and the reunification's row once after he signs in again;
 * alice's own check-in starts read as hers after she signs in again, and once closed each opens from the completed tab
 * on the manager's screen of its results.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = CheckInSteps.TabBar.class)
public class CheckInAnswerTest {

    @org.junit.Before
    public void noStoredMessages() {
        // the message store is a process-wide database and each test here restarts the stand-in: an earlier test's
        // rows of group 5001 would stand beside this test's
        com.zallania.android.mobile_emergency.app.db.CrisisDbHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
                .getWritableDatabase().delete("message", "groupid = ?", new String[] {"5001"});
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** The check-in list's ongoing row opens the check-in (the member's or the manager's screen): its Intent. */
    private static android.content.Intent openOngoing(ChatActivity chat, Class<? extends android.app.Activity> screen) {
        return openOngoing(chat, screen, 1);
    }

    /** The same, with this many check-ins ongoing: the first row opens. */
    private static android.content.Intent openOngoing(ChatActivity chat, Class<? extends android.app.Activity> screen, int ongoing) {
        CheckInListActivity list = CheckInSteps.checkIns(chat);
        StandInSignIn.await(() -> list.ongoingList.size() == ongoing, "the ongoing check-ins");
        list.ongoingAdapter.getView(0, null, list.ongoingListView).performClick();
        return StandInSignIn.awaitStarted(screen);
    }

    @Test
    public void checkInRowInTheChatOpensTheMembersCheckIn() throws Exception {
        CheckInSteps.rollCallSettings(SignedInApp.groupChat("alice", "alice-pass-1")).findViewById(R.id.tv_send).performClick();
        StandInSignIn.await(() -> TemplateCheckInSendTest.checkInMessage() != null, "the started check-in");

        StandInSignIn.logOut();
        ChatActivity chat = SignedInApp.openChat(SignedInApp.signIn("bob", "bob-pass-2"), 5001);
        android.widget.ListView rows = chat.findViewById(R.id.lv_receive_messages);
        int[] row = {-1};
        StandInSignIn.await(() -> {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                if (((com.zallania.jalsatec.entity.MessageEntity) rows.getAdapter().getItem(i)).getMsgType()
                        == com.zallania.jalsatec.utils.Constants.CHAT_MESSAGE_TYPE_CHECK_IN) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        }, "the check-in's row");
        rows.getAdapter().getView(row[0], null, rows).findViewById(R.id.bubbleLay).performClick();

        org.json.JSONObject status = new org.json.JSONObject(StandInSignIn.awaitStarted(MemberCheckInActivity.class)
                .getStringExtra("checkInSelectedStatusJson"));
        assertEquals(1, status.getInt("result"));
        assertEquals("Roll call", status.getJSONObject("check_in").getString("check_in_subject"));

        // bob signs in again with the chat open: the rows the server sends again (its content refill) are not added twice
        StandInSignIn.logOut();
        android.widget.ListView again = SignedInApp.openChat(SignedInApp.signIn("bob", "bob-pass-2"), 5001)
                .findViewById(R.id.lv_receive_messages);
        StandInSignIn.await(() -> again.getAdapter().getCount() >= 2, "the chat's rows");
        assertEquals(2, again.getAdapter().getCount());
    }

    @Test
    public void ownCheckInStartsReadAsCheckInsAfterANewSignIn() throws Exception {
        ChatActivity chat = SignedInApp.groupChat("alice", "alice-pass-1");
        for (int i = 0; i < 2; i++) {
            // the first from a new template, the second from the same template's details
            StartCheckInSmsEmailSettingActivity settings = i == 0 ? CheckInSteps.rollCallSettings(chat) : null;
            if (settings == null) {
                CheckInSteps.openTemplate(CheckInSteps.templates(CheckInSteps.checkIns(chat), 1), 0).sendButton.performClick();
                settings = Robolectric.buildActivity(StartCheckInSmsEmailSettingActivity.class,
                        StandInSignIn.awaitStarted(StartCheckInSmsEmailSettingActivity.class)).setup().get();
            }
            settings.findViewById(R.id.tv_send).performClick();
            StandInSignIn.await(settings::isFinishing, "check-in " + (i + 1) + " started");
        }

        StandInSignIn.logOut();
        ChatActivity again = SignedInApp.groupChat("alice", "alice-pass-1");
        android.widget.ListView rows = again.findViewById(R.id.lv_receive_messages);
        StandInSignIn.await(() -> rows.getAdapter().getCount() >= 2, "the chat's rows");
        // on screen (target/check-in-starts.png): each start as her own row on the right, naming its check-in
        int height = SignedInApp.draw(again, "target/check-in-starts.png");
        int starts = 0;
        for (int c = 0; c < rows.getChildCount(); c++) {
            if (((com.zallania.jalsatec.entity.MessageEntity) rows.getAdapter().getItem(rows.getFirstVisiblePosition() + c))
                    .getMessageType() == 100) {
                TextView text = rows.getChildAt(c).findViewById(R.id.tv_msg_text_content);
                int[] at = new int[2];
                text.getLocationInWindow(at);
                assertEquals("Roll call", text.getText().toString());
                assertTrue(SignedInApp.onScreen(text, height) && at[0] > rows.getWidth() / 2);
                starts++;
            }
        }
        assertEquals(2, starts);

        // both closed from their manager screens, each opens from the completed tab on its results
        for (int i = 0; i < 2; i++) {
            ManagerCheckInActivity open = CheckInSteps.manager(openOngoing(again, ManagerCheckInActivity.class, 2 - i));
            open.closeButton.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        }
        for (int i = 0; i < 2; i++) {
            CheckInListActivity list = CheckInSteps.checkIns(again);
            list.tabHost.setCurrentTab(1);
            StandInSignIn.await(() -> list.completedList.size() == 2, "the completed check-ins");
            list.completedAdapter.getView(i, null, list.completedListView).performClick();
            android.content.Intent open = StandInSignIn.awaitStarted(ManagerCheckInActivity.class);
            assertEquals(1, open.getIntExtra("completeStatus", 0));
            ManagerCheckInActivity results = CheckInSteps.manager(open);
            StandInSignIn.await(() -> results.displayList2.size() == 3 && results.unreportedMembers.size() == 2, "the results");
            assertEquals("Present", results.displayList2.get(1).getOptionName());
        }
    }

    @Test
    public void managerReportsForAnUnreportedMember() throws Exception {
        ChatActivity chat = SignedInApp.groupChat("alice", "alice-pass-1");
        CheckInSteps.rollCallSettings(chat).findViewById(R.id.tv_send).performClick();
        StandInSignIn.await(() -> TemplateCheckInSendTest.checkInMessage() != null, "the started check-in");
        ManagerCheckInActivity manager = CheckInSteps.manager(openOngoing(chat, ManagerCheckInActivity.class));
        StandInSignIn.await(() -> manager.unreportedMembers.size() == 2, "the unreported members");
        int bob = "Bob Chen".equals(manager.unreportedMembers.get(0).getUserName()) ? 0 : 1;
        manager.unreportedAdapter.getView(bob, null, null).findViewById(R.id.img_report_by).performClick();
        // the server's selected status for bob opens his check-in screen, answered by alice
        android.content.Intent report = StandInSignIn.awaitStarted(MemberCheckInActivity.class);
        assertEquals(manager.unreportedMembers.get(bob).getUserId(), report.getLongExtra("report_user_id", 0));
    }

    @Test
    public void answerIsCountedListedAndCompleted() throws Exception {
        CheckInSteps.rollCallSettings(SignedInApp.groupChat("alice", "alice-pass-1")).findViewById(R.id.tv_send).performClick();
        StandInSignIn.await(() -> TemplateCheckInSendTest.checkInMessage() != null, "the started check-in");

        StandInSignIn.logOut();
        MemberCheckInActivity answer = Robolectric.buildActivity(MemberCheckInActivity.class,
                openOngoing(SignedInApp.groupChat("bob", "bob-pass-2"), MemberCheckInActivity.class)).setup().get();
        // each option row shows its radio and name, one under the other
        int height = SignedInApp.draw(answer, "target/check-in-answer.png");
        android.view.View second = answer.optionsLayout.getChildAt(1).findViewById(R.id.option_lay);
        assertTrue(SignedInApp.onScreen(second, height) && SignedInApp.onScreen(answer.submitButton, height));
        second.performClick();
        answer.submitButton.performClick();
        StandInSignIn.await(() -> answer.submittedLayout.getVisibility() == android.view.View.VISIBLE, "bob's answer taken");

        StandInSignIn.logOut();
        ChatActivity chat = SignedInApp.groupChat("alice", "alice-pass-1");
        ManagerCheckInActivity manager = CheckInSteps.manager(openOngoing(chat, ManagerCheckInActivity.class));
        StandInSignIn.await(() -> manager.displayList2.size() == 3 && manager.unreportedMembers.size() == 1, "the details");
        assertEquals("Away", manager.displayList2.get(2).getOptionName());
        assertEquals(1, manager.displayList2.get(2).getSelectedCount());
        assertEquals("Alice Moreno", manager.unreportedMembers.get(0).getUserName());
        manager.searchEditText.setText("ali");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        StandInSignIn.await(() -> manager.searchResults.size() == 1, "the unreported member found by name");

        manager.contactListView.performItemClick(null, 2, 0);
        CheckInReportedMembersActivity chose = Robolectric.buildActivity(CheckInReportedMembersActivity.class,
                StandInSignIn.awaitStarted(CheckInReportedMembersActivity.class)).setup().get();
        StandInSignIn.await(() -> chose.members.size() == 1, "who chose Away");
        assertEquals("Bob Chen", ((TextView) chose.adapter.getView(0, null, chose.memberListView)
                .findViewById(R.id.tv_name)).getText().toString());

        manager.closeButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        CheckInListActivity list = CheckInSteps.checkIns(chat);
        list.tabHost.setCurrentTab(1);
        StandInSignIn.await(() -> list.completedList.size() == 1, "the completed check-in");
        assertEquals("Roll call", list.completedList.get(0).getCheckInName());
        assertEquals(1, list.completedList.get(0).getReportedCount());
        assertEquals("Alice Moreno", list.completedList.get(0).getEnderName());
    }
}
