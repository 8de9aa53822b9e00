package com.zallania.jalsatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.MyOfficeActivity;
import com.zallania.jalsatec.activity.noticegroup.AlertDetailsActivity;
import com.zallania.jalsatec.activity.noticegroup.DrillAlertDescriptionActivity;
import com.zallania.jalsatec.activity.noticegroup.ManagerDescalationActivity;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The web pages the group and alert screens open load the organisation's page for that group or alert, the user and the session. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class WebPagesTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isActive = true;
        Constants.isLogin = true;
        Constants.account = "alice";
        Constants.shortNum = 10001;
        Constants.online_token = "tok-3";
        Constants.my_office_url = "https://localhost/office?org=1";
        Constants.de_escaltion_api_main_url = "https://localhost/descalation";
        Constants.URL_DRILL_ALERT_DESCRIPTION = "https://localhost/drill";
        Constants.alert_details_api_main_url = "https://localhost/alert";
    }

    private static String loaded(Class<? extends Activity> screen, Intent intent) {
        Activity page = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
        return shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    private static void assertPage(String url, String start) {
        assertTrue(url, url != null && url.startsWith(start) && url.contains("token=tok-3"));
    }

    @Test
    public void pagesLoadForTheirGroupOrAlert() {
        // the me tab's office row
        String office = loaded(MyOfficeActivity.class, new Intent());
        assertTrue(office, office.startsWith("https://localhost/office?org=1"));
        // the group details' de-escalation row
        assertPage(loaded(ManagerDescalationActivity.class, new Intent().putExtra("group_id", 5001L)),
                "https://localhost/descalation?group_id=5001&user_id=10001&");
        // a drill alert's description in the chat
        assertPage(loaded(DrillAlertDescriptionActivity.class, new Intent().putExtra("alert_id", 77L)),
                "https://localhost/drill?alert_id=77&user_id=10001&");
        // an ongoing alert row's details
        assertPage(loaded(AlertDetailsActivity.class, new Intent().putExtra("alert_id", 77L).putExtra("alert_state", 1)
                .putExtra("group_id", 5001L)), "https://localhost/alert?alert_state=1&group_id=5001&alert_id=77&user_id=10001&");
    }

    /** The office page asks for the location; the user denies it to the app, and the page gets none. */
    @Test
    public void officePageGetsNoLocationTheUserDenied() {
        MyOfficeActivity office = Robolectric.buildActivity(MyOfficeActivity.class, new Intent()).setup().get();
        WebView web = office.findViewById(R.id.web_view);
        Boolean[] allowed = new Boolean[1];
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://localhost/",
                (origin, allow, retain) -> allowed[0] = allow);
        office.onRequestPermissionsResult(shadowOf(office).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(Boolean.FALSE, allowed[0]);
    }

    /** The user follows a link from the office page to another site: its page cannot close the office screen; the office page can. */
    @Test
    public void anotherSitesPageCannotCloseTheOffice() {
        MyOfficeActivity office = Robolectric.buildActivity(MyOfficeActivity.class, new Intent()).setup().get();
        WebView web = office.findViewById(R.id.web_view);
        MyOfficeActivity.JsBridge bridge = (MyOfficeActivity.JsBridge) shadowOf(web).getJavascriptInterface("jalsatec");

        shadowOf(web).getWebViewClient().onPageStarted(web, "https://news.example/today", null);
        bridge.CloseNativeWin();
        assertFalse(office.isFinishing());

        shadowOf(web).getWebViewClient().onPageStarted(web, "https://localhost/office/calendar", null);
        bridge.CloseNativeWin();
        assertTrue(office.isFinishing());
    }

    /** Camera and microphone are held and the alert page asks for both: the page is answered once. */
    @Test
    public void alertPageGetsCameraAndMicrophoneOnceWhenBothAreAllowed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity page = Robolectric.buildActivity(AlertDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AlertDetailsActivity.class).putExtra("alert_id", 77L).putExtra("alert_state", 1).putExtra("group_id", 5001L)).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        final int[] answers = {0};
        // as WebView's own request, which may be answered only once
        shadowOf(web).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://localhost"); }
            public String[] getResources() { return new String[]{RESOURCE_AUDIO_CAPTURE, RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { if (answers[0]++ > 0) throw new IllegalStateException("answered twice"); }
            public void deny() { answers[0] = -100; }
        });
        assertEquals(1, answers[0]);
    }
}
