package com.zallania.jalsatec.mustering.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.MapReady;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;

import java.io.File;
import java.nio.file.Files;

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
 * A muster point's details (MusterPointDetailsActivity, from the event details' point arrow): the picture taken for
 * the point when its template was made, uploaded with the template, is downloaded from the server into the event's
 * folder and shown in place of its placeholder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = MapReady.class)
public class MusterPointPictureTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void pointPictureIsDownloadedAndShown() throws Exception {
        StartedMusterEvent started = new StartedMusterEvent();
        ListView ongoing = started.list.findViewById(R.id.lv_ongoing);
        ongoing.getAdapter().getView(0, null, ongoing).performClick();
        MusterEventDetailsActivity event = Robolectric.buildActivity(MusterEventDetailsActivity.class,
                shadowOf(started.list).getNextStartedActivity()).setup().get();
        ((ViewGroup) event.findViewById(R.id.my_report_muster_point_view)).getChildAt(1)
                .findViewById(R.id.point_right_view).performClick();
        MusterPointDetailsActivity details = Robolectric.buildActivity(MusterPointDetailsActivity.class,
                shadowOf(event).getNextStartedActivity()).setup().get();

        View row = ((ViewGroup) details.findViewById(R.id.pic_views)).getChildAt(0);
        File kept = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "newMusterFiles/" + started.musterId + "/Field.jpg");
        StandInSignIn.await(() -> row.findViewById(R.id.process_bar).getVisibility() == View.GONE, "the downloaded picture");
        assertArrayEquals(StartedMusterEvent.PHOTO, Files.readAllBytes(kept.toPath()));
        assertEquals(View.GONE, row.findViewById(R.id.iv_picture_default).getVisibility());
    }

    /** A saved template's point picture whose download fails (the server gone) shows the default picture, not a spinner. */
    @Test
    public void failedDownloadShowsTheDefaultPicture() throws Exception {
        ChatActivity chat = SignedInApp.groupChat("alice", "alice-pass-1");
        StartedMusterEvent.createTemplate(StartedMusterEvent.templates(chat));
        ListView rows = StartedMusterEvent.templates(chat).templateListView;
        StandInSignIn.await(() -> rows.getAdapter().getCount() == 1, "the listed template");
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.lay_slide1).performClick();
        MusterTemplateCreateActivity edit = Robolectric.buildActivity(MusterTemplateCreateActivity.class,
                StandInSignIn.awaitStarted(MusterTemplateCreateActivity.class)).setup().get();
        ((LinearLayout) edit.findViewById(R.id.pointLinearLayout)).getChildAt(0).performClick();
        MusterPointEditActivity point = Robolectric.buildActivity(MusterPointEditActivity.class,
                shadowOf(edit).getNextStartedActivityForResult().intent).setup().get();
        java.lang.reflect.Field pictures = point.binding.getClass().getDeclaredField("mboundView15");
        pictures.setAccessible(true);
        ((View) pictures.get(point.binding)).performClick();
        StandInServer.stop();
        GridView grid = Robolectric.buildActivity(MusterPicFileSelectActivity.class,
                shadowOf(point).getNextStartedActivityForResult().intent).setup().get().findViewById(R.id.grid_view);
        StandInSignIn.await(() -> grid.getChildAt(0) != null
                && grid.getChildAt(0).findViewById(R.id.iv_picture_default).getVisibility() == View.VISIBLE, "the default picture");
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.process_bar).getVisibility());
    }
}
