package com.zallania.jalsatec.activity.myservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.ApplyDao;
import com.zallania.jalsatec.OtherMember;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.main.NotificationCenterActivity;
import com.zallania.jalsatec.entity.Notice;
import com.zallania.jalsatec.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * Joining a group: a group found by its scanned id on the subscribe screen (the groups tab's add menu) is
 * applied to, and the server keeps the application; the group's manager, signed in, has the
 * group's applications listed in the notification center.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinApplyTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void aGroupFoundByItsScannedIdIsAppliedTo() throws Exception {
        NoticeGroupsActivity groups = groupsTab(SignedInApp.signIn("carol", "carol-pass-3"));
        groups.findViewById(R.id.iv_add).performClick();
        groups.findViewById(R.id.subscribe_view).performClick();
        SubscribeActivity subscribe = Robolectric.buildActivity(SubscribeActivity.class,
                shadowOf(groups).getNextStartedActivity()).setup().get();
        // the group's QR code scanned from the scan button (its id, as the scanner hands it back)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        subscribe.findViewById(R.id.img_scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(subscribe).getNextStartedActivityForResult();
        shadowOf(subscribe).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("qrcode", "5001"));
        ListView found = subscribe.findViewById(R.id.lv_pending_review_subscribes);
        SignedInApp.await("the group found", () -> {
            ShadowLooper.idleMainLooper();
            return found.getAdapter() != null && found.getAdapter().getCount() == 1;
        });
        found.getAdapter().getView(0, null, found).findViewById(R.id.img_apply).performClick();
        SignedInApp.await("the application kept", () -> StandInServer.joinApplicants("Riverside High Staff").contains(10003L));
    }

    /** The group's creator signing in has the group's applications (Carol's, from her device) listed in the notification center. */
    @Test
    public void theGroupsApplicationsAreListedToItsManager() throws Exception {
        StandInServer.start();
        try (OtherMember carol = new OtherMember("carol", "carol-pass-3")) {
            carol.applyToJoin(5001);
            SignedInApp.await("the application kept", () -> StandInServer.joinApplicants("Riverside High Staff").contains(10003L));
        }
        NoticeGroupsActivity groups = groupsTab(SignedInApp.signIn("alice", "alice-pass-1"));
        SignedInApp.await("Carol's application", () -> {
            ShadowLooper.idleMainLooper();
            return new ApplyDao().findPending().size() == 1;
        });
        Notice apply = (Notice) new ApplyDao().findPending().get(0);
        assertEquals(5001, apply.getCreateTime());
        assertEquals(10003, apply.getUpdateTime());
        assertEquals("Carol Diaz", apply.getContent());

        // the groups tab's notification center row opens it
        SignedInApp.await("the notification center row", () -> {
            ShadowLooper.idleMainLooper();
            return NoticeGroupsActivity.groupList.stream().anyMatch(g -> g.getGroupId() == -3);
        });
        ListView list = groups.findViewById(R.id.lv_noticegroups);
        for (int i = 0; i < NoticeGroupsActivity.groupList.size(); i++) {
            if (NoticeGroupsActivity.groupList.get(i).getGroupId() == -3) {
                list.performItemClick(null, i, i);
            }
        }
        NotificationCenterActivity center = Robolectric.buildActivity(NotificationCenterActivity.class,
                SignedInApp.awaitStarted(NotificationCenterActivity.class)).setup().get();
        ListView rows = center.findViewById(R.id.lv_apply);
        boolean listed = false;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            listed |= rows.getAdapter().getItem(i) instanceof Notice;
        }
        assertTrue(listed);
    }

    @Test
    public void anAccountsAppliesAreDeletedByItsName() throws Exception {
        Notice apply = new Notice();
        apply.setCreateTime(5001);
        apply.setUpdateTime(10003);
        Constants.account = "applies-b";
        new ApplyDao().addApply(apply);
        Constants.account = "applies-a";
        new ApplyDao().addApply(apply);

        new ApplyDao().deleteByAccount("applies-b");
        assertEquals(1, new ApplyDao().findPending().size());
        Constants.account = "applies-b";
        assertEquals(0, new ApplyDao().findPending().size());
    }

    private static NoticeGroupsActivity groupsTab(MainActivity main) {
        return Robolectric.buildActivity(NoticeGroupsActivity.class,
                shadowOf(shadowOf(main.getTabHost()).getSpecByTag(MainActivity.TAB_GROUPS)).getContentAsIntent()).setup().get();
    }
}
