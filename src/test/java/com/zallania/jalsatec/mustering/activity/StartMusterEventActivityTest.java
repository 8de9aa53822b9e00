package com.zallania.jalsatec.mustering.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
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

    @Test
    public void pointEditedOnItsScreenComesBackRenamed() {
        MusterPlan plan = new MusterPlan();
        plan.setSubject("Fire drill");
        MusterPoint point = new MusterPoint();
        point.setPointId(5);
        point.setName("Car park");
        plan.getMusterPoints().add(point);
        StartMusterEventActivity start = Robolectric.buildActivity(StartMusterEventActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StartMusterEventActivity.class)
                        .putExtra("musterTemplateEntity", plan)).setup().get();

        // the point's row opens its edit screen, whose save hands the renamed point back
        ((LinearLayout) start.findViewById(R.id.pointLinearLayout)).getChildAt(0).performClick();
        Intent opened = shadowOf(start).getNextStartedActivity();
        assertEquals(MusterPointEditActivity.class.getName(), opened.getComponent().getClassName());
        MusterPointEditActivity edit = Robolectric.buildActivity(MusterPointEditActivity.class, opened).setup().get();
        ((EditText) edit.findViewById(R.id.et_muster_subject)).setText("Main gate");
        edit.findViewById(R.id.tv_save).performClick();
        assertTrue(edit.isFinishing());
        shadowOf(start).receiveResult(opened, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        assertEquals(1, start.musterLiveData.getValue().getMusterPoints().size());
        assertEquals("Main gate", start.musterLiveData.getValue().getMusterPoints().get(0).getName());
    }
}
