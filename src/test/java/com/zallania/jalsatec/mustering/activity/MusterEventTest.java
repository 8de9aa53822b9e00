package com.zallania.jalsatec.mustering.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.MapReady;
import com.zallania.jalsatec.OtherMember;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.MyMusterDialog;
import com.zallania.jalsatec.mustering.entity.MusterSummary;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import org.json.JSONObject;

import standin.StandInServer;

/**
 * Mustering, an event's end: the manager ends the started event from its statistics; the event list's completed tab
 * lists it from the server, with who started and ended it, and its row opens the ended event, whose statistics'
 * counts open its members: those who never reported, and bob, reported (by another device), by name, come from the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = MapReady.class)
public class MusterEventTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** The statistics tab of the event details the list's screen started. */
    private static MusterEventStaticsActivity statics(MusterEventListActivity list) {
        MusterEventDetailsActivity details = Robolectric.buildActivity(MusterEventDetailsActivity.class,
                StandInSignIn.awaitStarted(MusterEventDetailsActivity.class)).setup().get();
        return Robolectric.buildActivity(MusterEventStaticsActivity.class,
                shadowOf(shadowOf(details.getTabHost()).getSpecByTag("one")).getContentAsIntent()).setup().get();
    }

    @Test
    public void endedEventIsCompletedWithItsUnreportedMembers() throws Exception {
        StartedMusterEvent started = new StartedMusterEvent();
        try (OtherMember bob = new OtherMember("bob", "bob-pass-2")) {
            bob.reportMusterFor(5001, started.musterId, started.event.getMusterPoints().get(1).getSignTime(), 10002, "Bob Chen");
        }
        ListView ongoing = started.list.findViewById(R.id.lv_ongoing);
        ongoing.getAdapter().getView(0, null, ongoing).performClick();
        MusterEventStaticsActivity running = statics(started.list);
        ViewGroup subject = running.findViewById(R.id.subject_view);
        assertEquals("Fire drill", ((TextView) subject.getChildAt(0)).getText().toString());
        assertEquals("Meet at the field", ((TextView) ((ViewGroup) subject.getParent()).getChildAt(2)).getText().toString());
        assertEquals(View.VISIBLE, running.binding.valueText.getVisibility());
        // on screen (target/muster-statics.png): the end button, the counts and both points' rows under the map
        int height = SignedInApp.draw(running, "target/muster-statics.png");
        assertTrue(SignedInApp.onScreen(running.binding.valueText, height));
        assertTrue(SignedInApp.onScreen(running.findViewById(R.id.statics_un_report_view), height));
        ViewGroup points = running.findViewById(R.id.statics_muster_point_view);
        assertTrue(SignedInApp.onScreen(points.getChildAt(1), height));
        assertTrue(points.getChildAt(1).getTop() >= points.getChildAt(0).getBottom());
        running.binding.valueText.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        // alice's chat shows the close's row: the event's subject, at today's date (the server's close time)
        ListView rows = started.chat.findViewById(R.id.lv_receive_messages);
        StandInSignIn.await(() -> rows.getCount() > 0 && ((com.zallania.jalsatec.entity.MessageEntity)
                rows.getItemAtPosition(rows.getCount() - 1)).getMsgType() == 114, "the close's row in the chat");
        View closeRow = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
        assertEquals("Fire drill", ((TextView) closeRow.findViewById(R.id.tv_msg_text_content)).getText().toString());
        String time = ((TextView) closeRow.findViewById(R.id.tv_time)).getText().toString();
        assertTrue(time, time.startsWith(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));

        MusterEventListActivity list = StartedMusterEvent.eventList(started.chat);
        StandInSignIn.await(() -> list.completeList.size() == 1, "the completed event");
        MusterSummary completed = list.completeList.get(0);
        assertEquals("Fire drill", completed.getStatusText());
        assertEquals("Alice Moreno", completed.getOrganizer());
        assertEquals("Alice Moreno", completed.getRemark());

        list.completeAdapter.getView(0, null, list.findViewById(R.id.lv_completed)).performClick();
        MusterEventStaticsActivity ended = statics(list);
        java.lang.reflect.Field counts = ended.binding.getClass().getDeclaredField("staticsLayout");
        counts.setAccessible(true);
        ((View) counts.get(ended.binding)).performClick();
        MusterUsersActivity users = Robolectric.buildActivity(MusterUsersActivity.class,
                shadowOf(ended).getNextStartedActivity()).setup().get();
        StandInSignIn.await(() -> users.unreportUsers.size() == 1, "the unreported member from the server");
        assertEquals(10001L, users.unreportUsers.get(0).getUserId());
        // bob, reported, is listed by name from the server
        users.findViewById(R.id.reported_menu).performClick();
        StandInSignIn.await(() -> users.reportedUsers.size() == 1, "the reported member from the server");
        View row = users.reportedListView.getAdapter().getView(0, null, users.reportedListView);
        assertEquals("Bob Chen", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
    }

    /**
     * On the start screen (drawn: target/muster-start.png) alice's subject, typed over the template's, and the e-mail way
     * she switched on (its row redrawn as on) go out with the departments she picked; the statistics show her subject, and so does bob's popup,
     * naming her as the starter, once a second event makes his app load the group's ongoing events.
     */
    @Test
    public void typedSubjectGoesOutToTheStatisticsAndBobsPopup() throws Exception {
        ChatActivity chat = SignedInApp.groupChat("alice", "alice-pass-1");
        StartedMusterEvent.createTemplate(StartedMusterEvent.templates(chat));
        StartMusterEventActivity start = StartedMusterEvent.startScreen(StartedMusterEvent.templates(chat)).get();
        assertEquals("Fire drill", start.viewBinding.nameEdit.getText().toString());
        start.viewBinding.nameEdit.setText("Quake assembly east wing");
        start.viewBinding.timeLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.muster_notification_btn_selected_bg, shadowOf(start.viewBinding.timeLayout.getBackground()).getCreatedFromResId());
        int height = SignedInApp.draw(start, "target/muster-start.png");
        for (View row : new View[]{start.viewBinding.placeLayout, start.viewBinding.optionLayout,
                start.viewBinding.endLayout, start.viewBinding.timeLayout, start.viewBinding.startText}) {
            assertTrue(SignedInApp.onScreen(row, height));
        }
        assertEquals("2", start.viewBinding.endText.getText().toString());
        start.viewBinding.startText.performClick();

        MusterEventListActivity list = StartedMusterEvent.eventList(chat);
        ListView ongoing = list.findViewById(R.id.lv_ongoing);
        StandInSignIn.await(() -> ongoing.getCount() == 1, "the server's ongoing event");
        JSONObject sent = StandInServer.muster(((MusterSummary) ongoing.getItemAtPosition(0)).getEndTime());
        assertEquals(2, sent.getJSONArray("departments").length());
        assertEquals(1, sent.getJSONObject("notification_method").getInt("email"));
        ongoing.getAdapter().getView(0, null, ongoing).performClick();
        ViewGroup subject = statics(list).findViewById(R.id.subject_view);
        assertEquals("Quake assembly east wing", ((TextView) subject.getChildAt(0)).getText().toString());

        SignedInApp.groupsTab(SignedInApp.signIn("bob", "bob-pass-2"));
        SignedInApp.await("bob's groups", () -> NoticeGroupsActivity.groupList.stream().anyMatch(g -> g.getGroupId() == 5001));
        try (OtherMember alice = new OtherMember("alice", "alice-pass-1")) {
            alice.startMuster(5001, "Fire drill", "Meet at the field");
        }
        // the popups show the newest event first: each other one is dismissed
        SignedInApp.await("bob's popup of alice's event", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Dialog popup = ShadowDialog.getLatestDialog();
            if (!(popup instanceof MyMusterDialog) || !popup.isShowing()) {
                return false;
            }
            assertEquals("Alice Moreno", ((TextView) popup.findViewById(R.id.tv_muster_group_sender_name)).getText().toString());
            if ("Quake assembly east wing".equals(((TextView) popup.findViewById(R.id.tv_muster_subject)).getText().toString())) {
                return true;
            }
            popup.findViewById(R.id.negitive_btn).performClick();
            return false;
        });
    }
}
