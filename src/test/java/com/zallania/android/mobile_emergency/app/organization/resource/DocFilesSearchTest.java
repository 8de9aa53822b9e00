package com.zallania.android.mobile_emergency.app.organization.resource;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.ResourceDocDao;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/** Documents: typed text finds the stored documents by name. */
@RunWith(RobolectricTestRunner.class)
public class DocFilesSearchTest {

    private static JSONObject file(String name, int id) throws Exception {
        return new JSONObject().put("name", name).put("id", id).put("time_stamp", 1700000000L).put("file_size", 2048);
    }

    @Test
    public void typedTextFindsStoredDocuments() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isOffline = true;
        Constants.isActive = true;
        Constants.account = "tester";
        JSONObject category = new JSONObject().put("category_name", "Plans").put("category_id", "9")
                .put("category_description", "Site plans").put("category_permission", 1)
                .put("files", new JSONArray().put(file("evacuation-plan.pdf", 71)).put(file("fire-drill.doc", 72)));
        JSONObject reply = new JSONObject().put("result", 1).put("resource_down_api", "https://localhost/doc")
                .put("read_start_page", 1).put("page_size", 20).put("unread_page_count", 0)
                .put("docs", new JSONArray().put(category));
        new JNIMsgProxy().resources_doc_get_res(3, 0, reply.toString().getBytes(StandardCharsets.UTF_8));
        SignedInApp.await("documents stored", () -> !new ResourceDocDao().getDocCategories().isEmpty());

        // the documents screen's search box opens it
        ResourceDocMainActivity main = Robolectric.buildActivity(ResourceDocMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ResourceDocMainActivity.class)).setup().get();
        main.findViewById(R.id.search_view).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        DocFilesSearchActivity search = Robolectric.buildActivity(DocFilesSearchActivity.class, next).setup().get();
        ((EditText) search.findViewById(R.id.et_search_content)).setText("drill");

        ListView list = search.findViewById(R.id.search_list_view);
        SignedInApp.await("no search result", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_file_name);
        assertEquals("fire-drill.doc", name.getText().toString());
    }
}
