package com.zallania.android.mobile_emergency.app.activity.notice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.entity.MediaMessage;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InternalNoticeActiviyTest {

    @Test
    public void tappingAGroupOpensItsNoticeThread() {
        Constants.isOffline = true;
        Constants.account = "tester";
        MediaMessage group = new MediaMessage();
        group.setSize(42);
        group.setName("Staff");
        group.setPreview(ByteUtil.longToByte(7L));
        BackgroundViewModel.internalGroups.put("42", group);

        InternalNoticeActiviy screen = Robolectric.buildActivity(InternalNoticeActiviy.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.notice_list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(InternalNoticeSendActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("42", next.getStringExtra("groupId"));
        assertEquals("Staff", next.getStringExtra("name"));
    }
}
