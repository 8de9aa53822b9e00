package com.zallania.android.mobile_emergency.app.organization.resource;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.ResourceDocDao;
import com.zallania.android.mobile_emergency.app.db.ResourceDocDao2;
import com.zallania.jalsatec.SignedInApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

/** Documents: typed text finds the server's published documents by name. */
@RunWith(RobolectricTestRunner.class)
public class DocFilesSearchTest {

    @Test
    public void typedTextFindsPublishedDocuments() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        SignedInApp.signIn("alice", "alice-pass-1");
        SignedInApp.await("the document categories", () -> !new ResourceDocDao().getDocCategories().isEmpty());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResourceDocMainActivity main = Robolectric.buildActivity(ResourceDocMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ResourceDocMainActivity.class)).setup().get();

        // two documents published into the category through its upload button
        ((ListView) main.findViewById(R.id.lv_categorys)).performItemClick(null, 0, 0);
        ResourceDocFilesActivity files = Robolectric.buildActivity(ResourceDocFilesActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        String[] names = {"evacuation-plan.pdf", "fire-drill.doc"};
        for (int i = 0; i < names.length; i++) {
            File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), names[i]);
            Files.write(picked.toPath(), new byte[2048 + i]);
            files.findViewById(R.id.iv_upload_icon).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(files).getNextStartedActivityForResult();
            shadowOf(files).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            int published = i + 1;
            SignedInApp.await("the published document", () -> new ResourceDocDao2().getDocsByCategoryId("9").size() == published);
        }

        // the documents screen's search box opens the search
        main.findViewById(R.id.search_view).performClick();
        DocFilesSearchActivity search = Robolectric.buildActivity(DocFilesSearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.et_search_content)).setText("drill");

        ListView list = search.findViewById(R.id.search_list_view);
        SignedInApp.await("no search result", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_file_name);
        assertEquals("fire-drill.doc", name.getText().toString());
    }
}
