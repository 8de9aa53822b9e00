package com.zallania.jalsatec.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.OtherMember;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.OngoingAlertActivity;
import com.zallania.jalsatec.activity.setting.MySettingsActivity;
import com.zallania.jalsatec.dialog.MyAlertDialog;
import com.zallania.jalsatec.dialog.MyCheckInDialog;
import com.zallania.jalsatec.dialog.MyMusterDialog;
import com.zallania.jalsatec.dialog.MyTeamXCloseDialog;
import com.zallania.jalsatec.dialog.MyTeamXDialog;
import com.zallania.jalsatec.dialog.MyPanicDialog;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.service.AlertSoundPlayer;
import com.zallania.jalsatec.service.PanicSound;
import com.zallania.jalsatec.service.VibrateManager;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.StandInServer;

/** What bob gets on the main screen when alice, another member of his group, alerts it and releases the alert. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ReceivedAlertTest {

    @Before
    public void freshAlerts() {
        // the stand-in numbers its messages from 1 again; the app's process-wide alert state stays between methods
        MainActivity.alertMap.clear();
        MainActivity.processedNoticeIds.clear();
        MainActivity.alertStartList.clear();
        MainActivity.alertReleaseList.clear();
        MainActivity.unreadAlertList.clear();
        MainActivity.panicMap.clear();
        MainActivity.panicStartList.clear();
        MainActivity.panicReleaseList.clear();
        MainActivity.unreadCheckInMessages.clear();
        MainActivity.teamXStartList.clear();
        MainActivity.teamXCloseList.clear();
        MainActivity.musterMessages.clear();
        PanicSound.stop();
        JNIMsgProxy.releasedIds.clear();
        // a new process starts in the foreground (a method before may have left the app in the background, whose
        // sign-in then takes the background re-login, which asks for no group list nor alert status)
        Constants.isApplicationBackGround = false;
        AlertSoundPlayer.stopAlertSound();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** Bob signed in from the launcher, his groups tab open (as a tap on it opens it) and listing his groups. */
    private static MainActivity bobSignedIn() throws InterruptedException {
        MainActivity main = SignedInApp.signIn("bob", "bob-pass-2");
        Robolectric.buildActivity(NoticeGroupsActivity.class,
                shadowOf(shadowOf(main.getTabHost()).getSpecByTag(MainActivity.TAB_GROUPS)).getContentAsIntent()).setup();
        await("bob's groups", () -> NoticeGroupsActivity.groupList.stream().anyMatch(g -> g.getGroupId() == 5001));
        return main;
    }

    /** Runs the main looper, its clock going on (the app posts some messages delayed), until the condition holds. */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        SignedInApp.await(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return done.getAsBoolean();
        });
    }

    private static Dialog awaitPopup(String what, int title) throws InterruptedException {
        String titleText = RuntimeEnvironment.getApplication().getString(title);
        await(what, () -> ShadowDialog.getLatestDialog() instanceof MyAlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && titleText.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString()));
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog awaitPanicPopup(String what, int title) throws InterruptedException {
        String titleText = RuntimeEnvironment.getApplication().getString(title);
        await(what, () -> ShadowDialog.getLatestDialog() instanceof MyPanicDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && titleText.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString()));
        return ShadowDialog.getLatestDialog();
    }

    /** Draws the popup (target/FILE) and checks the views read top-down: each on screen, under the one before. */
    private static void readsTopDown(Dialog popup, String file, int... ids) throws Exception {
        int height = SignedInApp.draw(popup.getWindow().getDecorView(), "target/" + file);
        int above = 0;
        for (int id : ids) {
            View view = popup.findViewById(id);
            int[] at = new int[2];
            view.getLocationInWindow(at);
            assertTrue(file + " " + view.getResources().getResourceEntryName(id), SignedInApp.onScreen(view, height) && at[1] >= above);
            above = at[1] + view.getHeight();
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void receivedAlertPopsUpSoundsAndIsNotified() throws Exception {
        bobSignedIn();
        try (OtherMember alice = new OtherMember("alice", "alice-pass-1")) {
            alice.sendAlert(5001, "Intruder on site");
        }

        Dialog popup = awaitPopup("the alert popup", R.string.MyAlertDialog_str5);
        assertEquals("Intruder on site", text(popup, R.id.tv_alerttype));
        assertEquals("Alice Moreno", text(popup, R.id.tv_sender));
        readsTopDown(popup, "alert-popup.png", R.id.iv_title_icon, R.id.tv_title, R.id.tv_alerttype, R.id.tv_sender, R.id.negitive_btn, R.id.positive_btn);
        assertTrue(!popup.findViewById(R.id.tv_location).isShown() && !popup.findViewById(R.id.tv_release_by_sender).isShown());
        // the group's alert types name no sound for it: the default tone, with vibration
        assertTrue(AlertSoundPlayer.alertSoundPlaying);
        assertTrue(VibrateManager.isVibrating);
        Notification shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(" Intruder on site]"));
        assertEquals("one unread alert", 1, MainActivity.unreadAlertList.size());

        // Cancel: the alert is seen, its tone stops and the popup closes
        popup.findViewById(R.id.negitive_btn).performClick();
        assertTrue(!popup.isShowing() && !AlertSoundPlayer.alertSoundPlaying && MainActivity.unreadAlertList.isEmpty());
    }

    @Test
    public void releasedAlertShowsTheReleasePopup() throws Exception {
        bobSignedIn();
        try (OtherMember alice = new OtherMember("alice", "alice-pass-1")) {
            long alertId = alice.sendAlert(5001, "Intruder on site");
            awaitPopup("the alert popup", R.string.MyAlertDialog_str5);
            alice.release(5001, alertId);
        }

        Dialog popup = awaitPopup("the release popup", R.string.MyAlertDialog_str6);
        assertEquals("Intruder on site", text(popup, R.id.tv_alerttype));
        // no recipient lines (the release branch never fills them): not shown (target/release-popup.png)
        readsTopDown(popup, "release-popup.png", R.id.tv_title, R.id.tv_alerttype, R.id.positive_btn);
        assertTrue(!popup.findViewById(R.id.tv_alert_to_group_names).isShown() && !popup.findViewById(R.id.tv_alert_to_count).isShown());
        assertTrue("the released alert no longer waits", MainActivity.alertStartList.isEmpty());
        popup.findViewById(R.id.positive_btn).performClick();
        assertTrue(!popup.isShowing() && MainActivity.alertReleaseList.isEmpty());
    }

    @Test
    public void receivedPanicPopsUpWithItsTone() throws Exception {
        bobSignedIn();
        try (OtherMember alice = new OtherMember("alice", "alice-pass-1")) {
            alice.panic(5001, 1, "Alice started a panic");
        }

        Dialog popup = awaitPanicPopup("the panic popup", R.string.MyPanicDialog_str1);
        assertEquals("Alice Moreno", text(popup, R.id.tv_sender));
        assertEquals("Riverside High Staff", text(popup, R.id.tv_group));
        assertTrue(PanicSound.panicActive);
        Notification shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Alice Moreno started a panic", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Cancel: the panic is seen, its tone stops and gives back the audio focus it took, and the popup closes
        popup.findViewById(R.id.negitive_btn).performClick();
        assertTrue(!popup.isShowing() && !PanicSound.panicActive && MainActivity.panicStartList.isEmpty());
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        assertSame(shadowOf(audio).getLastAudioFocusRequest().listener, shadowOf(audio).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void aQuitPanicShowsThePanicReleasePopup() throws Exception {
        bobSignedIn();
        try (OtherMember alice = new OtherMember("alice", "alice-pass-1")) {
            alice.panic(5001, 1, "Alice started a panic");
            awaitPanicPopup("the panic popup", R.string.MyPanicDialog_str1);
            alice.panic(5001, 2, "Alice quit the panic");
        }

        Dialog popup = awaitPanicPopup("the panic release popup", R.string.MyPanicDialog_str2);
        assertTrue("the quit panic no longer waits, its tone stopped", MainActivity.panicStartList.isEmpty() && !PanicSound.panicActive);
        popup.findViewById(R.id.positive_btn).performClick();
        assertTrue(!popup.isShowing() && MainActivity.panicReleaseList.isEmpty());
    }

    @Test
    public void thePanicToneShowsTheFloatingPanicButtonInTheGroupUntilItStops() throws Exception {
        ChatActivity chat = SignedInApp.openChat(SignedInApp.signIn("bob", "bob-pass-2"), 5001);
        View button = chat.findViewById(R.id.iv_panic_sound);
        assertEquals(View.GONE, button.getVisibility());
        try (OtherMember alice = new OtherMember("alice", "alice-pass-1")) {
            alice.panic(5001, 1, "Alice started a panic");
            await("the floating panic button", () -> PanicSound.panicActive && button.getVisibility() == View.VISIBLE);
            alice.panic(5001, 2, "Alice quit the panic");
        }
        // the quit panic stops the tone, and the button goes with it
        await("the button gone with the tone", () -> !PanicSound.panicActive && button.getVisibility() == View.GONE);
    }

    @Test
    public void aWaitingPopupShowsAgainOnTheNextScreen() throws Exception {
        bobSignedIn();
        try (OtherMember alice = new OtherMember("alice", "alice-pass-1")) {
            alice.panic(5001, 1, "Alice started a panic");
        }
        Dialog first = awaitPanicPopup("the panic popup", R.string.MyPanicDialog_str1);

        // bob opens the settings before he answers it: the panic popup shows again there
        MySettingsActivity settings = Robolectric.buildActivity(MySettingsActivity.class).setup().get();
        await("the popup on the settings", () -> ShadowDialog.getLatestDialog() != first
                && ShadowDialog.getLatestDialog() instanceof MyPanicDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(settings, ShadowDialog.getLatestDialog().getOwnerActivity());
        assertTrue(!first.isShowing() && MainActivity.panicStartList.size() == 1);
    }

    @Test
    public void aCheckInSentToTheGroupPopsUp() throws Exception {
        bobSignedIn();
        try (OtherMember alice = new OtherMember("alice", "alice-pass-1")) {
            alice.checkIn(5001, "Roll call", "Present", "Away");
        }

        await("the check-in popup", () -> ShadowDialog.getLatestDialog() instanceof MyCheckInDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Roll call", text(popup, R.id.tv_check_in_subject));
        assertEquals("Alice Moreno", text(popup, R.id.tv_check_in_group_sender_name));
        assertEquals("Riverside High Staff", text(popup, R.id.tv_check_in_group_name));
        readsTopDown(popup, "check-in-popup.png", R.id.iv_title_icon, R.id.tv_check_in_group_name, R.id.tv_check_in_subject,
                R.id.negitive_btn, R.id.positive_btn);
        // Cancel: the check-in is seen and the popup closes
        popup.findViewById(R.id.negitive_btn).performClick();
        assertTrue(!popup.isShowing() && MainActivity.unreadCheckInMessages.isEmpty());
    }

    @Test
    public void aTeamXTaskStartedAndEndedPopsUp() throws Exception {
        bobSignedIn();
        try (OtherMember alice = new OtherMember("alice", "alice-pass-1")) {
            long task = alice.startTask(5001, "Sweep wing B", "Check every room");

            // the sync names the group's open task, whose unread list (5147) queues it for the TeamX popup
            await("the TeamX popup", () -> ShadowDialog.getLatestDialog() instanceof MyTeamXDialog
                    && ShadowDialog.getLatestDialog().isShowing());
            Dialog popup = ShadowDialog.getLatestDialog();
            assertEquals("Sweep wing B", text(popup, R.id.tv_teamx_name));
            assertEquals("Alice Moreno", text(popup, R.id.tv_teamx_group_sender_name));
            assertEquals("Riverside High Staff", text(popup, R.id.tv_teamx_group_name));
            readsTopDown(popup, "teamx-popup.png", R.id.iv_title_icon, R.id.tv_teamx_group_name, R.id.tv_teamx_name, R.id.positive_btn);
            popup.findViewById(R.id.negitive_btn).performClick();
            assertTrue(!popup.isShowing() && MainActivity.teamXStartList.isEmpty());

            assertEquals(1, alice.endTask(5001, task));
        }
        await("the TeamX end popup", () -> ShadowDialog.getLatestDialog() instanceof MyTeamXCloseDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Sweep wing B", text(popup, R.id.tv_teamx_name));
        assertEquals("Alice Moreno", text(popup, R.id.tv_teamx_group_sender_name));
        popup.findViewById(R.id.negitive_btn).performClick();
        assertTrue(!popup.isShowing() && MainActivity.teamXCloseList.isEmpty());
    }

    @Test
    public void aStartedMusterEventPopsUp() throws Exception {
        bobSignedIn();
        try (OtherMember alice = new OtherMember("alice", "alice-pass-1")) {
            alice.startMuster(5001, "Fire drill", "Meet at the field");
        }

        // the group's change makes the app load its ongoing muster events, whose unread one pops up
        await("the muster popup", () -> ShadowDialog.getLatestDialog() instanceof MyMusterDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Riverside High Staff", text(popup, R.id.tv_muster_group_name));
        assertEquals("Fire drill", text(popup, R.id.tv_muster_subject));
        assertEquals("Meet at the field", text(popup, R.id.tv_muster_information));
        readsTopDown(popup, "muster-popup.png", R.id.iv_title_icon, R.id.tv_muster_group_name, R.id.tv_muster_subject,
                R.id.negitive_btn, R.id.positive_btn);
        popup.findViewById(R.id.negitive_btn).performClick();
        assertTrue(!popup.isShowing() && MainActivity.musterMessages.isEmpty());
    }

    @Test
    public void aNewSignInListsTheOngoingAlerts() throws Exception {
        StandInServer.start();
        try (OtherMember alice = new OtherMember("alice", "alice-pass-1")) {
            long intruder = alice.sendAlert(5001, "Intruder on site");
            alice.sendAlert(5001, "Medical emergency");
            alice.release(5001, intruder);
        }
        bobSignedIn();

        await("the group's ongoing alerts", () -> MainActivity.ongoingAlertMaps.get("5001") != null
                && !MainActivity.ongoingAlertMaps.get("5001").isEmpty());
        assertEquals(1, MainActivity.ongoingAlertMaps.get("5001").size());
        Alert ongoing = MainActivity.ongoingAlertMaps.get("5001").values().iterator().next();
        assertEquals("Medical emergency", ongoing.getAlertType());
    }

    @Test
    public void alertsSentBeforeTheSignInShowTheirLocationsAndDrill() throws Exception {
        // alice sends group 5001 a drill and an alert from its chat, each with its location
        MainActivity aliceMain = SignedInApp.signIn("alice", "alice-pass-1");
        await("the group's alert types", () -> MainActivity.groupMap.get("5001") != null
                && MainActivity.groupMap.get("5001").getAlerts().size() == 2);
        ChatActivity aliceChat = SignedInApp.openChat(aliceMain, 5001);
        SignedInApp.sendAlert(aliceChat, "Fire", true, "Smoke in the east wing", "East wing");
        SignedInApp.sendAlert(aliceChat, "Lockdown", false, "Intruder seen", "Main gate");

        // bob signs in after them (the alerts the app kept for alice dropped, as a new process starts without them)
        freshAlerts();
        MainActivity.groupMap.clear();
        MainActivity main = bobSignedIn();
        // the first unread alert sounds and pops up (either one: they come in no set order) with its own location,
        // under the drill title for the drill
        await("an alert's popup", () -> ShadowDialog.getLatestDialog() instanceof MyAlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog popup = ShadowDialog.getLatestDialog();
        boolean isDrill = "Fire".equals(text(popup, R.id.tv_alerttype));
        assertEquals(isDrill, RuntimeEnvironment.getApplication().getString(R.string.MyAlertDialog_str8).equals(text(popup, R.id.tv_title)));
        assertEquals(View.VISIBLE, popup.findViewById(R.id.location_view).getVisibility());
        assertEquals(isDrill ? "East wing" : "Main gate", text(popup, R.id.tv_location));
        assertEquals("Alice Moreno", text(popup, R.id.tv_sender));
        assertEquals("Riverside High Staff", text(popup, R.id.tv_group));
        popup.findViewById(R.id.negitive_btn).performClick();

        // his ongoing list (the group's chat, its ongoing bar): the drill marked as one, each row's location button
        // opening the alert's location
        MyApplication.googlePlayAvailable = true;
        ChatActivity chat = SignedInApp.openChat(main, 5001);
        chat.findViewById(R.id.tv_ongoing_list).performClick();
        OngoingAlertActivity ongoing = Robolectric.buildActivity(OngoingAlertActivity.class,
                SignedInApp.awaitStarted(OngoingAlertActivity.class)).setup().get();
        ListView rows = ongoing.findViewById(R.id.lv_alerts);
        await("both alerts listed", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2 && rows.getChildCount() == 2);
        String drill = RuntimeEnvironment.getApplication().getString(R.string.OngoingAlertAdapter_str10) + " ";
        Map<String, String> locations = new HashMap<>();
        for (int i = 0; i < 2; i++) {
            View row = rows.getChildAt(i);
            String type = text(row, R.id.tv_alerttype);
            assertTrue(text(row, R.id.tv_sender), text(row, R.id.tv_sender).endsWith(" Alice Moreno"));
            row.findViewById(R.id.btn_view1).performClick();
            locations.put(type, shadowOf(ongoing).getNextStartedActivity().getStringExtra("locationJson"));
        }
        assertEquals(locations.toString(), 2, locations.size());
        assertTrue(locations.toString(), locations.get(drill + "Fire").contains("\"location_name\":\"East wing\""));
        assertTrue(locations.toString(), locations.get("Lockdown").contains("\"location_name\":\"Main gate\""));
    }

    @Test
    public void aPushedChatRowShowsItsSendTime() throws Exception {
        bobSignedIn();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ChatActivity.class).putExtra("groupEntity", MainActivity.groupMap.get("5001"))).setup().get();
        try (OtherMember alice = new OtherMember("alice", "alice-pass-1")) {
            alice.sendText(5001, "Bring the rosters");
        }

        // the group's chat also holds its running reunification's start message: the row is found by its text
        ListView rows = chat.findViewById(R.id.lv_receive_messages);
        int[] row = {-1};
        await("alice's text in the chat", () -> {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                if ("Bring the rosters".equals(((MessageEntity) rows.getAdapter().getItem(i)).getContent())) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        String time = ((TextView) rows.getAdapter().getView(row[0], null, rows).findViewById(R.id.tv_time)).getText().toString();
        assertTrue(time, time.startsWith(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date())));
    }
}
