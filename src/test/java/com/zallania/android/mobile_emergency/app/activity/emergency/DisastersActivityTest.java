package com.zallania.android.mobile_emergency.app.activity.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.OrgHub;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Emergency plans: the hub's plans tile lists the roles the emergency list names; its update
 * banner downloads the role's plan file, whose plans the role opens to; a plan's action opens that
 * plan's checklist for the action and building, and a ticked item is kept and makes the checklist
 * ready to submit.
 */
@RunWith(RobolectricTestRunner.class)
public class DisastersActivityTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isOffline = true;
        Constants.account = "tester";
        // the device's key store, which keeps the downloaded plan files encrypted
        standin.DeviceKeyStore.install();
        // the emergency list an earlier sign-in in this JVM read (once the server is up, whose
        // start points the JVM's HTTP at it before the list's reader makes its client)
        standin.StandInServer.start();
        EmergencyXmlManager.roleItemMap.clear();
    }

    /** The row's title (a role or plan row's, or an action row's). */
    private static String title(View row) {
        TextView t = row.findViewById(R.id.lay_child).getVisibility() == View.VISIBLE
                ? row.findViewById(R.id.tv_action) : row.findViewById(R.id.tv_disaster);
        return t.getText().toString();
    }

    /** Taps the list's row at this position as a finger does (the rows act on the touch's end). */
    private static void tap(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        long now = SystemClock.uptimeMillis();
        row.findViewById(R.id.lay1_report_parent).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPlansActionOpensItsChecklist() throws Exception {
        BusinessMainActivity hub = OrgHub.open("carol", "carol-pass-3");
        // the organisation info names the emergency list, which names her role group's plan file
        SignedInApp.await("the emergency list", () -> EmergencyXmlManager.roleItemMap.containsKey("staff"));
        DisastersActivity plans = Robolectric.buildActivity(DisastersActivity.class, OrgHub.tap(hub, "Emergency plans")).setup().get();
        ListView list = plans.findViewById(R.id.disaster_listView);
        View update = plans.findViewById(R.id.update_emergency_lay);
        SignedInApp.await("the update banner", () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return update.getVisibility() == View.VISIBLE;
        });
        update.performClick();
        SignedInApp.await("the plans downloaded", () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return update.getVisibility() == View.GONE && EmergencyXmlManager.disasterList.size() == 2;
        });

        // her role opens to the two plans, Fire to its actions
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Staff", title(list.getAdapter().getView(0, null, list)));
        tap(list, 0);
        SignedInApp.await("the role's plans", () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return list.getAdapter().getCount() == 3;
        });
        assertEquals("Fire", title(list.getAdapter().getView(1, null, list)));
        assertEquals("Flood", title(list.getAdapter().getView(2, null, list)));
        tap(list, 1);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Evacuate", title(list.getAdapter().getView(2, null, list)));
        tap(list, 2);

        Intent next = shadowOf(plans).getNextStartedActivity();
        assertEquals(DisasterDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Fire", next.getStringExtra("disasterType"));
        assertEquals("Riverside Elementary School", next.getStringExtra("buidlingName"));
        DisasterDetailsActivity checklist = Robolectric.buildActivity(DisasterDetailsActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView itemList = checklist.findViewById(R.id.listview_disaster);
        assertEquals(3, itemList.getAdapter().getCount());
        View itemRow = itemList.getAdapter().getView(0, null, itemList);
        assertEquals("Close the classroom doors", ((TextView) itemRow.findViewById(R.id.tv_text_title)).getText().toString());
        ListView contacts = checklist.findViewById(R.id.communications_listview);
        assertEquals(1, contacts.getAdapter().getCount());

        // ticking the item answers the checklist: it can be submitted, also when opened again
        View submit = checklist.findViewById(R.id.tv_send);
        assertFalse(submit.isEnabled());
        itemRow.findViewById(R.id.child_lay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(submit.isEnabled());
        DisasterDetailsActivity again = Robolectric.buildActivity(DisasterDetailsActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.findViewById(R.id.tv_send).isEnabled());
    }
}
