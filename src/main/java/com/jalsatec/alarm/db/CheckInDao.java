/*
 * Stores received check-ins in receiveCheckInTable and tracks each one's readStatus, so callers
 * can insert a check-in, move it between states and list it by state. Every method locks on the
 * helper from JalsaTecAlarmDbHelper.getInstance, opens a database from it and closes that database
 * before returning, so calls on that helper run one at a time. A row moves to status 2 through
 * saveSubmitting and to status 1 through confirmSubmitted or updateReadState. getUnReadMessages
 * lists rows not at 1, getMessages lists rows at 1 and getUnsubmitted lists rows at 2, each with
 * the newest msgTime first.
 */
package com.jalsatec.alarm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import model.AlertMessage;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class CheckInDao {
    final String tag = "CheckInDao";
    /**
     * This helper is both the source of database handles and the monitor that every method
     * synchronizes on.
     */
    private JalsaTecAlarmDbHelper dbHelper;

    public CheckInDao(Context context) {
        dbHelper = JalsaTecAlarmDbHelper.getInstance(context);
    }

    /**
     * Deletes every row whose notificationId equals id and returns how many were removed, or 0
     * when none match. The id is a long, so the concatenated where clause can only hold a number.
     */
    public int deleteMessageById(long id) {
        synchronized (dbHelper) {
            int result = 0;
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            result = db.delete("receiveCheckInTable", "notificationId =" + id, null);
            db.close();
            Logger.log(tag, "deleteMessageById num=" + result);
            return result;
        }
    }

    /**
     * Adds one row from the message's id, JSON and send time; readStatus is not set here.
     * SQLiteDatabase.insert returns -1 on failure and the row id otherwise, so a result of 0 or
     * more counts as success, and any exception is printed and yields false.
     */
    public boolean insertMessage(AlertMessage message) {
        synchronized (dbHelper) {
            boolean isSuccess = false;
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("notificationId", message.getId());
                values.put("msgJson", message.getMsgJson());
                values.put("msgTime", message.getSendTime());
                long result = db.insert("receiveCheckInTable", null, values);
                if (result >= 0) {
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
     * Marks every row with this notificationId as read (readStatus 1), which moves it from
     * getUnReadMessages to getMessages. The logged result is the number of rows changed, 0 if the
     * id is unknown.
     */
    public void updateReadState(long id) {
        synchronized (dbHelper){
            SQLiteDatabase db = null;
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("readStatus", 1);
            long result = db.updateWithOnConflict("receiveCheckInTable", values, "notificationId=" + id, null, SQLiteDatabase.CONFLICT_REPLACE);
            db.close();
            Logger.log(tag, "updateReadState result=" + result);
            return;
        }
    }

    /**
     * Reads all rows newest msgTime first and keeps those whose readStatus is not 1, so a row at 2
     * (sent but unconfirmed) still appears. For example, rows with status 0, 1 and 2 give two
     * messages. The notification id goes into messageId, not id, and msgType is set to -1. On an
     * exception the rows collected so far are returned.
     */
    public List<AlertMessage> getUnReadMessages() {
        synchronized (dbHelper){
            List<AlertMessage> messageList = new ArrayList<AlertMessage>();

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            try {
                Logger.log(tag, "getUnReadMessages 1");
                cursor = db.rawQuery("select * from receiveCheckInTable  order by msgTime desc", null);
                while (cursor.moveToNext()) {
                    Logger.log(tag, "getUnReadMessages 2");
                    long notificationId = cursor.getLong(cursor.getColumnIndex("notificationId"));
                    long msgTime = cursor.getLong(cursor.getColumnIndex("msgTime"));
                    String msgJson = cursor.getString(cursor.getColumnIndex("msgJson"));
                    int readState = cursor.getInt(cursor.getColumnIndex("readStatus"));
                    if(readState==1){
                        continue;
                    }
                    AlertMessage message = new AlertMessage();
                    message.setMessageId(notificationId);
                    message.setMsgJson(msgJson);
                    message.setMsgTime(msgTime);
                    message.setMsgType(-1);
                    messageList.add(message);
                }
                Logger.log(tag, "getUnReadMessages messageList=" + messageList.size());
            } catch (Exception e) {
                Logger.log(tag, "getMessages error=" +e.toString());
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
     * Uses the same query and mapping as getUnReadMessages but keeps only rows whose readStatus is
     * exactly 1, so the two lists never share a row.
     */
    public List<AlertMessage> getMessages() {
        synchronized (dbHelper){
            List<AlertMessage> messageList = new ArrayList<AlertMessage>();

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("select * from receiveCheckInTable order by msgTime desc", null);
                while (cursor.moveToNext()) {
                    long notificationId = cursor.getLong(cursor.getColumnIndex("notificationId"));
                    long msgTime = cursor.getLong(cursor.getColumnIndex("msgTime"));
                    String msgJson = cursor.getString(cursor.getColumnIndex("msgJson"));
                    int readState = cursor.getInt(cursor.getColumnIndex("readStatus"));
                    if(readState!=1){
                        continue;
                    }
                    AlertMessage message = new AlertMessage();
                    message.setMessageId(notificationId);
                    message.setMsgJson(msgJson);
                    message.setMsgTime(msgTime);
                    message.setMsgType(-1);
                    messageList.add(message);
                }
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
     * readStatus 2: the check-in was answered and sent, and the server has not confirmed it yet.
     * It stays among the unread check-ins until confirmSubmitted sets 1.
     */
    public void saveSubmitting(long notificationId) {
        setReadStatus(notificationId, 2);
    }

    /**
     * Sets readStatus 1, which takes the row out of getUnsubmitted and getUnReadMessages and puts
     * it into getMessages.
     */
    public void confirmSubmitted(long notificationId) {
        setReadStatus(notificationId, 1);
    }

    /**
     * Updates every row with this notificationId, binding the id as an argument instead of
     * concatenating it. No matching row is not an error, and nothing is returned.
     */
    private void setReadStatus(long notificationId, int status) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("readStatus", status);
            db.update("receiveCheckInTable", values, "notificationId = ?", new String[]{"" + notificationId});
            db.close();
        }
    }

    /** The check-ins sent but not confirmed (readStatus 2), with their notification id and JSON. */
    public List<AlertMessage> getUnsubmitted() {
        synchronized (dbHelper) {
            List<AlertMessage> messageList = new ArrayList<AlertMessage>();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // The status filter runs in SQL here, while the two read-status lists filter in Java
            // after reading every row.
            Cursor cursor = db.rawQuery("select * from receiveCheckInTable where readStatus = ? order by msgTime desc", new String[]{"2"});
            try {
                while (cursor.moveToNext()) {
                    // Both id and messageId receive the notification id, and both msgJson and
                    // content receive the JSON, so callers can read either field.
                    AlertMessage message = new AlertMessage();
                    message.setId(cursor.getLong(cursor.getColumnIndex("notificationId")));
                    message.setMessageId(cursor.getLong(cursor.getColumnIndex("notificationId")));
                    message.setMsgJson(cursor.getString(cursor.getColumnIndex("msgJson")));
                    message.setContent(cursor.getString(cursor.getColumnIndex("msgJson")));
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
