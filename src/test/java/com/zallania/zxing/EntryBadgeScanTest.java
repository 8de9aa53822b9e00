package com.zallania.zxing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.main.ShowEntryBadgeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/**
 * The entry badge scan (EntryBadgeActivity's scan, type 5): each code read is looked up on the server. A code no
 * badge shows is reported as not valid; a badge typed in by a hardware scanner opens the badge's page with its holder;
 * in automatic scanning the badge is shown on the scanner itself.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryBadgeScanTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void scannedBadgeOpensItsHoldersBadge() throws Exception {
        SignedInApp.signIn("alice", "alice-pass-1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<CaptureActivity> opened = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("type", 5)).setup();
        CaptureActivity scanner = opened.get();

        scanner.onScanResultCallback(new Result("IPASS-0000", null, null, BarcodeFormat.QR_CODE));
        TextView error = scanner.findViewById(R.id.tv_error_info);
        StandInSignIn.await(() -> error.getVisibility() == View.VISIBLE, "the unknown code reported");
        assertEquals(scanner.getString(R.string.Scan_badge_str7), error.getText().toString());

        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("IPASS-7001-10002".toCharArray())) {
            scanner.dispatchKeyEvent(key);
        }
        scanner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Intent badge = StandInSignIn.awaitStarted(ShowEntryBadgeActivity.class);
        ShowEntryBadgeActivity page = Robolectric.buildActivity(ShowEntryBadgeActivity.class, badge).setup().get();
        assertEquals("Bob Chen", ((TextView) page.findViewById(R.id.tv_user_name)).getText().toString());

        // back on the scanner, switched to automatic scanning: the next badge is shown on the scanner itself
        opened.pause().resume();
        scanner.findViewById(R.id.tv_scan_auto).performClick();
        scanner.onScanResultCallback(new Result("IPASS-7001-10002", null, null, BarcodeFormat.QR_CODE));
        View inline = scanner.findViewById(R.id.entry_badge_view);
        StandInSignIn.await(() -> inline.getVisibility() == View.VISIBLE, "the badge shown on the scanner");
        assertEquals("Bob Chen", ((TextView) scanner.findViewById(R.id.tv_user_name)).getText().toString());
    }
}
