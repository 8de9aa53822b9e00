package com.zallania.jalsatec.checkin.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.jalsatec.OtherMember;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * The check-in tile's badge counts the open check-ins the signed-in member has not reported: alice starts two
 * check-ins; bob answers one of them for her, and her chat's check-in tile then counts the one left.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class CheckInUnreportedBadgeTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** The check-in ids of the group's check-in start messages alice's app keeps. */
    private static java.util.List<Long> checkIns() {
        java.util.List<Long> ids = new java.util.ArrayList<>();
        for (MessageEntity m : new MessageDao().queryMessages("5001", 20, 0L)) {
            if (m.getMessageType() == 100) {
                ids.add(m.getCheckInId());
            }
        }
        return ids;
    }

    /** The badge of the check-in tile the chat shows. */
    private static TextView badge(GridView tiles) {
        String checkIn = tiles.getContext().getString(R.string.GroupFunctionAdapter_str7);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            if (checkIn.equals(((TextView) tile.findViewById(R.id.tv_function_name)).getText().toString())) {
                return tile.findViewById(R.id.tv_new);
            }
        }
        throw new AssertionError("no check-in tile shown");
    }

    @Test
    public void aliceTileCountsTheCheckInLeftAfterBobAnswersOneForHer() throws Exception {
        ChatActivity alice = SignedInApp.groupChat("alice", "alice-pass-1");
        CheckInSteps.rollCallSettings(alice).findViewById(R.id.tv_send).performClick();
        StandInSignIn.await(() -> checkIns().size() == 1, "the first check-in");
        CheckInSteps.openTemplate(CheckInSteps.templates(CheckInSteps.checkIns(alice), 1), 0).sendButton.performClick();
        Robolectric.buildActivity(StartCheckInSmsEmailSettingActivity.class,
                StandInSignIn.awaitStarted(StartCheckInSmsEmailSettingActivity.class)).setup().get()
                .findViewById(R.id.tv_send).performClick();
        StandInSignIn.await(() -> checkIns().size() == 2, "the second check-in");

        try (OtherMember bob = new OtherMember("bob", "bob-pass-2")) {
            bob.reportCheckInFor(5001, checkIns().get(0), 1, 10001, "alice", 10002);
        }
        GridView tiles = alice.findViewById(R.id.function_grideview);
        StandInSignIn.await(() -> badge(tiles).getVisibility() == View.VISIBLE, "alice's check-in tile's badge");
        assertEquals("1", badge(tiles).getText().toString());
    }
}
