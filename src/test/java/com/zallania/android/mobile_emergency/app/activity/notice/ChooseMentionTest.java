package com.zallania.android.mobile_emergency.app.activity.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.OrgHub;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.entity.ProfileInfo;
import com.zallania.jalsatec.SignedInApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * In a special notice group of type 1, the composer's @ button opens the picker of the group's
 * plain members (from the member list the server names), each row its name with its check beside
 * it (a picked one drawn unlike an unpicked one); the picks made there are the members marked active on OK.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ChooseMentionTest {

    @Test
    public void pickedMembersAreMarkedOnOk() throws Exception {
        BusinessMainActivity hub = OrgHub.open("carol", "carol-pass-3");
        InternalNoticeActiviy groups = Robolectric.buildActivity(InternalNoticeActiviy.class,
                OrgHub.tap(hub, hub.getString(R.string.ORGNOTICE_emergency_str188))).setup().get();
        SignedInApp.await("the server's special group", () -> {
            ShadowLooper.idleMainLooper();
            return row(groups, "Night shift") >= 0;
        });
        ((ListView) groups.findViewById(R.id.notice_list)).performItemClick(null, row(groups, "Night shift"), 0);
        InternalNoticeSendActivity thread = Robolectric.buildActivity(InternalNoticeSendActivity.class,
                shadowOf(groups).getNextStartedActivity()).setup().get();
        SignedInApp.await("the group's members", () -> {
            ShadowLooper.idleMainLooper();
            return !InternalNoticeSendActivity.hasAttachment && InternalNoticeSendActivity.allMembers.size() == 4;
        });
        View at = thread.findViewById(R.id.btn_add_member);
        assertEquals(View.VISIBLE, at.getVisibility());
        at.performClick();

        Intent open = shadowOf(thread).getNextStartedActivity();
        assertEquals(ChooseOrgGroupChatMembersActivity.class.getName(), open.getComponent().getClassName());
        ChooseOrgGroupChatMembersActivity chooser = Robolectric.buildActivity(ChooseOrgGroupChatMembersActivity.class, open).setup().get();
        ListView rows = chooser.findViewById(R.id.lv_members);
        SignedInApp.await("the plain members", () -> {
            ShadowLooper.idleMainLooper();
            return rows.getAdapter() != null && rows.getAdapter().getCount() == 2;
        });
        int erin = -1;
        for (int i = 0; i < 2; i++) {
            if ("Erin Walsh".equals(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_name)).getText().toString())) {
                erin = i;
            }
        }
        assertTrue("Erin listed", erin >= 0);
        SignedInApp.draw(chooser, "target/mention-picker.png");   // lays the rows out
        rows.getChildAt(erin).findViewById(R.id.item_lay).performClick();
        // on screen (target/mention-picker.png): each row its name, then its check level with it; Erin's picked, Bob's not
        int height = SignedInApp.draw(chooser, "target/mention-picker.png");
        android.graphics.Bitmap drawn = android.graphics.BitmapFactory.decodeFile(System.getProperty("user.dir") + "/target/mention-picker.png");
        int[] colour = new int[2];
        for (int i = 0; i < 2; i++) {
            View name = rows.getChildAt(i).findViewById(R.id.tv_name);
            View check = rows.getChildAt(i).findViewById(R.id.iv_check);
            int[] n = new int[2];
            int[] c = new int[2];
            name.getLocationInWindow(n);
            check.getLocationInWindow(c);
            assertTrue(SignedInApp.onScreen(check, height) && c[0] >= n[0] + name.getWidth()
                    && Math.abs(c[1] + check.getHeight() / 2 - n[1] - name.getHeight() / 2) < 4);
            colour[i] = drawn.getPixel(c[0] + check.getWidth() / 2, c[1] + check.getHeight() / 2);
        }
        assertFalse(colour[0] == colour[1]);

        chooser.findViewById(R.id.tv_send).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertTrue(chooser.isFinishing());
        for (ProfileInfo m : InternalNoticeSendActivity.allMembers) {
            assertEquals(m.getName(), "10005".equals(m.getBio()), m.isActive());
        }
    }

    private static int row(InternalNoticeActiviy screen, String name) {
        for (int i = 0; i < screen.noticeList.size(); i++) {
            if (name.equals(screen.noticeList.get(i).getName())) {
                return i;
            }
        }
        return -1;
    }
}
