package com.zallania.jalsatec.activity.creategroup;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.DetailsActivity;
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

/** The alias a member gives themself in a group's details is taken by the server and kept for the open group. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class GroupAliasTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void savedAliasIsTakenByTheServer() throws Exception {
        SignedInApp.signIn("bob", "bob-pass-2");
        SignedInApp.await("the group list", () -> MainActivity.groupMap.get("5001") != null);
        GroupEntity group = MainActivity.groupMap.get("5001");
        Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("groupEntity", group)).setup();

        // as the group details' alias row opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupAliasActivity.class)
                .putExtra("alias", ChatActivity.currentGroup2.getAlias()).putExtra("groupid", 5001L)
                .putExtra("isMute", (byte) 0);
        GroupAliasActivity alias = Robolectric.buildActivity(GroupAliasActivity.class, intent).setup().get();
        ((EditText) alias.findViewById(R.id.et_set_alias)).setText("Coach Bob");
        alias.findViewById(R.id.tv_send).performClick();

        // the server's answer returns to the group details with the new alias
        SignedInApp.awaitStarted(DetailsActivity.class);
        assertEquals("Coach Bob", ChatActivity.currentGroup2.getAlias());
    }
}
