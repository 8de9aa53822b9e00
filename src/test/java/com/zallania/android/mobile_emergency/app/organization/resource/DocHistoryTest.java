package com.zallania.android.mobile_emergency.app.organization.resource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.DocHistoryDao;
import com.zallania.android.mobile_emergency.app.db.ResourceDocDao;
import com.zallania.jalsatec.SignedInApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StandInServer;

/**
 * Document transfers: a long press on a document row opens the batch screen with that document
 * picked, whose download saves it into Download; the transfer history screen then lists the upload
 * and the download, and clearing the download's row removes its history.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class DocHistoryTest {

    @Test
    public void longPressDownloadAndTransferHistory() throws Exception {
        SignedInApp.signIn("alice", "alice-pass-1");
        SignedInApp.await("the document categories", () -> !new ResourceDocDao().getDocCategories().isEmpty());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        byte[] content = "Assembly point B, north gate.\n".getBytes(StandardCharsets.UTF_8);
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "drill-plan.txt");
        Files.write(picked.toPath(), content);

        ResourceDocMainActivity main = Robolectric.buildActivity(ResourceDocMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ResourceDocMainActivity.class)).setup().get();
        ((ListView) main.findViewById(R.id.lv_categorys)).performItemClick(null, 0, 0);
        ResourceDocFilesActivity files = Robolectric.buildActivity(ResourceDocFilesActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        files.findViewById(R.id.iv_upload_icon).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(files).getNextStartedActivityForResult();
        shadowOf(files).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ListView list = files.findViewById(R.id.lv_docs);
        SignedInApp.await("the document row", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1
                && ResourceDocFilesActivity.uploadingDocs.isEmpty());

        // long press: the batch screen with the pressed document picked; its download button
        list.getAdapter().getView(0, null, list).performLongClick();
        ResourceDocLongClickActivity batch = Robolectric.buildActivity(ResourceDocLongClickActivity.class,
                shadowOf(files).getNextStartedActivity()).setup().get();
        assertEquals(1, ((ListView) batch.findViewById(R.id.lv_docs)).getAdapter().getCount());
        batch.findViewById(R.id.download_view).performClick();
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/drill-plan.txt");
        SignedInApp.await("the downloaded document", () -> saved.length() == content.length
                && ResourceDocFilesActivity.downloadingDocs.isEmpty());
        assertArrayEquals(content, Files.readAllBytes(saved.toPath()));

        // the transfer history from the documents screen's title icon: one upload, one download
        main.findViewById(R.id.title_right_imageview).performClick();
        ResourceUploadOrDownActivity history = Robolectric.buildActivity(ResourceUploadOrDownActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(1, history.uploadList.size());
        assertEquals(1, history.downList.size());
        // on screen (target/doc-history.png): the upload page's row
        int height = SignedInApp.draw(history, "target/doc-history.png");
        assertTrue(SignedInApp.onScreen(history.uploadListView.getChildAt(0), height));
        TextView downName = history.downListView.getAdapter().getView(0, null, history.downListView)
                .findViewById(R.id.tv_file_name);
        assertEquals("drill-plan.txt", downName.getText().toString());
        assertEquals(1, history.downList.get(0).getRowIndex());

        // the download row's action sheet clears its history
        history.downListView.getAdapter().getView(0, null, history.downListView).findViewById(R.id.right_lay).performClick();
        history.findViewById(R.id.clear_task_view).performClick();
        assertEquals(0, new DocHistoryDao().queryHistoryTypeTwo().size());
        assertEquals(1, new DocHistoryDao().queryHistoryTypeOne().size());
        assertEquals(1, StandInServer.documents().length());
    }
}
