package com.zallania.jalsatec.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Looper;

import com.jalsatec.BaseApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import api.HttpCallback;
import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class HttpAPIUtilsTest {

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /** The account check goes over okhttp/retrofit to the server and its reply reaches check_account_res. */
    @Test
    public void accountCheckReplyReachesTheCallback() throws Exception {
        StandInServer.start();
        Constants.serverAddr = StandInServer.ADDRESS;
        final AtomicReference<String> reply = new AtomicReference<>();
        new HttpAPIUtils(new HttpCallback() {
            @Override
            public void check_account_res(String result) {
                reply.set(result);
            }
        }).checkAccountReq("alice", "alice-pass-1", "dev-1", 1, 0, "model", "15", 330, 2, 1);

        for (int i = 0; i < 200 && reply.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(reply.get());
        JSONObject data = new JSONObject(reply.get()).getJSONObject("data");
        assertEquals("alice", data.getJSONArray("login_accounts").getString(0));
        assertEquals("" + StandInServer.msgPort(), data.getJSONArray("omas_list").getJSONObject(0).getString("port"));
    }
}
