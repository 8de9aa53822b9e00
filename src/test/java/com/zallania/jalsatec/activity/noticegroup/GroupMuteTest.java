package com.zallania.jalsatec.activity.noticegroup;

import android.content.Intent;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.entity.GroupEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/** A member mutes a group from its details: the setting reaches the server, whose answer turns the group's mute on. */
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
        SignedInApp.signIn("bob", "bob-pass-2");
        SignedInApp.await("the group list", () -> MainActivity.groupMap.get("5001") != null);
        GroupEntity group = MainActivity.groupMap.get("5001");
        Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("groupEntity", group)).setup();

        // the group details of the open chat, as its member list goes back to them
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)).setup().get();
        details.findViewById(R.id.iv_switch_mute_notifications).performClick();

        SignedInApp.await("the server's answer mutes the group", ChatActivity.currentGroup2::isMute);
        SignedInApp.await("the switch shows it", () -> details.getString(R.string.DetailsActivity_str5)
                .equals(((TextView) details.findViewById(R.id.tv_mute_info)).getText().toString()));
    }
}
