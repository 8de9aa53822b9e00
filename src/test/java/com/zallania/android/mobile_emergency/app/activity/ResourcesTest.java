package com.zallania.android.mobile_emergency.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.zallania.zxing.ViewfinderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The aapt-built resources: a layout from src/main/res inflates with the committed R's ids. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void scanLayoutInflatesWithCommittedIds() {
        assertEquals(0x7f0b0297, R.layout.zxl_capture);
        assertEquals(2131233579, R.id.viewfinderView);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        activity.setContentView(R.layout.zxl_capture);
        assertTrue(activity.findViewById(R.id.viewfinderView) instanceof ViewfinderView);
    }
}
