/*
 * Caches popup template JSON for the current account in the popUpTemplate table, keyed by template
 * id and version. Lookups and inserts both lock on the shared CrisisDbHelper, and exceptions are
 * swallowed so callers always get a value back. No duplicate check is made before inserting, so
 * any "insert only if absent" rule belongs to the caller.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallania.application.MyApplication;
import com.zallania.jalsatec.utils.Constants;

import logging.Logger;

public class PopUpTemplateDB {

    final String logTag = "";
    CrisisDbHelper dbHelper;

    public PopUpTemplateDB() {
        dbHelper = CrisisDbHelper.getInstance(MyApplication.getInstance());

    }

    /**
     * Returns the stored JSON, or an empty string when no row matches or the query fails.
     */
    public String findTemplate(long popUpTemplateId, long popUpTemplateVersion) {
        String templateJsonData = "";
        try {
            synchronized (dbHelper) {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                Cursor cur = db.rawQuery(
                        "select * from popUpTemplate where account = ? " + " and popUpTemplateId=" + popUpTemplateId + " and popUpTemplateVersion=" + popUpTemplateVersion,
                        new String[]{Constants.account});
                try {
                    // If several rows match, the loop keeps the last one read.
                    while (cur.moveToNext()) {
                        templateJsonData = cur.getString(cur.getColumnIndex("templateJsonData"));
                    }
                } finally {
                    cur.close();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.log(logTag, "findTemplate popUpTemplateId=" + popUpTemplateId + " popUpTemplateVersion=" + popUpTemplateVersion +
                " templateJsonData=" + templateJsonData);
        return templateJsonData;
    }

    /**
     * Returns the new row id, -1 if SQLite rejects the insert, or 0 if an exception is thrown
     * before the insert completes.
     */
    public long insertTemplate(long popUpTemplateId, long popUpTemplateVersion, String templateJsonData) {
        long result = 0;
        try {
            synchronized (dbHelper) {
                SQLiteDatabase db = null;
                try {
                    db = dbHelper.getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    cv.put("account", Constants.account);
                    // Constants.shortNum is stored alongside the account in the userId column.
                    cv.put("userId", Constants.shortNum);
                    cv.put("popUpTemplateId", popUpTemplateId);
                    cv.put("popUpTemplateVersion", popUpTemplateVersion);
                    cv.put("templateJsonData", templateJsonData);
                    result = db.insert("popUpTemplate", null, cv);
                } catch (Exception e) {

                } finally {
                    // Closed in finally so the database is released even when building or
                    // inserting the row fails.
                    if (db != null) {
                        db.close();
                    }
                }
            }
        } catch (Exception e) {

        }
        Logger.log(logTag, "insertPopUpTemplate id=" + result);
        return result;
    }

}
