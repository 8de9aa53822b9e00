package com.zallania.android.mobile_emergency.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.zallania.android.mobile_emergency.app.activity.emergency.DisastersActivity;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BusinessMainActivityTest {

    @Test
    public void emergencyPlansTileOpensTheDisastersScreen() {
        Constants.isOffline = true;
        Constants.account = "tester";
        Constants.isSupportOrgCheckList = true;
        BusinessLoginActivity.lastTime = 1001234;

        BusinessMainActivity home = Robolectric.buildActivity(BusinessMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        GridView grid = home.findViewById(R.id.gridview);
        // only the emergency plans feature is on, so the grid holds that one tile
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(DisastersActivity.class.getName(), next.getComponent().getClassName());
    }
}
