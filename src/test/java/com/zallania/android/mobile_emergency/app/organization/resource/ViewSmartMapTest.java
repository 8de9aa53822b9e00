package com.zallania.android.mobile_emergency.app.organization.resource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.google.android.gms.maps.model.TileOverlayOptions;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.MapReady;
import com.zallania.jalsatec.entity.CategoryNode;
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

/** A downloaded smart map (MBTiles) opens on the map with its lowest floor's tiles overlaid and the camera on the floor. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapReady.class)
public class ViewSmartMapTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        MyApplication.googlePlayAvailable = true;
    }

    @Test
    public void floorTilesAreOverlaid() throws Exception {
        // the map file of map 7 as the organisation's map download stores it
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mbtilesMap/" + Constants.shortNum + "/7");
        file.getParentFile().mkdirs();
        byte[] tile = {1, 2, 3};
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            db.execSQL("create table metadata (name text, value text)");
            db.execSQL("create table tiles (zoom_level integer, tile_column integer, tile_row integer, tile_data blob)");
            db.execSQL("insert into metadata values ('bounds', '-74.21,40.49,-74.19,40.51')");
            for (int zoom = 16; zoom <= 18; zoom++) {
                ContentValues row = new ContentValues();
                row.put("zoom_level", zoom);
                row.put("tile_column", 5);
                row.put("tile_row", (1 << zoom) - 1 - 9);
                row.put("tile_data", tile);
                db.insert("tiles", null, row);
            }
        }
        CategoryNode floor = new CategoryNode();
        floor.setName("1F");
        floor.setSortKey(7);
        CategoryNode building = new CategoryNode();
        building.setLabel("Main");
        building.getChildren().add(floor);
        // as ResourceMapsActivity.openSmartMap opens a building's smart map
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewSmartMapActivity.class)
                .putExtra("resourceMapEntity", building);

        Robolectric.buildActivity(ViewSmartMapActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TileOverlayOptions overlay = (TileOverlayOptions) MapReady.map.shapes.values().iterator().next();
        assertArrayEquals(tile, overlay.getTileProvider().getTile(5, 9, 17).data);
        assertEquals(40.5, MapReady.map.camera.target.latitude, 1e-9);
        assertEquals(-74.2, MapReady.map.camera.target.longitude, 1e-9);
        assertEquals(17, MapReady.map.camera.zoom, 0);
    }
}
