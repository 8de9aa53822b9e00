// Stand-in for the MBTiles tile provider library (package tiles, not served by Maven Central):
// serves a Google Maps tile overlay from an MBTiles file (SQLite table tiles, rows in TMS order).
package tiles;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.File;

public class MbTilesTileProvider implements TileProvider {
    private final File file;
    private final int width;
    private final int height;

    public MbTilesTileProvider(File file, int width, int height) {
        this.file = file;
        this.width = width;
        this.height = height;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        if (!file.exists()) {
            return NO_TILE;
        }
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            // MBTiles rows count from the bottom (TMS); the map asks from the top.
            int row = (1 << zoom) - 1 - y;
            c = db.rawQuery("SELECT tile_data FROM tiles WHERE zoom_level = ? AND tile_column = ? AND tile_row = ?",
                    new String[]{String.valueOf(zoom), String.valueOf(x), String.valueOf(row)});
            if (c.moveToFirst()) {
                return new Tile(width, height, c.getBlob(0));
            }
            return NO_TILE;
        } catch (Exception e) {
            return NO_TILE;
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }
}
