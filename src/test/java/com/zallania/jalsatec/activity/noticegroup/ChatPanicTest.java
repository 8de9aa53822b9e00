package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The chat's panic tile sends the group a panic from the member; its notice names her and closes on the server's answer. */
@RunWith(RobolectricTestRunner.class)
public class ChatPanicTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void thePanicTileSendsAPanicToTheGroup() throws Exception {
        ChatActivity chat = SignedInApp.openChat(SignedInApp.signIn("alice", "alice-pass-1"), 5001);

        GridView tiles = chat.findViewById(R.id.function_grideview);
        tiles.performItemClick(tiles.getAdapter().getView(1, null, tiles), 1, 0);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("Alice Moreno started a panic", ((TextView) notice.findViewById(R.id.tv_send_panic_info)).getText().toString());

        SignedInApp.await("the panic on the server", () -> !StandInServer.messages(5001, 17).isEmpty());
        assertTrue(StandInServer.messages(5001, 17).get(0), StandInServer.messages(5001, 17).get(0).startsWith("10001: "));
        assertEquals(1, StandInServer.messages(5001, 17).size());
        SignedInApp.await("the answer closes the notice", () -> !notice.isShowing());
        assertFalse(notice.isShowing());
        // alice's own row: her panic, in a sent (right) bubble
        ListView rows = chat.findViewById(R.id.lv_receive_messages);
        int last = rows.getAdapter().getCount() - 1;
        View row = rows.getAdapter().getView(last, null, rows);
        assertEquals("Alice Moreno started a panic", ((TextView) row.findViewById(R.id.tv_msg_text_content)).getText().toString());
        assertEquals(1, rows.getAdapter().getItemViewType(last));
    }
}
