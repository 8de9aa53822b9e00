package com.zallania.android.mobile_emergency.app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.jalsatec.BaseApplication;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MessageDaoTest {

    @Test
    public void checkInMessageIsStoredAndReadBackThroughCrisisDbHelper() {
        Constants.account = "tester";
        MessageEntity message = new MessageEntity();
        message.setGroupId(7);
        message.setNoticeMsgId(501);
        message.setCheckInId(90);
        message.setMessageContent("Are you safe?");

        MessageDao dao = new MessageDao();
        long id = dao.insertMessage(message, Constants.account);
        dao.markCheckInClosed(7, 90);

        List<MessageEntity> stored = new MessageDao().queryMessages("7", 20, 0L);
        assertEquals(1, stored.size());
        assertEquals(id, stored.get(0).getId());
        assertEquals("Are you safe?", stored.get(0).getMessageContent());
        assertEquals(1, stored.get(0).getStateCode());
        assertTrue(dao.isCheckInMessageExist(7, 90, 501));
        assertFalse(dao.isCheckInMessageExist(7, 91, 501));
        assertEquals(501, dao.getLatestNoticeId("7"));
        assertEquals(Arrays.asList(502L), dao.findUnreceivedMessages(7, Arrays.asList(501L, 502L)));
    }

    @Test
    public void aStoredRowWithoutItsEntityIsReadBackWithItsFile() {
        Constants.account = "tester";
        ContentValues row = new ContentValues();
        row.put("account", Constants.account);
        row.put("groupid", 8);
        row.put("messageid", 601);
        row.put("messagetype", 2);
        row.put("filename", "exit-door.jpg");
        row.put("fileurl", "files/exit-door.jpg");
        row.put("sendershortnum", 3001);
        CrisisDbHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("message", null, row);

        MessageEntity stored = new MessageDao().queryMessages("8", 20, 0L).get(0);
        assertEquals(2, stored.getMessageType());
        assertEquals("exit-door.jpg", stored.getFileName());
        assertEquals("files/exit-door.jpg", stored.getFileUrl());
        assertEquals(3001, stored.getSenderShortNum());
    }

    @Test
    public void aVersion4StoreIsUpgraded() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        new CrisisDbHelper(RuntimeEnvironment.getApplication()).onUpgrade(db, 4, 38);
        db.execSQL("INSERT INTO CallLog (callType) VALUES (1)");
        db.close();
    }
}
