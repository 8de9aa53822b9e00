/*
 * Reads and writes rows of receiveMsgTable through the helper from
 * JalsaTecAlarmDbHelper.getInstance, turning each row into an AlertMessage. Each data method locks
 * on that helper, opens a database, runs one query or update and closes it before returning, so no
 * connection is held between calls. Read state lives in the readStatus column: saveLastRead sets
 * 2, confirmRead then moves rows at 2 up to a given msgId to 1, and markAsRead sets 1 directly.
 * The three list queries fetch the whole table newest first and filter the rows in Java, not in
 * SQL.
 */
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

public class MessageDao {

    final String tag = "MessageDao";
    /**
     * Serves both as the source of database handles and as the lock object, so any DAO holding
     * this same helper object is excluded while one of these methods runs.
     */
    private JalsaTecAlarmDbHelper dbHelper; // DBHelper

    public MessageDao(Context context) {
        dbHelper = JalsaTecAlarmDbHelper.getInstance(context);
    }

    /**
     * Returns how many rows had this msgId, 0 when none matched; unlike the list queries, any
     * database exception reaches the caller uncaught.
     */
    public int deleteMessageById(long msgId) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            int num = db.delete("receiveMsgTable", "msgId =" + msgId, null);

            db.close();

            Logger.log(tag, "deleteMessageById num=" + num);

