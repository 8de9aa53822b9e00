package com.zallania.jalsatec.activity.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The circle limit the server hands the account after sign-in (alice's data: one group made): a new circle past it is refused. */
@RunWith(RobolectricTestRunner.class)
public class CircleLimitTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void aNewCirclePastTheAccountsLimitIsRefused() throws Exception {
        MainActivity main = SignedInApp.signIn("alice", "alice-pass-1");
        NoticeGroupsActivity groups = Robolectric.buildActivity(NoticeGroupsActivity.class, shadowOf(
                shadowOf(main.getTabHost()).getSpecByTag(MainActivity.TAB_GROUPS)).getContentAsIntent()).setup().get();
        // the groups tab lists the two she made: group 5001 and her circle 5003
        SignedInApp.await("alice's groups", () -> NoticeGroupsActivity.groupList.stream().filter(g -> g.getShareMode() == 2).count() == 2);

        groups.findViewById(R.id.create_circle_view).performClick();
        CircleEditActivity editor = Robolectric.buildActivity(CircleEditActivity.class,
                SignedInApp.awaitStarted(CircleEditActivity.class)).setup().get();
        // the editor's sync brings the account's info with its limit
        SignedInApp.await("alice's circle limit", () -> MainActivity.groupLimits.getMaxCreated() == 1);
        ((EditText) editor.findViewById(R.id.et_circle_name)).setText("Book Club");
        editor.findViewById(R.id.tv_send).performClick();

        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused instanceof MyMessageDialog && refused.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.CreateGroupMainActivity_str17).replace("[%1]", "1"),
                ((TextView) refused.findViewById(R.id.tv_msg)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull("no circle made on the server", StandInServer.groupMembers("Book Club"));
    }
}
