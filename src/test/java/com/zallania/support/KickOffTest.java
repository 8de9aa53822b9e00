package com.zallania.support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.OtherMember;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;

import java.net.InetAddress;
import java.net.Socket;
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
            OtherMember.signInOnTheLink(other, "alice", "alice-pass-1");
            StandInSignIn.await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return NoticeSender.messageDialog != null && NoticeSender.messageDialog.isShowing();
            }, "the kick-off dialog");
        }
        assertTrue(JNIMsgProxy.isKickOff);
        assertTrue(shows(NoticeSender.messageDialog.getWindow().getDecorView(),
                Constants.mContext.getString(R.string.kick_off_info)));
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
