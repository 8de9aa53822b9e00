package com.zallania.android.mobile_emergency.app.organization.resource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.model.TileOverlayOptions;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.OrgHub;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.ResourceMapDao;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.MapReady;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.utils.Constants;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A smart map (MBTiles) of the server's map list, downloaded from carol's hub Maps tile, opens on
 * the map with its floor's tiles overlaid and the camera on the floor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapReady.class)
public class ViewSmartMapTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        MyApplication.googlePlayAvailable = true;
        standin.DeviceKeyStore.install();   // the downloaded smart map is kept encrypted
    }

    @Test
    public void floorTilesAreOverlaid() throws Exception {
        // carol's organisation turns smart maps on (org_functions_status intelligent_map); the
        // data file's map 902 is the main building's 1F floor (stubs/server/maps/main-1f.mbtiles)
        BusinessMainActivity hub = OrgHub.open("carol", "carol-pass-3");
        SignedInApp.await("the server's map list", () -> !new ResourceMapDao().getMbtilesMapsGroupedByBuilding().isEmpty());
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mbtilesMap/" + Constants.shortNum + "/902");
        ResourceMapsActivity maps = Robolectric.buildActivity(ResourceMapsActivity.class, OrgHub.tap(hub, "Maps")).setup().get();
        maps.findViewById(R.id.update_emergency_lay).performClick();
        SignedInApp.await("the downloaded smart map", () -> file.exists() && maps.findViewById(R.id.update_emergency_lay)
                .getVisibility() != View.VISIBLE);
        ListView smart = maps.smartMapList;
        assertEquals(1, smart.getAdapter().getCount());
        smart.performItemClick(null, 0, 0);
        Intent open = shadowOf(maps).getNextStartedActivity();
        assertEquals(ViewSmartMapActivity.class.getName(), open.getComponent().getClassName());

        Robolectric.buildActivity(ViewSmartMapActivity.class, open).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TileOverlayOptions overlay = (TileOverlayOptions) MapReady.map.shapes.values().iterator().next();
        assertArrayEquals(new byte[] {1, 2, 3}, overlay.getTileProvider().getTile(5, 9, 17).data);
        assertEquals(40.5, MapReady.map.camera.target.latitude, 1e-9);
        assertEquals(-74.2, MapReady.map.camera.target.longitude, 1e-9);
        assertEquals(17, MapReady.map.camera.zoom, 0);
    }
}
