package com.zallania.jalsatec.mustering.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.MapReady;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.zxing.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * A muster point's scan button (ReportedPointDetailsActivityEventHandler, scanner type 7): the scanned code is
 * looked up on the server, which names the group member whose own QR code it is; the scanner reports that member at
 * the point and the server keeps the report. A code naming nobody shows the failure panel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = MapReady.class)
public class MusterScanTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void scannedMemberIsReportedAtThePoint() throws Exception {
        StartedMusterEvent started = new StartedMusterEvent();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MusterPoint field = started.event.getMusterPoints().get(1);
        Intent intent = new Intent(started.list, CaptureActivity.class).putExtra("type", 7)
                .putExtra("muster_id", started.event.getEndTime()).putExtra("point_id", field.getSignTime())
                .putExtra("point_name", field.getName());
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();

        scanner.onScanResultCallback(new Result("999999", null, null, BarcodeFormat.QR_CODE));
        View panel = scanner.findViewById(R.id.scan_result_view);
        StandInSignIn.await(() -> panel.getVisibility() == View.VISIBLE, "the failure panel for a code naming nobody");
        assertEquals(scanner.getString(R.string.muster_str96),
                ((TextView) scanner.findViewById(R.id.tv_scan_result)).getText().toString());
        scanner.findViewById(R.id.tv_continue_scan).performClick();

        scanner.onScanResultCallback(new Result("10002", null, null, BarcodeFormat.QR_CODE));
        StandInSignIn.await(() -> StandInServer.musterReportPoint(started.musterId, 10002) == field.getSignTime(),
                "Bob reported at the point on the server");
        assertFalse(scanner.isFinishing());
    }
}
