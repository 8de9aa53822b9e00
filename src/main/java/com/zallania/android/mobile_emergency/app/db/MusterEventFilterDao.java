/*
 * Keeps one filtersJson string for each account, groupId and musterId in the musterEventFilters
 * table. insertOrUpdateFilters checks with exists and then either inserts a row or calls
 * updateFilters, and it holds the lock on dbHelper across both steps. getFiltersJson reads the
 * value back. Each method opens the database, uses it and closes it inside that lock, and errors
 * are caught and turned into default return values.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallania.application.MyApplication;
import com.zallania.jalsatec.utils.Constants;

import logging.DebugLog;
import logging.Logger;

public class MusterEventFilterDao {
    public static final String TABLE_NAME = "musterEventFilters";
    final String TAG = "MusterEventDepartmentDao";
    // 真正管理数据库资源的对象
    private CrisisDbHelper dbHelper = null;

    public MusterEventFilterDao() {
        this.dbHelper = CrisisDbHelper.getInstance(MyApplication.getInstance());
    }

    /**
     * Counts rows for the current account, group and muster. A thrown query leaves the answer
     * false, and the database is closed after the try either way.
     */
    public boolean exists(long groupId, long musterId) {
        boolean exists = false;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            try {
                Cursor cursor = db.rawQuery("select count(*) from " + TABLE_NAME + " where account = ?"
                        + " and groupId = " + groupId
                        + " and musterId=" + musterId, new String[]{Constants.account});
                cursor.moveToFirst();
                if (cursor.getLong(0) > 0) {
                    exists = true;
                }
                cursor.close();
            } catch (Exception e) {

            }
            db.close();
        }
        return exists;
    }

    /**
     * Returns the stored filtersJson, or an empty string when no row matches or the query throws.
     */
    public String getFiltersJson(long groupId, long musterId) {
        String musterJSON = "";

        Logger.log(TAG, "getMusterEventJson musterId= " + musterId);
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {

                db = dbHelper.getReadableDatabase();

                Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where account = ?" +
                        " and musterId=" + musterId + " and groupId=" + groupId, new String[]{Constants.account});
                // With several matching rows, each pass overwrites musterJSON, so the last row
                // read wins.
                while (cursor.moveToNext()) {
                    musterJSON = cursor.getString(cursor.getColumnIndex("filtersJson"));
                }
                cursor.close();

                Logger.log(TAG, "getMusterEventJson musterJSON= " + musterJSON);
            } catch (Exception e) {
                DebugLog.log(TAG, "getMusterEventJson error1=" + e.toString());
            } finally {
                if (db != null)
                    db.close();
            }
        }

        return musterJSON;
    }

    /**
     * Returns the new row id after an insert, -1 if the insert fails, and 0 when the row already
     * existed and updateFilters ran instead. The lock is reentrant, so exists and updateFilters
     * can lock again from this thread without blocking.
     */
    public long insertOrUpdateFilters(long groupId, long musterId, String filtersJson) {
        long result = 0;
        synchronized (dbHelper) {
        boolean isExits = exists(groupId, musterId);
        Logger.log(TAG, "insertOrUpdateFilters insert isExits=" + isExits + " filtersJson=" + filtersJson);
        if (!isExits) {
            synchronized (dbHelper) {
                SQLiteDatabase db = null;
                try {
                    db = dbHelper.getWritableDatabase();

                    ContentValues values = new ContentValues();
                    values.put("account", Constants.account);
                    values.put("musterId", musterId);
                    values.put("groupId", groupId);
                    values.put("filtersJson", filtersJson);

                    result = db.insert(TABLE_NAME, null, values);

                    Logger.log("dev", "insertMuster insert id=" + result);
                } catch (Exception e) {
                    DebugLog.log("devtag", "insertMessage2 error1=" + e.toString());
                } finally {
                    if (db != null)
                        db.close();
                }
            }
        } else {
            //update
            updateFilters(groupId, musterId, filtersJson);
        }
        }

        return result;
    }

    /**
     * Replaces only filtersJson on the matching row and keeps the key columns. Returns the number
     * of rows changed, or 0 when nothing matched or an exception was caught.
     */
    public long updateFilters(long groupId, long musterId, String filtersJson) {
        long result = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("filtersJson", filtersJson);

                result = db.update(TABLE_NAME, values,
                        "groupId" + " = " +groupId + " and account" + " = ?"
                                + " and musterId" + " = " + musterId,
                        new String[]{Constants.account});
                Logger.log("dev", "updateMuster insert id=" + result);
            } catch (Exception e) {
                DebugLog.log("devtag", "insertMessage2 error1=" + e.toString());
            } finally {
                if (db != null)
                    db.close();
            }
        }

        return result;
    }

}
