package com.zallania.jalsatec.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.entity.StringPair;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

    private static final String PUSH = "{\"openMessageId\":902,\"popUpWindow\":{\"popUpData\":{}}}";

    private static String template(String title) {
        return "{\"data\":{\"popUpWindow\":{\"header\":{\"title\":[" + title + "]}}}}";
    }

    /** A coloured italic title is shown in italics, not underlined. */
    @Test
    public void colouredItalicTitleIsNotUnderlined() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog popUp = new MyGlobalMessageDialog.Builder(activity).create(PUSH, template("{\"tag\":\"text\",\"text\":\"Drill\","
                + "\"style\":{\"color\":\"#ff0000\",\"textStyle\":[\"italic\"]}}"), new StringPair());
        Spanned title = (Spanned) ((TextView) popUp.findViewById(R.id.tv_title)).getText();
        assertEquals(0, title.getSpans(0, title.length(), UnderlineSpan.class).length);
    }

    /** The next queued pop-up without a title icon does not keep the previous one's icon. */
    @Test
    public void nextPopUpWithoutIconClearsTheIcon() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyGlobalMessageDialog.Builder builder = new MyGlobalMessageDialog.Builder(activity);
        Dialog popUp = builder.create(PUSH, template("{\"tag\":\"icon\",\"fileBase64\":"
                + "\"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNgAAAAAgABSK+kcQAAAABJRU5ErkJggg==\"}"), new StringPair());
        ImageView icon = popUp.findViewById(R.id.iv_title_icon);
        assertNotNull(icon.getDrawable());
        builder.update(PUSH, template("{\"tag\":\"text\",\"text\":\"Next\"}"), new StringPair());
        assertNull(icon.getDrawable());
    }
}
