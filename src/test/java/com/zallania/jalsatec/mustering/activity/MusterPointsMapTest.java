package com.zallania.jalsatec.mustering.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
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

/** The muster event's statistics map marks each point; a tap on a point's marker opens that point's reports. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapReady.class)
public class MusterPointsMapTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        MyApplication.googlePlayAvailable = true;
    }

    @Test
    public void pointsAreMarkedAndOpenTheirReports() throws Exception {
        ChatActivity.currentGroup2 = new GroupEntity();
        MusterSummary event = new MusterSummary();
        event.setEndTime(41);
        double[][] at = {{40.5, -74.2}, {40.6, -74.1}};
        for (int i = 0; i < 2; i++) {
            MusterPoint point = new MusterPoint();
            point.setName("Point " + (i + 1));
            point.setLatitude(at[i][0]);
            point.setLongitude(at[i][1]);
            point.setFloor("");
            event.getMusterPoints().add(point);
        }
        // as the event details keep the event and open its statistics tab
        MusterEventDetailsActivity.musterEntity = event;
        Intent tab = new Intent(RuntimeEnvironment.getApplication(), MusterEventStaticsActivity.class)
                .putExtra("showMyReport", true).putExtra("musteringEntity", event);
        MusterEventStaticsActivity screen = Robolectric.buildActivity(MusterEventStaticsActivity.class, tab).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        MapReady.Map map = MapReady.of(screen);
        assertEquals(2, map.markers.size());
        MarkerOptions second = map.markers.get(1);
        assertEquals(new LatLng(40.6, -74.1), second.getPosition());
        map.fire("OnMarkerClickListener", map.marker(second));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MusterReportedPointDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Point 2", ((MusterPoint) next.getSerializableExtra("musteringPointEntity")).getName());
    }
}
