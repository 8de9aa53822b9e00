/*
 * Stores MusterSummary objects as rows of the statusMuster table. Each row is keyed by the current
 * Constants.account together with groupId and musterId. Every method takes the lock on dbHelper,
 * opens the database, works on it and closes it before releasing the lock, so calls made through
 * this class run one at a time. Columns map to MusterSummary in a fixed way: musterId from
 * getEndTime, groupId from getCreateTime, myReportPointId from getExpireTime, musterEventStatus
 * from getFailedCount, reportByUserId from getUpdateTime, reportByUserName from getReportUrl, and
 * musterJSON from getTitle. Most methods catch exceptions and return a default value instead of
 * throwing.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallania.application.MyApplication;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import logging.DebugLog;
import logging.Logger;

public class MusterDao2 {
    public static final String TABLE_NAME = "statusMuster";
    final String TAG = "MusterDao";
    // 真正管理数据库资源的对象
    private CrisisDbHelper dbHelper = null;

    public MusterDao2() {
        // Every method in this class synchronizes on the helper obtained here, and gets and closes
        // its database through it.
        this.dbHelper = CrisisDbHelper.getInstance(MyApplication.getInstance());
    }

    /**
     * Overwrites all mapped columns of the row that matches the account, the groupId from
     * getCreateTime and the musterId from getEndTime. Returns the number of rows changed, or 0
     * when nothing matched or the update threw.
     */
    private long updateMuster(MusterSummary musteringEntity) {
        long result = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {

                db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("account", Constants.account);
                values.put("musterId", musteringEntity.getEndTime());
                values.put("groupId", musteringEntity.getCreateTime());
                values.put("myReportPointId",musteringEntity.getExpireTime());
                values.put("musterEventStatus",musteringEntity.getFailedCount());
                values.put("reportByUserId",musteringEntity.getUpdateTime());
                values.put("reportByUserName",musteringEntity.getReportUrl());
                values.put("musterJSON", musteringEntity.getTitle());

                // The account is passed as a bound argument, while groupId and musterId are long
                // values concatenated into the WHERE text.
                result = db.update(TABLE_NAME, values,
                        "groupId" + " = " + musteringEntity.getCreateTime() + " and account" + " = ?"
                                + " and musterId" + " = " + musteringEntity.getEndTime()
                        ,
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

    /**
     * Counts rows for the current account with the entity's groupId and musterId. Any exception,
     * such as a failed query, leaves the result false.
     */
    public boolean exists(MusterSummary musteringEntity) {
        boolean exists = false;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            try {
                Cursor cursor = db.rawQuery("select count(*) from " + TABLE_NAME + " where account = ?"
                        + " and groupId = " + musteringEntity.getCreateTime()
                        + " and musterId=" + musteringEntity.getEndTime(), new String[]{Constants.account});
                cursor.moveToFirst();
                if (cursor.getLong(0) > 0) {
                    exists = true;
                }
                cursor.close();
            } catch (Exception e) {

            }
            // The close sits after the try, so it runs whether or not the query threw.
            db.close();
        }
        return exists;
    }

    /**
     * Removes every row of the current account in the given group and returns how many were
     * removed. Exceptions are not caught here and reach the caller, and the database is then left
     * open.
     */
    public int deleteByGroupId(long gid) {
        synchronized (dbHelper) {

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            int count = db.delete(TABLE_NAME, "groupId = " + gid + " and account = ?",
                    new String[]{Constants.account});
            db.close();

            return count;
        }
    }

    /**
     * Removes every row of the current account with this musterId, across all groups, and returns
     * the count. Exceptions pass to the caller, as in deleteByGroupId.
     */
    public int deleteByMusterId(long musterId) {
        synchronized (dbHelper) {

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            int count = db.delete(TABLE_NAME, "musterId = " + musterId + " and account = ?",
                    new String[]{Constants.account});
            db.close();
            return count;
        }
    }

    /**
     * Rebuilds a MusterSummary from the row for the current account and musterId, using the
     * reverse of the column mapping. It returns null when no row matches or when the query throws.
     */
    public MusterSummary getMuster(long musterId) {
        MusterSummary musteringEntity = null;
        Logger.log(TAG, "getMuster musterId= " + musterId);
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {

                db = dbHelper.getReadableDatabase();

                Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where account = ?" +
                        " and musterId=" + musterId, new String[]{Constants.account});
                // When several rows share the musterId under different groupIds, each pass
                // replaces the entity, so the last row read is returned.
                while (cursor.moveToNext()) {
                    long gid = cursor.getLong(cursor.getColumnIndex("groupId"));

                    long myReportPointId = cursor.getLong(cursor.getColumnIndex("myReportPointId"));
                    String musterJSON = cursor.getString(cursor.getColumnIndex("musterJSON"));

                    long reportByUserId = cursor.getLong(cursor.getColumnIndex("reportByUserId"));
                    String reportByUserName = cursor.getString(cursor.getColumnIndex("reportByUserName"));
                    int musterEventStatus = cursor.getInt(cursor.getColumnIndex("musterEventStatus"));
                    musteringEntity = new MusterSummary();
                    // endTime comes from the parameter rather than the cursor, and it equals the
                    // musterId column of the matched row.
                    musteringEntity.setEndTime(musterId);
                    musteringEntity.setCreateTime(gid);
                    musteringEntity.setExpireTime(myReportPointId);
                    musteringEntity.setTitle(musterJSON);
                    musteringEntity.setFailedCount(musterEventStatus);
                    musteringEntity.setUpdateTime(reportByUserId);
                    musteringEntity.setReportUrl(reportByUserName);
                }
                cursor.close();

                Logger.log(TAG, "getMuster musteringEntity isnull=" + (musteringEntity == null));
            } catch (Exception e) {
                DebugLog.log(TAG, "insertMessage2 error1=" + e.toString());
            } finally {
                if (db != null)
                    db.close();
            }
        }

        return musteringEntity;
    }

    /**
     * Inserts the entity when exists finds no matching row, and otherwise delegates to
     * updateMuster. The outer lock keeps the check and the write together, so no other call
     * synchronized on dbHelper can run between them. Java monitors are reentrant, so the nested
     * locks in exists, updateMuster and the inner block do not block this thread.
     */
    public long insertOrUpdateMuster(MusterSummary musteringEntity) {
        long result = 0;
        synchronized (dbHelper) {
        boolean isExits = exists(musteringEntity);
        Logger.log(TAG, "insertOrUpdateMuster isExits=" + isExits);
        if (!isExits) {
            synchronized (dbHelper) {
                SQLiteDatabase db = null;
                try {
                    db = dbHelper.getWritableDatabase();

                    ContentValues values = new ContentValues();
                    values.put("account", Constants.account);
                    values.put("musterId", musteringEntity.getEndTime());
                    values.put("groupId", musteringEntity.getCreateTime());
                    values.put("myReportPointId",musteringEntity.getExpireTime());
                    values.put("musterEventStatus",musteringEntity.getFailedCount());
                    values.put("reportByUserId",musteringEntity.getUpdateTime());
                    values.put("reportByUserName",musteringEntity.getReportUrl());
                    values.put("musterJSON", musteringEntity.getTitle());

                    // insert returns the new row id, or -1 on failure. On the update path result
                    // stays 0, so callers cannot tell an update from a skipped write by this
                    // value.
                    result = db.insert(TABLE_NAME, null, values);

                    Logger.log("MusterDao", "insertMuster insert id=" + result);
                } catch (Exception e) {
                    DebugLog.log("MusterDao", "insertMessage2 error1=" + e.toString());
                } finally {
                    if (db != null)
                        db.close();
                }
            }
        } else {
            //update
            updateMuster(musteringEntity);
        }
        }

        return result;
    }

    /**
     * Upserts a batch on one open database. It first tries an update for each entity, then inserts
     * the ones that matched no row. It works on a copy, so removing entries never changes the
     * caller's list.
     */
    public void insertOrUpdateAll(List<MusterSummary> list) {
        List<MusterSummary> saveList = new ArrayList<>();
        saveList.addAll(list);
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            for (int i = 0; i < saveList.size(); i++) {
                MusterSummary musteringEntity = saveList.get(i);
                try {
                    ContentValues values = new ContentValues();
                    values.put("account", Constants.account);
                    values.put("musterId", musteringEntity.getEndTime());
                    values.put("groupId", musteringEntity.getCreateTime());
                    values.put("myReportPointId",musteringEntity.getExpireTime());
                    values.put("musterEventStatus",musteringEntity.getFailedCount());
                    values.put("reportByUserId",musteringEntity.getUpdateTime());
                    values.put("reportByUserName",musteringEntity.getReportUrl());
                    values.put("musterJSON", musteringEntity.getTitle());

                    long updateResult = db.update(TABLE_NAME, values,
                            "groupId" + " = " + musteringEntity.getCreateTime() + " and account" + " = ?"
                                    + " and musterId" + " = " + musteringEntity.getEndTime()
                            ,
                            new String[]{Constants.account});
                    // Removing updated entries leaves only those that still need an insert, and
                    // i-- makes up for the shift. Example: for [A, B, C] where only B exists, B is
                    // removed at i=1, i drops to 0 and the loop step brings it back to 1, which
                    // now holds C.
                    if (updateResult > 0) {
                        saveList.remove(i);//待新增的列表中移出，剩下的需要新增；
                        i--;
                    }
                    Logger.log("dev", "insertMuster update result=" + updateResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            for (int j = 0; j < saveList.size(); j++) {
                MusterSummary musteringEntity = saveList.get(j);
                try {

                    ContentValues values = new ContentValues();
                    values.put("account", Constants.account);
                    values.put("musterId", musteringEntity.getEndTime());
                    values.put("groupId", musteringEntity.getCreateTime());
                    values.put("myReportPointId",musteringEntity.getExpireTime());
                    values.put("musterEventStatus",musteringEntity.getFailedCount());
                    values.put("reportByUserId",musteringEntity.getUpdateTime());
                    values.put("reportByUserName",musteringEntity.getReportUrl());
                    values.put("musterJSON", musteringEntity.getTitle());

                    // A per-row failure is caught below, so one bad entity does not stop the
                    // remaining inserts.
                    long result = db.insert(TABLE_NAME, null, values);
                    if (result > 0) {
                        saveList.remove(j);
                        j--;
                    }
                    Logger.log("dev", "insertMuster insert result=" + result);

                } catch (Exception e) {

                }
            }

            // The single database opened for the whole batch is closed only here, after both
            // loops.
            if (db != null)
                db.close();
        }

    }

    /**
     * Sets only musterEventStatus to 0 on the row that matches the account, groupId and musterId,
     * and leaves every other column as stored. Returns the number of rows changed, or 0 when
     * nothing matched or an exception was caught.
     */
    public long updateMusterEventEnd( long groupId,long musterId) {
        long result = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {

                db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("musterEventStatus", 0);

                result = db.update(TABLE_NAME, values,
                        "groupId" + " = " +groupId + " and account" + " = ?"
                                + " and musterId" + " = " + musterId,
                        new String[]{Constants.account});
                Logger.log("dev", "updateMusterEventEnd id=" + result);
            } catch (Exception e) {
                DebugLog.log("devtag", "updateMusterEventEnd error1=" + e.toString());
            } finally {
                if (db != null)
                    db.close();
            }
        }

        return result;
    }

    /**
     * Updates just myReportPointId, reportByUserId and reportByUserName on the row keyed as in
     * updateMuster, so musterJSON and musterEventStatus keep their stored values. Returns the rows
     * changed, or 0 on no match or error.
     */
    public long updateReportInfo(MusterSummary musteringEntity) {
        long result = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {

                db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("myReportPointId",musteringEntity.getExpireTime());
                values.put("reportByUserId",musteringEntity.getUpdateTime());
                values.put("reportByUserName",musteringEntity.getReportUrl());


                result = db.update(TABLE_NAME, values,
                        "groupId" + " = " + musteringEntity.getCreateTime() + " and account" + " = ?"
                                + " and musterId" + " = " + musteringEntity.getEndTime()
                        ,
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
