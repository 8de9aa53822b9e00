package com.zallania.jalsatec.mustering.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.MapReady;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.mustering.entity.MusterSummary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A muster point's location, opened from the point's details, is marked on the map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapReady.class)
public class SeeMusterLocationTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        MyApplication.googlePlayAvailable = true;
    }

    @Test
    public void pointIsMarkedOnTheMap() throws Exception {
        ChatActivity.currentGroup2 = new GroupEntity();
        MusterPoint point = new MusterPoint();
        point.setName("Car park");
        point.setLatitude(40.5);
        point.setLongitude(-74.2);
        point.setAddress("1 Main St");
        point.setFloor("");
        // as the event details' point row opens the point's details
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusterPointDetailsActivity.class)
                .putExtra("musteringPointEntity", point).putExtra("musteringEntity", new MusterSummary());
        MusterPointDetailsActivity details = Robolectric.buildActivity(MusterPointDetailsActivity.class, intent).setup().get();
        details.eventHandler.onClickSeeLocation(details.getWindow().getDecorView());
        Intent next = shadowOf(details).getNextStartedActivity();

        Robolectric.buildActivity(SeeMuterLocationActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LatLng(40.5, -74.2), MapReady.map.markers.get(0).getPosition());
        assertEquals(new LatLng(40.5, -74.2), MapReady.map.camera.target);
    }
}
