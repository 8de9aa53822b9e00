package com.zallania.jalsatec.mustering.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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
 * A muster point's scan (the event details' statistics, the point's row, its report-by button's scan, scanner type 7):
 * the scanned code is looked up on the server, which names the group member whose own QR code it is; the scanner
 * reports that member at the point and the server keeps the report. A code naming nobody shows the failure panel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = MapReady.class)
public class MusterScanTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** The event's row opens its details, whose statistics tab lists the points; the point's row opens its reports. */
    static MusterReportedPointDetailsActivity pointOf(StartedMusterEvent started, int index) {
        ListView ongoing = started.list.findViewById(R.id.lv_ongoing);
        ongoing.getAdapter().getView(0, null, ongoing).performClick();
        MusterEventDetailsActivity details = Robolectric.buildActivity(MusterEventDetailsActivity.class,
                shadowOf(started.list).getNextStartedActivity()).setup().get();
        MusterEventStaticsActivity statics = Robolectric.buildActivity(MusterEventStaticsActivity.class,
                shadowOf(shadowOf(details.getTabHost()).getSpecByTag("one")).getContentAsIntent()).setup().get();
        ((ViewGroup) statics.findViewById(R.id.statics_muster_point_view)).getChildAt(index).performClick();
        return Robolectric.buildActivity(MusterReportedPointDetailsActivity.class,
                shadowOf(statics).getNextStartedActivity()).setup().get();
    }

    @Test
    public void scannedMemberIsReportedAtThePoint() throws Exception {
        StartedMusterEvent started = new StartedMusterEvent();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MusterPoint field = started.event.getMusterPoints().get(1);
        MusterReportedPointDetailsActivity point = pointOf(started, 1);
        point.findViewById(R.id.report_by_view).performClick();
        point.findViewById(R.id.scan_view).performClick();
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class,
                shadowOf(point).getNextStartedActivityForResult().intent).setup().get();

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
