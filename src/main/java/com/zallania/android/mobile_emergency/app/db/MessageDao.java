package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalsatec.BaseApplication;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.utils.Constants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The group chat messages of the logged-in account, in the "message" table of {@link CrisisDbHelper}.
 * Row id = the message's local id; messageid = its notice message id (the server's id);
 * check_in_id = the check-in, muster or alert the message belongs to; messagestate = its send state
 * (1 sending, 4 failed). The whole entity is kept in expand1, the columns that are queried or
 * updated on their own are kept beside it and win when a row is read.
 */
public class MessageDao {

    private static final int SEND_STATE_SENDING = 1;
    private static final int SEND_STATE_FAILED = 4;
    private static final int STATE_CLOSED = 1;

    private final CrisisDbHelper dbHelper;

    public MessageDao() {
        dbHelper = CrisisDbHelper.getInstance(BaseApplication.getAppContext());
    }

    private static long eventId(MessageEntity m) {
        if (m.getCheckInId() != 0) {
            return m.getCheckInId();
        }
        if (m.getMusterId() != 0) {
            return m.getMusterId();
        }
        return m.getAlertId();
    }

    private static byte[] toBytes(MessageEntity m) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(m);
            out.close();
            return bos.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    private ContentValues toValues(MessageEntity m, String account) {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("messageid", m.getNoticeMsgId());
        values.put("groupid", m.getGroupId());
        values.put("sendername", m.getSenderName());
        values.put("messagetype", m.getMessageType());
        values.put("messagecontent", m.getMessageContent());
        values.put("filename", m.getFileName());
        values.put("fileurl", m.getFileUrl());
        values.put("messagetime", m.getMessageTime());
        values.put("statecode", m.getStateCode());
        values.put("sendtime", m.getSendTime());
        values.put("sendershortnum", m.getSenderShortNum());
        values.put("messagestate", m.getSendState());
        values.put("check_in_id", eventId(m));
        values.put("check_in_json_data", m.getCheckInJson());
        values.put("attachFilesJson", m.getAttachmentFiles());
        values.put("ext_json_data", m.getRemindText());
        values.put("expand1", toBytes(m));
        return values;
    }

