package com.zallania.android.mobile_emergency.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.utils.Constants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/** Sign-up from the login screen: the registration form creates the account on the server, which then offers it for sign-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class RegisterTest {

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
        // the launcher's login screen learns the sign-up address from the server information; its sign-up link opens the form
        LoginActivity login = StandInSignIn.launchWithServerInfo();
        assertEquals("", signInAccounts("dave"));
        login.findViewById(R.id.tv_signup).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                StandInSignIn.awaitStarted(RegisterActivity.class)).setup().get();
        runUntil(() -> Constants.URL_REGISTER != null && Constants.URL_REGISTER.endsWith("web/register"));

        ((EditText) register.findViewById(R.id.et_account)).setText("dave");
        ((EditText) register.findViewById(R.id.et_name)).setText("Dave Hill");
        ((EditText) register.findViewById(R.id.et_password)).setText("davePass44");
        ((EditText) register.findViewById(R.id.et_confirm_password)).setText("davePass44");
        register.findViewById(R.id.tv_submit).performClick();
        runUntil(() -> !signInAccounts("dave").isEmpty());

        assertTrue(signInAccounts("dave").contains("dave"));
    }

    @Test
    public void anAccountTypedWithATrailingSpaceIsRegisteredWithoutIt() throws Exception {
        LoginActivity login = StandInSignIn.launchWithServerInfo();
        assertEquals("", signInAccounts("quill"));
        login.findViewById(R.id.tv_signup).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                StandInSignIn.awaitStarted(RegisterActivity.class)).setup().get();
        runUntil(() -> Constants.URL_REGISTER != null && Constants.URL_REGISTER.endsWith("web/register"));

        // as a phone keyboard's word suggestion leaves it
        ((EditText) register.findViewById(R.id.et_account)).setText("quill ");
        ((EditText) register.findViewById(R.id.et_name)).setText("Quill Stone");
        ((EditText) register.findViewById(R.id.et_password)).setText("quillPass55");
        ((EditText) register.findViewById(R.id.et_confirm_password)).setText("quillPass55");
        register.findViewById(R.id.tv_submit).performClick();
        runUntil(() -> !signInAccounts("quill").isEmpty());

        assertEquals("[\"quill\"]", signInAccounts("quill"));
    }
}
