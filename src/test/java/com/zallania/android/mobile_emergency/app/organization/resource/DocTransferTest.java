package com.zallania.android.mobile_emergency.app.organization.resource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.ResourceDocDao;
import com.zallania.android.mobile_emergency.app.db.ResourceDocDao2;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import standin.StandInServer;

/**
 * Documents: a file picked in a category the user may upload to goes to the server in MD5-checked
 * segments and is published there; the server's new listing shows it, and its row downloads the
 * same bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class DocTransferTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void pickedFileIsUploadedPublishedAndDownloadedAgain() throws Exception {
        SignedInApp.signIn("alice", "alice-pass-1");
        SignedInApp.await("the document categories", () -> !new ResourceDocDao().getDocCategories().isEmpty());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // two segments: one full 5 MiB segment and the rest
        byte[] content = new byte[5 * 1024 * 1024 + 4096];
        new Random(7).nextBytes(content);
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "site-plan.pdf");
        Files.write(picked.toPath(), content);

        // the documents tile's screen, its category row, the category's upload button
        ResourceDocMainActivity main = Robolectric.buildActivity(ResourceDocMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ResourceDocMainActivity.class)).setup().get();
        ((ListView) main.findViewById(R.id.lv_categorys)).performItemClick(null, 0, 0);
        Intent filesIntent = shadowOf(main).getNextStartedActivity();
        ResourceDocFilesActivity files = Robolectric.buildActivity(ResourceDocFilesActivity.class, filesIntent).setup().get();
        View upload = files.findViewById(R.id.iv_upload_icon);
        assertEquals(View.VISIBLE, upload.getVisibility());
        upload.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(files).getNextStartedActivityForResult();
        shadowOf(files).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        SignedInApp.await("the published document", () -> {
            try {
                return StandInServer.documents().length() == 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        JSONObject doc = StandInServer.documents().getJSONObject(0);
        assertEquals("site-plan.pdf", doc.getString("name"));
        assertEquals("9", doc.getString("categoryId"));
        assertEquals(content.length, doc.getInt("size"));
        assertEquals(10001, doc.getLong("publisher"));

        // the server's changed listing reaches the open category; its row downloads the document
        long id = doc.getLong("id");
        ListView list = files.findViewById(R.id.lv_docs);
        SignedInApp.await("the document row", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(id, new ResourceDocDao2().getDocsByCategoryId("9").get(0).getSize());
        list.getAdapter().getView(0, null, list).performClick();
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "doc/" + Constants.shortNum + "/" + id + ".pdf");
        SignedInApp.await("the downloaded document", () -> saved.length() == content.length
                && Constants.downingResourceDocIds.isEmpty());
        assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
    }

    /** A picker that hands the one picked file back as clip data only: it is uploaded all the same. */
    @Test
    public void aFilePickedAsClipDataIsUploaded() throws Exception {
        SignedInApp.signIn("alice", "alice-pass-1");
        SignedInApp.await("the document categories", () -> !new ResourceDocDao().getDocCategories().isEmpty());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "floor-plan.pdf");
        Files.write(picked.toPath(), new byte[] {1, 2, 3, 4});

        ResourceDocMainActivity main = Robolectric.buildActivity(ResourceDocMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ResourceDocMainActivity.class)).setup().get();
        ((ListView) main.findViewById(R.id.lv_categorys)).performItemClick(null, 0, 0);
        ResourceDocFilesActivity files = Robolectric.buildActivity(ResourceDocFilesActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        files.findViewById(R.id.iv_upload_icon).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(files).getNextStartedActivityForResult();
        Intent result = new Intent();
        result.setClipData(ClipData.newRawUri("", Uri.fromFile(picked)));
        shadowOf(files).receiveResult(pick.intent, Activity.RESULT_OK, result);

        SignedInApp.await("the published document", () -> {
            try {
                return StandInServer.documents().toString().contains("floor-plan.pdf");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
