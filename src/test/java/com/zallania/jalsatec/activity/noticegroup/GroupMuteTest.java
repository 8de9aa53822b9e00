package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.support.GroupDetailsProcessor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/** A member mutes a group from its details: the server keeps the member's mute, and the group's details it sends back carry it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class GroupMuteTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void muteSwitchMutesTheGroup() throws Exception {
        MainActivity main = SignedInApp.signIn("bob", "bob-pass-2");
        // the groups tab, as a tap on it opens it, lists the groups
        Robolectric.buildActivity(NoticeGroupsActivity.class,
                shadowOf(shadowOf(main.getTabHost()).getSpecByTag(MainActivity.TAB_GROUPS)).getContentAsIntent()).setup();
        SignedInApp.await("the group list", () -> {
            ShadowLooper.idleMainLooper();
            return NoticeGroupsActivity.groupList.contains(MainActivity.groupMap.get("5001"));
        });
        GroupEntity group = MainActivity.groupMap.get("5001");
        Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("groupEntity", group)).setup();

        // the group details of the open chat, as its member list goes back to them
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)).setup().get();
        MainActivity.groupDetailBytes.remove("5001");
        details.findViewById(R.id.iv_switch_mute_notifications).performClick();

        SignedInApp.await("the switch shows it", () -> details.getString(R.string.DetailsActivity_str5)
                .equals(((TextView) details.findViewById(R.id.tv_mute_info)).getText().toString()));
        assertTrue(StandInServer.groupMuted("Riverside High Staff", 10002));
        // the group's details asked after the answer carry the member's mute as the server keeps it
        SignedInApp.await("the group's details", () -> MainActivity.groupDetailBytes.containsKey("5001")
                && !GroupDetailsProcessor.groupDetailsProcessThreadRunning);
        assertTrue(ChatActivity.currentGroup2.isMute());
    }
}
