package com.zallania.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.DetailsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * MyApplication's floating panic button: while the user is inside a group, each screen that comes up (here the
 * group's details) gets the button laid over it, hidden while no panic sounds; the main screen gets none.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingPanicButtonTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void screensInsideAGroupGetTheHiddenPanicButton() throws Exception {
        MainActivity main = SignedInApp.signIn("alice", "alice-pass-1");
        assertNull(main.findViewById(R.id.iv_panic_sound));

        StandInSignIn.openChat(5001, "Riverside staff", true);
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)).setup().get();
        View button = details.findViewById(R.id.iv_panic_sound);
        assertNotNull(button);
        assertEquals(View.GONE, button.getVisibility());
    }
}
