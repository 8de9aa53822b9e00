package com.zallania.jalsatec.activity.noticegroup;

import static com.zallania.jalsatec.ScreenOpens.opens;
import static com.zallania.jalsatec.ScreenOpens.to;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.circle.ChooseCircleMemberActivity;
import com.zallania.jalsatec.activity.circle.CircleEditActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.DeviceKeyStore;
import standin.StandInServer;

/**
 * The pickers and pages a group's chat opens, with their layout: the circle's member picker (alice's circle editor's
 * contacts button), the SMS receivers and their search (her group chat's SMS screen); in her group's chat, from the
 * Intent their callers build, the reunification buildings and sites (the server's group runs a reunification, so the
 * chat opens its operation rather than its start screen), the tip's video (opened on a permission answer), a roster
 * event (no roster event is in the server's data).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ChatPickerScreensTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** Alice signs in and opens the chat of her group of this id from the groups tab. */
    private static ChatActivity aliceChat(long group) throws InterruptedException {
        DeviceKeyStore.install();   // the group's members are kept encrypted
        return SignedInApp.openChat(SignedInApp.signIn("alice", "alice-pass-1"), group);
    }

    @Test
    public void circleMemberPickerOpens() throws Exception {
        // the circle editor's contacts button, once it has listed the contacts
        CircleEditActivity editor = Robolectric.buildActivity(CircleEditActivity.class,
                SignedInApp.openEditor(aliceChat(5003), CircleEditActivity.class)).setup().get();
        editor.findViewById(R.id.iv_add_by_contact).performClick();
        opens(SignedInApp.awaitStarted(ChooseCircleMemberActivity.class), R.id.members_listview);
    }

    @Test
    public void smsOrEmailReceiversAndTheirSearchOpen() throws Exception {
        // the chat's SMS screen's group receivers (ExtMembersActivity) and their search
        aliceChat(5001).findViewById(R.id.iv_chat_send_sms).performClick();
        SendSMSorEmailActivity sms = Robolectric.buildActivity(SendSMSorEmailActivity.class,
                SignedInApp.awaitStarted(SendSMSorEmailActivity.class)).setup().get();
        sms.findViewById(R.id.tv_edit_or_edit1).performClick();
        ExtMembersActivity receivers = (ExtMembersActivity) opens(SignedInApp.awaitStarted(ExtMembersActivity.class), R.id.tv_common_title);
        receivers.findViewById(R.id.tv_search_view).performClick();
        opens(SignedInApp.awaitStarted(SmsOrEmailMembersSearchActivity.class), R.id.tv_common_title);
    }

    @Test
    public void reunificationBuildingAndSitePickersOpen() throws Exception {
        // StartReunificationActivity's building and site rows
        aliceChat(5001);
        opens(to(StartReunificationBuildingsActivity.class), R.id.lv_schools);
        opens(to(StartReunificationSitesActivity.class), R.id.lv_sites);
    }

    @Test
    public void tipVideoRecorderOpens() throws Exception {
        // the tip screen's video button
        aliceChat(5001);
        opens(to(RecordVideoActivity.class).putExtra("groupid", 5001L).putExtra("isTipFileRecord", true), R.id.iv_record_before);
    }

    @Test
    public void rosterEventPageOpens() throws Exception {
        // a roster event's bubble in the chat (RosterEventClickListener)
        aliceChat(5001);
        opens(to(RosterEventActivity.class).putExtra("url", "https://localhost/api/rosterEvent?resource_id=2&group_id=5001"
                + "&user_id=10001&token=t&event_uuid=e1"), R.id.web_view);
    }

    @Test
    public void rosterEventPagesPlainSmsLinkOpensMessaging() throws Exception {
        // a page's "sms:" link with no "?body=" part
        aliceChat(5001);
        RosterEventActivity page = (RosterEventActivity) opens(to(RosterEventActivity.class).putExtra("url",
                "https://localhost/api/rosterEvent?resource_id=2&group_id=5001&user_id=10001&token=t&event_uuid=e1"), R.id.web_view);
        WebView web = page.findViewById(R.id.web_view);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sms:5551234"));
        Intent sms = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:5551234", sms.getDataString());
    }
}
