package com.zallania.jalsatec.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.utils.Constants;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Feedback: the report and the app's log go up as a zip, the text goes to the feedback address, and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class FeadBackActivityTest {
    private File logDir;
    private HttpServer server;
    private final List<String> uploads = new CopyOnWriteArrayList<>();
    private final List<String> posts = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws IOException {
        Thread.setDefaultUncaughtExceptionHandler(null);
        // the app's log folder, where Logger keeps mylog.txt
        logDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "log");
        logDir.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/feedback/upload", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            // the zip is the multipart body between its part header and the closing boundary
            String text = new String(body, StandardCharsets.ISO_8859_1);
            int start = text.indexOf("PK");
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body, start, body.length - start))) {
                zip.getNextEntry();
                uploads.add(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
            reply(ex, "{\"result\":1}");
        });
        server.createContext("/feedback/send", ex -> {
            posts.add(URLDecoder.decode(ex.getRequestURI().getRawQuery(), "UTF-8"));
            reply(ex, "ok");
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/feedback/";
        Constants.URL_FEEDBACK_ATTACHMENT = base + "upload";
        Constants.URL_FEEDBACK = base + "send?c=add";
        Constants.account = "alice";
        Constants.isActive = true;
    }

    private static void reply(com.sun.net.httpserver.HttpExchange ex, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void submitUploadsTheReportAndClosesTheScreen() throws Exception {
        FeadBackActivity screen = Robolectric.buildActivity(FeadBackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeadBackActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.ed_feadback_info)).setText("  The siren in hall B is too quiet\n");
        ((EditText) screen.findViewById(R.id.ed_feadback_phone)).setText("555-0100");
        ((EditText) screen.findViewById(R.id.ed_feadback_email)).setText("alice@example.org");
        java.nio.file.Files.writeString(new File(logDir, "mylog.txt").toPath(), "12:00:01 login: signed in as alice\n");
        screen.findViewById(R.id.tv_send).performClick();

        long end = System.currentTimeMillis() + 20000;
        while (!screen.isFinishing() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue("the screen closes once the report is in", screen.isFinishing());
        assertEquals(1, uploads.size());
        assertTrue(uploads.get(0), uploads.get(0).contains("Content:The siren in hall B is too quiet\r\n"));
        assertTrue(uploads.get(0), uploads.get(0).contains("Account:alice\r\nUserId:"));
        assertTrue(uploads.get(0), uploads.get(0).contains("Phone:555-0100\r\nEmail:alice@example.org\r\n"));
        // the app's own log goes with it, and is cleared once the report is in
        assertTrue(uploads.get(0), uploads.get(0).contains("12:00:01 login: signed in as alice\r\n"));
        assertTrue(uploads.get(0), uploads.get(0).contains("---------mylog end"));
        assertTrue(!new File(logDir, "mylog.txt").exists());
        assertEquals(1, posts.size());
        assertTrue(posts.get(0), posts.get(0).startsWith("c=add&feedback=Content:The siren in hall B is too quiet\r\n"
                + "Phone:555-0100\r\nEmail:alice@example.org\r\n&account=alice&type="));
        // the zip is gone once sent
        assertEquals(0, logDir.listFiles((d, n) -> n.endsWith(".zip")).length);
    }
}
