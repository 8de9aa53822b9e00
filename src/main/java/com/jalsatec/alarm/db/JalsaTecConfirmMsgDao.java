/*
 * Stores messages awaiting confirmation and hands them back for processing and removal.
 * insertMessage writes a row from the message plus the current DeviceInfo.userAccount,
 * getAllMessages reads every row back, and deleteMessageById drops rows by msgId. Each method
 * locks on the shared database helper and closes its database before returning.
 */
package com.jalsatec.alarm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalsatec.alarm.utils.DeviceInfo;
import model.AlertMessage;
import logging.DebugLog;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds messages to confirm in conformJalsaTecMsgTable, keyed by msgId, along with group, type and
 * the account they were stored under.
 */
public class JalsaTecConfirmMsgDao {
    final String tag = "JalsaTecConfirmMsgDao";
    private JalsaTecAlarmDbHelper dbHelper;

    public JalsaTecConfirmMsgDao(Context context) {
        dbHelper = JalsaTecAlarmDbHelper.getInstance(context);
    }

    /**
     * Returns true only when insert yields a row id of 0 or more, since insert yields -1 on
     * failure. Any exception is printed and gives false.
     */
    public boolean insertMessage(AlertMessage message) {
        synchronized (dbHelper) {
            boolean isSuccess = false;
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("msgId", message.getMessageId());
                // The account column is filled from DeviceInfo.userAccount at insert time, not from
                // the message.
                values.put("account", DeviceInfo.userAccount);
                values.put("groupId", message.getGroupId());
                values.put("msgJson", message.getMsgJson());
                values.put("msgType", message.getMsgType());
                long result = db.insert("conformJalsaTecMsgTable", null, values);
                if (result >= 0) {
                    isSuccess = true;
                }
                Logger.log(tag, "insertMessage isSuccess=" + isSuccess );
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
     * Returns every row whatever account it was stored under. The account column is not read back,
     * so the messages carry only msgId, groupId, JSON and msgType. The query fixes no row order,
     * and on an exception the rows read so far are returned.
     */
    public List<AlertMessage> getAllMessages() {
        synchronized (dbHelper) {
            List<AlertMessage> messageList = new ArrayList<AlertMessage>();

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            try {
                Logger.log(tag, "getAllMessages1");
                cursor = db.rawQuery("select * from conformJalsaTecMsgTable", null);
                Logger.log(tag, "getAllMessages2");
                while (cursor.moveToNext()) {
                    long msgId = cursor.getLong(cursor.getColumnIndex("msgId"));
                    long grouPId = cursor.getLong(cursor.getColumnIndex("groupId"));
                    String msgJson = cursor.getString(cursor.getColumnIndex("msgJson"));
                    int msgType = cursor.getInt(cursor.getColumnIndex("msgType"));
                    AlertMessage message = new AlertMessage();
                    // msgId goes back into messageId, matching the getMessageId value that
                    // insertMessage stored.
                    message.setMessageId(msgId);
                    message.setMsgJson(msgJson);
                    message.setGroupId(grouPId);
                    message.setMsgType(msgType);
                    messageList.add(message);
                    Logger.log(tag, "getConfirmAllMessages3" + " msgType=" + msgType + " msgId=" + msgId);
                }
                Logger.log(tag, "getAllMessages4" + " messageList=" + messageList.size());
            } catch (Exception e) {
                DebugLog.log(tag, "getAllMessages5" + " error=" +e.toString());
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
     * Deletes all rows with this msgId, whatever their account or group, and returns the count, or
     * 0 when none match. The where clause is built by concatenating the long id.
     */
    public int deleteMessageById(long id) {
        synchronized (dbHelper) {
            int result = 0;
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            result = db.delete("conformJalsaTecMsgTable", "msgId =" + id, null);
            db.close();
            Logger.log(tag, "deleteMessageById num=" + result);
            return result;
        }
    }
}
