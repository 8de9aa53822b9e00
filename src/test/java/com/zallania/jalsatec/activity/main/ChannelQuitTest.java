package com.zallania.jalsatec.activity.main;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.SafetyNewsDao;
import com.zallania.jalsatec.SignedInApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/** A subscriber quits a safety channel from its details: the server takes the quit, the details close and the channel's kept news goes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ChannelQuitTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void quitChannelDropsItsNews() throws Exception {
        SignedInApp.signIn("bob", "bob-pass-2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SafetyChannelActivity.class)
                .putExtra("channelId", "7001").putExtra("name", "District News")
                .putExtra("channel_type", "1").putExtra("channel_menu_items", "");
        SafetyChannelActivity channel = Robolectric.buildActivity(SafetyChannelActivity.class, intent).setup().get();
        SignedInApp.await("the channel's news kept", () -> !new SafetyNewsDao().queryByChannelIdWithLimit("7001", 10).isEmpty());

        channel.findViewById(R.id.title_right_imageview).performClick();
        ChannelDetailsActivity details = Robolectric.buildActivity(ChannelDetailsActivity.class,
                SignedInApp.awaitStarted(ChannelDetailsActivity.class)).setup().get();
        details.findViewById(R.id.btn_quit_channel).performClick();

        SignedInApp.await("the server's answer closes the details", details::isFinishing);
        assertTrue(new SafetyNewsDao().queryByChannelIdWithLimit("7001", 10).isEmpty());
    }
}
