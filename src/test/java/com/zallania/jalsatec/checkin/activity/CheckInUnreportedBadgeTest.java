package com.zallania.jalsatec.checkin.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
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
 * The check-in tile's badge: alice starts two check-ins from her template; bob answers one of them, and his chat's
 * check-in tile then counts the one he has not answered.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class CheckInUnreportedBadgeTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    private static int checkInMessages() {
        int n = 0;
        for (MessageEntity m : new MessageDao().queryMessages("5001", 20, 0L)) {
            n += m.getMessageType() == 100 ? 1 : 0;
        }
        return n;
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
    public void tileCountsTheCheckInLeftUnanswered() throws Exception {
        ChatActivity alice = SignedInApp.groupChat("alice", "alice-pass-1");
        CheckInSteps.rollCallSettings(alice).findViewById(R.id.tv_send).performClick();
        StandInSignIn.await(() -> checkInMessages() == 1, "the first check-in");
        CheckInSteps.openTemplate(CheckInSteps.templates(CheckInSteps.checkIns(alice), 1), 0).sendButton.performClick();
        Robolectric.buildActivity(StartCheckInSmsEmailSettingActivity.class,
                StandInSignIn.awaitStarted(StartCheckInSmsEmailSettingActivity.class)).setup().get()
                .findViewById(R.id.tv_send).performClick();
        StandInSignIn.await(() -> checkInMessages() == 2, "the second check-in");

        StandInSignIn.logOut();
        ChatActivity bob = SignedInApp.groupChat("bob", "bob-pass-2");
        CheckInListActivity list = CheckInSteps.checkIns(bob);
        StandInSignIn.await(() -> list.ongoingList.size() == 2, "the two ongoing check-ins");
        list.ongoingAdapter.getView(0, null, list.ongoingListView).performClick();
        MemberCheckInActivity answer = Robolectric.buildActivity(MemberCheckInActivity.class,
                StandInSignIn.awaitStarted(MemberCheckInActivity.class)).setup().get();
        answer.optionsLayout.getChildAt(0).findViewById(R.id.option_lay).performClick();
        answer.submitButton.performClick();
        StandInSignIn.await(() -> answer.submittedLayout.getVisibility() == View.VISIBLE, "bob's answer taken");

        GridView tiles = bob.findViewById(R.id.function_grideview);
        StandInSignIn.await(() -> badge(tiles).getVisibility() == View.VISIBLE, "the check-in tile's badge");
        assertEquals("1", badge(tiles).getText().toString());
    }
}
