package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.MapReady;
import com.zallania.jalsatec.activity.alert.ConfirmSendAlertActivity;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.GroupEntity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The alert's location picked on the map goes back to the confirm screen as the alert's position, marked on its map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapReady.class)
public class SendAlertLocationTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        MyApplication.googlePlayAvailable = true;
    }

    @Test
    public void pointPickedOnTheMapBecomesTheAlertsLocation() throws Exception {
        GroupEntity group = new GroupEntity();
        group.setGroupId(5001);
        ChatActivity.currentGroup = ChatActivity.currentGroup2 = group;
        // as SendAlertActivity hands the picked alert over for the current group
        Alert alert = new Alert();
        alert.setReason("Lockdown");
        alert.setContact(group);
        alert.getRecipients().add(group);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmSendAlertActivity.class)
                .putExtra("alertEntity", alert).putExtra("isSendFastAlert", false);
        ConfirmSendAlertActivity confirm = Robolectric.buildActivity(ConfirmSendAlertActivity.class, intent).setup().get();
        Object binding = field(confirm, ConfirmSendAlertActivity.class, "binding");
        ((View) field(binding, binding.getClass(), "selectLocationView")).performClick();
        ShadowActivity.IntentForResult next = shadowOf(confirm).getNextStartedActivityForResult();

        SendAlertLocationActivity picker = Robolectric.buildActivity(SendAlertLocationActivity.class, next.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MapReady.of(picker).fire("OnMapClickListener", new LatLng(40.5, -74.2));
        picker.findViewById(R.id.tv_send).performClick();

        assertEquals(1, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(40.5, result.getDoubleExtra("send_latitude", 0), 1e-9);
        assertEquals(-74.2, result.getDoubleExtra("send_longtitude", 0), 1e-9);
        shadowOf(confirm).receiveResult(next.intent, 1, result);
        Alert picked = (Alert) field(confirm, ConfirmSendAlertActivity.class, "alertEntity");
        assertEquals(40.5, picked.getAccuracy(), 1e-9);
        assertEquals(-74.2, picked.getSpeed(), 1e-9);
        assertEquals(new LatLng(40.5, -74.2), MapReady.of(confirm).markers.get(0).getPosition());
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
