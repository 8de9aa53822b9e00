package com.zallania.jalsatec.activity.myservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.MapReady;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.OngoingAlertActivity;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.Constants;

import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An alert's location, opened from the ongoing alert's location button, is shown on the map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp", shadows = MapReady.class)
public class SeeLocationTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void alertLocationIsMarkedOnTheMap() throws Exception {
        Constants.isOffline = true;
        MyApplication.googlePlayAvailable = true;
        GroupEntity group = new GroupEntity();
        group.setGroupId(8);
        ChatActivity.currentGroup2 = group;
        // as NoticeMessageProcessor keeps an alert pushed with its location (alert_location_infos)
        Alert alert = new Alert();
        alert.setEndTime(300);
        alert.setReason("Lockdown");
        alert.setPhone("bob");
        alert.setReference("[{\"building_name\":\"Main\",\"location_name\":\"Front door\",\"street_number\":\"1\","
                + "\"street_name\":\"Main St\",\"latitude\":40.5,\"longitude\":-74.2,\"group_id\":8}]");
        ConcurrentHashMap<String, Alert> alerts = new ConcurrentHashMap<>();
        alerts.put("300", alert);
        MainActivity.groupAlerts.put("8", alerts);

        OngoingAlertActivity ongoing = Robolectric.buildActivity(OngoingAlertActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) ongoing.findViewById(R.id.lv_alerts)).getChildAt(0).findViewById(R.id.btn_view1).performClick();
        Intent next = shadowOf(ongoing).getNextStartedActivity();

        SeeLocationActivity screen = Robolectric.buildActivity(SeeLocationActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Front door, Main, 1 Main St", ((TextView) screen.findViewById(R.id.tv_location_info)).getText().toString());
        assertEquals(1, MapReady.map.markers.size());
        assertEquals(new LatLng(40.5, -74.2), MapReady.map.markers.get(0).getPosition());
        assertEquals(new LatLng(40.5, -74.2), MapReady.map.camera.target);
    }

    @Test
    public void senderAlertLocationIsShownWithItsCoordinates() throws Exception {
        Constants.isOffline = true;
        MyApplication.googlePlayAvailable = true;
        GroupEntity group = new GroupEntity();
        group.setGroupId(8);
        ChatActivity.currentGroup2 = group;
        // an alert sent with the sender's location (type 2)
        Alert alert = new Alert();
        alert.setEndTime(301);
        alert.setReason("Lockdown");
        alert.setPhone("bob");
        alert.setLocationType(2);
        alert.setReference("[{\"building_name\":\"Main\",\"location_name\":\"Front door\",\"street_number\":\"1\","
                + "\"street_name\":\"Main St\",\"latitude\":40.5,\"longitude\":-74.2,\"group_id\":8}]");
        ConcurrentHashMap<String, Alert> alerts = new ConcurrentHashMap<>();
        alerts.put("301", alert);
        MainActivity.groupAlerts.put("8", alerts);

        OngoingAlertActivity ongoing = Robolectric.buildActivity(OngoingAlertActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) ongoing.findViewById(R.id.lv_alerts)).getChildAt(0).findViewById(R.id.btn_view1).performClick();
        Intent next = shadowOf(ongoing).getNextStartedActivity();

        SeeLocationActivity screen = Robolectric.buildActivity(SeeLocationActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("(40.5,-74.2)", ((TextView) screen.findViewById(R.id.tv_sender_lng)).getText().toString());
    }
}
