package com.zallania.jalsatec.mustering.activity;

import static com.zallania.jalsatec.ScreenOpens.opens;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.GridView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.mustering.entity.MusterPicture;
import com.zallania.jalsatec.mustering.entity.MusterPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * A muster point's picture chooser (SelectPicActivityEventHandler's local upload) opens on the device's pictures:
 * alice, from group 5001's chat, creates a template, adds a point, and its picture row's add tile picks local files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class MusterLocalPicturesTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void devicePicturesOpen() throws Exception {
        MusterTemplateListActivity templates = StartedMusterEvent.templates(SignedInApp.groupChat("alice", "alice-pass-1"));
        templates.createButton.performClick();
        MusterTemplateCreateActivity create = Robolectric.buildActivity(MusterTemplateCreateActivity.class,
                StandInSignIn.awaitStarted(MusterTemplateCreateActivity.class)).setup().get();
        create.binding.pointLayout.performClick();
        MusterPointEditActivity point = Robolectric.buildActivity(MusterPointEditActivity.class,
                StandInSignIn.awaitStarted(MusterPointEditActivity.class)).setup().get();
        java.lang.reflect.Field row = point.binding.getClass().getDeclaredField("mboundView15");
        row.setAccessible(true);
        ((android.view.View) row.get(point.binding)).performClick();
        MusterPicFileSelectActivity pick = Robolectric.buildActivity(MusterPicFileSelectActivity.class,
                shadowOf(point).getNextStartedActivityForResult().intent).setup().get();
        GridView grid = pick.findViewById(R.id.grid_view);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.upload_lay).performClick();
        pick.findViewById(R.id.tv_select_files).performClick();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        opens(StandInSignIn.awaitStarted(MusterChooseLocalPicActivity.class), R.id.lv_files);
    }

    /** Folders and pictures list newest first, also when the older one's time has a digit fewer (before 2001). */
    @Test
    @SuppressWarnings("unchecked")
    public void olderTimeWithFewerDigitsSortsLast() throws Exception {
        File old = new File(RuntimeEnvironment.getApplication().getCacheDir(), "old");
        File recent = new File(RuntimeEnvironment.getApplication().getCacheDir(), "recent");
        old.mkdirs();
        recent.mkdirs();
        old.setLastModified(999_000_000_000L);
        recent.setLastModified(1_700_000_000_000L);
        java.lang.reflect.Field folders = MusterChooseLocalPicActivity.class.getDeclaredField("fileTimeNameComparator");
        folders.setAccessible(true);
        List<File> dirs = new ArrayList<>(Arrays.asList(old, recent));
        Collections.sort(dirs, (Comparator<File>) folders.get(null));
        assertEquals(recent, dirs.get(0));
        List<String> paths = new ArrayList<>(Arrays.asList(old.getPath(), recent.getPath()));
        Collections.sort(paths, MusterChooseLocalPicActivity.getPathComparator());
        assertEquals(recent.getPath(), paths.get(0));
    }

    /** A viewed template's picture screen has no add tile, so back hands the point back with all its pictures. */
    @Test
    public void viewedTemplateKeepsItsLastPicture() {
        MusterPoint point = new MusterPoint();
        MusterPicture picture = new MusterPicture();
        picture.setFileName("Field.jpg");
        point.getPictures().add(picture);
        MusterPicFileSelectActivity pick = Robolectric.buildActivity(MusterPicFileSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MusterPicFileSelectActivity.class)
                        .putExtra("musteringPointEntity", point).putExtra("isViewMusterTemplate", true)).setup().get();
        pick.onBackPressed();
        MusterPoint back = (MusterPoint) shadowOf(pick).getResultIntent().getSerializableExtra("musteringPointEntity");
        assertEquals(1, back.getPictures().size());
    }
}
