package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** A chat row whose tap goes through the chat's handler opens what the row names. */
@RunWith(RobolectricTestRunner.class)
public class ChatRowTapTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** Group 5002's chat holds the map Carol shared on the map page; alice's tap on its row opens that map of the group. */
    @Test
    public void aSharedMapsRowOpensTheMap() throws Exception {
        ChatActivity chat = SignedInApp.openChat(SignedInApp.signIn("alice", "alice-pass-1"), 5002);
        ListView rows = chat.findViewById(R.id.lv_receive_messages);
        int[] row = {-1};
        SignedInApp.await("the shared map's row", () -> {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                TextView text = rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_msg_text_content);
                if (text.getText().toString().equals("Chat Activity str101 Evacuation routes")) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        rows.getAdapter().getView(row[0], null, rows).findViewById(R.id.bubbleLay).performClick();

        Intent map = SignedInApp.awaitStarted(MapShareActivity.class);
        assertEquals(71, map.getLongExtra("map_id", 0));
        assertEquals(5002, map.getLongExtra("group_id", 0));
    }

    /** On the map that row opens, a page's SMS link without a body opens the SMS app for that number. */
    @Test
    public void aMapPagesSmsLinkWithoutABodyOpensTheSmsApp() throws Exception {
        ChatActivity chat = SignedInApp.openChat(SignedInApp.signIn("alice", "alice-pass-1"), 5002);
        ListView rows = chat.findViewById(R.id.lv_receive_messages);
        int[] row = {-1};
        SignedInApp.await("the shared map's row", () -> {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                TextView text = rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_msg_text_content);
                if (text.getText().toString().equals("Chat Activity str101 Evacuation routes")) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        rows.getAdapter().getView(row[0], null, rows).findViewById(R.id.bubbleLay).performClick();
        MapShareActivity map = Robolectric.buildActivity(MapShareActivity.class,
                SignedInApp.awaitStarted(MapShareActivity.class)).setup().get();
        WebView page = map.findViewById(R.id.web_view);

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "sms:5550100");
        Intent sms = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:5550100", sms.getDataString());
    }
}
