package com.zallania.jalsatec.activity.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** A member removed in the circle editor (its row's swipe-menu delete, then submit) leaves the group on the server. */
@RunWith(RobolectricTestRunner.class)
public class CircleMemberEditTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void memberRemovedInTheEditorLeavesTheGroupOnTheServer() throws Exception {
        // alice's circle, its chat opened from the groups tab, and its editor from the chat's details
        standin.DeviceKeyStore.install();
        ChatActivity chat = SignedInApp.openChat(SignedInApp.signIn("alice", "alice-pass-1"), 5003);
        CircleEditActivity editor = Robolectric.buildActivity(CircleEditActivity.class,
                SignedInApp.openEditor(chat, CircleEditActivity.class)).setup().get();
        ListView list = editor.findViewById(R.id.lv_members);
        View carolRow = null;
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() && carolRow == null; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if ("Carol Diaz".equals(((TextView) row.findViewById(R.id.tv_member_id)).getText().toString())) {
                carolRow = row;
            }
        }
        assertNotNull("Carol's row", carolRow);
        // the swipe menu (the row's second part) holds the delete item
        ((ViewGroup) ((ViewGroup) carolRow).getChildAt(1)).getChildAt(0).performClick();
        editor.findViewById(R.id.tv_send).performClick();

        SignedInApp.await("the server's answer to the member change", editor::isFinishing);
        Map<Long, Integer> members = StandInServer.groupMembers("Lunch Circle");
        assertTrue(members.toString(), !members.containsKey(10003L));
        assertEquals(Integer.valueOf(2), members.get(10001L));
    }
}
