/*
 * Stores alerts per account in the alertHistory table, keyed by account, a groupId parsed from the
 * alert's tag, and an alertId taken from its end time, with the alert's signature kept as
 * alertJsonData. Every public method locks on the shared CrisisDbHelper singleton, opens a
 * database for the call and closes it before leaving. Saving counts matching rows first and then
 * updates or inserts, so each key maps to one row as long as all writes go through this class.
 * Errors are logged or swallowed rather than thrown to callers.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallania.application.MyApplication;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.utils.Constants;

import logging.DebugLog;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class AlertHistoryDB {

    /**
     * Shared helper instance; its monitor serializes all access from this class, and
     * PopUpTemplateDB uses the same helper.
     */
    private CrisisDbHelper dbHelper = null;
    final String logTag = "AlertDB";

    public AlertHistoryDB() {
        dbHelper = CrisisDbHelper.getInstance(MyApplication.getInstance());
    }

    /**
     * Counts rows for the current account with the alert's groupId and end time. It returns false
     * when no row matches or when the query fails.
     */
    public boolean hasAlert(Alert a) {

        boolean hasAlert = false;
        synchronized (dbHelper) {
            long groupId = 0;
            try {
                // A tag that is not a number is logged and treated as group 0, so "12" maps to 12
                // and "abc" maps to 0.
                groupId = Long.parseLong(a.getTag());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            try {
                Cursor cursor = null;
                cursor = db.rawQuery("select count(*) from alertHistory where account = ?"
                        + " and groupId = " + groupId + " and alertId="
                        + a.getEndTime(), new String[]{Constants.account});
                cursor.moveToFirst();
                if (cursor.getLong(0) > 0) {
                    hasAlert = true;
                }
                cursor.close();
            } catch (Exception e) {

            }
            // The database is closed here, so saveAlert has to reopen a writable one after calling
            // this method.
            db.close();
        }
        return hasAlert;
    }

    /**
     * Rewrites all stored columns of the row matching account, groupId and alertId. The caller
     * owns the database and closes it; failures are only logged.
     */
    private void updateAlert(SQLiteDatabase db, Alert a) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("account", Constants.account);
            cv.put("alertId", a.getEndTime());

            long groupId = 0;
            try {
                groupId = Long.parseLong(a.getTag());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            cv.put("groupId", groupId);

            // The signature field is what gets persisted as the alert's JSON payload.
            String alertJson = a.getSignature();
            cv.put("alertJsonData", alertJson);

            // The result is the number of rows changed, which is 0 if the row disappeared since
            // the count.
            long result = db.update("alertHistory", cv,
                    "groupId = " + groupId
                            + " and account = ? and alertId = " + a.getEndTime(),
                    new String[]{Constants.account});

            Logger.log("doe", "insertOrUpdateAlert update result=" + result);

        } catch (Exception e) {
            Logger.log("doe", "insertOrUpdateAlert update error=" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Adds a new row with the same columns as updateAlert; the caller owns and closes the
     * database.
     */
    private void insertAlert(SQLiteDatabase db, Alert a) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("account", Constants.account);
            cv.put("alertId", a.getEndTime());

            long groupId = 0;
            try {
                groupId = Long.parseLong(a.getTag());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            cv.put("groupId", groupId);

            String alertJson = a.getSignature();

            cv.put("alertJsonData", alertJson);

            // Returns the new row id, or -1 if SQLite rejects the insert; the value is only
            // logged.
            long result = db.insert("alertHistory", null, cv);

            Logger.log("doe", "insertOrUpdateAlert insert result=" + result);

        } catch (Exception e) {
            Logger.log("doe", "insertOrUpdateAlert insert error=" + e.toString());
        }
    }

    /**
     * Returns null when no row matches or the query fails. Otherwise it builds the Alert from the
     * stored JSON and the arguments.
     */
    public Alert getAlert(long groupId, long alertId) {
        Logger.log(logTag, "getAlertJson alertId= " + alertId + " groupId=" + groupId);

        Alert alert = null;
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbHelper.getReadableDatabase();
                cursor = db.rawQuery("select * from alertHistory where account = ?"
                                + " and alertId="
                                + alertId + " and groupId=" + groupId,
                        new String[]{Constants.account});
                // If several rows match, each iteration replaces the alert, so the last row wins.
                while (cursor.moveToNext()) {
                    String alertJsonData = cursor.getString(cursor.getColumnIndex("alertJsonData"));
                    Alert alertEntity = alert = new Alert();
                    alertEntity.setSignature(alertJsonData);
                    // End time and tag come from the arguments rather than from stored columns;
                    // the tag is the decimal text of groupId.
                    alertEntity.setEndTime(alertId);
                    alertEntity.setTag("" + groupId);

                    Logger.log(logTag, "getAlertJson alertId= " + alertId + " groupId=" + groupId
                            + " alertJsonData=" + alertJsonData);

                }
                Logger.log(logTag, "getAlertJson alertEntity isnull=" + (alert == null));
            } catch (Exception e) {
                DebugLog.log(logTag, "getAlertJson error1=" + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }
        return alert;
    }

    /**
     * Java monitors are reentrant, so calling hasAlert inside this block does not deadlock, and no
     * other thread can write between the check and the write.
     */
    public void saveAlert(Alert a) {
        synchronized (dbHelper) {
            boolean hasAlert = hasAlert(a);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (hasAlert) {
                updateAlert(db, a);
            } else {
                insertAlert(db, a);
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Runs the same count-then-write step as saveAlert for each alert, on one writable database
     * held open for the whole batch.
     */
    public void saveAlerts(List<Alert> alerts) {
        List<Alert> list = new ArrayList<Alert>();
        // Works on a copy, so changes to the caller's list during the loop do not affect it; a
        // null list throws here.
        list.addAll(alerts);

        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            for (int i = 0; i < list.size(); i++) {
                Alert a = list.get(i);
                long groupId = 0;
                try {
                    groupId = Long.parseLong(a.getTag());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                long alertCount = 0;
                Cursor cursor = null;
                try {
                    cursor = db.rawQuery("select count(*) from alertHistory where account = ?"
                                    + " and groupId = " + groupId + " and alertId="
                                    + a.getEndTime(),
                            new String[]{Constants.account});
                    cursor.moveToFirst();
                    alertCount = cursor.getLong(0);
                } catch (Exception e) {

                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // A failed count leaves alertCount at 0, so the alert is inserted.
                if (alertCount > 0) {
                    updateAlert(db, a);
                } else {
                    insertAlert(db, a);
                }
            }
            if (db != null) {
                db.close();
            }
        }
    }

}
