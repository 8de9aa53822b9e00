package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.main.MainActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/** An SMS and an e-mail typed from a group's chat reach the server; a sent SMS's row opens it read-only. */
@RunWith(RobolectricTestRunner.class)
public class ChatSmsEmailTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    private static ChatActivity openChat() throws InterruptedException {
        SignedInApp.signIn("alice", "alice-pass-1");
        SignedInApp.await("the group list", () -> MainActivity.groupMap.get("5001") != null);
        return Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ChatActivity.class).putExtra("groupEntity", MainActivity.groupMap.get("5001"))).setup().get();
    }

    /** Opens the chat's SMS (or e-mail) screen, has the typing done, sends; returns the group's sent messages of the type. */
    private static List<JSONObject> send(ChatActivity chat, int button, int type, String... texts) throws Exception {
        chat.findViewById(button).performClick();
        SendSMSorEmailActivity screen = Robolectric.buildActivity(SendSMSorEmailActivity.class,
                SignedInApp.awaitStarted(SendSMSorEmailActivity.class)).setup().get();
        int[] boxes = type == 0x13 ? new int[]{R.id.et_sms_content} : new int[]{R.id.et_email_subject, R.id.et_email_content};
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) screen.findViewById(boxes[i])).setText(texts[i]);
        }
        screen.findViewById(R.id.tv_send).performClick();
        // the screen hands the send to the chat 600 ms later
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        SignedInApp.await("the send on the server", () -> {
            try {
                return !StandInServer.groupMessages("Riverside High Staff", type).isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
        return StandInServer.groupMessages("Riverside High Staff", type);
    }

    @Test
    public void smsAndEmailFromTheChatReachTheServerWithTheirText() throws Exception {
        ChatActivity chat = openChat();
        JSONObject sms = send(chat, R.id.iv_chat_send_sms, 0x13, "Buses leave at 3").get(0);
        assertEquals("Buses leave at 3", sms.getString("content"));
        assertEquals(1, sms.getInt("sendType"));

        JSONObject email = send(chat, R.id.iv_chat_send_email, 0x14, "Early release", "School closes at noon today.").get(0);
        assertEquals("Early release", email.getString("subject"));
        assertEquals("School closes at noon today.", email.getString("body"));
        assertEquals(2, email.getInt("sendType"));
    }

    @Test
    public void sentSmsRowOpensTheSmsReadOnly() throws Exception {
        ChatActivity chat = openChat();
        send(chat, R.id.iv_chat_send_sms, 0x13, "Gym is closed");
        ListView rows = chat.findViewById(R.id.lv_receive_messages);
        int last = rows.getAdapter().getCount() - 1;
        rows.getAdapter().getView(last, null, rows).findViewById(R.id.bubbleLay).performClick();

        SmsSendActivity shown = Robolectric.buildActivity(SmsSendActivity.class,
                SignedInApp.awaitStarted(SmsSendActivity.class)).setup().get();
        assertEquals("Gym is closed", ((TextView) shown.findViewById(R.id.tv_sms_info)).getText().toString());
    }
}
