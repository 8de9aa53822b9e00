package com.jalsatec.alarm;

import static com.jalsatec.alarm.RadioApplication.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

/**
 * The SOS screen's Feedback button: FeedbackViewModel zips the app's logs under the radio's account
 * and uploads them; the screen reports the success.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RadioApplication.class)
public class FeedbackTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void feedbackUploadsTheLogsUnderTheRadiosAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity sos = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        TextView status = sos.findViewById(R.id.tv_login_status);
        await("the status check did not bind the radio's account", () -> status.getText().toString().endsWith("(bob)"));

        sos.findViewById(R.id.tv_feedback).performClick();
        await("no feedback reached the server", () -> !StandInServer.sos().feedbackFiles().isEmpty());
        List<String> files = StandInServer.sos().feedbackFiles();
        assertTrue(files.get(0), files.get(0).endsWith("_bob.zip"));
        await("the screen did not report the upload", () -> "Feedback Success.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, StandInServer.sos().feedbackFiles().size());
    }
}
