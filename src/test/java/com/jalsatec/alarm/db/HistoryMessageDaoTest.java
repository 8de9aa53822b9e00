package com.jalsatec.alarm.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.jalsatec.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import model.AlertMessage;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class HistoryMessageDaoTest {

    /** receiveHistoryTable is created by the alarm's helper, so a message kept as AlarmViewModel keeps it is listed as unread. */
    @Test
    public void historyMessageIsKeptAndListedAsUnread() {
        AlertMessage message = new AlertMessage();
        message.setId(33);
        message.setType(-2);
        message.setSendTime(1000);
        message.setMsgJson("{\"text\":\"fire drill\"}");

        HistoryMessageDao dao = new HistoryMessageDao(RuntimeEnvironment.getApplication());
        assertTrue(dao.insertMessage(message));

        List<AlertMessage> unread = dao.getRecentUnReadMessages(10);
        assertEquals(1, unread.size());
        assertEquals(33, unread.get(0).getMsgId());
        assertEquals("{\"text\":\"fire drill\"}", unread.get(0).getMsgJson());
    }
}
