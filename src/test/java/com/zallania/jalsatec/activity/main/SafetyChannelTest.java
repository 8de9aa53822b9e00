package com.zallania.jalsatec.activity.main;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.SafetyChannelDao;
import com.zallania.android.mobile_emergency.app.db.SafetyNewsDao;
import com.zallania.android.mobile_emergency.app.db.SubscribedChannelDao;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.entity.IncidentDetail;
import com.zallania.jalsatec.entity.MenuItemConfig;
import com.zallania.jalsatec.utils.Constants;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/** A safety channel opened from the groups tab fetches its news from the server, keeps and lists it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class SafetyChannelTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void channelNewsIsFetchedKeptAndListed() throws Exception {
        // the server lists alice's subscribed channel on the groups tab, whose row opens it
        SignedInApp.tapGroupsRow(SignedInApp.signIn("alice", "alice-pass-1"), 7001);
        SafetyChannelActivity channel = Robolectric.buildActivity(SafetyChannelActivity.class,
                SignedInApp.awaitStarted(SafetyChannelActivity.class)).setup().get();
        assertEquals("District News", channel.getIntent().getStringExtra("name"));

        SignedInApp.await("the channel's news kept", () -> !new SafetyNewsDao().queryByChannelIdWithLimit("7001", 10).isEmpty());
        List<IncidentDetail> kept = new SafetyNewsDao().queryByChannelIdWithLimit("7001", 10);
        assertEquals(1, kept.size());
        assertEquals("9001", kept.get(0).getCategory());
        assertEquals("Staff safety training moves to Friday", kept.get(0).getRemark());
        ListView list = channel.findViewById(R.id.lv_news);
        SignedInApp.await("the news listed", () -> list.getAdapter().getCount() - list.getHeaderViewsCount()
                - list.getFooterViewsCount() == 1);
    }

    @Test
    public void aNewsKeptTwiceStaysAtItsNewestCopy() throws Exception {
        SignedInApp.signIn("alice", "alice-pass-1");
        new SafetyNewsDao().insertNewsList(Arrays.asList(news("1000", "Drill at nine"), news("2000", "Drill moved to ten")));

        assertEquals("Drill moved to ten", new SafetyNewsDao().queryByChannelIdWithLimit("7002", 10).get(0).getRemark());
        // the first read folds the two copies into one; the newest one is what stays stored
        List<IncidentDetail> kept = new SafetyNewsDao().queryByChannelIdWithLimit("7002", 10);
        assertEquals(1, kept.size());
        assertEquals("Drill moved to ten", kept.get(0).getRemark());
    }

    @Test
    public void aChannelsPageAndLogoAreKept() throws Exception {
        Constants.account = "channel-reader";
        MenuItemConfig channel = new MenuItemConfig();
        channel.setTitle("7001");
        channel.setUrl("https://localhost/channels/7001?user=");
        new SafetyChannelDao().insertChannel(channel);
        assertEquals("https://localhost/channels/7001?user=", new SafetyChannelDao().queryAllChannels().get(0).getUrl());

        MenuItemConfig subscribed = new MenuItemConfig();
        subscribed.setTitle("7001");
        subscribed.setLink("https://localhost/channels/7001/logo.png");
        new SubscribedChannelDao().insert(subscribed);
        assertEquals("https://localhost/channels/7001/logo.png", new SubscribedChannelDao().queryAll().get(0).getLink());
    }

    private static IncidentDetail news(String pushTime, String subject) {
        IncidentDetail news = new IncidentDetail();
        news.setTitle("7002");
        news.setCategory("9100");
        news.setCount(pushTime);
        news.setRemark(subject);
        return news;
    }
}
