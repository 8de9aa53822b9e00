package com.zallania.android.mobile_emergency.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.jalsatec.adapter.ChatMessageAdapter;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * The chat's job: a text typed in a group's ChatActivity goes through NoticeSender and the
 * MsgProxy stand-in to the server, which hands it to every member's callback, the sender's too;
 * it comes back through JNIMsgProxy into the chat and the message store with the server's id.
 */
@RunWith(RobolectricTestRunner.class)
// the same sandbox as SignInTest: the MsgProxy stand-in library loads into one class loader per JVM
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ChatRoundTripTest {

    @Before
    public void startServer() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        StandInServer.start();
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "standin-device-1");
        android.provider.Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "device_name", "Robolectric phone");
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** Signs alice in and opens the group's chat from the groups tab, as a tap on its row does. */
    private static ChatActivity openChat(long groupId) throws InterruptedException {
        ListView groups = SignInTest.openGroupsTab(SignInTest.signIn("alice", "alice-pass-1"))
                .findViewById(R.id.lv_noticegroups);
        SignInTest.awaitGroupNames(groups, 2);
        for (int i = 0; i < groups.getAdapter().getCount(); i++) {
            if (((GroupEntity) groups.getAdapter().getItem(i)).getGroupId() == groupId) {
                shadowOf(groups).performItemClick(i);
            }
        }
        return Robolectric.buildActivity(ChatActivity.class, SignInTest.awaitStarted(ChatActivity.class)).setup().get();
    }

    /** Runs the main looper until the chat shows the text under a server id; returns that row. */
    private static MessageEntity awaitShown(ChatActivity chat, String text) throws InterruptedException {
        ListView messages = chat.findViewById(R.id.lv_receive_messages);
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            for (int i = 0; i < messages.getAdapter().getCount(); i++) {
                MessageEntity m = (MessageEntity) messages.getAdapter().getItem(i);
                if (text.equals(m.getContent()) && m.getNoticeId() > 0) {
                    return m;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** How many stored messages of the group carry the text. */
    private static int stored(String groupId, String text) {
        int n = 0;
        for (MessageEntity m : new MessageDao().queryMessages(groupId, 20, 0L)) {
            if (text.equals(m.getContent())) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void textSentInAGroupComesBackIntoItsChat() throws Exception {
        ChatActivity chat = openChat(5001);
        assertEquals("Riverside High Staff",
                ((android.widget.TextView) chat.findViewById(R.id.tv_common_title)).getText().toString());
        ((EditText) chat.findViewById(R.id.et_chat_content)).setText("Fire drill at 10:00");
        chat.findViewById(R.id.btn_chat_send).performClick();

        MessageEntity shown = awaitShown(chat, "Fire drill at 10:00");
        assertNotNull("the sent text came back from the server into the chat", shown);
        assertEquals(10001, shown.getSenderId());
        assertEquals("stored once, under the server's id", 1, stored("5001", "Fire drill at 10:00"));
        for (MessageEntity m : new MessageDao().queryMessages("5001", 20, 0L)) {
            if ("Fire drill at 10:00".equals(m.getContent())) {
                assertEquals(shown.getNoticeId(), m.getNoticeId());
            }
        }
    }

    @Test
    public void anotherMembersTextShowsInTheOpenChatAndIsStoredOnce() throws Exception {
        ChatActivity chat = openChat(5001);
        // bob's text, pushed by the server to alice's open chat
        long id;
        try (com.zallania.jalsatec.OtherMember bob = new com.zallania.jalsatec.OtherMember("bob", "bob-pass-2")) {
            id = bob.sendText(5001, "Bring the rosters");
        }

        MessageEntity shown = awaitShown(chat, "Bring the rosters");
        assertNotNull("bob's text shows in alice's open chat", shown);
        assertEquals(id, shown.getNoticeId());
        assertEquals(10002, shown.getSenderShortNum());
        ShadowLooper.idleMainLooper();
        assertEquals("stored once", 1, stored("5001", "Bring the rosters"));
    }

    /** bob's text, pushed to alice's open chat, keeps a text row's copy in its long press menu, beside delete and more only. */
    @Test
    public void anotherMembersLiveTextCanBeCopied() throws Exception {
        ChatActivity chat = openChat(5001);
        try (com.zallania.jalsatec.OtherMember bob = new com.zallania.jalsatec.OtherMember("bob", "bob-pass-2")) {
            bob.sendText(5001, "Bring the rosters");
        }
        MessageEntity shown = awaitShown(chat, "Bring the rosters");
        ListView messages = chat.findViewById(R.id.lv_receive_messages);
        int row = 0;
        while (messages.getAdapter().getItem(row) != shown) {
            row++;
        }
        messages.getAdapter().getView(row, null, messages).findViewById(R.id.bubbleLay).performLongClick();
        android.view.ViewGroup menu = (android.view.ViewGroup) ((ChatMessageAdapter) messages.getAdapter()).popupWindow.getContentView();
        java.util.List<CharSequence> items = new java.util.ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof android.widget.LinearLayout && menu.getChildAt(i).getVisibility() == View.VISIBLE) {
                items.add(((android.widget.TextView) ((android.view.ViewGroup) menu.getChildAt(i)).getChildAt(0)).getText());
            }
        }
        assertEquals("[Copy, Delete, More]", items.toString());
        View copy = menu.findViewById(R.id.lay_copy);
        copy.performClick();
        assertEquals("Bring the rosters", ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void textsSentInOneSecondShowInTheOrderSent() throws Exception {
        // bob sends two texts before alice signs in; her chat fetches them from the server
        try (com.zallania.jalsatec.OtherMember bob = new com.zallania.jalsatec.OtherMember("bob", "bob-pass-2")) {
            bob.sendText(5001, "Doors locked");
            bob.sendText(5001, "All clear");
        }
        ChatActivity chat = openChat(5001);
        assertNotNull(awaitShown(chat, "All clear"));
        assertNotNull(awaitShown(chat, "Doors locked"));
        ListView messages = chat.findViewById(R.id.lv_receive_messages);
        int n = messages.getAdapter().getCount();
        assertEquals("All clear", ((MessageEntity) messages.getAdapter().getItem(n - 1)).getContent());
        assertEquals("Doors locked", ((MessageEntity) messages.getAdapter().getItem(n - 2)).getContent());
    }
}
