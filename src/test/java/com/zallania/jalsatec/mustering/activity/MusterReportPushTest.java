package com.zallania.jalsatec.mustering.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.zallania.android.mobile_emergency.app.db.MusterReportUsersDao;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.mustering.entity.MusterUser;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/**
 * A muster report pushed for the signed-in member (as the MsgProxy stand-in hands muster_report_info its JSON bytes)
 * is stored as that member's report: the member's own report reads back its point and who reported it.
 */
@RunWith(RobolectricTestRunner.class)
public class MusterReportPushTest {

    @Before
    public void signedInMember() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.account = "alice";
        Constants.shortNum = 1001;
    }

    @Test
    public void pushedReportIsTheMembersOwn() throws Exception {
        JSONObject push = new JSONObject().put("group_id", 5001).put("reported_member_num", 1).put("version", 2)
                .put("report", new JSONObject().put("muster_id", 77).put("muster_point_id", 2)
                        .put("muster_point_name", "Field").put("report_time", 1700000000))
                .put("member", new JSONObject().put("member_id", 1001).put("member_name", "Alice")
                        .put("report_by_member_id", 1002).put("report_by_member_name", "Bob"));
        byte[] data = push.toString().getBytes(StandardCharsets.UTF_8);
        new JNIMsgProxy().muster_report_info(0, data.length, data);

        MusterPoint field = new MusterPoint();
        field.setSignTime(2);
        field.setName("Field");
        MusterSummary muster = new MusterSummary();
        muster.getMusterPoints().add(field);
        MusterUser mine = new MusterReportUsersDao().getMyReportedWithPoints(77, muster);
        assertNotNull(mine);
        assertEquals("Field", mine.getMobile());
        assertEquals(1002L, mine.getLocationTime());
        assertEquals("Bob", mine.getAddress());
    }
}
