package com.zallania.jalsatec.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** A web page's "jalsatec" bridge: it saves a file the page hands over and tells the page where, and opens a new web window. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isActive = true;
        Constants.isLogin = true;
    }

    private static Object call(Object bridge, String name, Object... args) throws Exception {
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new AssertionError("no bridge call " + name);
    }

    @Test
    public void pageSavesAFileAndOpensANewWindow() throws Exception {
        // as the ongoing-alert rows open an EOC page
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyGlobalWebView.class)
                .putExtra("url", "https://localhost/eoc?groupId=5001").putExtra("title", "");
        MyGlobalWebView screen = Robolectric.buildActivity(MyGlobalWebView.class, intent).setup().get();
        WebView web = screen.findViewById(R.id.web_view);
        Object bridge = shadowOf(web).getJavascriptInterface("jalsatec");

        String content = Base64.encodeToString("roster,2024".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        call(bridge, "createFile", content, "roster.csv", "cb7");
        ShadowLooper.idleMainLooper();
        String callback = shadowOf(web).getLastLoadedUrl();
        assertTrue(callback, callback.startsWith("javascript:createFileCallback('cb7','NoError','"));
        String path = callback.substring(callback.lastIndexOf(",'") + 2, callback.length() - 2);
        assertEquals("roster,2024", new String(java.nio.file.Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));

        call(bridge, "openNewWin", "Site plan", "https://localhost/map");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyGlobalWebView.class.getName(), next.getComponent().getClassName());
        assertEquals("https://localhost/map", next.getStringExtra("url"));
        assertEquals("Site plan", next.getStringExtra("title"));
    }

    /** The user follows a link from the page to another site: that site's page cannot read the file the page saved. */
    @Test
    public void anotherSitesPageCannotReadThePagesFile() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyGlobalWebView.class)
                .putExtra("url", "https://localhost/eoc?groupId=5001").putExtra("title", "");
        MyGlobalWebView screen = Robolectric.buildActivity(MyGlobalWebView.class, intent).setup().get();
        WebView web = screen.findViewById(R.id.web_view);
        Object bridge = shadowOf(web).getJavascriptInterface("jalsatec");
        call(bridge, "createFile", Base64.encodeToString("roster,2024".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT), "roster.csv", "cb9");
        ShadowLooper.idleMainLooper();
        String callback = shadowOf(web).getLastLoadedUrl();
        String path = callback.substring(callback.lastIndexOf(",'") + 2, callback.length() - 2);
        String own = (String) call(bridge, "getFileBase64", path);
        assertEquals("roster,2024", new String(Base64.decode(own, Base64.DEFAULT), StandardCharsets.UTF_8));

        shadowOf(web).getWebViewClient().onPageStarted(web, "https://news.example/today", null);
        assertEquals("", call(bridge, "getFileBase64", path));
    }

    /** The page asks for a file and the user leaves before it is read: the screen closes without a crash. */
    @Test
    public void leavingWhileAFileIsReadDoesNotCrash() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyGlobalWebView.class)
                .putExtra("url", "https://localhost/eoc?groupId=5001").putExtra("title", "");
        ActivityController<MyGlobalWebView> page = Robolectric.buildActivity(MyGlobalWebView.class, intent).setup();
        Object bridge = shadowOf((WebView) page.get().findViewById(R.id.web_view)).getJavascriptInterface("jalsatec");
        // a pipe in the app's folder, where the page's files are: the read lasts until the test writes to it
        File pipe = new File(Constants.getSDPath(), "slow.csv");
        pipe.getParentFile().mkdirs();
        new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor();
        call(bridge, "readFile", pipe.getPath(), "cb8");
        page.pause().stop().destroy();
        try (FileOutputStream out = new FileOutputStream(pipe)) {
            out.write("roster".getBytes(StandardCharsets.UTF_8));
        }
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }
}
