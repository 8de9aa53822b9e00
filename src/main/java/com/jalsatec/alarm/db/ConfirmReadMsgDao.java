/*
 * Keeps a queue of read confirmations in conformReadMsgsTable, where each row holds a notification
 * id, its JSON and a confirmType taken from the message's delivery type. insertMessage adds a row,
 * getAllMessages returns every stored row and deleteMessageById removes rows once they are
 * handled. Each method locks on the shared database helper and closes its database before
 * returning.
 */
package com.jalsatec.alarm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import model.AlertMessage;
import logging.DebugLog;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class ConfirmReadMsgDao {
    final String tag = "ConfirmReadMsgDao";
    private JalsaTecAlarmDbHelper dbHelper;

    public ConfirmReadMsgDao(Context context) {
        dbHelper = JalsaTecAlarmDbHelper.getInstance(context);
    }

    /**
     * Returns true when insert gives a row id of 0 or more; insert gives -1 on failure, and any
     * exception is printed and also yields false.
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
                values.put("confirmType", message.getDeliveryType());
                long result = db.insert("conformReadMsgsTable", null, values);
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
     * Returns every row in an order the query does not fix. It maps notificationId back into id
     * and confirmType back into deliveryType, the same fields insertMessage read. On an exception
     * the rows read so far are returned.
     */
    public List<AlertMessage> getAllMessages() {
        synchronized (dbHelper) {
            List<AlertMessage> messageList = new ArrayList<AlertMessage>();

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            try {
                Logger.log(tag, "getAllMessages1");
                cursor = db.rawQuery("select * from conformReadMsgsTable", null);
                Logger.log(tag, "getAllMessages2");
                while (cursor.moveToNext()) {
                    Logger.log(tag, "getAllMessages3");
                    long notificationId = cursor.getLong(cursor.getColumnIndex("notificationId"));
                    String msgJson = cursor.getString(cursor.getColumnIndex("msgJson"));
                    int confirmType = cursor.getInt(cursor.getColumnIndex("confirmType"));
                    AlertMessage message = new AlertMessage();
                    message.setId(notificationId);
                    message.setMsgJson(msgJson);
                    message.setDeliveryType(confirmType);
                    messageList.add(message);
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
     * Removes only the rows that match both the id and the confirmType, so the same notification
     * stored under another type stays. For example, with rows (5, 1) and (5, 2),
     * deleteMessageById(5, 1) deletes one row and returns 1.
     */
    public int deleteMessageById(long id, int confirmType) {
        synchronized (dbHelper) {
            int result = 0;
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            result = db.delete("conformReadMsgsTable", "notificationId =" + id +
                    " and confirmType=" + confirmType, null);
            db.close();
            Logger.log(tag, "deleteMessageById num=" + result);
            return result;
        }
    }
}
