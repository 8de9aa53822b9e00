package com.zallania.jalsatec.mustering.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.mustering.entity.MusterPicture;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.utils.Constants;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * A muster point's details (MusterPointDetailsActivity, from the event details' point arrow): a picture the device
 * doesn't keep yet is downloaded from the server into the event's folder and shown in place of its placeholder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class MusterPointPictureTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        StandInServer.start();
        Constants.isActive = true;
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void pointPictureIsDownloadedAndShown() throws Exception {
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};
        MusterPicture picture = new MusterPicture();
        picture.setFileName("gate.jpg");
        picture.setFilePath(StandInServer.keepNoticeFile("gate.jpg", jpeg));
        MusterPoint point = new MusterPoint();
        point.setName("Car park");
        point.setPictures(new ArrayList<>(Collections.singletonList(picture)));
        MusterSummary event = new MusterSummary();
        event.setMusterId(42);
        event.setSubject("Fire drill");

        MusterPointDetailsActivity details = Robolectric.buildActivity(MusterPointDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MusterPointDetailsActivity.class)
                        .putExtra("musteringPointEntity", point).putExtra("musteringEntity", event)).setup().get();
        View row = ((ViewGroup) details.findViewById(R.id.pic_views)).getChildAt(0);
        File kept = new File(RuntimeEnvironment.getApplication().getFilesDir(), "newMusterFiles/42/gate.jpg");
        StandInSignIn.await(() -> row.findViewById(R.id.process_bar).getVisibility() == View.GONE, "the downloaded picture");
        assertArrayEquals(jpeg, Files.readAllBytes(kept.toPath()));
        assertEquals(View.GONE, row.findViewById(R.id.iv_picture_default).getVisibility());
    }
}
