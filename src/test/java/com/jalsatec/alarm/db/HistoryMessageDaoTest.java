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

    /** receiveHistoryTable is created by the alarm's helper, so a history message can be kept. */
    @Test
    public void historyMessageIsKeptAndListedAsUnread() {
        AlertMessage message = new AlertMessage();
        message.setMsgId(33);
        message.setMsgType(0);
        message.setMsgTime(1000);
        message.setMsgJson("{\"text\":\"fire drill\"}");

        HistoryMessageDao dao = new HistoryMessageDao(RuntimeEnvironment.getApplication());
        assertTrue(dao.insertMessage(message));

        List<AlertMessage> unread = dao.getRecentUnReadMessages(10);
        assertEquals(1, unread.size());
        assertEquals(33, unread.get(0).getMsgId());
        assertEquals("{\"text\":\"fire drill\"}", unread.get(0).getMsgJson());
    }
}
