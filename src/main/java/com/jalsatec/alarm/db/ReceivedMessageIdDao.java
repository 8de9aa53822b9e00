/*
 * Records received message ids in receiveMsgIdsTable so a caller can test whether an id has been
 * seen before, locking on its helper and closing the database after each call.
 */
package com.jalsatec.alarm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ReceivedMessageIdDao {

    private JalsaTecAlarmDbHelper dbHelper; // DBHelper

    public ReceivedMessageIdDao(Context context) {
        dbHelper = JalsaTecAlarmDbHelper.getInstance(context);
    }

    /**
     * count(*) always yields one row, so getLong(0) is 0 for an unseen id; any exception is
     * swallowed and reported as false, meaning not seen.
     */
    public boolean isMessageIdExists(long id) {
        synchronized (dbHelper) {
            boolean isExists = false;
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            try {
                Cursor cursor = db.rawQuery("select count(*) from receiveMsgIdsTable where id = " + id, null);

                cursor.moveToFirst();
                if (cursor.getLong(0) > 0) {
                    isExists = true;
                }
                cursor.close();
            } catch (Exception e) {
            }

            db.close();

            return isExists;
        }

    }

    public boolean insertMessageId(long id) {
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            boolean isSuccess = false;

            try {
                db = dbHelper.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put("id", id);

                // insert gives -1 instead of throwing when the row is rejected, so isSuccess is
                // false then as well as after a caught exception.
                long result = db.insert("receiveMsgIdsTable", null, values);

                isSuccess = result >= 0;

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
}
