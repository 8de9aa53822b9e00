package com.zallania.jalsatec.mustering.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.MapReady;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * A muster point's location: the event details' point arrow opens the point's details, whose address opens the
 * point's location, marked on the map where it was picked when its template was made.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = MapReady.class)
public class SeeMusterLocationTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void pointIsMarkedOnTheMap() throws Exception {
        StartedMusterEvent started = new StartedMusterEvent();
        ListView ongoing = started.list.findViewById(R.id.lv_ongoing);
        ongoing.getAdapter().getView(0, null, ongoing).performClick();
        MusterEventDetailsActivity event = Robolectric.buildActivity(MusterEventDetailsActivity.class,
                shadowOf(started.list).getNextStartedActivity()).setup().get();
        ((ViewGroup) event.findViewById(R.id.my_report_muster_point_view)).getChildAt(1)
                .findViewById(R.id.point_right_view).performClick();
        MusterPointDetailsActivity details = Robolectric.buildActivity(MusterPointDetailsActivity.class,
                shadowOf(event).getNextStartedActivity()).setup().get();
        assertEquals("Field", details.binding.nameText.getText().toString());

        details.binding.addressText.performClick();
        Robolectric.buildActivity(SeeMuterLocationActivity.class, shadowOf(details).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StartedMusterEvent.FIELD, MapReady.map.markers.get(0).getPosition());
        assertEquals(StartedMusterEvent.FIELD, MapReady.map.camera.target);
    }

    @Test
    public void pointWithoutAnAddressIsMarkedOnTheMap() throws Exception {
        StartedMusterEvent started = new StartedMusterEvent();
        ListView ongoing = started.list.findViewById(R.id.lv_ongoing);
        ongoing.getAdapter().getView(0, null, ongoing).performClick();
        MusterEventDetailsActivity event = Robolectric.buildActivity(MusterEventDetailsActivity.class,
                shadowOf(started.list).getNextStartedActivity()).setup().get();
        ((ViewGroup) event.findViewById(R.id.my_report_muster_point_view)).getChildAt(1)
                .findViewById(R.id.point_right_view).performClick();
        MusterPointDetailsActivity details = Robolectric.buildActivity(MusterPointDetailsActivity.class,
                shadowOf(event).getNextStartedActivity()).setup().get();
        details.binding.addressText.performClick();
        // the point details leave the address out for a point that has none
        Intent location = shadowOf(details).getNextStartedActivity();
        location.removeExtra("address");
        Robolectric.buildActivity(SeeMuterLocationActivity.class, location).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StartedMusterEvent.FIELD, MapReady.map.camera.target);
    }
}
