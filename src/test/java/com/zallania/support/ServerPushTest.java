package com.zallania.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;

import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.DetailsActivity;
import com.zallania.jalsatec.activity.noticegroup.OngoingAlertActivity;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.LocationReport;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.DateFormatUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Server pushes as the MsgProxy stand-in hands them to JNIMsgProxy's callbacks reach the inbound
 * queue processors while the main screen is up: an alert becomes an ongoing alert of its group,
 * a group's panic list becomes the group's panics.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerPushTest {

    private static final long GROUP = 7;

    @Before
    public void mainScreenUp() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        // sign-in first uses NoticeSender on the main thread, where its kick-off handler binds
        Class.forName(NoticeSender.class.getName());
        Constants.account = "alice";
        Constants.shortNum = 1001;
        // the processors wait for the main screen's handler and a loaded group list
        Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        GroupEntity group = new GroupEntity();
        group.setGroupId(GROUP);
        group.setGroupType((byte) 1);
        NoticeGroupsActivity.groupList.add(group);
        MainActivity.groupMap.put("" + GROUP, group);
    }

    /**
     * Two alerts pushed into one group (as the stand-in pushes a fast alert: state 3, the alert id
     * in tag 50) are both kept under their ids and both listed by the chat's ongoing alerts.
     */
    @Test
    public void pushedAlertsBecomeTheGroupsOngoingAlerts() throws Exception {
        MainActivity.ongoingAlertMaps.remove("" + GROUP);
        push(9001, "Fire", "Fire in the lab");
        Map<String, Alert> ongoing = await(() -> MainActivity.ongoingAlertMaps.get("" + GROUP));
        push(9002, "Lockdown", "Stay in your rooms");
        await(() -> ongoing.get("9002"));
        Alert fire = ongoing.get("9001");
        assertEquals("Fire", fire.getReason());
        assertEquals("Bob", fire.getRecipient());
        assertEquals("1002", fire.getPhone());
        assertEquals(2, ongoing.size());

        GroupEntity group = new GroupEntity();
        group.setGroupId(GROUP);
        ChatActivity.currentGroup2 = group;
        Constants.isOffline = true;
        try {
            OngoingAlertActivity screen = Robolectric.buildActivity(OngoingAlertActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = screen.findViewById(R.id.lv_alerts);
            assertEquals(2, list.getAdapter().getCount());
            // each row shows its alert's time (the push's tag 52, in seconds)
            TextView time = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_time);
            assertEquals(DateFormatUtils.secondFormat(screen, 1700000000L), time.getText().toString());
        } finally {
            Constants.isOffline = false;
            MainActivity.ongoingAlertMaps.remove("" + GROUP);
        }
    }

    private static void push(long alertId, String type, String text) {
        byte[] push = new Items().add(1, le(GROUP, 8)).add(2, new byte[]{15}).add(3, text.getBytes())
                .add(5, new byte[]{3}).add(13, type.getBytes()).add(22, "Bob".getBytes()).add(23, le(1002, 4))
                .add(50, le(alertId, 8)).add(52, le(1700000000L, 4)).add(53, le(1700000000000L, 8)).bytes();
        new JNIMsgProxy().new_notice_info(0, push.length, push, 0, 0L, 0);
    }

    @Test
    public void aGroupsPanicListBecomesItsPanics() throws Exception {
        String status = "{\"result\":1,\"group_id\":" + GROUP + ",\"panics\":[{\"panic_id\":501,\"user_id\":1002,"
                + "\"user_name\":\"Bob\",\"panic_time\":1700000000000,\"location_update_time\":1700000000,"
                + "\"latest_latitude\":40.5,\"latest_longitude\":-74.25,\"floor\":\"2\",\"read_state\":0,"
                + "\"client_uuid\":\"dev-bob\",\"client_type\":2}]}";
        byte[] data = status.getBytes(StandardCharsets.UTF_8);
        new JNIMsgProxy().new_notice_group_panic_status_res(0, data.length, data);

        Map<String, LocationReport> panics = await(() -> MainActivity.groupPanics.get("" + GROUP));
        LocationReport panic = panics.get("501");
        assertNotNull(panic);
        assertEquals("Bob", panic.getUserName());
        assertEquals(40.5, panic.getLatitude(), 1e-9);
        assertTrue(MainActivity.groupMap.get("" + GROUP).getPanicList().contains(panic));
    }

    /**
     * A group's alert status answer refills the group's alerts; one not yet seen is listed unread
     * and marked seen, shown under the sender's alias where the account is a plain member.
     */
    @Test
    public void aGroupsAlertStatusBecomesItsAlerts() throws Exception {
        com.zallania.jalsatec.entity.UserInfo me = new com.zallania.jalsatec.entity.UserInfo();
        me.setRoleType(0);
        MainActivity.groupMemberMap.put("" + GROUP, me);
        String status = "{\"result\":1,\"group_id\":" + GROUP + ",\"alert_timestamp\":5,\"alert_info\":[{\"alert_id\":801,"
                + "\"alert_sender_name\":\"Bob\",\"alert_sender_alias\":\"Teacher B\",\"alert_sender_role_type\":0,"
                + "\"alert_group_name\":\"Staff\",\"alert_group_id\":" + GROUP + ",\"alert_type\":\"Fire\","
                + "\"alert_send_time\":1700000000000,\"alert_sender_id\":1002,\"alert_information\":\"Lab 2\"}]}";
        byte[] data = status.getBytes(StandardCharsets.UTF_8);
        new JNIMsgProxy().new_notice_group_alert_status_res(1, data.length, data);

        Alert alert = await(() -> MainActivity.groupAttendanceMap.containsKey("" + GROUP)
                ? MainActivity.groupAttendanceMap.get("" + GROUP).get("801") : null);
        for (int i = 0; i < 40 && NoticeGroupAlertReceiver.isRunning; i++) {
            Thread.sleep(50);
        }
        assertEquals("Teacher B", alert.getSenderName());
        assertEquals("Fire", alert.getAlertType());
        assertTrue(MainActivity.unreadAlertList.contains(alert));
        assertEquals("801", RuntimeEnvironment.getApplication()
                .getSharedPreferences("emergency_msgalice", android.content.Context.MODE_PRIVATE).getString("801", ""));
    }

    /** A group's details answer (NoticeGroupInfoHandler) renames the listed group and takes its type. */
    @Test
    public void aGroupsDetailsUpdateTheListedGroup() throws Exception {
        MainActivity.groupMap.get("" + GROUP).setGroupName("Staff");
        byte[] info = new Items().add(1, le(1, 4)).add(2, le(GROUP, 8)).add(4, new byte[]{1}).add(5, "Staff room".getBytes())
                .add(6, new byte[]{2}).add(7, le(1700000000L, 8)).add(0x16, new byte[]{0}).add(0x18, new byte[]{1}).bytes();
        new JNIMsgProxy().notice_group_info_get_res(77, info.length, info);

        GroupEntity group = MainActivity.groupMap.get("" + GROUP);
        await(() -> "Staff room".equals(group.getGroupName()) ? group : null);
        assertEquals(1, group.getGroupSubType());
    }

    /**
     * A reunification started in a group whose details the device doesn't hold is kept aside
     * (PendingChatCache) until the group's details name the account among the assigned roles
     * (item 0x23); then it is the group's ongoing reunification.
     */
    @Test
    public void aHeldReunificationGoesOnOnceTheAccountIsAssigned() throws Exception {
        MainActivity.reunificationMap.remove("" + GROUP);
        byte[] status = ("{\"group_id\":" + GROUP + ",\"reunification_state\":1,\"reunification_id\":31,"
                + "\"sites\":[{\"id\":4}]}").getBytes(StandardCharsets.UTF_8);
        new JNIMsgProxy().get_reunification_status_res(0, status.length, status);
        assertNotNull(PendingChatCache.reunificationGroups.get("" + GROUP));
        assertTrue(MainActivity.reunificationMap.get("" + GROUP) == null);

        ByteArrayOutputStream roles = new ByteArrayOutputStream();
        roles.write(le(1, 4));
        roles.write(le(Constants.shortNum, 8));
        roles.write(1);
        byte[] info = new Items().add(1, le(1, 4)).add(2, le(GROUP, 8)).add(4, new byte[]{1}).add(5, "Staff".getBytes())
                .add(6, new byte[]{2}).add(7, le(1700000000L, 8)).add(0x23, roles.toByteArray()).bytes();
        new JNIMsgProxy().notice_group_info_get_res(78, info.length, info);

        com.zallania.jalsatec.entity.TimeRange going = await(() -> MainActivity.reunificationMap.get("" + GROUP));
        assertEquals(31, going.getReunificationId());
        assertEquals(4, going.getItems().get(0).getId());
        assertTrue(PendingChatCache.reunificationGroups.get("" + GROUP) == null);
        MainActivity.reunificationMap.remove("" + GROUP);
    }

    /**
     * A group taken away from the account (GroupEditHandler, operation 2) while its chat's details are
     * open: its unread count is cleared, and the details tell the user and close.
     */
    @Test
    public void aRemovedGroupsOpenDetailsClose() throws Exception {
        // the app is up (the details close at once otherwise)
        Constants.isActive = true;
        GroupEntity group = MainActivity.groupMap.get("" + GROUP);
        Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("groupEntity", group)).setup();
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)).setup().get();
        SharedPreferences unread = details.getSharedPreferences("alice" + "unread_info", Context.MODE_PRIVATE);
        unread.edit().putInt("" + GROUP, 4).commit();

        byte[] edit = new Items().add(1, le(GROUP, 8)).add(2, new byte[]{2}).bytes();
        new JNIMsgProxy().notice_group_edit_info(0, edit.length, edit, 0, 0L);

        Dialog told = await(() -> ShadowDialog.getLatestDialog());
        assertEquals(0, unread.getInt("" + GROUP, -1));
        assertEquals(details.getString(R.string.notice_str136),
                ((TextView) told.findViewById(R.id.tv_msg)).getText().toString());
        told.findViewById(R.id.positive_btn).performClick();
        assertTrue(details.isFinishing());
    }

    /**
     * An assessment started in a group (AssessmentMessageProcessor), pushed once the sign-in's data
     * sync is in: it becomes the group's ongoing assessment and its start message is stored in the
     * group's chat.
     */
    @Test
    public void aStartedAssessmentBecomesTheGroupsOngoingOne() throws Exception {
        // the message store is one for the whole class: the alerts pushed into the group before are gone
        new com.zallania.android.mobile_emergency.app.db.MessageDao().deleteByGroup(GROUP);
        JNIMsgProxy.is_synchronous_data_res = true;
        Constants.isOffline = false;
        String start = "{\"notice_id\":6001,\"group_id\":" + GROUP + ",\"group_name\":\"Staff\",\"assessment_id\":301,"
                + "\"assessment_name\":\"Roof damage\",\"handle_user_id\":1002,\"handle_user_name\":\"Bob\","
                + "\"handle_user_alias\":\"\",\"handle_information\":\"Check the roof\",\"handle_time\":1700000000000,"
                + "\"assessment_type\":1}";
        byte[] data = start.getBytes(StandardCharsets.UTF_8);
        new JNIMsgProxy().assessment_start_info(0, 0, data);

        com.zallania.jalsatec.entity.MessageEntity ongoing = await(() -> Constants.ongoingAssessmentMessages
                .containsKey("" + GROUP) ? Constants.ongoingAssessmentMessages.get("" + GROUP).get("301") : null);
        assertEquals("Roof damage", ongoing.getAssessmentName());
        com.zallania.jalsatec.entity.MessageEntity stored = await(() ->
                new com.zallania.android.mobile_emergency.app.db.MessageDao().getLastMessage("" + GROUP));
        assertEquals(110, stored.getMsgType());
        assertEquals("Bob", stored.getSenderName());
    }

    /**
     * A business alert pushed to the organisation app (v50_biz_alert_info, type 1) goes through
     * AlertInfoLoader's worker into the organisation's alert list and is marked seen for the
     * account; its release (type 2) moves it from that list to the released alerts.
     */
    @Test
    public void aPushedBusinessAlertIsListedThenReleased() throws Exception {
        // as an organisation account's sign-in leaves it
        com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity.isGroupLoading = true;
        try {
            bizAlert(4401, 1);
            com.zallania.android.mobile_emergency.app.entity.SortableEntry listed = await(() ->
                    com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity.messageList.stream()
                            .filter(e -> e.getLastModified() == 4401).findFirst().orElse(null));
            for (int i = 0; i < 40 && AlertInfoLoader.running; i++) {
                Thread.sleep(50);
            }
            assertEquals("Fire", listed.getLabel());
            assertEquals("bob", listed.getKeyword());
            assertEquals("Leave the building", listed.getSummary());
            assertEquals("[Staff]", listed.getNames().toString());
            assertEquals("4401", RuntimeEnvironment.getApplication()
                    .getSharedPreferences("alertSharePreferencealice", Context.MODE_PRIVATE).getString("4401", ""));

            bizAlert(4401, 2);
            await(() -> JNIMsgProxy.allReleaseEmergencies.stream()
                    .filter(e -> e.getLastModified() == 4401).findFirst().orElse(null));
            assertTrue(com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity.messageList.stream()
                    .noneMatch(e -> e.getLastModified() == 4401));
        } finally {
            for (int i = 0; i < 40 && AlertInfoLoader.running; i++) {
                Thread.sleep(50);
            }
            shadowOf(Looper.getMainLooper()).idle();
            com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity.isGroupLoading = false;
        }
    }

    /**
     * The organisation's alert list pushed as JSON (biz_alert_list_info) puts each of its alerts in
     * the organisation's alert list once, as a single pushed alert does.
     */
    @Test
    public void aPushedBusinessAlertListIsListed() throws Exception {
        com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity.isGroupLoading = true;
        try {
            String list = "[" + bizAlertJson(4402, 1) + "," + bizAlertJson(4403, 1) + "]";
            byte[] data = list.getBytes(StandardCharsets.UTF_8);
            new JNIMsgProxy().biz_alert_list_info(2, data.length, data, 0, null);
            await(() -> com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity.messageList.stream()
                    .filter(e -> e.getLastModified() == 4403).findFirst().orElse(null));
            assertEquals(1, com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity.messageList.stream()
                    .filter(e -> e.getLastModified() == 4402 && "Leave the building".equals(e.getSummary())).count());
        } finally {
            for (int i = 0; i < 40 && AlertInfoLoader.running; i++) {
                Thread.sleep(50);
            }
            shadowOf(Looper.getMainLooper()).idle();
            com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity.isGroupLoading = false;
        }
    }

    /**
     * A business alert from another account while no organisation group list is loading still
     * ends the worker's batch, so the next pushed alert is listed too.
     */
    @Test
    public void aBusinessAlertOutsideGroupLoadingLetsTheNextOneThrough() throws Exception {
        bizAlert(4411, 1);
        await(() -> com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity.messageList.stream()
                .filter(e -> e.getLastModified() == 4411).findFirst().orElse(null));
        for (int i = 0; i < 40 && AlertInfoLoader.running; i++) {
            Thread.sleep(50);
        }
        bizAlert(4412, 1);
        await(() -> com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity.messageList.stream()
                .filter(e -> e.getLastModified() == 4412).findFirst().orElse(null));
    }

    /**
     * The organisation's alert list pushed again with an alert already listed, and a new alert
     * queued right behind it: the new one is listed too.
     */
    @Test
    public void aBusinessAlertQueuedBehindAKnownListIsListed() throws Exception {
        bizAlert(4421, 1);
        await(() -> com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity.messageList.stream()
                .filter(e -> e.getLastModified() == 4421).findFirst().orElse(null));
        for (int i = 0; i < 40 && AlertInfoLoader.running; i++) {
            Thread.sleep(50);
        }
        // while the main screen's handler is away the worker waits, so both pushes queue up
        android.os.Handler ic = MainActivity.ic;
        MainActivity.ic = null;
        try {
            byte[] list = ("[" + bizAlertJson(4421, 1) + "]").getBytes(StandardCharsets.UTF_8);
            new JNIMsgProxy().biz_alert_list_info(1, list.length, list, 0, null);
            bizAlert(4422, 1);
        } finally {
            MainActivity.ic = ic;
        }
        await(() -> com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity.messageList.stream()
                .filter(e -> e.getLastModified() == 4422).findFirst().orElse(null));
    }

    private static String bizAlertJson(long alertId, int type) {
        return "{\"alert_id\":" + alertId + ",\"type\":" + type + ",\"alert_type\":\"Fire\",\"action\":\"Evacuate\","
                + "\"alert_info\":\"Leave the building\",\"alert_time\":1700000000000,\"sender_account\":\"bob\","
                + "\"sender_name\":\"Bob\",\"alert_scope\":1,\"alert_group_name\":\"Staff\","
                + "\"sender_unit\":[{\"unit_name\":\"Office\"}],\"alert_units\":[]}";
    }

    private static void bizAlert(long alertId, int type) {
        byte[] data = bizAlertJson(alertId, type).getBytes(StandardCharsets.UTF_8);
        new JNIMsgProxy().v50_biz_alert_info(data.length, data, 0, 0L, 1);
    }

    /**
     * Pushed news (jalsatec_news_res: a record of type 2 holding the item's type, 32-byte id, date,
     * content length and content) is stored for the account's news list under its id, date and
     * content, and counted unread for the news entry (-2).
     */
    @Test
    public void pushedNewsIsStoredAndCountedUnread() throws Exception {
        standin.StandInServer.start();
        byte[] picture = new byte[3000];
        new java.util.Random(5).nextBytes(picture);
        String image = standin.StandInServer.keepNoticeFile("drill.jpg", picture).replace("https:", "http:");
        String content = "{\"items\":[{\"id\":\"n1\",\"title\":\"Drill at noon\",\"priority\":1,"
                + "\"image_url\":\"" + image + "\",\"html_url\":\"https://http-localhost/news/n1.html\"}]}";
        byte[] text = content.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream item = new ByteArrayOutputStream();
        item.write(1);
        item.write(java.util.Arrays.copyOf("news-0001".getBytes(StandardCharsets.UTF_8), 32));
        item.write(le(1700000000L, 4));
        item.write(le(text.length, 4));
        item.write(text);
        byte[] body = item.toByteArray();
        ByteArrayOutputStream push = new ByteArrayOutputStream();
        push.write(le(1, 2));
        push.write(2);
        push.write(le(body.length, 2));
        push.write(body);
        byte[] data = push.toByteArray();
        new JNIMsgProxy().jalsatec_news_res(0, data.length, data);

        java.util.List<com.zallania.jalsatec.entity.ReportBundle> news =
                new com.zallania.android.mobile_emergency.app.db.NewsDao().findAll();
        assertEquals(1, news.size());
        assertEquals("news-0001", news.get(0).getTitle());
        assertEquals(content, news.get(0).getAuthor());
        assertEquals(1700000000L, news.get(0).getTimestamp());
        assertEquals(1, RuntimeEnvironment.getApplication()
                .getSharedPreferences(Constants.account + "unread_info", Context.MODE_PRIVATE).getInt("-2", 0));
        // ImagePreloadThread has the item's picture fetched into the image cache
        java.io.File cache = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "image_manager_disk_cache");
        for (int i = 0; i < 200 && !cacheHolds(cache, picture); i++) {
            Thread.sleep(50);
        }
        standin.StandInServer.stop();
        assertTrue(cacheHolds(cache, picture));
    }

    private static boolean cacheHolds(java.io.File cache, byte[] data) throws java.io.IOException {
        java.io.File[] files = cache.listFiles();
        for (java.io.File f : files == null ? new java.io.File[0] : files) {
            if (f.isFile() && java.util.Arrays.equals(data, java.nio.file.Files.readAllBytes(f.toPath()))) {
                return true;
            }
        }
        return false;
    }

    private static <T> T await(Callable<T> found) throws Exception {
        for (int i = 0; i < 200 && found.call() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // the worker hands on to the screens once it is done with its queue
        for (int i = 0; i < 40 && (NoticeMessageProcessor.processing || NoticeGroupPanicReceiver.receiving); i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(found.call());
        return found.call();
    }

    private static byte[] le(long n, int size) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            b[i] = (byte) (n >> (8 * i));
        }
        return b;
    }

    /** The item list the server pushes: a 2-byte count, then per item a tag, a 2-byte length and the value. */
    private static final class Items {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int count;

        Items add(int tag, byte[] value) {
            out.write(tag);
            out.write(value.length);
            out.write(value.length >> 8);
            out.write(value, 0, value.length);
            count++;
            return this;
        }

        byte[] bytes() {
            byte[] body = out.toByteArray();
            byte[] all = new byte[body.length + 2];
            all[0] = (byte) count;
            all[1] = (byte) (count >> 8);
            System.arraycopy(body, 0, all, 2, body.length);
            return all;
        }
    }
}
