package com.zallania.jalsatec.activity.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.GroupEntity;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * A circle made from the groups tab's create-circle view, in the menu its add icon opens, opens the new circle's chat;
 * bob makes two in a row. A new circle's editor shows no member box.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class CircleCreateTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void eachNewCircleOpensItsChat() throws Exception {
        MainActivity main = SignedInApp.signIn("bob", "bob-pass-2");
        for (String name : new String[]{"Book Club", "Chess Club"}) {
            // the tab's title bar stands above its list, the menu shows only once the add icon is tapped
            // (target/groups-tab.png, target/groups-menu.png)
            NoticeGroupsActivity tab = SignedInApp.groupsTab(main);
            View title = tab.findViewById(R.id.tv_common_title), list = tab.findViewById(R.id.lv_noticegroups);
            View circle = tab.findViewById(R.id.create_circle_view);
            int[] t = new int[2], l = new int[2];
            assertTrue(SignedInApp.onScreen(title, SignedInApp.draw(tab, "target/groups-tab.png")) && !circle.isShown());
            title.getLocationInWindow(t);
            list.getLocationInWindow(l);
            assertTrue(t[1] + title.getHeight() <= l[1]);
            tab.findViewById(R.id.iv_add).performClick();
            assertTrue(SignedInApp.onScreen(circle, SignedInApp.draw(tab, "target/groups-menu.png")));
            circle.performClick();
            CircleEditActivity editor = Robolectric.buildActivity(CircleEditActivity.class,
                    SignedInApp.awaitStarted(CircleEditActivity.class)).setup().get();
            ((EditText) editor.findViewById(R.id.et_circle_name)).setText(name);
            // a new circle offers no member box: members are added once it is saved
            for (int id : new int[]{R.id.et_membersId, R.id.img_add_circle_members, R.id.img_scan, R.id.lv_members}) {
                assertFalse(editor.findViewById(id).isShown());
            }
            editor.findViewById(R.id.tv_send).performClick();

            Intent chat = SignedInApp.awaitStarted(ChatActivity.class);
            GroupEntity opened = (GroupEntity) chat.getSerializableExtra("groupEntity");
            Map<Long, Integer> members = StandInServer.groupMembers(name);
            assertNotNull(name + " on the server", members);
            assertEquals(name, opened.getNoticeGroupName());
            assertEquals(Integer.valueOf(2), members.get(10002L));
        }
    }
}
