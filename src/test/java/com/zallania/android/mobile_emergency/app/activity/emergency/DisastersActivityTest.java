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
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.entity.Article;
import com.zallania.android.mobile_emergency.app.entity.UserProfile;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Emergency plans: an action of a plan in the disasters list opens that plan's checklist for the
 * action and building, and the checklist screen lists its items; a ticked item is kept and makes
 * the checklist ready to submit.
 */
@RunWith(RobolectricTestRunner.class)
public class DisastersActivityTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isOffline = true;
        Constants.account = "tester";
    }

    // The tree has no reader of the checklist file that fills an action node (its fields have no
    // setters), so the node is filled here as that reader would leave it.
    private static void set(Object target, String field, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    @Test
    public void anActionOfAPlanOpensItsChecklist() throws Exception {
        SchoolContact action = new SchoolContact("Evacuate");
        set(action, "title", "Evacuate");
        set(action, "action", "Evacuate");
        set(action, "actionId", 1);
        set(action, "buildingName", "Main");
        set(action, "fatherName", "Fire");
        set(action, "position", 0);
        action.setLevel(1);
        EmergencyXmlManager.emergencyDistricts.clear();
        EmergencyXmlManager.emergencyDistricts.add(action);

        Article item = new Article();
        item.setTitle("Close the doors");
        item.setSummary("checkbox");
        List<Article> items = new ArrayList<>();
        items.add(item);
        HashMap<String, List<Article>> byBuilding = new HashMap<>();
        byBuilding.put("Main", items);
        HashMap<String, HashMap<String, List<Article>>> byAction = new HashMap<>();
        byAction.put("Evacuate1", byBuilding);
        UserProfile other = new UserProfile();
        other.setUserName("Flood");
        other.setGroups(new HashMap<>());
        UserProfile fire = new UserProfile();
        fire.setUserName("Fire");
        fire.setLevel(0);
        fire.setContactGroups(byAction);
        fire.setGroups(new HashMap<>());
        EmergencyXmlManager.disasterList.clear();
        EmergencyXmlManager.disasterList.add(other);
        EmergencyXmlManager.disasterList.add(fire);

        // as the organisation home's emergency plans tile starts it
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DisastersActivity.class);
        open.putExtra("emergency", BusinessMainActivity.isEmergency);
        DisastersActivity plans = Robolectric.buildActivity(DisastersActivity.class, open).setup().get();
        ListView list = plans.findViewById(R.id.disaster_listView);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Evacuate", ((TextView) row.findViewById(R.id.tv_action)).getText().toString());
        long now = SystemClock.uptimeMillis();
        row.findViewById(R.id.lay1_report_parent).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(plans).getNextStartedActivity();
        assertEquals(DisasterDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("position", -1));
        assertEquals("Fire", next.getStringExtra("disasterType"));

        DisasterDetailsActivity checklist = Robolectric.buildActivity(DisasterDetailsActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView itemList = checklist.findViewById(R.id.listview_disaster);
        assertEquals(1, itemList.getAdapter().getCount());
        View itemRow = itemList.getAdapter().getView(0, null, itemList);
        assertEquals("Close the doors", ((TextView) itemRow.findViewById(R.id.tv_text_title)).getText().toString());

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
