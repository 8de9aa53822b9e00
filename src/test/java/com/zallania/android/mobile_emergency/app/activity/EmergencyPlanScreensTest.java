package com.zallania.android.mobile_emergency.app.activity;

import static com.zallania.jalsatec.ScreenOpens.opens;
import static com.zallania.jalsatec.ScreenOpens.to;

import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyContactDetailsActivity;
import com.zallania.android.mobile_emergency.app.activity.evacution.EvacutionActivity;
import com.zallania.android.mobile_emergency.app.entity.ReportInfo;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The emergency plan's evacuation maps and an emergency contact's details open from the Intent their callers build, with
 * their layout (the server's organisation has its map function off, so the hub's maps tile opens the resource maps, and
 * serves no external contacts, whose rows open the details).
 */
@RunWith(RobolectricTestRunner.class)
public class EmergencyPlanScreensTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isOffline = true;
        Constants.isActive = true;
        Constants.account = "tester";
    }

    @Test
    public void evacuationMapsOpen() {
        opens(to(EvacutionActivity.class).putExtra("emergency", false), R.id.map_listview);
    }

    @Test
    public void emergencyContactDetailsOpen() {
        opens(to(EmergencyContactDetailsActivity.class).putExtra("contact", new ReportInfo()), R.id.emergecy_name);
    }
}
