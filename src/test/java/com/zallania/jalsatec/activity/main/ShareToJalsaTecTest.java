package com.zallania.jalsatec.activity.main;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Text shared from another app goes to the group picked in the share screen and is sent there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ShareToJalsaTecTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void sharedTextIsSentToThePickedGroup() throws Exception {
        SignedInApp.signIn("alice", "alice-pass-1");
        SignedInApp.await("the group list", () -> MainActivity.groupMap.get("5001") != null);
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Bus 4 is late today")
                .setClass(RuntimeEnvironment.getApplication(), ShareToJalsaTecActivity.class);
        ShareToJalsaTecActivity screen = Robolectric.buildActivity(ShareToJalsaTecActivity.class, share).setup().get();
        ListView groups = screen.findViewById(R.id.lv_search_groups);
        groups.getAdapter().getView(0, null, groups).findViewById(R.id.lay_group).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.positive_btn).performClick();

        Intent chatIntent = SignedInApp.awaitStarted(ChatActivity.class);
        long groupId = ((GroupEntity) chatIntent.getSerializableExtra("groupEntity")).getGroupId();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
        assertEquals("Bus 4 is late today", ((EditText) chat.findViewById(R.id.et_chat_content)).getText().toString());
        chat.findViewById(R.id.btn_chat_send).performClick();
        SignedInApp.await("the server takes the shared text into the group", () -> {
            for (MessageEntity m : new MessageDao().queryMessages("" + groupId, 20, 0L)) {
                if ("Bus 4 is late today".equals(m.getContent()) && m.getNoticeId() > 0) {
                    return true;
                }
            }
            return false;
        });
    }
}
