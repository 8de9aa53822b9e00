package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** A group's details, opened from its chat, show the members and managers rows and the edit action by the account's role in the group. */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailsRoleTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void managerSeesMembersManagersAndEdit() throws Exception {
        DetailsActivity details = SignedInApp.openDetails(SignedInApp.openChat(SignedInApp.signIn("alice", "alice-pass-1"), 5001));
        assertTrue(details.findViewById(R.id.linelay_memberlist).isShown());
        assertTrue(details.findViewById(R.id.linelay_managerlist).isShown());
        assertTrue(details.findViewById(R.id.tv_send).isShown());
    }

    @Test
    public void memberSeesNoEdit() throws Exception {
        DetailsActivity details = SignedInApp.openDetails(SignedInApp.openChat(SignedInApp.signIn("bob", "bob-pass-2"), 5001));
        assertFalse(details.findViewById(R.id.tv_send).isShown());
        assertFalse(details.findViewById(R.id.linelay_memberlist).isShown());
    }
}
