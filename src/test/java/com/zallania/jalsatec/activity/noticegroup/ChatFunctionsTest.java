package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.CollaborativeReport.activity.MemberRoleTeamxMainActivity;
import com.zallania.jalsatec.CollaborativeReport.activity.TeamXManagerMainActivity;
import com.zallania.jalsatec.checkin.activity.CheckInListActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.mustering.activity.MusterEventListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The group chat's function tiles open the check-in, TeamX and muster screens of the group. */
@RunWith(RobolectricTestRunner.class)
public class ChatFunctionsTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private static String opened(GroupEntity group, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("groupEntity", group);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        GridView tiles = chat.findViewById(R.id.function_grideview);
        assertEquals(7, tiles.getAdapter().getCount());
        tiles.performItemClick(null, position, 0);
        return shadowOf(chat).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tilesOpenTheGroupsScreensByRole() {
        GroupEntity group = new GroupEntity();
        group.setGroupId(1001);
        group.setGroupName("Staff");
        assertEquals(SendAlertActivity.class.getName(), opened(group, 0));
        assertEquals(BullyOrTIPManagerActivity.class.getName(), opened(group, 2));
        assertEquals(CheckInListActivity.class.getName(), opened(group, 3));
        assertEquals(MemberRoleTeamxMainActivity.class.getName(), opened(group, 4));
        assertEquals(MusterEventListActivity.class.getName(), opened(group, 5));
        assertEquals(StartReunificationActivity.class.getName(), opened(group, 6));
        group.setShareMode((byte) 1);
        assertEquals(TeamXManagerMainActivity.class.getName(), opened(group, 4));
    }
}
