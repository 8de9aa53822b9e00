package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.adapter.ChatMessageAdapter;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.support.NoticeMessageProcessor;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * Messages deleted in a group's chat, two selected together and one from its row's menu, and those cleared by the
 * details' clear history, stay gone when the chat is opened again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class ChatDeleteTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void deletedMessagesStayGone() throws Exception {
        MainActivity main = SignedInApp.signIn("alice", "alice-pass-1");
        ChatActivity chat = SignedInApp.openChat(main, 5001);
        ListView list = chat.findViewById(R.id.lv_receive_messages);
        List<String> texts = Arrays.asList("Gate A clear", "Gate B clear", "Gym clear", "All clear");
        long[] ids = new long[4];
        for (int i = 0; i < 4; i++) {
            ((EditText) chat.findViewById(R.id.et_chat_content)).setText(texts.get(i));
            chat.findViewById(R.id.btn_chat_send).performClick();
            int at = i;
            SignedInApp.await("the server's id for " + texts.get(i), () -> find(list, texts.get(at)) >= 0
                    && ((MessageEntity) list.getAdapter().getItem(find(list, texts.get(at)))).getNoticeMsgId() > 0);
            ids[i] = ((MessageEntity) list.getAdapter().getItem(find(list, texts.get(i)))).getNoticeMsgId();
        }
        // the server's copy of each sent text comes back to its sender too: the last send's answer follows the
        // third's copy, which is stored (once) before the deletes
        SignedInApp.await("the copies stored", () -> NoticeMessageProcessor.messageQueue.isEmpty()
                && !NoticeMessageProcessor.processing);
        ChatMessageAdapter adapter = (ChatMessageAdapter) list.getAdapter();

        // the first two, selected together (the menu's more enters select mode) and deleted
        row(list, texts.get(0)).findViewById(R.id.bubbleLay).performLongClick();
        adapter.popupWindow.getContentView().findViewById(R.id.lay_more).performClick();
        ShadowLooper.idleMainLooper();
        row(list, texts.get(0)).findViewById(R.id.cb_delete).performClick();
        row(list, texts.get(1)).findViewById(R.id.cb_delete).performClick();
        chat.findViewById(R.id.iv_clear_all).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        // the third, from its row's menu
        ShadowLooper.idleMainLooper();
        row(list, texts.get(2)).findViewById(R.id.bubbleLay).performLongClick();
        adapter.popupWindow.getContentView().findViewById(R.id.lay_delete).performClick();
        ShadowLooper.idleMainLooper();

        SignedInApp.await("the server forgets them for alice", () -> {
            List<Long> listed = StandInServer.messageIds(5001, 10001);
            return !listed.contains(ids[0]) && !listed.contains(ids[1]) && !listed.contains(ids[2]);
        });
        ListView reopened = SignedInApp.openChat(main, 5001).findViewById(R.id.lv_receive_messages);
        for (String text : texts.subList(0, 3)) {
            assertTrue(text, find(reopened, text) < 0);
        }
        assertTrue(find(reopened, texts.get(3)) >= 0);
    }

    @Test
    public void clearedHistoryStaysGone() throws Exception {
        MainActivity main = SignedInApp.signIn("alice", "alice-pass-1");
        ChatActivity chat = SignedInApp.openChat(main, 5001);
        ListView list = chat.findViewById(R.id.lv_receive_messages);
        ((EditText) chat.findViewById(R.id.et_chat_content)).setText("Gate A clear");
        chat.findViewById(R.id.btn_chat_send).performClick();
        SignedInApp.await("the server's copy stored", () -> find(list, "Gate A clear") >= 0
                && ((MessageEntity) list.getAdapter().getItem(find(list, "Gate A clear"))).getNoticeMsgId() > 0
                && NoticeMessageProcessor.messageQueue.isEmpty() && !NoticeMessageProcessor.processing);

        // the details' clear history, confirmed
        SignedInApp.openDetails(chat).findViewById(R.id.lay_clear_history).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();

        SignedInApp.await("the server forgets the group's messages for alice",
                () -> StandInServer.messageIds(5001, 10001).isEmpty());
        ListView reopened = SignedInApp.openChat(main, 5001).findViewById(R.id.lv_receive_messages);
        assertTrue(find(reopened, "Gate A clear") < 0);
    }

    private static int find(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(((MessageEntity) list.getAdapter().getItem(i)).getContent())) {
                return i;
            }
        }
        return -1;
    }

    /** The row on screen that shows the text. */
    private static View row(ListView list, String text) {
        int position = find(list, text);
        list.setSelection(position);
        ShadowLooper.idleMainLooper();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
