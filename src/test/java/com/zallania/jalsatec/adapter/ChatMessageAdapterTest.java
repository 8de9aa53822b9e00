package com.zallania.jalsatec.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.entity.ConversationInfo;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import model.CheckInEntity;

/** The group chat's rows (ChatActivity, ChatMessageAdapter) from the group's stored messages, and their taps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class ChatMessageAdapterTest {

    private static final long GROUP = 7;
    private ChatActivity chat;
    private ListView list;

    private static MessageEntity message(int type, String content) {
        MessageEntity m = new MessageEntity();
        m.setGroupId(GROUP);
        m.setMsgType((byte) type);
        m.setContent(content);
        m.setSenderName("bob");
        m.setSenderId(5002);
        m.setTime(1700000000L);
        return m;
    }

    private static void touch(String path) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
    }

    @Before
    public void openChat() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isOffline = true;
        Constants.account = "tester";
        Constants.shortNum = 4021;
        ChatActivity.softInputShown = true;

        MessageDao dao = new MessageDao();
        dao.deleteByGroup(GROUP);
        dao.insertMessage(message(Constants.CHAT_MESSAGE_TYPE_TEXT, "Gym doors locked"), Constants.account);
        MessageEntity file = message(Constants.CHAT_MESSAGE_TYPE_FILE, "");
        file.setMessageId(61);
        file.setFileName("plan.pdf");
        dao.insertMessage(file, Constants.account);
        MessageEntity tip = message(Constants.CHAT_MESSAGE_TYPE_TIP, "Tip");
        tip.setExpireTime(880);
        tip.setStateCode((byte) 7);
        tip.setForwardFrom("carol");
        dao.insertMessage(tip, Constants.account);
        MessageEntity checkIn = message(Constants.CHAT_MESSAGE_TYPE_CHECK_IN, "Are you safe?");
        checkIn.setEventId(90);
        dao.insertMessage(checkIn, Constants.account);
        MessageEntity alert = message(Constants.CHAT_MESSAGE_TYPE_ALERT, "Lockdown");
        alert.setMessageId(62);
        alert.setAttachmentFiles("[{\"file_uuid\":\"u1\",\"file_name\":\"siren.mp3\",\"type\":2,\"file_seq\":1}]");
        dao.insertMessage(alert, Constants.account);

        GroupEntity group = new GroupEntity();
        group.setGroupId(GROUP);
        group.setGroupName("Staff");
        chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("groupEntity", group)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        list = chat.findViewById(R.id.lv_receive_messages);
    }

    @After
    public void resetStatics() {
        Constants.isOffline = false;
        ChatActivity.softInputShown = false;
    }

    private View row(int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private List<Message> recordChatMessages() {
        List<Message> received = new ArrayList<>();
        ChatActivity.messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(Message.obtain(msg));
            }
        };
        return received;
    }

    /**
     * Each kind of stored message gets its row, and its tap hands the chat that row's data: a
     * downloaded file and tip open (what 7 with the file's path), a check-in opens its check-in
     * (what 107); an alert whose sound was never downloaded doesn't play while offline.
     */
    @Test
    public void eachMessageKindShowsItsRowAndItsTapReachesTheChat() throws Exception {
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Gym doors locked", ((TextView) row(0).findViewById(R.id.tv_msg_text_content)).getText().toString());
        assertEquals("bob", ((TextView) row(0).findViewById(R.id.tv_sender)).getText().toString());
        assertEquals("plan.pdf", ((TextView) row(1).findViewById(R.id.tv_msg_text_content)).getText().toString());

        String filePath = FileUtils.getSDPath() + "/JalsaTec/tester/notice/7/download/61_plan.pdf";
        String tipPath = FileUtils.getSDPath() + "/JalsaTec/tester/7/tips/880.tip";
        touch(filePath);
        touch(tipPath);
        List<Message> received = recordChatMessages();

        row(1).findViewById(R.id.bubbleLay).performClick();
        row(2).findViewById(R.id.bubbleLay).performClick();
        row(3).findViewById(R.id.bubbleLay).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, received.size());
        assertEquals(7, received.get(0).what);
        assertEquals(new File(filePath).getAbsolutePath(), received.get(0).getData().getString("filePath"));
        assertEquals(Constants.CHAT_MESSAGE_TYPE_FILE, received.get(0).getData().getInt("messageType"));
        assertEquals(7, received.get(1).what);
        assertEquals(new File(tipPath).getAbsolutePath(), received.get(1).getData().getString("filePath"));
        assertEquals(880L, received.get(1).getData().getLong("tipId"));
        assertEquals(107, received.get(2).what);
        CheckInEntity checkIn = (CheckInEntity) received.get(2).getData().getSerializable("checkInMessageEntity");
        assertEquals(90, checkIn.getCheckInId());

        ImageView alertIcon = row(4).findViewById(R.id.iv_audio_icon);
        assertEquals(View.VISIBLE, alertIcon.getVisibility());
        alertIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ChatMessageAdapter adapter = (ChatMessageAdapter) list.getAdapter();
        assertEquals(-1, adapter.currentAlertId);
    }

    /**
     * In the chat itself a downloaded file's tap opens the file in the app for its type, and a tip's
     * tap opens the tip screen on that tip.
     */
    @Test
    public void fileAndTipTapsOpenTheirScreens() throws Exception {
        touch(FileUtils.getSDPath() + "/JalsaTec/tester/notice/7/download/61_plan.pdf");
        String tipPath = FileUtils.getSDPath() + "/JalsaTec/tester/7/tips/880.tip";
        touch(tipPath);

        row(1).findViewById(R.id.bubbleLay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent file = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, file.getAction());
        assertTrue(file.getData().toString().endsWith("61_plan.pdf"));

        row(2).findViewById(R.id.bubbleLay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent tip = shadowOf(chat).getNextStartedActivity();
        assertEquals(TipTypeActivity.class.getName(), tip.getComponent().getClassName());
        assertEquals(880L, tip.getLongExtra("tipId", 0));
        assertEquals(880L, ((ConversationInfo) tip.getSerializableExtra("tipEntity")).getTipId());
        assertEquals(new File(tipPath).getAbsolutePath(), tip.getStringExtra("filePath"));
    }

    /**
     * A long press on a text row offers copy, which puts the text on the clipboard; the menu's more
     * puts the chat into select mode, where a row's check mark selects it; the menu's delete
     * removes its row.
     */
    @Test
    public void longPressMenuCopiesSelectsAndDeletes() {
        ChatMessageAdapter adapter = (ChatMessageAdapter) list.getAdapter();

        row(0).findViewById(R.id.bubbleLay).performLongClick();
        View menu = adapter.popupWindow.getContentView();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.lay_copy).getVisibility());
        menu.findViewById(R.id.lay_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Gym doors locked", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        row(3).findViewById(R.id.bubbleLay).performLongClick();
        menu = adapter.popupWindow.getContentView();
        assertEquals(View.GONE, menu.findViewById(R.id.lay_copy).getVisibility());
        menu.findViewById(R.id.lay_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ChatActivity.isEditMode);
        ImageView check = row(3).findViewById(R.id.cb_delete);
        assertEquals(View.VISIBLE, check.getVisibility());
        check.performClick();
        assertEquals(R.mipmap.iv_checked, shadowOf(check.getDrawable()).getCreatedFromResId());
        assertEquals(1, adapter.getSelectedMessages().size());
        assertEquals("Are you safe?", adapter.getSelectedMessages().values().iterator().next().getContent());

        chat.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        row(1).findViewById(R.id.bubbleLay).performLongClick();
        adapter.popupWindow.getContentView().findViewById(R.id.lay_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, adapter.getCount());
        assertEquals("Tip", ((MessageEntity) adapter.getItem(1)).getContent());
    }

    /** In select mode two rows' check marks select both, and the chat's delete, confirmed, removes both rows. */
    @Test
    public void twoSelectedRowsAreBothDeleted() {
        ChatMessageAdapter adapter = (ChatMessageAdapter) list.getAdapter();
        row(0).findViewById(R.id.bubbleLay).performLongClick();
        adapter.popupWindow.getContentView().findViewById(R.id.lay_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row(0).findViewById(R.id.cb_delete).performClick();
        row(3).findViewById(R.id.cb_delete).performClick();
        assertEquals(2, adapter.getSelectedMessages().size());

        chat.findViewById(R.id.iv_clear_all).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        assertEquals(3, adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            String content = ((MessageEntity) adapter.getItem(i)).getContent();
            assertTrue(content, !"Gym doors locked".equals(content) && !"Are you safe?".equals(content));
        }
    }
}
