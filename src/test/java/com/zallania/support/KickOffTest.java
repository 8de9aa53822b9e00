package com.zallania.support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Signing in with the same account on another device kicks this client off: the kick-off dialog shows. */
@RunWith(RobolectricTestRunner.class)
public class KickOffTest {

    @Test
    public void aSignInElsewhereShowsTheKickOffDialog() throws Exception {
        StandInSignIn.signIn("alice", "alice-pass-1");

        try (Socket other = new Socket(InetAddress.getLoopbackAddress(), StandInServer.msgPort())) {
            signInOnTheLink(other, "alice", "alice-pass-1");
            StandInSignIn.await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return NoticeSender.messageDialog != null && NoticeSender.messageDialog.isShowing();
            }, "the kick-off dialog");
        }
        assertTrue(JNIMsgProxy.isKickOff);
        assertTrue(shows(NoticeSender.messageDialog.getWindow().getDecorView(),
                Constants.mContext.getString(R.string.kick_off_info)));
    }

    /** Another device's sign-in frame on the stand-in's link (int, byte arrays: key, account, password, path,
     *  then the bytes net type, terms accepted (appType) and client type). */
    private static void signInOnTheLink(Socket link, String account, String password) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream w = new DataOutputStream(body);
        w.writeInt(1);
        for (String text : new String[] {"proxy_auth_in_with_omas", "(I[B[B[B[BBBB)V"}) {
            w.writeShort(text.length());
            w.writeBytes(text);
        }
        w.writeInt(0);
        for (String arg : new String[] {"", account, password, ""}) {
            byte[] b = arg.getBytes(StandardCharsets.UTF_8);
            w.writeInt(b.length);
            w.write(b);
        }
        w.write(new byte[] {0, 1, 0});
        DataOutputStream out = new DataOutputStream(link.getOutputStream());
        out.writeInt(body.size());
        body.writeTo(out);
        out.flush();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
