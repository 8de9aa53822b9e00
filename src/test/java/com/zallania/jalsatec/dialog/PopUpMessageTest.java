package com.zallania.jalsatec.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** A pushed pop-up message fetches its template from the server and pops up over the main screen, laid out by the template with the message's data. */
@RunWith(RobolectricTestRunner.class)
public class PopUpMessageTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void pushedPopUpShowsWithItsTemplate() throws Exception {
        SignedInApp.signIn("alice", "alice-pass-1");
        SignedInApp.await("the server's API address", () -> Constants.api_service_main_url.startsWith("https://"));

        byte[] push = ("{\"openMessageId\":901,\"popUpWindow\":{\"popUpTemplateId\":61,\"popUpTemplateVersion\":1,"
                + "\"popUpData\":{\"title\":\"Shelter-in-place drill at 2 pm\"}}}").getBytes(StandardCharsets.UTF_8);
        new JNIMsgProxy().new_message_info(0, 901, push);
        // the app hands the message on half a second later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        SignedInApp.await("the pop-up", () -> ShadowDialog.getLatestDialog() instanceof MyGlobalMessageDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog popUp = ShadowDialog.getLatestDialog();
        assertEquals("Shelter-in-place drill at 2 pm", ((TextView) popUp.findViewById(R.id.tv_title)).getText().toString());
    }
}
