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
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = CheckInSteps.TabBar.class)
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
        ManagerCheckInActivity manager = CheckInSteps.manager(StandInSignIn.awaitStarted(ManagerCheckInActivity.class));
        StandInSignIn.await(() -> manager.displayList2.size() == 3 && manager.unreportedMembers.size() == 2, "the details");
        org.robolectric.shadows.ShadowTabHost tabs = org.robolectric.Shadows.shadowOf(manager.getTabHost());
        assertEquals(R.id.myreported_lay, org.robolectric.Shadows.shadowOf(tabs.getSpecByTag("three")).getContentViewId());
        // the action button's select mode lists the members to pick from, with the letter bar beside them
        View action = manager.findViewById(R.id.tv_switch_check_in2);
        assertTrue(action.isEnabled());
        action.performClick();
        assertEquals(View.VISIBLE, manager.sideBar.getVisibility());
        StandInSignIn.await(() -> manager.unreportedMembers.size() == 3, "the select-all row and the two members");
        // each tab's page alone, as TabHost shows it (Robolectric's leaves all three shown): target/manager-checkin-N.png
        int[] pages = {R.id.reported_lay, R.id.unreported_lay, R.id.myreported_lay};
        android.view.ViewGroup[] rows = {manager.contactListView, manager.refreshListView, manager.optionsLayout};
        View[] buttons = {manager.closeButton, action, manager.submitButton};
        for (int tab = 0; tab < 3; tab++) {
            for (int page = 0; page < 3; page++) {
                manager.findViewById(pages[page]).setVisibility(page == tab ? View.VISIBLE : View.GONE);
            }
            int height = SignedInApp.draw(manager, "target/manager-checkin-" + tab + ".png");
            // its rows (the options, the members, the own report's options) and its button inside the window
            assertTrue(rows[tab].getChildCount() >= 2);
            assertTrue(SignedInApp.onScreen(rows[tab].getChildAt(rows[tab].getChildCount() - 1), height));
            assertTrue(SignedInApp.onScreen(buttons[tab], height));
        }
        // the members' letter bar gives each of its 27 letters a line of the letters' height
        assertTrue(manager.sideBar.getHeight() >= 27 * manager.getResources().getDimension(R.dimen.content_smallest_text));
    }
}
