package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.MapReady;
import com.zallania.jalsatec.OtherMember;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.ReunificationStuDB.ReunificationStudentDb;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.PlaceInfo;
import com.zallania.jalsatec.reunification.activity.ChooseReunificationSiteActivity;
import com.zallania.jalsatec.reunification.activity.ReunificationStaticsActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.zxing.CaptureActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/**
 * Group 5001's running reunification (the stand-in's data), from alice's sign-in: its message in
 * the chat opens the reunification screen, which lists the server's students; students released
 * there are kept released on the server; a parent's scanned code opens that parent's student, whose card names it and whose worded release action opens its release; its
 * statistics count the server's students; the user's place at its site is kept on the server and
 * shows on the statistics' site map; the reunification tile has the organisation's buildings with their sites.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = MapReady.class)
public class ReunificationFromChatTest {

    @Before
    public void noCachedStudents() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        // the student cache is a process-wide database; each sign-in here starts without its rows
        new ReunificationStudentDb(RuntimeEnvironment.getApplication()).deleteByGroup("5001");
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** Signs alice in, opens group 5001's chat and its reunification message's enter text. */
    static ActivityController<ReunificationOperateActivity> openFromChat() {
        StandInSignIn.signIn("alice", "alice-pass-1");
        ChatActivity chat = StandInSignIn.openChat(5001, "Riverside High Staff", true);
        ListView messages = chat.findViewById(R.id.lv_receive_messages);
        int[] row = {-1};
        StandInSignIn.await(() -> {
            for (int i = 0; i < messages.getAdapter().getCount(); i++) {
                if (((MessageEntity) messages.getAdapter().getItem(i)).getMsgType() == Constants.CHAT_MESSAGE_TYPE_REUNIFICATION) {
                    row[0] = i;
                }
            }
            // the group's role assignment gives alice her role; the group list, from which she opens the chat, holds the group
            return row[0] >= 0 && ChatActivity.memberCache.get("" + Constants.shortNum) != null
                    && com.zallania.jalsatec.activity.main.MainActivity.groupMap.get("5001") != null;
        }, "the reunification message, the role assignment and the group list");
        messages.getAdapter().getView(row[0], null, messages).findViewById(R.id.tv_reunification_info).performClick();
        Intent open = StandInSignIn.awaitStarted(ReunificationOperateActivity.class);
        return Robolectric.buildActivity(ReunificationOperateActivity.class, open).setup();
    }

    private static String rowTitle(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_node_title)).getText().toString();
    }

    private static String count(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void awaitRows(ListView list, int count) {
        StandInSignIn.await(() -> list.getAdapter().getCount() == count, count + " students listed");
    }

    @Test
    public void reunificationMessageOpensItsStudents() {
        ReunificationOperateActivity operate = openFromChat().get();
        // the running reunification the sync after sign-in named for the group
        assertEquals(77, operate.getIntent().getLongExtra("reunification_id", 0));
        ListView students = operate.findViewById(R.id.lv_students);
        awaitRows(students, 1);
        assertEquals("Cid Park", rowTitle(students, 0));
        operate.findViewById(R.id.tv_operate_state3).performClick();
        awaitRows(students, 2);
        assertEquals("Ann Lee", rowTitle(students, 0));
        assertEquals("Ben Ortiz", rowTitle(students, 1));
    }

    /** Alice starts a reunification in group 5001 while bob has its chat open: his new row's enter text opens the reunification screen. */
    @Test
    public void reunificationStartedByAnotherMemberShowsLiveWithItsEnterText() throws Exception {
        ChatActivity chat = SignedInApp.openChat(SignedInApp.signIn("bob", "bob-pass-2"), 5001);
        StandInSignIn.await(() -> ChatActivity.memberCache.get("" + Constants.shortNum) != null, "bob's role");
        try (OtherMember alice = new OtherMember("alice", "alice-pass-1")) {
            alice.startReunification(5001, "Reunification at the gate", 3);
        }
        ListView messages = chat.findViewById(R.id.lv_receive_messages);
        View[] row = {null};
        StandInSignIn.await(() -> {
            for (int i = 0; i < messages.getAdapter().getCount(); i++) {
                if ("Reunification at the gate".equals(((MessageEntity) messages.getAdapter().getItem(i)).getContent())) {
                    row[0] = messages.getAdapter().getView(i, null, messages);
                }
            }
            return row[0] != null;
        }, "alice's reunification in bob's chat");
        TextView enter = row[0].findViewById(R.id.tv_reunification_info);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        assertNotNull(StandInSignIn.awaitStarted(ReunificationOperateActivity.class));
    }

    @Test
    public void statisticsCountTheServersStudents() {
        MyApplication.googlePlayAvailable = true;
        ReunificationOperateActivity operate = openFromChat().get();
        awaitRows(operate.findViewById(R.id.lv_students), 1);
        operate.findViewById(R.id.tv_statistics).performClick();
        Intent open = StandInSignIn.awaitStarted(ReunificationStaticsActivity.class);
        ReunificationStaticsActivity statics = Robolectric.buildActivity(ReunificationStaticsActivity.class, open).setup().get();
        // the statistics page's counts: missing (Cid Park), transfer (Ann Lee, Ben Ortiz), released
        StandInSignIn.await(() -> count(statics, R.id.tv_Transfer_count).equals("2"), "the counts");
        assertEquals("1", count(statics, R.id.tv_missing_count));
        assertEquals("0", count(statics, R.id.tv_Released_count));
        // its back is the operate screen's: the statistics close, the reunification stays open
        statics.onBackPressed();
        StandInSignIn.await(statics::isFinishing, "the statistics closed");
        assertTrue(!operate.isFinishing());
    }

    @Test
    public void placeAtTheSiteIsKeptOnTheServer() throws Exception {
        MyApplication.googlePlayAvailable = true;
        ReunificationOperateActivity operate = openFromChat().get();
        operate.findViewById(R.id.tv_staff_site).performClick();
        Intent open = StandInSignIn.awaitStarted(ChooseReunificationSiteActivity.class);
        ChooseReunificationSiteActivity chooser = Robolectric.buildActivity(ChooseReunificationSiteActivity.class, open).setup().get();
        StandInSignIn.await(() -> MapReady.of(chooser) != null && MapReady.of(chooser).set.containsKey("OnMapClickListener"), "the map");
        MapReady.of(chooser).fire("OnMapClickListener", new LatLng(33.981, -117.375));
        chooser.findViewById(R.id.tv_send).performClick();
        StandInSignIn.await(chooser::isFinishing, "the place kept");

        JSONArray sites = StandInServer.reunificationStaffLocation(77, Constants.shortNum);
        assertEquals(1, sites.length());
        assertEquals(3, sites.getJSONObject(0).getLong("site_id"));
        assertEquals(33.981, sites.getJSONObject(0).getJSONObject("location").getDouble("lat"), 1e-9);
        assertEquals(-117.375, sites.getJSONObject(0).getJSONObject("location").getDouble("lon"), 1e-9);

        // the statistics' site map shows her where she stands
        operate.findViewById(R.id.tv_statistics).performClick();
        ReunificationStaticsActivity statics = Robolectric.buildActivity(ReunificationStaticsActivity.class,
                StandInSignIn.awaitStarted(ReunificationStaticsActivity.class)).setup().get();
        StandInSignIn.await(() -> MapReady.of(statics) != null, "the site map");
        statics.findViewById(R.id.site_top_menu).performClick();
        StandInSignIn.await(() -> MapReady.of(statics).markers.stream().anyMatch(m ->
                m.getPosition().latitude == 33.981 && m.getPosition().longitude == -117.375), "her place on the site map");
    }

    @Test
    public void reunificationTileHasTheBuildingsSites() {
        StandInSignIn.signIn("alice", "alice-pass-1");
        ChatActivity chat = StandInSignIn.openChat(5001, "Riverside High Staff", true);
        ((GridView) chat.findViewById(R.id.function_grideview)).performItemClick(null, 6, 0);
        Intent open = StandInSignIn.awaitStarted(StartReunificationActivity.class);
        StartReunificationActivity start = Robolectric.buildActivity(StartReunificationActivity.class, open).setup().get();
        // the loading dialog goes with the organisation's buildings
        StandInSignIn.await(() -> !start.buildingLoadingDialog.isShowing(), "the buildings");
        List<PlaceInfo> sites = StartReunificationActivity.buildingSitesMap.get("1");
        assertEquals(1, sites.size());
        assertEquals("North Gym", sites.get(0).getTitle());
        assertEquals(3, sites.get(0).getId());
        assertEquals(0, StartReunificationActivity.buildingSitesMap.get("2").size());
    }

    @Test
    public void twoStudentsReleasedToTheirParents() throws Exception {
        ActivityController<ReunificationOperateActivity> screen = openFromChat();
        ReunificationOperateActivity operate = screen.get();
        ListView students = operate.findViewById(R.id.lv_students);
        operate.findViewById(R.id.tv_operate_state3).performClick();
        awaitRows(students, 2);
        for (String stuId : new String[]{"S-1", "S-2"}) {
            students.getAdapter().getView(0, null, students).findViewById(R.id.tv_move_to_released).performClick();
            ShadowActivity.IntentForResult next = shadowOf(operate).getNextStartedActivityForResult();
            screen.pause();
            ActivityController<ReunificationReleaseActivity> releaseScreen = Robolectric.buildActivity(ReunificationReleaseActivity.class, next.intent).setup();
            ReunificationReleaseActivity release = releaseScreen.get();
            if (stuId.equals("S-1")) {
                // on screen (target/reunification-release.png): the student released, by name, id, school and grade,
                // the three picture squares side by side, the signature slot and Release
                int height = SignedInApp.draw(release, "target/reunification-release.png");
                assertEquals("Ann Lee", ((TextView) release.findViewById(R.id.tv_stu_name)).getText().toString());
                assertEquals("S-1", ((TextView) release.findViewById(R.id.tv_stu_id)).getText().toString());
                assertEquals("Riverside High", ((TextView) release.findViewById(R.id.tv_stu_school)).getText().toString());
                assertEquals("9", ((TextView) release.findViewById(R.id.tv_stu_grade)).getText().toString());
                int[] first = new int[2], third = new int[2];
                release.findViewById(R.id.pic_view1).getLocationInWindow(first);
                release.findViewById(R.id.pic_view3).getLocationInWindow(third);
                assertTrue(first[1] == third[1] && third[0] > first[0]);
                for (int id : new int[]{R.id.tv_stu_name, R.id.pic_view3, R.id.iv_add_signature, R.id.tv_release}) {
                    assertTrue(SignedInApp.onScreen(release.findViewById(id), height));
                }
            }
            // the slot opens the pad over the screen (target/reunification-pad.png)
            release.findViewById(R.id.iv_add_signature).performClick();
            View pad = release.findViewById(R.id.signature_view);
            assertTrue(SignedInApp.onScreen(pad, SignedInApp.draw(release, "target/reunification-pad.png")));
            long now = SystemClock.uptimeMillis();
            pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 40, 30, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 40, 30, 0));
            release.findViewById(R.id.iv_signature_zoom).performClick();
            release.findViewById(R.id.tv_release).performClick();
            StandInSignIn.await(release::isFinishing, "the release of " + stuId);
            releaseScreen.pause().stop().destroy();
            shadowOf(operate).receiveResult(next.intent, shadowOf(release).getResultCode(), shadowOf(release).getResultIntent());
            screen.resume();
            // the cached state follows the server's: one student left to release
            awaitRows(students, stuId.equals("S-1") ? 1 : 0);
        }

        List<JSONObject> released = StandInServer.reunificationReleases();
        assertEquals(2, released.size());
        for (int i = 0; i < 2; i++) {
            assertEquals("S-" + (i + 1), released.get(i).optString("stuId"));
            byte[] signature = StandInServer.keptFile(released.get(i).optString("guardianSignature"));
            assertNotNull(signature);
            assertTrue(signature.length > 0);
        }
        assertEquals("4", new ReunificationStudentDb(operate).queryStudent("S-2", "5001", 77).getCity());
    }

    @Test
    public void parentsCodeOpensThatParentsStudentAndItsRelease() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<ReunificationOperateActivity> screen = openFromChat();
        ReunificationOperateActivity operate = screen.get();
        // each parent's code: the parent, the student, and the card's release action opening the release of that student
        for (String[] code : new String[][]{{"801", "Grace Lee", "Ann Lee"}, {"802", "Luis Ortiz", "Ben Ortiz"}}) {
            operate.findViewById(R.id.iv_scan).performClick();
            ShadowActivity.IntentForResult scan = shadowOf(operate).getNextStartedActivityForResult();
            screen.pause();
            ActivityController<CaptureActivity> scanScreen = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup();
            CaptureActivity scanner = scanScreen.get();
            scanner.onScanResultCallback(new Result(code[0], null, null, BarcodeFormat.QR_CODE));
            assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
            scanScreen.pause().stop().destroy();
            screen.resume();
            shadowOf(operate).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());

            Intent details = StandInSignIn.awaitStarted(ReunificationStudentDetailsActivity.class);
            ReunificationStudentDetailsActivity parent = Robolectric.buildActivity(ReunificationStudentDetailsActivity.class, details).setup().get();
            assertEquals(code[1], parent.parent_name_tv.getText().toString());
            JSONObject children = new JSONObject(details.getStringExtra("data")).getJSONObject("data");
            assertEquals(1, children.getJSONArray("childs").length());
            assertEquals(code[2], children.getJSONArray("childs").getJSONObject(0).getString("name"));
            // on screen (target/reunification-parent-801.png, -802): the student's card, by name, with its release action
            View release = parent.studentBindingList.get(0).infoLayout;
            assertTrue(SignedInApp.onScreen(release, SignedInApp.draw(parent, "target/reunification-parent-" + code[0] + ".png")));
            assertEquals(code[2], parent.studentBindingList.get(0).nameText.getText().toString());
            SignedInApp.tapText(parent, "Release");
            ReunificationReleaseActivity releaseScreen = Robolectric.buildActivity(ReunificationReleaseActivity.class,
                    StandInSignIn.awaitStarted(ReunificationReleaseActivity.class)).setup().get();
            assertEquals(code[2], ((TextView) releaseScreen.findViewById(R.id.tv_stu_name)).getText().toString());
        }
    }
}
