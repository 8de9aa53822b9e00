package com.zallania.android.mobile_emergency.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.jalsatec.activity.main.MainActivity;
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

    @Test
    public void textSentInAGroupComesBackIntoItsChat() throws Exception {
        MainActivity main = SignInTest.signIn("alice", "alice-pass-1");
        ListView groups = SignInTest.openGroupsTab(main).findViewById(R.id.lv_noticegroups);
        SignInTest.awaitGroupNames(groups, 2);
        int row = -1;
        for (int i = 0; i < groups.getAdapter().getCount(); i++) {
            if (((GroupEntity) groups.getAdapter().getItem(i)).getGroupId() == 5001) {
                row = i;
            }
        }
        shadowOf(groups).performItemClick(row);
        Intent open = SignInTest.awaitStarted(ChatActivity.class);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();

        ((EditText) chat.findViewById(R.id.et_chat_content)).setText("Fire drill at 10:00");
        chat.findViewById(R.id.btn_chat_send).performClick();

        ListView messages = chat.findViewById(R.id.lv_receive_messages);
        MessageEntity shown = null;
        long end = System.currentTimeMillis() + 30000;
        while (shown == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            for (int i = 0; i < messages.getAdapter().getCount(); i++) {
                MessageEntity m = (MessageEntity) messages.getAdapter().getItem(i);
                if ("Fire drill at 10:00".equals(m.getContent()) && m.getNoticeId() > 0) {
                    shown = m;
                }
            }
            Thread.sleep(50);
        }
        assertNotNull("the sent text came back from the server into the chat", shown);
        assertEquals(10001, shown.getSenderId());
        int stored = 0;
        for (MessageEntity m : new MessageDao().queryMessages("5001", 20, 0L)) {
            if ("Fire drill at 10:00".equals(m.getContent())) {
                stored++;
                assertEquals(shown.getNoticeId(), m.getNoticeId());
            }
        }
        assertEquals("stored once, under the server's id", 1, stored);
    }
}
