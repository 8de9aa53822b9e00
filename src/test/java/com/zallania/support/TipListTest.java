package com.zallania.support;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.creategroup.SelectTipFilesActivity;
import com.zallania.jalsatec.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tip file picker lists the account's stored tip list (RosterXmlReader), only the tips of the type being edited. */
@RunWith(RobolectricTestRunner.class)
public class TipListTest {

    @Test
    public void thePickerListsTheStoredTipsOfTheEditedType() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.account = "alice";
        Constants.isActive = true;
        File tips = new File(Constants.getSDPath() + "/JalsaTec/alice/tips/0/tips.xml");
        tips.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(tips)) {
            out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Tips>"
                    + "<Tip name=\"Bullying\" timestamp=\"100\" url=\"https://files.example/bullying.xml\" tip_tpl_type=\"0\"/>"
                    + "<Tip name=\"Weapon report\" timestamp=\"200\" url=\"https://files.example/weapon.xml\" tip_tpl_type=\"1\"/>"
                    + "</Tips>").getBytes("UTF-8"));
        }

        // as the tip editor's row opens it for a type 1 tip
        SelectTipFilesActivity picker = Robolectric.buildActivity(SelectTipFilesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectTipFilesActivity.class).putExtra("listType", 1)).setup().get();
        ListView list = picker.findViewById(R.id.lv_report_files);
        assertEquals(1, list.getAdapter().getCount());
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_file_name);
        assertEquals("Weapon report", row.getText().toString());
    }
}