            return num;
        }

    }


    /**
     * 常规查询消息接口 所有类型为 0 或 2 的消息（不区分已读状态）
     */
    public List<AlertMessage> getUnReadMessages() {
        synchronized (dbHelper) {

            List<AlertMessage> messageList = new ArrayList<AlertMessage>();

            SQLiteDatabase db = dbHelper.getReadableDatabase();

            Cursor cursor = null;

            try {
                Logger.log(tag, "getUnReadMessages1");
                // The whole table is read in msgTime descending order and the type test runs per
                // row, so the returned list keeps that newest-first order.
                cursor = db.rawQuery("select * from receiveMsgTable order by msgTime desc", null);
                Logger.log(tag, "getUnReadMessages2");
                while (cursor.moveToNext()) {
                    Logger.log(tag, "getUnReadMessages");

                    // If a column is missing, getColumnIndex gives -1 and the getter throws; the
                    // catch below then returns the rows collected so far.
                    long msgId = cursor.getLong(cursor.getColumnIndex("msgId"));

                    long msgTime = cursor.getLong(cursor.getColumnIndex("msgTime"));

                    String msgJson = cursor.getString(cursor.getColumnIndex("msgJson"));

                    int msgType = cursor.getInt(cursor.getColumnIndex("msgType"));

                    long sessionId = cursor.getLong(cursor.getColumnIndex("sessionId"));

                    cursor.getInt(cursor.getColumnIndex("readStatus"));

                    long senderId = cursor.getLong(cursor.getColumnIndex("senderId"));

                    String senderName = cursor.getString(cursor.getColumnIndex("senderName"));


                    // 只保留类型 0 和 2 的消息
                    if (msgType == 0
                            || msgType == 2) {

                        AlertMessage message = new AlertMessage();

                        message.setMsgId(msgId);
                        message.setMsgJson(msgJson);
                        message.setSenderId(senderId);
                        message.setSenderName(senderName);
                        message.setSessionId(sessionId);
                        message.setMsgTime(msgTime);
                        message.setMsgType(msgType);
                        messageList.add(message);
                        Logger.log(tag, "getAllMessages msgId=" + msgId + "sessionId=" + sessionId+ "msgJson="+msgJson);
                    }
                }

                Logger.log(tag, "getUnReadMessages1 messageList=" + messageList.size());
            } catch (Exception e) {
                // Failures are logged and swallowed, so callers get a partial or empty list and
                // never an exception.
                DebugLog.log(tag, "getMessages error=" + e.toString());
                e.printStackTrace();
            }

            finally {
                // cursor is still null when rawQuery itself throws, hence the check; the database
                // is closed on every path.
                if (cursor != null){cursor.close();}
                db.close();
            }

            return messageList;
        }
    }

    /**
     * 查询所有已读消息
     */
    public List<AlertMessage> getReadMessages() {
        // Keeps only rows whose readStatus is 1 or 2, of any msgType, newest first. Sender id
        // and name are not copied, so those fields keep the AlertMessage defaults.
        synchronized (dbHelper) {

            List<AlertMessage> messageList = new ArrayList<AlertMessage>();

            SQLiteDatabase db = dbHelper.getReadableDatabase();

            Cursor cursor = null;

            try {
                cursor = db.rawQuery("select * from receiveMsgTable order by msgTime desc", null);
                while (cursor.moveToNext()) {

                    long msgId = cursor.getLong(cursor.getColumnIndex("msgId"));

                    long msgTime = cursor.getLong(cursor.getColumnIndex("msgTime"));

                    String msgJson = cursor.getString(cursor.getColumnIndex("msgJson"));

                    int msgType = cursor.getInt(cursor.getColumnIndex("msgType"));

                    long sessionId = cursor.getLong(cursor.getColumnIndex("sessionId"));

                    // A row at status 2, read here but not yet confirmed by the server, is
                    // returned just like a row at 1.
                    int read = cursor.getInt(cursor.getColumnIndex("readStatus"));
                    if (read == 1 || read == 2) {
                        AlertMessage message = new AlertMessage();
                        message.setMsgId(msgId);
                        message.setMsgJson(msgJson);
                        message.setMsgTime(msgTime);
                        message.setMsgType(msgType);
                        message.setSessionId(sessionId);
                        messageList.add(message);
                    }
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
     * 查询消息接口 所有非已读的常规消息
     */
    public List<AlertMessage> getUnReadMessagesStrict() {
        // Like getUnReadMessages, this keeps only types 0 and 2, but it also drops rows with
        // readStatus 1 or 2. A null readStatus reads as 0 and counts as unread.
        synchronized (dbHelper) {
            List<AlertMessage> messageList = new ArrayList<AlertMessage>();

            SQLiteDatabase db = dbHelper.getReadableDatabase();

            Cursor cursor = null;

            try {
                Logger.log(tag, "getUnReadMessages1");
                cursor = db.rawQuery("select * from receiveMsgTable order by msgTime desc", null);
                Logger.log(tag, "getUnReadMessages2");
                while (cursor.moveToNext()) {
                    Logger.log(tag, "getUnReadMessages");

                    long msgId = cursor.getLong(cursor.getColumnIndex("msgId"));

                    long msgTime = cursor.getLong(cursor.getColumnIndex("msgTime"));

                    String msgJson = cursor.getString(cursor.getColumnIndex("msgJson"));

                    int msgType = cursor.getInt(cursor.getColumnIndex("msgType"));

                    long sessionId = cursor.getLong(cursor.getColumnIndex("sessionId"));

                    int read = cursor.getInt(cursor.getColumnIndex("readStatus"));

                    long senderId = cursor.getLong(cursor.getColumnIndex("senderId"));

                    String senderName = cursor.getString(cursor.getColumnIndex("senderName"));

                    // Example: a type 2 row at readStatus 0 is kept, but the same row after
                    // saveLastRead has set it to 2 is dropped, even before the server confirms it.
                    if (read != 1 && read != 2) {
                        if (msgType == 0
                                || msgType == 2) {

                            AlertMessage message = new AlertMessage();

                            message.setMsgId(msgId);
                            message.setMsgJson(msgJson);
                            message.setSenderId(senderId);
                            message.setSenderName(senderName);
                            message.setSessionId(sessionId);
                            message.setMsgTime(msgTime);
                            message.setMsgType(msgType);
                            messageList.add(message);
                            Logger.log(tag, "getUnReadMessages3msgId=" + msgId + "sessionId=" + sessionId);
                        }
                    }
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
     * Maps getId to msgId, getType to msgType and getSendTime to msgTime; readStatus is not
     * written, so a new row starts without a read state set by this method.
     */
    public boolean insertMessage(AlertMessage message) {
        synchronized (dbHelper) {

            SQLiteDatabase db = null;
            boolean isSuccess = false;

            try {
                db = dbHelper.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put("msgId", message.getId());
                values.put("msgJson", message.getMsgJson());
                values.put("msgType", message.getType());
                values.put("msgTime", message.getSendTime());
                values.put("sessionId", message.getSessionId());
                values.put("senderName", message.getSenderName());
                values.put("senderId", message.getSenderId());

                // SQLiteDatabase.insert returns -1 rather than throwing when the row is rejected,
                // for example on a constraint violation, so the result check turns that into
                // false.
                long result = db.insert("receiveMsgTable", null, values);

                isSuccess = result >= 0;
                Logger.log(tag, "insertMessage isSuccess=" + isSuccess);
            } catch (Exception e) {
                // Any exception also ends as false, after the stack trace is printed.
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
     * Goes straight to status 1 and skips state 2, so the row is never listed by
     * getUnconfirmedReads unless saveLastRead later sets 2 again; an unknown id just logs result
     * 0.
     */
    public void markAsRead(long msgId) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("readStatus", 1);
            int result = db.updateWithOnConflict("receiveMsgTable", values, "msgId=" + msgId, null, SQLiteDatabase.CONFLICT_REPLACE);
            db.close();
            Logger.log(tag, "updateReadState result=" + result);
        }
    }

    /**
     * readStatus 2: read here, and the read receipt sent but not confirmed by the server.
     * confirmRead sets 1 on those up to the confirmed message id.
     */
    public void saveLastRead(long msgId) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("readStatus", 2);
            // Only the row with exactly this id changes; rows with smaller ids keep their status,
            // and confirmRead reaches them only if they are already at 2.
            db.update("receiveMsgTable", values, "msgId = ?", new String[]{"" + msgId});
            db.close();
        }
    }

    /**
     * Only rows at status 2 whose msgId is not above the confirmed id become 1; rows at 0 or 1 are
     * not touched, so a confirmation never marks an unread message as read.
     */
    public void confirmRead(long lastReadMessageId) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("readStatus", 1);
            db.update("receiveMsgTable", values, "readStatus = ? and msgId <= ?", new String[]{"2", "" + lastReadMessageId});
            db.close();
        }
    }

    /** Messages whose read receipt the server has not confirmed (readStatus 2). */
    public List<AlertMessage> getUnconfirmedReads() {
        // Filters in SQL instead of in Java and has no catch, so an error while reading rows
        // reaches the caller once the finally block has closed cursor and database.
        synchronized (dbHelper) {
            List<AlertMessage> messageList = new ArrayList<AlertMessage>();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from receiveMsgTable where readStatus = ? order by msgTime desc", new String[]{"2"});
            try {
                while (cursor.moveToNext()) {
                    AlertMessage message = new AlertMessage();
                    // Both id and msgId are filled from the msgId column; msgType and the sender
                    // fields are not read, so they keep the AlertMessage defaults.
                    message.setId(cursor.getLong(cursor.getColumnIndex("msgId")));
                    message.setMsgId(cursor.getLong(cursor.getColumnIndex("msgId")));
                    message.setSessionId(cursor.getLong(cursor.getColumnIndex("sessionId")));
                    message.setMsgJson(cursor.getString(cursor.getColumnIndex("msgJson")));
                    message.setMsgTime(cursor.getLong(cursor.getColumnIndex("msgTime")));
                    messageList.add(message);
                }
            } finally {
                cursor.close();
                db.close();
            }
            return messageList;
        }
    }
}
