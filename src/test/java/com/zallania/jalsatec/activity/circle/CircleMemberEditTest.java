package com.zallania.jalsatec.activity.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * A member removed in the circle editor (its row's swipe-menu delete, then submit) leaves the group on the server;
 * members added by id join it, up to the most members the server gives the account (one past is refused).
 */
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

    @Test
    public void membersAddedUpToTheAccountsLimitAndNoMore() throws Exception {
        standin.DeviceKeyStore.install();
        ChatActivity chat = SignedInApp.openChat(SignedInApp.signIn("alice", "alice-pass-1"), 5003);
        CircleEditActivity editor = Robolectric.buildActivity(CircleEditActivity.class,
                SignedInApp.openEditor(chat, CircleEditActivity.class)).setup().get();
        int limit = StandInServer.circleMemberLimit("alice");
        SignedInApp.await("alice's member limit", () -> MainActivity.groupLimits.getMaxMembers() == limit);
        ListView list = editor.findViewById(R.id.lv_members);
        // the circle filled by member ids up to two short of the limit, then Bob and Erin fill it
        for (int i = list.getAdapter().getCount() - list.getHeaderViewsCount(); i < limit - 2; i++) {
            add(editor, 20000 + i);
        }
        add(editor, 10002);
        add(editor, 10005);
        assertEquals(limit, list.getAdapter().getCount() - list.getHeaderViewsCount());
        // one past the limit: refused
        add(editor, 10006);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MyMessageDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        editor.findViewById(R.id.tv_send).performClick();

        SignedInApp.await("the server's answer to the member change", editor::isFinishing);
        Map<Long, Integer> members = StandInServer.groupMembers("Lunch Circle");
        assertTrue(members.toString(), members.containsKey(10002L) && members.containsKey(10005L) && !members.containsKey(10006L));
    }

    @Test
    public void membersAddedAreListedWhenTheEditorOpensAgain() throws Exception {
        standin.DeviceKeyStore.install();
        ChatActivity chat = SignedInApp.openChat(SignedInApp.signIn("alice", "alice-pass-1"), 5003);
        CircleEditActivity editor = Robolectric.buildActivity(CircleEditActivity.class,
                SignedInApp.openEditor(chat, CircleEditActivity.class)).setup().get();
        add(editor, 10004);
        add(editor, 10006);
        editor.findViewById(R.id.tv_send).performClick();
        SignedInApp.await("the server's answer to the member change", editor::isFinishing);
        assertEquals(4, StandInServer.groupMembers("Lunch Circle").size());

        // the editor opened again from the chat's details lists the four
        ListView list = Robolectric.buildActivity(CircleEditActivity.class,
                SignedInApp.openEditor(chat, CircleEditActivity.class)).setup().get().findViewById(R.id.lv_members);
        SignedInApp.await("the four members listed", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 4);
    }

    @Test
    public void anAuditChangeIsNotLeftWithoutAsking() throws Exception {
        standin.DeviceKeyStore.install();
        ChatActivity chat = SignedInApp.openChat(SignedInApp.signIn("alice", "alice-pass-1"), 5003);
        CircleEditActivity editor = Robolectric.buildActivity(CircleEditActivity.class,
                SignedInApp.openEditor(chat, CircleEditActivity.class)).setup().get();
        SignedInApp.await("the circle's info from the server", () -> !editor.memberTimestamp.equals(""));
        editor.findViewById(R.id.lay_audit).performClick();
        editor.onBackPressed();
        assertFalse(editor.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof MyMessageDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** Types a member id in the editor's id box and taps its add button. */
    private static void add(CircleEditActivity editor, long id) {
        assertTrue(editor.findViewById(R.id.et_membersId).isShown() && editor.findViewById(R.id.img_add_circle_members).isShown());
        ((EditText) editor.findViewById(R.id.et_membersId)).setText("" + id);
        editor.findViewById(R.id.img_add_circle_members).performClick();
    }
}
