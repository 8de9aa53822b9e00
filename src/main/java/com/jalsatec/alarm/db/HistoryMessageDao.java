package com.jalsatec.alarm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import model.AlertMessage;
import logging.DebugLog;
import logging.Logger;

/**
 * Reads and writes receiveHistoryTable through the shared helper. Every method opens, uses and
 * closes the database while holding the helper's lock, so one call's close never lands inside
 * another call of this class.
 */
public class HistoryMessageDao {
    private final String tag = "HistoryMessageDao";

    private JalsaTecAlarmDbHelper dbHelper = null;

    public HistoryMessageDao(Context context) {
        dbHelper = JalsaTecAlarmDbHelper.getInstance(context);
    }

    public int deleteMessageById(long msgId) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Deletes every row with this id, whatever its type, and returns the number removed (0
            // when nothing matches).
            int nDeleteNum = db.delete("receiveHistoryTable", "msgId =" + msgId, null);
            db.close();
            Logger.log(tag, "deleteMessageById num=" + nDeleteNum);
            return nDeleteNum;
        }
    }

    /**
     * Returns at most limit rows, newest msgTime first, whether read or unread, each flagged as
     * history. readStatus is read only for the log line. After an error, the list holds the rows
     * built before it.
     */
    public List<AlertMessage> getRecentReadMessages(int limit) {
        synchronized (dbHelper) {
            List<AlertMessage> messageList = new ArrayList<AlertMessage>();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            try {
                // The limit is placed straight into the SQL text. In SQLite a negative LIMIT means
                // no upper bound.
                cursor = db.rawQuery("select * from receiveHistoryTable order by msgTime desc limit " + limit + " offset 0", null);

                long msgId;
                int msgType;
                long msgTime;
                String msgJson;
                long sessionId;
                int readStatus;

                long localTime;
                String revJsonData;

                while (cursor.moveToNext()) {
                    msgId = cursor.getLong(cursor.getColumnIndex("msgId"));
                    msgTime = cursor.getLong(cursor.getColumnIndex("msgTime"));
                    msgJson = cursor.getString(cursor.getColumnIndex("msgJson"));
                    msgType = cursor.getInt(cursor.getColumnIndex("msgType"));
                    sessionId = cursor.getLong(cursor.getColumnIndex("sessionId"));
                    readStatus = cursor.getInt(cursor.getColumnIndex("readStatus"));

                    localTime = cursor.getLong(cursor.getColumnIndex("revLocalTime"));
                    revJsonData = cursor.getString(cursor.getColumnIndex("revJsonData"));

                    AlertMessage alertMessage = new AlertMessage();

                    alertMessage.setMsgId(msgId);
                    alertMessage.setRevLocalTime(localTime);
                    alertMessage.setMsgJson(msgJson);
                    alertMessage.setMsgTime(msgTime);
                    alertMessage.setMsgType(msgType);
                    alertMessage.setRevJsonData(revJsonData);
                    alertMessage.setSessionId(sessionId);

                    alertMessage.setHistory(true);

                    messageList.add(alertMessage);
                    Logger.log(tag, "getReadMessages msgType=" + msgType + "msgId=" + msgId + " msgJson=" + msgJson + " readStatus=" + readStatus);
                }
                Logger.log(tag, "getReadMessages size=" + messageList.size());

            } catch (Exception e) {
                Logger.log(tag, "getMessages error=" + e.toString());
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
            return messageList;
        }
    }

    /**
     * Returns the row count capped at limit: 30 rows with limit 10 gives 10. Any error, including
     * limit 0, leaves the result at 0.
     */
    public long getHistoryMessagesCount(int limit) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            long count = 0;
            try {
                // count(*) yields a single row, so LIMIT only matters when it is 0. The cap below
                // is what bounds the count.
                cursor = db.rawQuery("select count(*) from receiveHistoryTable order by msgTime desc limit " + limit + " offset 0", null);
                cursor.moveToFirst();
                count = cursor.getLong(0);

                Logger.log(tag, "getHistoryMessagesCount1 count=" + count);
                // The check is skipped when count is already at or under limit, for example 4 rows
                // with limit 10 returns 4.
                if (count > limit) {
                    count = limit;
                }
                Logger.log(tag, "getHistoryMessagesCount2 count=" + count);
            } catch (Exception e) {
                Logger.log(tag, "getHistoryMessagesCount error=" + e.toString());
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
            return count;
        }
    }

    /**
     * Returns all rows with readStatus exactly 1, newest first. Sender fields, receive time,
     * revJsonData and the history flag are left unset on these messages.
     */
    public List<AlertMessage> getAllReadMessages() {
        synchronized (dbHelper) {
            List<AlertMessage> messageList = new ArrayList<AlertMessage>();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("select * from receiveHistoryTable order by msgTime desc", null);
                long msgId;
                int msgType;
                long msgTime;
                String msgJson;
                long sessionId;
                int readStatus;
                while (cursor.moveToNext()) {

                    msgId = cursor.getLong(cursor.getColumnIndex("msgId"));
                    msgTime = cursor.getLong(cursor.getColumnIndex("msgTime"));
                    msgJson = cursor.getString(cursor.getColumnIndex("msgJson"));
                    msgType = cursor.getInt(cursor.getColumnIndex("msgType"));
                    sessionId = cursor.getLong(cursor.getColumnIndex("sessionId"));

                    readStatus = cursor.getInt(cursor.getColumnIndex("readStatus"));
                    // The filter runs in Java after every row is fetched, so the whole table is
                    // read on each call.
                    if (readStatus != 1) {
                        continue;
                    }

                    AlertMessage alertMessage = new AlertMessage();

                    alertMessage.setMsgId(msgId);
                    alertMessage.setMsgJson(msgJson);
                    alertMessage.setMsgTime(msgTime);
                    alertMessage.setMsgType(msgType);

                    alertMessage.setSessionId(sessionId);

                    messageList.add(alertMessage);
                }
                Logger.log(tag, "getReadMessages size=" + messageList.size());

            } catch (Exception e) {
                Logger.log(tag, "getMessages error=" + e.toString());
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
            return messageList;
        }
    }

    /**
     * description:获得未读消息
     */
    public List<AlertMessage> getAllUnReadMessages() {
        // Unread here means any readStatus other than 1, limited to types 0 and 2. This list
        // carries sender id and name but is not flagged as history.
        synchronized (dbHelper) {
            List<AlertMessage> messageList = new ArrayList<AlertMessage>();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            try {
                Logger.log(tag, "getUnReadMessages1");
                cursor = db.rawQuery("select * from receiveHistoryTable order by msgTime desc", null);
                Logger.log(tag, "getUnReadMessages2");

                long msgId;
                int msgType;
                long msgTime;
                String msgJson;
                long sessionId;

                int readStatus;
                long senderId;
                String senderName;
                while (cursor.moveToNext()) {
                    Logger.log(tag, "getUnReadMessages");
                    msgId = cursor.getLong(cursor.getColumnIndex("msgId"));
                    msgTime = cursor.getLong(cursor.getColumnIndex("msgTime"));
                    msgJson = cursor.getString(cursor.getColumnIndex("msgJson"));
                    msgType = cursor.getInt(cursor.getColumnIndex("msgType"));
                    sessionId = cursor.getLong(cursor.getColumnIndex("sessionId"));

                    readStatus = cursor.getInt(cursor.getColumnIndex("readStatus"));
                    senderId = cursor.getLong(cursor.getColumnIndex("senderId"));
                    senderName = cursor.getString(cursor.getColumnIndex("senderName"));

                    // The read check runs before the type check; a row is kept only if it passes
                    // both.
                    if (readStatus == 1) {
                        continue;
                    }

                    // only message types 0 and 2 are listed
                    if (msgType == 0 || msgType == 2) {

                    } else {
                        continue;
                    }

                    AlertMessage alertMessage = new AlertMessage();

                    alertMessage.setMsgId(msgId);
                    alertMessage.setMsgJson(msgJson);
                    alertMessage.setSenderId(senderId);
                    alertMessage.setSenderName(senderName);
                    alertMessage.setSessionId(sessionId);
                    alertMessage.setMsgTime(msgTime);
                    alertMessage.setMsgType(msgType);
                    messageList.add(alertMessage);
                    Logger.log(tag, "getUnReadMessages3");
                }
                Logger.log(tag, "getUnReadMessages1 messageList=" + messageList.size());

            } catch (Exception e) {
                DebugLog.log(tag, "getMessages error=" + e.toString());
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
            return messageList;
        }
    }

    /**
     * description:获得未读消息
     */
    public List<AlertMessage> getRecentUnReadMessages(int limit) {
        // Returns at most limit rows whose readStatus is exactly 0, of any type, newest first, flagged as
        // history. A row with some other non-1 status appears in getAllUnReadMessages but not
        // here.
        synchronized (dbHelper) {
            List<AlertMessage> messageList = new ArrayList<AlertMessage>();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("select * from receiveHistoryTable where readStatus=0 order by msgTime desc limit ?", new String[]{String.valueOf(limit)});

                long msgId;
                int msgType;
                long msgTime;
                String msgJson;
                long sessionId;
                int readStatus;

                long localTime;
                String revJsonData;

                while (cursor.moveToNext()) {

                    msgId = cursor.getLong(cursor.getColumnIndex("msgId"));
                    msgTime = cursor.getLong(cursor.getColumnIndex("msgTime"));
                    msgJson = cursor.getString(cursor.getColumnIndex("msgJson"));
                    msgType = cursor.getInt(cursor.getColumnIndex("msgType"));
                    sessionId = cursor.getLong(cursor.getColumnIndex("sessionId"));

                    readStatus = cursor.getInt(cursor.getColumnIndex("readStatus"));

                    revJsonData = cursor.getString(cursor.getColumnIndex("revJsonData"));
                    localTime = cursor.getLong(cursor.getColumnIndex("revLocalTime"));

                    AlertMessage alertMessage = new AlertMessage();

                    alertMessage.setMsgId(msgId);
                    alertMessage.setRevJsonData(revJsonData);
                    alertMessage.setMsgJson(msgJson);
                    alertMessage.setMsgTime(msgTime);
                    alertMessage.setRevLocalTime(localTime);
                    alertMessage.setMsgType(msgType);
                    alertMessage.setSessionId(sessionId);

                    alertMessage.setHistory(true);

                    messageList.add(alertMessage);

                    // The full message JSON is written to the log for every row.
                    Logger.log(tag, "getUnReadMessages msgType=" + msgType + "msgId=" + msgId + " msgJson=" + msgJson + " readStatus=" + readStatus + " revLocalTime=" + localTime);
                }
                Logger.log(tag, "getUnReadMessages size=" + messageList.size());

            } catch (Exception e) {
                Logger.log(tag, "getUnReadMessages error=" + e.toString());
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
            return messageList;
        }
    }

    /**
     * description:插入消息
     */
    public boolean insertMessage(AlertMessage alertMessage) {
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            boolean isSuccess = false;
            try {
                // The database is opened inside the try, so a failure to open is caught and
                // reported as false rather than thrown.
                db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();

                values.put("msgId", alertMessage.getId());
                values.put("msgJson", alertMessage.getMsgJson());
                values.put("msgType", alertMessage.getType());
                values.put("msgTime", alertMessage.getSendTime());
                values.put("sessionId", alertMessage.getSessionId());

                values.put("senderName", alertMessage.getSenderName());
                values.put("senderId", alertMessage.getSenderId());

                values.put("revLocalTime", alertMessage.getRevLocalTime());
                values.put("revJsonData", alertMessage.getRevJsonData());

                // Every new row starts unread, which is what puts it into both unread queries
                // until markMessageRead runs.
                values.put("readStatus", 0);

                // insert reports failure as -1 instead of throwing, so both that and a caught
                // exception end in false.
                long insertStatus = db.insert("receiveHistoryTable", null, values);
                if (insertStatus < 0) {
                    isSuccess = false;
                } else {
                    isSuccess = true;
                }
                Logger.log(tag, "insertMessage isSuccess=" + isSuccess);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }

            return isSuccess;
        }
    }

    /**
     * Marks every row with this msgId as read, across all message types. The result logged is the
     * number of rows changed.
     */
    public void markMessageRead(long msgId) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("readStatus", 1);
            int result = db.updateWithOnConflict("receiveHistoryTable", values, "msgId=" + msgId, null, SQLiteDatabase.CONFLICT_REPLACE);
            db.close();
            Logger.log(tag, "updateReadState result=" + result);
        }
    }

    public void updateMessageJson(int msgType, long msgId, String newMsgJson) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("msgJson", newMsgJson);
            // Matching on both msgId and msgType rewrites only that type's row. Rows sharing the
            // id under another type keep their old JSON.
            int result = db.updateWithOnConflict("receiveHistoryTable", values, "msgId=" + msgId + " and msgType=" + msgType, null, SQLiteDatabase.CONFLICT_REPLACE);
            db.close();
            Logger.log(tag, "updateCheckInSubmit result=" + result + " msgJson=" + newMsgJson);
        }
    }
}
