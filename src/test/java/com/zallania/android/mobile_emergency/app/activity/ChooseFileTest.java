package com.zallania.android.mobile_emergency.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.zallania.android.mobile_emergency.app.choosefile.ChooseFile;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/** The notice composer's picture picker lists the device's picture folders; a picture picked in one is handed back. */
@RunWith(RobolectricTestRunner.class)
public class ChooseFileTest {

    /** The device's media store: one picture and one video, each in its own folder. */
    public static class MediaStoreProvider extends ContentProvider {
        static String picture;
        static String video;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            c.addRow(new Object[]{uri.toString().contains("/images/") ? picture : video});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The media store's videos: a file without an extension before the video. */
    public static class NotesThenVideoProvider extends MediaStoreProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            c.addRow(new Object[]{new File(new File(video).getParentFile(), "notes").getAbsolutePath()});
            c.addRow(new Object[]{video});
            return c;
        }
    }

    private static File write(File dir, String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        return f;
    }

    @Test
    public void aPicturePickedInItsFolderIsHandedBack() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isActive = true;
        File root = RuntimeEnvironment.getApplication().getFilesDir();
        MediaStoreProvider.picture = write(new File(root, "DCIM/Camera"), "exit-door.jpg").getAbsolutePath();
        MediaStoreProvider.video = write(new File(root, "Movies"), "drill.mp4").getAbsolutePath();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);

        // as the composer's picture row starts it
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChooseFileActivity.class).putExtra("chooseType", 2);
        ChooseFileActivity picker = Robolectric.buildActivity(ChooseFileActivity.class, open).setup().get();
        ListView folders = picker.findViewById(R.id.choose_file_listview);
        assertEquals(1, folders.getAdapter().getCount());
        folders.getAdapter().getView(0, null, folders).findViewById(R.id.lay_item).performClick();

        View folderRow = folders.getAdapter().getView(0, null, folders);
        GridView pictures = folderRow.findViewById(R.id.gridview);
        assertEquals(View.VISIBLE, pictures.getVisibility());
        assertEquals(1, pictures.getAdapter().getCount());
        pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.icon_lay).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(picker.findViewById(R.id.tv_send).isEnabled());

        picker.findViewById(R.id.tv_send).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(100, shadowOf(picker).getResultCode());
        assertEquals(MediaStoreProvider.picture, shadowOf(picker).getResultIntent().getStringExtra("filePath"));
    }

    @Test
    public void aVideoAfterAFileWithoutExtensionIsListed() throws Exception {
        File root = RuntimeEnvironment.getApplication().getFilesDir();
        MediaStoreProvider.video = write(new File(root, "Movies"), "drill.mp4").getAbsolutePath();
        Robolectric.setupContentProvider(NotesThenVideoProvider.class, MediaStore.AUTHORITY);

        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        File[] folders = new ChooseFile(screen).loadVideoFiles();
        assertEquals(1, folders.length);
        assertEquals(new File(root, "Movies"), folders[0]);
    }
}
