package com.zallania.jalsatec.mustering.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.mustering.entity.MusterPlan;
import com.zallania.jalsatec.mustering.entity.MusterPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartMusterEventActivityTest {

    @Test
    public void templatePointsAreNumberedShownAndDeletable() {
        MusterPlan plan = new MusterPlan();
        plan.setSubject("Fire drill");
        for (String name : new String[]{"Car park", "Front lawn", "Gate"}) {
            MusterPoint point = new MusterPoint();
            point.setName(name);
            plan.getMusterPoints().add(point);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartMusterEventActivity.class);
        intent.putExtra("musterTemplateEntity", plan);

        StartMusterEventActivity screen = Robolectric.buildActivity(StartMusterEventActivity.class, intent).setup().get();
        MusterPlan shown = screen.musterLiveData.getValue();
        assertEquals(3, shown.getMusterPoints().get(2).getSignTime());
        assertEquals(2, shown.getMusterPoints().get(2).getSortIndex());

        LinearLayout rows = screen.findViewById(R.id.pointLinearLayout);
        assertEquals(3, rows.getChildCount());
        rows.getChildAt(0).findViewById(R.id.lay_delete_option).performClick();
        assertEquals(2, rows.getChildCount());
        assertEquals("Front lawn", shown.getMusterPoints().get(0).name);
    }
}
