package com.zallania.jalsatec.mustering.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.MapReady;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.mustering.entity.MusterPoint;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** A muster point's location is picked on the map from the point editor and kept with the point it saves. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapReady.class)
public class MusterLocationSelectTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        MyApplication.googlePlayAvailable = true;
    }

    @Test
    public void pickedPointIsSavedWithTheMusterPoint() throws Exception {
        GroupEntity group = new GroupEntity();
        group.setGroupId(5001);
        ChatActivity.currentGroup2 = group;
        // as the template create screen's add-point line opens the editor
        MusterPointEditActivity editor = Robolectric.buildActivity(MusterPointEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MusterPointEditActivity.class)).setup().get();
        ((EditText) editor.findViewById(R.id.et_muster_subject)).setText("Car park");
        Field row = editor.binding.getClass().getDeclaredField("mboundView8");
        row.setAccessible(true);
        ((View) row.get(editor.binding)).performClick();
        ShadowActivity.IntentForResult next = shadowOf(editor).getNextStartedActivityForResult();

        MusterLocationSelectActivity picker = Robolectric.buildActivity(MusterLocationSelectActivity.class, next.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MapReady.map.fire("OnMapClickListener", new LatLng(40.5, -74.2));
        shadowOf(Looper.getMainLooper()).idle();
        picker.findViewById(R.id.tv_send).performClick();
        shadowOf(editor).receiveResult(next.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        editor.findViewById(R.id.tv_save).performClick();
        MusterPoint saved = (MusterPoint) shadowOf(editor).getResultIntent().getSerializableExtra("musteringPointEntity");
        assertEquals(40.5, saved.getLatitude(), 1e-9);
        assertEquals(-74.2, saved.getLongitude(), 1e-9);
    }
}
