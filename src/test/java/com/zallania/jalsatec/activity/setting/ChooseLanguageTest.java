package com.zallania.jalsatec.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.utils.AppLanguageUtils;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A language picked in the general settings is kept, becomes the app's locale and the language its web requests name, and the app restarts on its home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ChooseLanguageTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isActive = true;
        Constants.isLogin = true;
        Constants.account = "alice";
    }

    @Test
    public void pickedLanguageIsKeptAndApplied() throws Exception {
        GeneralSettingActivity general = Robolectric.buildActivity(GeneralSettingActivity.class).setup().get();
        general.findViewById(R.id.lay_language_setting).performClick();
        Intent started = shadowOf(general).getNextStartedActivity();
        ChooseLanguageActivity choose = Robolectric.buildActivity(ChooseLanguageActivity.class, started).setup().get();

        ListView list = choose.findViewById(R.id.lv_language);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("Español (México)".equals(((TextView) row.findViewById(R.id.tv_language_name)).getText().toString())) {
                row.performClick();
            }
        }
        choose.findViewById(R.id.tv_send_has_bg).performClick();

        assertEquals("Español (México)", RuntimeEnvironment.getApplication().getSharedPreferences("language", Context.MODE_PRIVATE).getString("name", ""));
        assertEquals("es", RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("&language_code=es", AppLanguageUtils.getMyLanguage());
        assertEquals(MainActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
    }
}
