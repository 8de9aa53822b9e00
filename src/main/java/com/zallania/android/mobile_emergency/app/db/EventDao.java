package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalsatec.BaseApplication;
import com.zallania.jalsatec.entity.ChatMessage;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The messages of event conversations, kept in CrisisDbHelper's conversationMessage table. */
public class EventDao {

    private final CrisisDbHelper dbHelper;

    public EventDao() {
        dbHelper = CrisisDbHelper.getInstance(BaseApplication.getAppContext());
    }

    /** Stores the messages; a message already stored (same conversation and id) is replaced. */
    public void saveMessages(List<ChatMessage> messages) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (ChatMessage m : messages) {
                    ContentValues values = new ContentValues();
                    values.put("account", Constants.account);
                    values.put("conversationId", m.getConversationId());
                    values.put("messageId", m.getMessageId());
                    values.put("groupId", m.getGroupId());
                    values.put("eventId", m.getEventId());
                    values.put("eventState", m.getEventState());
                    values.put("messageType", m.getMessageType());
                    values.put("messageTime", m.getMessageTime());
                    values.put("content", m.getContent());
                    values.put("messageJson", m.getMessageJson());
                    values.put("readState", 0);
                    db.insertWithOnConflict("conversationMessage", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    private List<ChatMessage> query(String sql, String... args) {
        List<ChatMessage> list = new ArrayList<>();
        synchronized (dbHelper) {
            Cursor c = dbHelper.getReadableDatabase().rawQuery(sql, args);
            try {
                while (c.moveToNext()) {
                    ChatMessage m = new ChatMessage();
                    m.setConversationId(c.getLong(c.getColumnIndexOrThrow("conversationId")));
                    m.setMessageId(c.getLong(c.getColumnIndexOrThrow("messageId")));
                    m.setGroupId(c.getString(c.getColumnIndexOrThrow("groupId")));
                    m.setEventId(c.getLong(c.getColumnIndexOrThrow("eventId")));
                    m.setEventState(c.getInt(c.getColumnIndexOrThrow("eventState")));
                    m.setMessageType(c.getString(c.getColumnIndexOrThrow("messageType")));
                    m.setMessageTime(c.getLong(c.getColumnIndexOrThrow("messageTime")));
                    m.setContent(c.getString(c.getColumnIndexOrThrow("content")));
                    m.setMessageJson(c.getString(c.getColumnIndexOrThrow("messageJson")));
                    list.add(m);
                }
            } finally {
                c.close();
            }
        }
        return list;
    }

    /** The latest count messages of a conversation, oldest first. */
    public List<ChatMessage> getMessages(long conversationId, int count) {
        List<ChatMessage> list = query("SELECT * FROM conversationMessage WHERE account = ? AND conversationId = ? ORDER BY messageId DESC LIMIT " + count,
                Constants.account, "" + conversationId);
        Collections.reverse(list);
        return list;
    }

    public ChatMessage getMessage(long conversationId, long messageId) {
        List<ChatMessage> list = query("SELECT * FROM conversationMessage WHERE account = ? AND conversationId = ? AND messageId = ?",
                Constants.account, "" + conversationId, "" + messageId);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Whether a stored message shows the group's event as released (event state 1). */
    public boolean isReleased(String groupId, long eventId) {
        synchronized (dbHelper) {
            Cursor c = dbHelper.getReadableDatabase().rawQuery(
                    "SELECT COUNT(*) FROM conversationMessage WHERE account = ? AND groupId = ? AND eventId = ? AND eventState = 1",
                    new String[]{Constants.account, groupId, "" + eventId});
            try {
                return c.moveToFirst() && c.getInt(0) > 0;
            } finally {
                c.close();
            }
        }
    }
}
