package com.zallania.android.mobile_emergency.app.organization.resource;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.OrgHub;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.ResourceDocDao;
import com.zallania.jalsatec.SignedInApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Documents: carol's hub Documents tile lists the server's document categories, and a category
 * opens its files' screen, with the upload its permission (2) allows (DocTransferTest uploads and
 * lists a file there).
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceDocsTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void aCategoryFromTheServerListOpensItsFiles() throws Exception {
        BusinessMainActivity hub = OrgHub.open("carol", "carol-pass-3");
        SignedInApp.await("the document categories", () -> !new ResourceDocDao().getDocCategories().isEmpty());
        ResourceDocMainActivity main = Robolectric.buildActivity(ResourceDocMainActivity.class,
                OrgHub.tap(hub, "Documents")).setup().get();
        ListView categories = main.findViewById(R.id.lv_categorys);
        assertEquals(1, categories.getAdapter().getCount());
        View categoryRow = categories.getAdapter().getView(0, null, categories);
        assertEquals("Site plans", ((TextView) categoryRow.findViewById(R.id.tv_category_name)).getText().toString());
        categories.performItemClick(null, 0, 0);

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ResourceDocFilesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9", next.getStringExtra("categoryId"));
        ResourceDocFilesActivity files = Robolectric.buildActivity(ResourceDocFilesActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Site plans", ((TextView) files.findViewById(R.id.tv_common_title)).getText().toString());
        assertEquals(View.VISIBLE, files.findViewById(R.id.iv_upload_icon).getVisibility());
    }
}
