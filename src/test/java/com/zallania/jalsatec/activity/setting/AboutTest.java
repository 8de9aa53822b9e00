package com.zallania.jalsatec.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** About, opened from the settings: it shows the app's version and opens the features, terms and privacy pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AboutTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isActive = true;
        Constants.isLogin = true;
        Constants.account = "alice";
        Constants.URL_FEATURES = "https://localhost/web/features";
        Constants.URL_TERMS = "https://localhost/web/terms";
        Constants.URL_PRIVACY = "https://localhost/web/privacy";
    }

    @Test
    public void showsTheVersionAndOpensItsPages() throws Exception {
        MySettingsActivity settings = Robolectric.buildActivity(MySettingsActivity.class).setup().get();
        settings.findViewById(R.id.lay_about).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();

        // the app's version, 6.28.0, on screen (target/about.png)
        assertEquals(about.getString(R.string.AboutVersion) + "6.28.0",
                ((TextView) about.findViewById(R.id.now_version_name)).getText().toString());
        int height = SignedInApp.draw(about, "target/about.png");
        assertTrue(SignedInApp.onScreen(about.findViewById(R.id.now_version_name), height));
        // quick taps on it toast the version with its build code, the manifest's versionCode
        for (int tap = 0; tap < 4; tap++) {
            about.findViewById(R.id.now_version_name).performClick();
        }
        assertEquals("6.28.0.2425(global_version)", ShadowToast.getTextOfLatestToast());

        about.findViewById(R.id.feature_lay).performClick();
        assertEquals(Constants.URL_FEATURES, shadowOf(about).getNextStartedActivity().getStringExtra("url"));

        // the terms and privacy links in the line under the version
        Spanned terms = (Spanned) ((TextView) about.findViewById(R.id.tv_terms_and_privacy)).getText();
        ClickableSpan[] links = terms.getSpans(0, terms.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(about.findViewById(R.id.tv_terms_and_privacy));
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(MyWebView.class.getName(), page.getComponent().getClassName());
        assertEquals(Constants.URL_TERMS, page.getStringExtra("url"));
        links[1].onClick(about.findViewById(R.id.tv_terms_and_privacy));
        assertTrue(shadowOf(about).getNextStartedActivity().getStringExtra("url").equals(Constants.URL_PRIVACY));
    }
}
