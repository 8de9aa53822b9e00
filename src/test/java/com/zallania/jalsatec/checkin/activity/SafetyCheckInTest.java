package com.zallania.jalsatec.checkin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * Safety check-in: the template list offers the group's safety check-ins from the server; a manager's tap starts one at once,
 * kept as the group's message and listed as ongoing, and its row opens the manager's screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class SafetyCheckInTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void safetyCheckInStartsFromTheListAndIsListed() throws Exception {
        ChatActivity chat = SignedInApp.groupChat("alice", "alice-pass-1");
        CheckInTypeListActivity templates = CheckInSteps.templates(CheckInSteps.checkIns(chat), 0);
        StandInSignIn.await(() -> templates.safetyListView.getAdapter().getCount() == 2, "the server's safety check-ins");
        templates.safetyListView.performItemClick(null, 0, 0);
        Robolectric.buildActivity(CheckInTypeDetailsActivity.class,
                StandInSignIn.awaitStarted(CheckInTypeDetailsActivity.class)).setup();
        StandInSignIn.await(() -> TemplateCheckInSendTest.checkInMessage() != null, "the started check-in's message");
        assertEquals("Are you safe?", TemplateCheckInSendTest.checkInMessage().getMessageContent());

        CheckInListActivity list = CheckInSteps.checkIns(chat);
        StandInSignIn.await(() -> list.ongoingList.size() == 1, "the ongoing check-in list");
        assertEquals("Are you safe?", list.ongoingList.get(0).getCheckInName());
        assertEquals(0, list.ongoingList.get(0).getReportState());
        // the manager opens it from the list: reported, unreported and own-report tabs
        list.ongoingAdapter.getView(0, null, list.ongoingListView).performClick();
        ManagerCheckInActivity manager = Robolectric.buildActivity(ManagerCheckInActivity.class,
                StandInSignIn.awaitStarted(ManagerCheckInActivity.class)).setup().get();
        org.robolectric.shadows.ShadowTabHost tabs = org.robolectric.Shadows.shadowOf(manager.getTabHost());
        assertEquals(R.id.myreported_lay, org.robolectric.Shadows.shadowOf(tabs.getSpecByTag("three")).getContentViewId());
        // the action button's select mode (target/manager-checkin.png): the letter bar beside the members, the buttons still in sight
        View action = manager.findViewById(R.id.tv_switch_check_in2);
        assertTrue(action.isEnabled());
        action.performClick();
        assertEquals(View.VISIBLE, manager.sideBar.getVisibility());
        int height = SignedInApp.draw(manager, "target/manager-checkin.png");
        assertTrue(SignedInApp.onScreen(manager.sideBar, height));
        assertTrue(SignedInApp.onScreen(action, height));
    }
}
