package com.zallania.jalsatec.activity.myservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.MapReady;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A point tapped on the location picker goes back to the form that asked for it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapReady.class)
public class LocationPickTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        MyApplication.googlePlayAvailable = true;
    }

    @Test
    public void tappedPointIsHandedBack() throws Exception {
        // as SubTaskDetailsActivity opens it for a form's location item (what 7) with no point yet
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class)
                .putExtra("isChooseTipLocation", true).putExtra("latitude", 0.0).putExtra("address", (String) null)
                .putExtra("longitude", 0.0);
        LocationActivity picker = Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MapReady.map.fire("OnMapClickListener", new LatLng(40.5, -74.2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LatLng(40.5, -74.2), MapReady.map.markers.get(MapReady.map.markers.size() - 1).getPosition());

        picker.findViewById(R.id.tv_send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(40.5, result.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(-74.2, result.getDoubleExtra("longitude", 0), 1e-9);
    }
}
