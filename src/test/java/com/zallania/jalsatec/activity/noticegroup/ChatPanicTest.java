package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        SignedInApp.signIn("alice", "alice-pass-1");
        SignedInApp.await("the group list", () -> MainActivity.groupMap.get("5001") != null);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ChatActivity.class).putExtra("groupEntity", MainActivity.groupMap.get("5001"))).setup().get();

        GridView tiles = chat.findViewById(R.id.function_grideview);
        tiles.performItemClick(tiles.getAdapter().getView(1, null, tiles), 1, 0);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("Alice Moreno started a panic", ((android.widget.TextView) notice.findViewById(R.id.tv_send_panic_info)).getText().toString());

        SignedInApp.await("the panic on the server", () -> !StandInServer.messages(5001, 17).isEmpty());
        assertTrue(StandInServer.messages(5001, 17).get(0), StandInServer.messages(5001, 17).get(0).startsWith("10001: "));
        assertEquals(1, StandInServer.messages(5001, 17).size());
        SignedInApp.await("the answer closes the notice", () -> !notice.isShowing());
        assertFalse(notice.isShowing());
    }
}
