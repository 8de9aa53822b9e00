package com.zallania.jalsatec.alert.riskReport.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.MapReady;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/** A risk report's location is picked on the map, kept with the report and marked on the report's own map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = MapReady.class)
public class RiskReportLocationTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void pickedPointIsTheReportsLocation() throws Exception {
        MyApplication.googlePlayAvailable = true;
        RiskReportActivity report = RiskReportScreen.open();
        shadowOf(Looper.getMainLooper()).idle();
        report.findViewById(R.id.tv_location).performClick();
        ShadowActivity.IntentForResult next = shadowOf(report).getNextStartedActivityForResult();

        RiskReportLocationSelectActivity picker = Robolectric.buildActivity(RiskReportLocationSelectActivity.class, next.intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MapReady.of(picker).fire("OnMapClickListener", new LatLng(40.5, -74.2));
        picker.onBackPressed();
        shadowOf(report).receiveResult(next.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertEquals(40.5, report.riskReport.getSpeed(), 1e-9);
        assertEquals(-74.2, report.riskReport.getProgress(), 1e-9);
        MapReady.Map reportMap = MapReady.of(report);
        assertEquals(new LatLng(40.5, -74.2), reportMap.markers.get(0).getPosition());
        assertEquals(new LatLng(40.5, -74.2), reportMap.camera.target);
    }
}
