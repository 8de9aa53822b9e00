package com.zallania.android.mobile_emergency.app.activity.notice;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.OrgHub;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.utils.Constants;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import standin.DeviceKeyStore;

/** Test steps: a notice group's thread (carol's Front office) from the hub's notice tile, and taps on its rows that carry a file. */
public final class NoticeThreadSteps {
    private NoticeThreadSteps() {
    }

    /** Carol signed in from the launcher opens the Front office thread from her hub's notice tile; its first opening lists the server's notices. */
    public static InternalNoticeSendActivity frontOffice() throws Exception {
        InternalNoticeSendActivity thread = open("carol", "carol-pass-3", "Front office");
        SignedInApp.await("the group's notices from the server", () -> {
            ShadowLooper.idleMainLooper();
            return thread.notices.size() == 4;
        });
        return thread;
    }

    /** The account signed in from the launcher opens this group's thread from its hub's notice tile. */
    public static InternalNoticeSendActivity open(String account, String password, String group) throws Exception {
        return open(groups(account, password, group), group);
    }

    /** The account signed in from the launcher opens its notice groups from its hub's notice tile, once they list this group. */
    public static InternalNoticeActiviy groups(String account, String password, String group) throws Exception {
        DeviceKeyStore.install();   // downloaded files are kept encrypted
        BusinessMainActivity hub = OrgHub.open(account, password);
        InternalNoticeActiviy groups = Robolectric.buildActivity(InternalNoticeActiviy.class,
                OrgHub.tap(hub, hub.getString(R.string.ORGNOTICE_emergency_str188))).setup().get();
        SignedInApp.await("the server's notice group", () -> {
            ShadowLooper.idleMainLooper();
            return groups.noticeList.stream().anyMatch(g -> group.equals(g.getName()));
        });
        return groups;
    }

    /** A tap on this group's row in the notice groups opens its thread. */
    public static InternalNoticeSendActivity open(InternalNoticeActiviy groups, String group) {
        for (int i = 0; i < groups.noticeList.size(); i++) {
            if (group.equals(groups.noticeList.get(i).getName())) {
                ((ListView) groups.findViewById(R.id.notice_list)).performItemClick(null, i, 0);
            }
        }
        Intent open = shadowOf(groups).getNextStartedActivity();
        return Robolectric.buildActivity(InternalNoticeSendActivity.class, open).setup().get();
    }

    /** Taps the row of the notice that carries this file: the first tap downloads it, a tap on the downloaded row opens it. */
    public static void tap(InternalNoticeSendActivity thread, String file) throws InterruptedException {
        Thread.sleep(600);   // the rows take no tap within 500 ms of the last
        ListView rows = thread.findViewById(R.id.his_notice_list);
        for (int i = 0; i < thread.notices.size(); i++) {
            if (file.equals(thread.notices.get(i).getPhotoPath())) {
                rows.getAdapter().getView(i, null, rows).findViewById(R.id.bubbleLay).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Taps the row of the notice that carries this file and waits for its download; returns the file as kept. */
    public static File download(InternalNoticeSendActivity thread, String file) throws InterruptedException {
        tap(thread, file);
        File kept = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account
                + "/notice/download/" + InternalNoticeSendActivity.groupId + "/" + BusinessLoginActivity.lastTime + "_" + file);
        SignedInApp.await("the file downloaded", () -> kept.exists() && DownloadThread.downloadTasks.isEmpty());
        return kept;
    }
}