    private static MessageEntity fromCursor(Cursor c) {
        MessageEntity m = null;
        byte[] blob = c.getBlob(c.getColumnIndexOrThrow("expand1"));
        if (blob != null) {
            try {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(blob));
                m = (MessageEntity) in.readObject();
                in.close();
            } catch (Exception e) {
                m = null;
            }
        }
        if (m == null) {
            m = new MessageEntity();
            m.setNoticeMsgId(c.getLong(c.getColumnIndexOrThrow("messageid")));
            m.setGroupId(c.getLong(c.getColumnIndexOrThrow("groupid")));
            m.setSenderName(c.getString(c.getColumnIndexOrThrow("sendername")));
            m.setMessageType((byte) c.getInt(c.getColumnIndexOrThrow("messagetype")));
            m.setMessageContent(c.getString(c.getColumnIndexOrThrow("messagecontent")));
            m.setFileName(c.getString(c.getColumnIndexOrThrow("filename")));
            m.setFileUrl(c.getString(c.getColumnIndexOrThrow("fileurl")));
            m.setSenderShortNum(c.getLong(c.getColumnIndexOrThrow("sendershortnum")));
            m.setMessageTime(c.getLong(c.getColumnIndexOrThrow("messagetime")));
            m.setSendTime(c.getLong(c.getColumnIndexOrThrow("sendtime")));
        }
        m.setId(c.getLong(c.getColumnIndexOrThrow("id")));
        m.setSendState(c.getInt(c.getColumnIndexOrThrow("messagestate")));
        m.setStateCode((byte) c.getInt(c.getColumnIndexOrThrow("statecode")));
        String checkInJson = c.getString(c.getColumnIndexOrThrow("check_in_json_data"));
        if (checkInJson != null) {
            m.setCheckInJson(checkInJson);
        }
        String attachments = c.getString(c.getColumnIndexOrThrow("attachFilesJson"));
        if (attachments != null) {
            m.setAttachmentFiles(attachments);
        }
        String remind = c.getString(c.getColumnIndexOrThrow("ext_json_data"));
        if (remind != null) {
            m.setRemindText(remind);
        }
        return m;
    }

    private List<MessageEntity> query(String sql, String... args) {
        List<MessageEntity> list = new ArrayList<>();
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor c = db.rawQuery(sql, args);
            try {
                while (c.moveToNext()) {
                    list.add(fromCursor(c));
                }
            } finally {
                c.close();
            }
        }
        return list;
    }

    private MessageEntity first(String sql, String... args) {
        List<MessageEntity> list = query(sql, args);
        return list.isEmpty() ? null : list.get(0);
    }

    private long queryLong(String sql, String... args) {
        synchronized (dbHelper) {
            Cursor c = dbHelper.getReadableDatabase().rawQuery(sql, args);
            try {
                return c.moveToFirst() ? c.getLong(0) : 0;
            } finally {
                c.close();
            }
        }
    }

    private int update(ContentValues values, String where, String... args) {
        synchronized (dbHelper) {
            return dbHelper.getWritableDatabase().update("message", values, where, args);
        }
    }

    /** Stores a message and returns its local id (also set on the entity). */
    public long insertMessage(MessageEntity message, String account) {
        long id;
        synchronized (dbHelper) {
            id = dbHelper.getWritableDatabase().insert("message", null, toValues(message, account));
        }
        if (id > 0) {
            message.setId(id);
        }
        return id;
    }

    public long insert(MessageEntity message, String account) {
        return insertMessage(message, account);
    }

    public long saveMessage(MessageEntity message, String account) {
        return insertMessage(message, account);
    }

    /** Rewrites the stored row of a message (matched by its local id). */
    public int updateMessage(MessageEntity message, String account) {
        return update(toValues(message, account), "id = ?", "" + message.getId());
    }

    public void updateMessages(List<MessageEntity> messages) {
        for (MessageEntity m : messages) {
            updateMessage(m, Constants.account);
        }
    }

    public boolean isMessageExist(long groupId, long eventId, long noticeMsgId) {
        return queryLong("SELECT COUNT(*) FROM message WHERE account = ? AND groupid = ? AND check_in_id = CAST(? AS INTEGER) AND messageid = ?",
                Constants.account, "" + groupId, "" + eventId, "" + noticeMsgId) > 0;
    }

    public boolean isMessageExists(MessageEntity message) {
        return isMessageExist(message.getGroupId(), eventId(message), message.getNoticeMsgId());
    }

    public boolean isCheckInMessageExist(long groupId, long checkInId, long noticeMsgId) {
        return isMessageExist(groupId, checkInId, noticeMsgId);
    }

    public boolean hasCloseMessage(long groupId, long eventId, long closeId) {
        return isMessageExist(groupId, eventId, closeId);
    }

    public boolean hasStartMessage(long groupId, long eventId, long noticeMsgId) {
        return isMessageExist(groupId, eventId, noticeMsgId);
    }

    public boolean hasReportMessage(long groupId, long eventId, long noticeMsgId) {
        return isMessageExist(groupId, eventId, noticeMsgId);
    }

    public boolean hasMusterCloseMessage(long groupId, long musterId, long closeId) {
        return isMessageExist(groupId, musterId, closeId);
    }

    /** Marks the messages of a check-in as closed. */
    public void markCheckInClosed(long groupId, long checkInId) {
        ContentValues values = new ContentValues();
        values.put("statecode", STATE_CLOSED);
        update(values, "account = ? AND groupid = ? AND check_in_id = CAST(? AS INTEGER)", Constants.account, "" + groupId, "" + checkInId);
    }

    public void updateCheckInClosed(long groupId, long checkInId) {
        markCheckInClosed(groupId, checkInId);
    }

    public String getCheckInJson(long groupId, long checkInId) {
        MessageEntity m = first("SELECT * FROM message WHERE account = ? AND groupid = ? AND check_in_id = CAST(? AS INTEGER) ORDER BY id DESC LIMIT 1",
                Constants.account, "" + groupId, "" + checkInId);
        return m == null ? "" : m.getCheckInJson();
    }

    public void updateCheckInJson(long groupId, long checkInId, String json) {
        ContentValues values = new ContentValues();
        values.put("check_in_json_data", json);
        update(values, "account = ? AND groupid = ? AND check_in_id = CAST(? AS INTEGER)", Constants.account, "" + groupId, "" + checkInId);
    }

    public void updateAttachmentFiles(long groupId, long alertId, String json) {
        ContentValues values = new ContentValues();
        values.put("attachFilesJson", json);
        update(values, "account = ? AND groupid = ? AND check_in_id = CAST(? AS INTEGER)", Constants.account, "" + groupId, "" + alertId);
    }

    /** Stores the alert's location list, which the message hands out as its remind text. */
    public void updateLocationJson(long groupId, long alertId, String json) {
        ContentValues values = new ContentValues();
        values.put("ext_json_data", json);
        update(values, "account = ? AND groupid = ? AND check_in_id = CAST(? AS INTEGER)", Constants.account, "" + groupId, "" + alertId);
    }

    public MessageEntity findMessage(long groupId, long alertId) {
        return first("SELECT * FROM message WHERE account = ? AND groupid = ? AND check_in_id = CAST(? AS INTEGER) ORDER BY id DESC LIMIT 1",
                Constants.account, "" + groupId, "" + alertId);
    }

    /** Up to limit messages of a group older than beforeId (0: the newest), oldest first. */
    public List<MessageEntity> queryMessages(String groupId, int limit, long beforeId) {
        List<MessageEntity> list = query("SELECT * FROM message WHERE account = ? AND groupid = ? AND (CAST(? AS INTEGER) = 0 OR id < ?) ORDER BY id DESC LIMIT CAST(? AS INTEGER)",
                Constants.account, groupId, "" + beforeId, "" + beforeId, "" + limit);
        Collections.reverse(list);
        return list;
    }

    /** The messages of a group sent after the given time, oldest first. */
    public List<MessageEntity> queryMessagesAfter(String groupId, String time) {
        return query("SELECT * FROM message WHERE account = ? AND groupid = ? AND messagetime > ? ORDER BY id ASC",
                Constants.account, groupId, time);
    }

    public MessageEntity getLastMessage(String groupId) {
        return first("SELECT * FROM message WHERE account = ? AND groupid = ? ORDER BY id DESC LIMIT 1",
                Constants.account, groupId);
    }

    public MessageEntity queryLatestByGroupId(String groupId) {
        return getLastMessage(groupId);
    }

    public MessageEntity findByGroupId(String groupId) {
        return getLastMessage(groupId);
    }

    public List<MessageEntity> getSendingMessages(String groupId) {
        return query("SELECT * FROM message WHERE account = ? AND groupid = ? AND messagestate = ? ORDER BY id ASC",
                Constants.account, groupId, "" + SEND_STATE_SENDING);
    }

    public List<MessageEntity> getFailedMessages(String groupId) {
        return query("SELECT * FROM message WHERE account = ? AND groupid = ? AND messagestate = ? ORDER BY id ASC",
                Constants.account, groupId, "" + SEND_STATE_FAILED);
    }

    /** The highest notice message id stored for a group. */
    public long getLatestNoticeId(String groupId) {
        return queryLong("SELECT MAX(messageid) FROM message WHERE account = ? AND groupid = ?", Constants.account, groupId);
    }

    public long getLatestSeq(String groupId) {
        return getLatestNoticeId(groupId);
    }

    /** The ids of the list that are not stored for the group yet. */
    public List<Long> findUnreceivedMessages(long groupId, List<Long> ids) {
        Set<Long> stored = new HashSet<>();
        synchronized (dbHelper) {
            Cursor c = dbHelper.getReadableDatabase().rawQuery("SELECT messageid FROM message WHERE account = ? AND groupid = ?",
                    new String[]{Constants.account, "" + groupId});
            try {
                while (c.moveToNext()) {
                    stored.add(c.getLong(0));
                }
            } finally {
                c.close();
            }
        }
        List<Long> missing = new ArrayList<>();
        for (Long id : ids) {
            if (!stored.contains(id)) {
                missing.add(id);
            }
        }
        return missing;
    }

    public List<Long> filterMissingNoticeIds(long groupId, List<Long> ids) {
        return findUnreceivedMessages(groupId, ids);
    }

    /** The notice ids of messages stored without their content yet, by group id. */
    public Map<String, List<Long>> getGroupedIds() {
        Map<String, List<Long>> map = new LinkedHashMap<>();
        synchronized (dbHelper) {
            Cursor c = dbHelper.getReadableDatabase().rawQuery(
                    "SELECT groupid, messageid FROM message WHERE account = ? AND messageid > 0 AND (messagecontent IS NULL OR messagecontent = '') ORDER BY id ASC",
                    new String[]{Constants.account});
            try {
                while (c.moveToNext()) {
                    String key = "" + c.getLong(0);
                    List<Long> ids = map.get(key);
                    if (ids == null) {
                        ids = new ArrayList<>();
                        map.put(key, ids);
                    }
                    ids.add(c.getLong(1));
                }
            } finally {
                c.close();
            }
        }
        return map;
    }

    /** Removes one stored message, by its local id. */
    public int deleteMessage(MessageEntity message) {
        synchronized (dbHelper) {
            return dbHelper.getWritableDatabase().delete("message", "account = ? AND id = ?",
                    new String[]{Constants.account, "" + message.getId()});
        }
    }

    public int deleteByGroup(long groupId) {
        synchronized (dbHelper) {
            return dbHelper.getWritableDatabase().delete("message", "account = ? AND groupid = ?",
                    new String[]{Constants.account, "" + groupId});
        }
    }

    public int deleteAll() {
        synchronized (dbHelper) {
            return dbHelper.getWritableDatabase().delete("message", "account = ?", new String[]{Constants.account});
        }
    }
}
