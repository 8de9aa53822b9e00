package com.zallania.android.mobile_emergency.app.activity.report_emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.AlertGroupMemberDao;
import com.zallania.android.mobile_emergency.app.entity.Notice;
import com.zallania.android.mobile_emergency.app.entity.ProfileInfo;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import com.zallania.support.BusinessConfig;

/**
 * An alert group's details list its stored members (current for the group's version) by name;
 * edit opens the group in the editor, and a delete the server accepts closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertGroupDetailsTest {

    private static ProfileInfo member(long id, String first, String last) {
        ProfileInfo p = new ProfileInfo();
        p.setBio("" + id);
        p.setName(first + " " + last);
        p.setCompany(first);
        p.setTitle(last);
        p.setLang("100");
        return p;
    }

    @Test
    public void membersAreListedAndTheGroupIsEditedOrDeleted() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isActive = true;
        Constants.isOffline = false;
        Constants.account = "alice";
        BusinessConfig.isSupportAlertGroupCreate = true;
        List<ProfileInfo> members = new ArrayList<>();
        members.add(member(10003, "Carol", "Reed"));
        members.add(member(10002, "Bob", "Chen"));
        new AlertGroupMemberDao().insertMembers(members, "alice", "5");

        // as the alert report screen's group row opens it
        Notice group = new Notice();
        group.setIndex(5);
        group.setName("Fire wardens");
        group.setEndTime(100);
        AlertGroupDeatilsActivity.alertGroup = group;
        AlertGroupDeatilsActivity details = Robolectric.buildActivity(AlertGroupDeatilsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlertGroupDeatilsActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = details.findViewById(R.id.alert_group_members_listView);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Bob Chen", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.member_name)).getText().toString());

        details.findViewById(R.id.tv_send).performClick();
        Intent edit = shadowOf(details).getNextStartedActivity();
        assertEquals(CreateAlertGroupActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("isEdit", false));
        assertEquals(5, edit.getIntExtra("alertGroupId", 0));
        assertEquals("Fire wardens", edit.getStringExtra("name"));

        details.findViewById(R.id.delete_alert_group_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        new JNIMsgProxy().alert_group_delete_res(0, (byte) 1, 5, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(details.isFinishing());
    }
}
