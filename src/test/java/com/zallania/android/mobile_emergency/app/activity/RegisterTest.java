package com.zallania.android.mobile_emergency.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zallania.jalsatec.utils.Constants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/** Sign-up: the registration form creates the account on the server, which then offers it for sign-in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Before
    public void startServer() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        StandInServer.start();
        // a device has an ANDROID_ID; the form sends the device id built from it
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "standin-device-1");
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** The server's answer to the account check for this name: the accounts it signs in as. */
    private static String signInAccounts(String account) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + StandInServer.httpPort() + "/").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("account", account).toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
            return data.has("login_accounts") ? data.getJSONArray("login_accounts").toString() : "";
        }
    }

    private static void runUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    @Test
    public void aNewAccountIsRegisteredOnTheServer() throws Exception {
        assertEquals("", signInAccounts("dave"));
        // as the login screen's sign-up link starts it, with the server address it has set
        Constants.serverAddr = StandInServer.ADDRESS;
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // the server information reply brings the sign-up addresses
        runUntil(() -> Constants.URL_REGISTER != null && Constants.URL_REGISTER.endsWith("web/register"));

        ((EditText) register.findViewById(R.id.et_account)).setText("dave");
        ((EditText) register.findViewById(R.id.et_name)).setText("Dave Hill");
        ((EditText) register.findViewById(R.id.et_password)).setText("davePass44");
        ((EditText) register.findViewById(R.id.et_confirm_password)).setText("davePass44");
        register.findViewById(R.id.tv_submit).performClick();
        runUntil(() -> !signInAccounts("dave").isEmpty());

        assertTrue(signInAccounts("dave").contains("dave"));
    }
}
