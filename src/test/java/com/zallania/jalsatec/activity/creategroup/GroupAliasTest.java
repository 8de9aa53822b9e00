package com.zallania.jalsatec.activity.creategroup;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.DetailsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        ChatActivity chat = SignedInApp.openChat(SignedInApp.signIn("bob", "bob-pass-2"), 5001);
        SignedInApp.openDetails(chat).findViewById(R.id.linelay_alains).performClick();
        GroupAliasActivity alias = Robolectric.buildActivity(GroupAliasActivity.class,
                SignedInApp.awaitStarted(GroupAliasActivity.class)).setup().get();
        ((EditText) alias.findViewById(R.id.et_set_alias)).setText("Coach Bob");
        alias.findViewById(R.id.tv_send).performClick();

        // the server's answer returns to the group details with the new alias
        SignedInApp.awaitStarted(DetailsActivity.class);
        assertEquals("Coach Bob", ChatActivity.currentGroup2.getAlias());
    }
}
