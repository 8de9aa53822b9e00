package com.zallania.jalsatec.activity.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao3;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** A member removed in the circle editor (its row's swipe-menu delete, then submit) leaves the group on the server. */
@RunWith(RobolectricTestRunner.class)
public class CircleMemberEditTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void memberRemovedInTheEditorLeavesTheGroupOnTheServer() {
        StandInSignIn.signIn("alice", "alice-pass-1");
        StandInSignIn.await(() -> MainActivity.groupMap.get("5001") != null, "the group list");
        UserInfo alice = new UserInfo();
        alice.setUserId(10001);
        alice.setName("Alice Moreno");
        alice.setRole(Constants.GROUP_ROLE_CREATER);
        UserInfo bob = new UserInfo();
        bob.setUserId(10002);
        bob.setName("Bob Chen");
        bob.setRole(Constants.GROUP_ROLE_MEMBER);
        new GroupMemberDao3().saveMembers(new ArrayList<>(Arrays.asList(alice, bob)), "alice", "5001");
        GroupEntity group = MainActivity.groupMap.get("5001");

        // as the group details open the editor
        CircleEditActivity editor = Robolectric.buildActivity(CircleEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CircleEditActivity.class).putExtra("group", group))
                .setup().get();
        ListView list = editor.findViewById(R.id.lv_members);
        View bobRow = null;
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() && bobRow == null; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if ("Bob Chen".equals(((TextView) row.findViewById(R.id.tv_member_id)).getText().toString())) {
                bobRow = row;
            }
        }
        assertNotNull("Bob's row", bobRow);
        // the swipe menu (the row's second part) holds the delete item
        ((ViewGroup) ((ViewGroup) bobRow).getChildAt(1)).getChildAt(0).performClick();
        editor.findViewById(R.id.tv_send).performClick();

        StandInSignIn.await(editor::isFinishing, "the server's answer to the member change");
        Map<Long, Integer> members = StandInServer.groupMembers("Riverside High Staff");
        assertTrue(members.toString(), !members.containsKey(10002L));
        assertEquals(Integer.valueOf(2), members.get(10001L));
    }
}
