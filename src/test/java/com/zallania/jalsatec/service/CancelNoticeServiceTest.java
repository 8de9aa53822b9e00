package com.zallania.jalsatec.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalsatec.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CancelNoticeServiceTest {

    /** The service shows notification 2 in the foreground, then drops it and stops itself. */
    @Test
    public void showsNotificationTwoThenStops() throws Exception {
        CancelNoticeService service = Robolectric.buildService(CancelNoticeService.class,
                new Intent(RuntimeEnvironment.getApplication(), CancelNoticeService.class)).create().startCommand(0, 1).get();
        ShadowService shadow = shadowOf(service);
        assertEquals(2, shadow.getLastForegroundNotificationId());

        for (int i = 0; i < 60 && !shadow.isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadow.isStoppedBySelf());
        assertTrue(shadow.isForegroundStopped());
    }
}
