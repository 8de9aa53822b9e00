package com.zallania.android.mobile_emergency.app.organization.resource;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.ResourceDocDao;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/** Documents: the server's document list is stored, and a category opens the list of its files. */
@RunWith(RobolectricTestRunner.class)
public class ResourceDocsTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isOffline = true;
        Constants.account = "tester";
    }

    @Test
    public void aCategoryFromTheServerListOpensItsFiles() throws Exception {
        JSONObject file = new JSONObject().put("name", "evacuation-plan.pdf").put("id", 71)
                .put("time_stamp", 1700000000L).put("file_size", 2048);
        JSONObject category = new JSONObject().put("category_name", "Plans").put("category_id", "9")
                .put("category_description", "Site plans").put("category_permission", 1)
                .put("files", new JSONArray().put(file));
        JSONObject reply = new JSONObject().put("result", 1).put("resource_down_api", "https://localhost/doc")
                .put("read_start_page", 1).put("page_size", 20).put("unread_page_count", 0)
                .put("docs", new JSONArray().put(category));
        // the document list reply as the link hands it to the app
        new JNIMsgProxy().resources_doc_get_res(3, 0, reply.toString().getBytes(StandardCharsets.UTF_8));
        long end = System.currentTimeMillis() + 10000;
        while (new ResourceDocDao().getDocCategories().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }

        // as the organisation home's documents tile starts it
        ResourceDocMainActivity main = Robolectric.buildActivity(ResourceDocMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ResourceDocMainActivity.class)).setup().get();
        ListView categories = main.findViewById(R.id.lv_categorys);
        assertEquals(1, categories.getAdapter().getCount());
        android.view.View categoryRow = categories.getAdapter().getView(0, null, categories);
        assertEquals("Plans",
                ((android.widget.TextView) categoryRow.findViewById(R.id.tv_category_name)).getText().toString());
        categories.performItemClick(null, 0, 0);

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ResourceDocFilesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9", next.getStringExtra("categoryId"));
        assertEquals("Plans", next.getStringExtra("categoryName"));

        ResourceDocFilesActivity files = Robolectric.buildActivity(ResourceDocFilesActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView docs = files.findViewById(R.id.lv_docs);
        assertEquals(1, docs.getAdapter().getCount());
        android.view.View row = docs.getAdapter().getView(0, null, docs);
        assertEquals("evacuation-plan.pdf",
                ((android.widget.TextView) row.findViewById(R.id.tv_file_name)).getText().toString());
    }
}
