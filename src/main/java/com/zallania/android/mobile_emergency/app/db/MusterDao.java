/*
 * Stores and reads muster records in the SQLite table "muster", and every row is tied to the
 * account held in Constants.account. Writers copy MusterSummary getters into fixed columns.
 * Readers copy those columns back through setters and parse the musterJSON text into sorted
 * MusterPoint lists with pictures and a report priority. Every method does its database work
 * inside a lock on the helper object and, on its normal path, closes the database it opened before
 * leaving that lock. Rows are matched by account plus the groupId and musterId columns, which are
 * filled from getCreateTime and getEndTime.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import logging.DebugLog;
import logging.Logger;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.mustering.entity.MusterPicture;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no row data of its own, only the helper, so any number of instances read and write the
 * same table.
 */
public class MusterDao {

    /**
     * Name of the table used by every statement here; it is public, so code outside this class can
     * name the same table.
     */
    public static final String TABLE_NAME = "muster";
    /**
     * Lock object for every method in this class. The nested synchronized blocks on it in
     * insertMuster re-enter without blocking, because Java monitors are reentrant.
     */
    private CrisisDbHelper dbHelper;
    final String TAG = "MusterDao";

    public MusterDao() {
        // Gets the helper through the application instance, so creating a DAO needs no Context
        // argument.
        dbHelper = CrisisDbHelper.getInstance(MyApplication.getInstance());
    }

    /**
     * Overwrites every column of the rows that match the muster's account, groupId and musterId,
     * and returns how many rows changed. It is only called from insertMuster, after exists has
     * found the row.
     */
    private long updateMuster(MusterSummary muster) {
        long result = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                // Every read and delete here filters on this account, so rows stored under another
                // account stay out of their results.
                values.put("account", Constants.account);
                // The column-to-getter pairing here must match insertMuster and saveMusters, and
                // must mirror the setters in getMuster and getActiveMusters. For example, musterId
                // is filled from getEndTime here and read back through setEndTime, so changing
                // only one side moves values into other fields.
                values.put("musterId", muster.getEndTime());
                values.put("groupId", muster.getCreateTime());
                values.put("musterSubject", muster.getSubject());
                values.put("timestamp", muster.getReminderTime());
                values.put("musterInformation", muster.getSender());
                values.put("startTime", muster.getFinishTime());
                values.put("endTime", muster.getStartTime());
                values.put("startUserId", muster.getCloseTime());
                values.put("startUserName", muster.getStatusText());
                // The alias columns are always written as empty strings; no getter feeds them and
                // neither reader here reads them.
                values.put("startUserAlias", "");
                values.put("endUserId", muster.getSendTime());
                values.put("endUserName", muster.getRemark());
                values.put("endUserAlias", "");
                values.put("myReportPointId", muster.getExpireTime());
                values.put("myReportPointName", muster.getNotice());
                values.put("reportedCount", muster.getPendingCount());
                values.put("unReportedCount", muster.getAbnormalCount());
                values.put("musterJSON", muster.getTitle());

                // Only account is a bound argument; groupId and musterId are long values formatted
                // into the clause text. The match is exact on all three, so a muster whose
                // createTime has changed matches no row and 0 is returned.
                result = db.update(TABLE_NAME, values, "groupId = " + muster.getCreateTime() + " and account = ? and musterId = " + muster.getEndTime(), new String[] { Constants.account });
                Logger.info("zhou","updateMuster insert id="+result);
            } catch (Exception e) {
                // The exception is logged and swallowed, leaving result at 0, which a caller
                // cannot tell apart from no matching row.
                DebugLog.error("zhouping","insertMessage2 error1=" + e.toString());
            } finally {
                if (db != null)
                    db.close();
            }
        }
        return result;
    }
    /**
     * Reports whether any row exists for the current account with the muster's groupId (from
     * getCreateTime) and musterId (from getEndTime). An exception while querying is swallowed and
     * yields false, which insertMuster then treats as a new row.
     */
    public boolean exists(MusterSummary muster) {
        boolean result = false;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            try {
                Cursor cursor = db.rawQuery("select count(*) from " + TABLE_NAME + " where account = ? and groupId = " + muster.getCreateTime()+" and musterId="+muster.getEndTime(), new String[]{Constants.account});
                // count(*) always yields exactly one row, so moveToFirst succeeds even when
                // nothing matches and getLong(0) then reads 0.
                cursor.moveToFirst();
                long count = cursor.getLong(0);
                if (count > 0) {
                    result = true;
                }
                cursor.close();
            } catch(Exception e) {
            }
            // Placed outside the try, so the database is also closed after a swallowed query
            // exception.
            db.close();
        }
        return result;
    }


    /**
     * Removes all rows of the current account in the given group and returns how many were
     * deleted, 0 when none matched. There is no try block, so a database exception reaches the
     * caller.
     */
    public int deleteByGroupId(long groupId) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            int i = db.delete(TABLE_NAME, "groupId = " + groupId + " and account = ?", new String[] { Constants.account });
            db.close();
            return i;
        }
    }

    /**
     * Works like deleteByGroupId but matches the musterId column, so a musterId stored under
     * several groups is deleted from all of them.
     */
    public int deleteByMusterId(long musterId) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            int i = db.delete(TABLE_NAME, "musterId = " + musterId + " and account = ?", new String[] { Constants.account });
            db.close();
            return i;
        }
    }

    /**
     * Loads the muster whose musterId column equals musterId for the current account and rebuilds
     * its points from the stored JSON. Returns null when no row matches, or when opening or
     * querying the database fails.
     */
    public MusterSummary getMuster(long musterId) {
        MusterSummary musteringEntity = null;

        Logger.info(TAG, "getMuster musterId= " + musterId);
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbHelper.getReadableDatabase();

                // When several groups hold the same musterId, the loop builds an entity for each
                // row and keeps only the last one. With this descending order that is the row with
                // the earliest startTime: rows with startTime 500 and 300 are read in that order,
                // so the 300 row is returned.
                cursor = db.rawQuery("select * from " + TABLE_NAME + " where account = ? and musterId=" + musterId +" order by startTime desc", new String[]{Constants.account});
                while (cursor.moveToNext()) {
                    long groupId = cursor.getLong(cursor.getColumnIndex("groupId"));
                    String musterSubject = cursor.getString(cursor.getColumnIndex("musterSubject"));
                    long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                    String musterInformation =  cursor.getString(cursor.getColumnIndex("musterInformation"));
                    long startTime = cursor.getLong(cursor.getColumnIndex("startTime"));
                    long endTime = cursor.getLong(cursor.getColumnIndex("endTime"));
                    long startUserId = cursor.getLong(cursor.getColumnIndex("startUserId"));
                    long endUserId = cursor.getLong(cursor.getColumnIndex("endUserId"));
                    long myReportPointId = cursor.getLong(cursor.getColumnIndex("myReportPointId"));
                    int reportedCount = cursor.getInt(cursor.getColumnIndex("reportedCount"));
                    int unReportedCount = cursor.getInt(cursor.getColumnIndex("unReportedCount"));
                    String startUserName =  cursor.getString(cursor.getColumnIndex("startUserName"));
                    String endUserName =  cursor.getString(cursor.getColumnIndex("endUserName"));
                    String myReportPointName =  cursor.getString(cursor.getColumnIndex("myReportPointName"));
                    String musterJson =  cursor.getString(cursor.getColumnIndex("musterJSON"));

                    // The entity is assigned before its JSON is parsed. If parsing fails below,
                    // the outer catch returns this entity with its column values set but without
                    // muster points or a priority.
                    musteringEntity = new MusterSummary();

                    // Columns go back through these setters: musterId to setEndTime, groupId to
                    // setCreateTime, startTime to setFinishTime and endTime to setStartTime.
                    // musterSubject goes to setStatusText and startUserName goes to setOrganizer.
                    musteringEntity.setEndTime(musterId);
                    musteringEntity.setCreateTime(groupId);
                    musteringEntity.setReminderTime(timestamp);
                    musteringEntity.setStatusText(musterSubject);
                    musteringEntity.setSender(musterInformation);
                    musteringEntity.setExpireTime(myReportPointId);
                    musteringEntity.setNotice(myReportPointName);
                    musteringEntity.setCloseTime(startUserId);
                    musteringEntity.setOrganizer(startUserName);
                    musteringEntity.setFinishTime(startTime);
                    musteringEntity.setAbnormalCount(unReportedCount);
                    musteringEntity.setPendingCount(reportedCount);
                    musteringEntity.setTitle(musterJson);
                    musteringEntity.setRemark(endUserName);
                    musteringEntity.setSendTime(endUserId);
                    musteringEntity.setStartTime(endTime);

                    // musterJSON must hold a JSON object. Text that does not parse throws here and
                    // ends parsing of this muster through the outer catch.
                    JSONObject jObject = new JSONObject(musterJson);
                    // Priority is 1 when the stored JSON has no "my_report_permission" key;
                    // updateReportPermission is the method here that writes that key.
                    int priority = 1;
                    if(jObject.has("my_report_permission")){
                        priority = jObject.getInt("my_report_permission");
                    }

                    // getJSONArray throws when the key is absent, so a muster with no points still
                    // needs an empty "muster_point_list" array to parse.
                    JSONArray muster_point_array = jObject.getJSONArray("muster_point_list");
                    List<MusterPoint> musterPointList = new ArrayList<>();

                    // Each point needs sort_index, point_id, name and a detail array. These are
                    // read outside the inner try, so one missing key aborts parsing of the whole
                    // muster.
                    for (int i = 0; i < muster_point_array.length(); i++) {
                        MusterPoint musterPoint = new MusterPoint();
                        JSONObject muster_point_obj = muster_point_array.getJSONObject(i);
                        int sort_index = muster_point_obj.getInt("sort_index");
                        long point_id = muster_point_obj.getLong("point_id");
                        String name = muster_point_obj.getString("name");
                        // setPointId receives the muster's id, and the JSON point_id goes to
                        // setSignTime.
                        musterPoint.setPointId(musterId);
                        musterPoint.setName(name);
                        musterPoint.setSignTime(point_id);
                        musterPoint.setSortIndex(sort_index);

                        JSONArray detail_array = muster_point_obj.getJSONArray("detail");
                        try {
                            for (int j = 0; j < detail_array.length(); j++) {
                                JSONObject point_obj = detail_array.getJSONObject(j);
                                String type = point_obj.getString("type");
                                // Detail entries are dispatched on "type". Only "information",
                                // "location" and "picture" are read, and any other type is
                                // ignored. When two entries share a type, the later one overwrites
                                // what the earlier one set.
                                if (type.equals("information")) {
                                    if (point_obj.has("content")) {
                                        try {
                                            musterPoint.setInformation(point_obj.getString("content"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else if (type.equals("location")) {
                                    // A JSONException in this block, such as a lat value that is
                                    // not a number, skips the rest of this entry's location
                                    // fields, and later detail entries still run.
                                    try {
                                        if(point_obj.has("lat")) {
                                            musterPoint.setLatitude(point_obj.getDouble("lat"));
                                        }
                                        if(point_obj.has("lon")) {
                                            musterPoint.setLongitude(point_obj.getDouble("lon"));
                                        }
                                        // address and floor also skip JSON null, so a null value
                                        // leaves that field as it was instead of throwing.
                                        if(point_obj.has("address") && !point_obj.isNull("address")) {
                                            musterPoint.setAddress(point_obj.getString("address"));
                                        }
                                        if(point_obj.has("floor") && !point_obj.isNull("floor")) {
                                            musterPoint.setFloor(point_obj.getString("floor"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (type.equals("picture")) {
                                    // A picture entry always replaces the point's picture list,
                                    // and the new list is empty when "files" is absent. A file
                                    // object without file_name or file_path throws before
                                    // setPictures, so this entry's pictures are not set.
                                    List<MusterPicture> picture_list = new ArrayList<>();
                                    if(point_obj.has("files")) {
                                        JSONArray files_array = point_obj.getJSONArray("files");
                                        for (int k = 0; k < files_array.length(); k++) {
                                            JSONObject file_obj = files_array.getJSONObject(k);
                                            String file_name = file_obj.getString("file_name");
                                            String file_path = file_obj.getString("file_path");

                                            MusterPicture musterPicture = new MusterPicture();
                                            musterPicture.setFileName(file_name);
                                            musterPicture.setFilePath(file_path);
                                            picture_list.add(musterPicture);
                                        }
                                    }
                                    musterPoint.setPictures(picture_list);
                                }
                            }
                        } catch (JSONException e) {
                            // a malformed detail entry stops the detail parsing of this point only
                            e.printStackTrace();
                        }
                        musterPointList.add(musterPoint);
                    }
                    // Points are ordered by SortUtils.musterPointSort after parsing, so their
                    // order in the stored JSON does not matter to callers.
                    Collections.sort(musterPointList, SortUtils.musterPointSort);
                    musteringEntity.setMusterPoints(musterPointList);
                    musteringEntity.setPriority(priority);
                }
                Logger.info(TAG,"getMuster musteringEntity isnull=" + (musteringEntity == null));
            } catch (Exception e) {
                DebugLog.error(TAG,"insertMessage2 error1=" + e.toString());
            } finally {
                // The cursor and the database are closed whether or not an exception occurred;
                // both stay null if opening or querying failed.
                if (cursor != null)
                    cursor.close();
                if (db != null)
                    db.close();
            }
        }

        return musteringEntity;
    }
    /**
     * Returns the current account's musters in one group whose endTime column is 0, newest
     * startTime first, with points parsed as in getMuster. The list is never null; it is empty
     * when nothing matches or the query fails.
     */
    public List<MusterSummary> getActiveMusters(long groupId) {

        List<MusterSummary> musteringEntities = new ArrayList<>();
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbHelper.getReadableDatabase();

                // endTime=0 selects the active musters. updateEnd writes that column from
                // getStartTime, so a muster ended with a nonzero value drops out of this list.
                cursor = db.rawQuery("select * from " + TABLE_NAME + " where account = ? and endTime=0 and groupId=" +groupId+ " order by startTime desc", new String[]{Constants.account});
                while (cursor.moveToNext()) {
                    long musterId = cursor.getLong(cursor.getColumnIndex("musterId"));
                    String musterSubject = cursor.getString(cursor.getColumnIndex("musterSubject"));
                    long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                    String musterInformation =  cursor.getString(cursor.getColumnIndex("musterInformation"));
                    long startTime = cursor.getLong(cursor.getColumnIndex("startTime"));
                    long endTime = cursor.getLong(cursor.getColumnIndex("endTime"));
                    long startUserId = cursor.getLong(cursor.getColumnIndex("startUserId"));
                    long endUserId = cursor.getLong(cursor.getColumnIndex("endUserId"));
                    long myReportPointId = cursor.getLong(cursor.getColumnIndex("myReportPointId"));
                    int reportedCount = cursor.getInt(cursor.getColumnIndex("reportedCount"));
                    int unReportedCount = cursor.getInt(cursor.getColumnIndex("unReportedCount"));
                    String startUserName =  cursor.getString(cursor.getColumnIndex("startUserName"));
                    String endUserName =  cursor.getString(cursor.getColumnIndex("endUserName"));
                    String myReportPointName =  cursor.getString(cursor.getColumnIndex("myReportPointName"));
                    String musterJson =  cursor.getString(cursor.getColumnIndex("musterJSON"));

                    MusterSummary musteringEntity = new MusterSummary();

                    musteringEntity.setEndTime(musterId);
                    // The entity's createTime comes from the groupId argument rather than the
                    // column; the where clause makes the two equal for every row returned.
                    musteringEntity.setCreateTime(groupId);
                    musteringEntity.setReminderTime(timestamp);
                    musteringEntity.setStatusText(musterSubject);
                    musteringEntity.setSender(musterInformation);
                    musteringEntity.setExpireTime(myReportPointId);
                    musteringEntity.setNotice(myReportPointName);
                    musteringEntity.setCloseTime(startUserId);
                    musteringEntity.setOrganizer(startUserName);
                    musteringEntity.setFinishTime(startTime);
                    musteringEntity.setAbnormalCount(unReportedCount);
                    musteringEntity.setPendingCount(reportedCount);
                    musteringEntity.setTitle(musterJson);
                    musteringEntity.setRemark(endUserName);
                    musteringEntity.setSendTime(endUserId);
                    musteringEntity.setStartTime(endTime);

                    // An exception here or further down skips only this row. The musters before
                    // and after it are still returned.
                    try {
                    // The entity is added only at the end of this block. A row with unreadable
                    // JSON is therefore absent from the list, whereas getMuster would still return
                    // such a row without points.
                    JSONObject jObject = new JSONObject(musterJson);
                    int priority = 1;
                    if(jObject.has("my_report_permission")){
                        priority = jObject.getInt("my_report_permission");
                    }

                    JSONArray muster_point_array = jObject.getJSONArray("muster_point_list");
                    List<MusterPoint> musterPointList = new ArrayList<>();

                    for (int i = 0; i < muster_point_array.length(); i++) {
                        MusterPoint musterPoint = new MusterPoint();
                        JSONObject muster_point_obj = muster_point_array.getJSONObject(i);
                        int sort_index = muster_point_obj.getInt("sort_index");
                        long point_id = muster_point_obj.getLong("point_id");
                        String name = muster_point_obj.getString("name");
                        // Point fields are filled exactly as in getMuster, so both copies must
                        // change together when the JSON layout changes.
                        musterPoint.setPointId(musterId);
                        musterPoint.setName(name);
                        musterPoint.setSignTime(point_id);
                        musterPoint.setSortIndex(sort_index);

                        JSONArray detail_array = muster_point_obj.getJSONArray("detail");
                        try {
                            for (int j = 0; j < detail_array.length(); j++) {
                                JSONObject point_obj = detail_array.getJSONObject(j);
                                String type = point_obj.getString("type");
                                if (type.equals("information")) {
                                    if (point_obj.has("content")) {
                                        try {
                                            musterPoint.setInformation(point_obj.getString("content"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else if (type.equals("location")) {
                                    try {
                                        if(point_obj.has("lat")) {
                                            musterPoint.setLatitude(point_obj.getDouble("lat"));
                                        }
                                        if(point_obj.has("lon")) {
                                            musterPoint.setLongitude(point_obj.getDouble("lon"));
                                        }
                                        if(point_obj.has("address") && !point_obj.isNull("address")) {
                                            musterPoint.setAddress(point_obj.getString("address"));
                                        }
                                        if(point_obj.has("floor") && !point_obj.isNull("floor")) {
                                            musterPoint.setFloor(point_obj.getString("floor"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (type.equals("picture")) {
                                    List<MusterPicture> picture_list = new ArrayList<>();
                                    if(point_obj.has("files")) {
                                        JSONArray files_array = point_obj.getJSONArray("files");
                                        for (int k = 0; k < files_array.length(); k++) {
                                            JSONObject file_obj = files_array.getJSONObject(k);
                                            String file_name = file_obj.getString("file_name");
                                            String file_path = file_obj.getString("file_path");

                                            MusterPicture musterPicture = new MusterPicture();
                                            musterPicture.setFileName(file_name);
                                            musterPicture.setFilePath(file_path);
                                            picture_list.add(musterPicture);
                                        }
                                    }
                                    musterPoint.setPictures(picture_list);
                                }
                            }
                        } catch (JSONException e) {
                            // a malformed detail entry stops the detail parsing of this point only
                            e.printStackTrace();
                        }
                        musterPointList.add(musterPoint);
                    }
                    Collections.sort(musterPointList, SortUtils.musterPointSort);

                    musteringEntity.setMusterPoints(musterPointList);
                    musteringEntity.setPriority(priority);

                    musteringEntities.add(musteringEntity);
                    } catch (Exception e) {
                        DebugLog.error(TAG,"getActiveMusters row error=" + e.toString());
                    }
                }
                // Logs the number of rows that parsed, which can be lower than the number of rows
                // the query returned.
                Logger.info("zhou","getMusters size=="+musteringEntities.size());

            } catch (Exception e) {
                // A failure while opening or querying is logged here, and the musters collected up
                // to that point are returned, possibly none.
                DebugLog.error("zhouping","insertMessage2 error1=" + e.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
                if (db != null)
                    db.close();
            }
        }

        return musteringEntities;
    }

    /**
     * Writes the muster as a new row when exists finds none for its account, groupId and musterId;
     * otherwise it rewrites that row through updateMuster.
     */
    public long insertMuster(MusterSummary muster) {

        long result = 0;
        // The existence check and the insert hold the lock together, so no other thread can add
        // the same row between them. When the row already exists, the result of the update is
        // dropped and this method returns 0. Otherwise it returns the new row id, or -1 when the
        // insert fails.
        synchronized (dbHelper) {
        // exists opens and closes its own database, so a fresh writable handle is opened below.
        if(!exists(muster)) {
            // The lock is already held from the outer block; entering it again does not block
            // because Java monitors are reentrant.
            synchronized (dbHelper) {
                SQLiteDatabase db = null;
                try {
                    db = dbHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("account", Constants.account);
                    values.put("musterId", muster.getEndTime());
                    values.put("groupId", muster.getCreateTime());
                    values.put("musterSubject", muster.getSubject());
                    values.put("timestamp", muster.getReminderTime());
                    values.put("musterInformation", muster.getSender());
                    values.put("startTime", muster.getFinishTime());
                    values.put("endTime", muster.getStartTime());
                    values.put("startUserId", muster.getCloseTime());
                    values.put("startUserName", muster.getStatusText());
                    values.put("startUserAlias", "");
                    values.put("endUserId", muster.getSendTime());
                    values.put("endUserName", muster.getRemark());
                    values.put("endUserAlias", "");
                    values.put("myReportPointId", muster.getExpireTime());
                    values.put("myReportPointName", muster.getNotice());
                    values.put("reportedCount", muster.getPendingCount());
                    values.put("unReportedCount", muster.getAbnormalCount());
                    values.put("musterJSON", muster.getTitle());

                    result = db.insert(TABLE_NAME, null, values);//insert方法返回添加行的行号，结果为-1表示插入失败
                    Logger.info("zhou", "insertMuster insert id=" + result);
                } catch (Exception e) {
                    DebugLog.error("zhouping", "insertMessage2 error1=" + e.toString());
                } finally {
                    if (db != null)
                        db.close();
                }
            }
        }
        else{
            updateMuster(muster);
        }
        }
        // Also 0 when the insert itself threw, because the exception is logged and result keeps
        // its initial value.
        return result;
    }

    /**
     * Saves a batch under one lock and one database handle. First every muster is tried as an
     * update of its matching row; then the musters whose update changed no row are inserted. A
     * failure on one muster is only logged or ignored, and the rest of the batch still runs.
     */
    public void saveMusters(List<MusterSummary> musters){
        // Works on a copy, so the removals below leave the caller's list unchanged.
        List<MusterSummary> tempList = new ArrayList<>();
        tempList.addAll(musters);
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            // Opened outside any try, so an exception here leaves the method before any muster is
            // written.
            db = dbHelper.getWritableDatabase();

            for (int i = 0; i < tempList.size();i++) {
                long result = 0;
                try {
                    MusterSummary muster = tempList.get(i);
                    ContentValues values = new ContentValues();
                    values.put("account", Constants.account);
                    values.put("musterId", muster.getEndTime());
                    values.put("groupId", muster.getCreateTime());
                    values.put("musterSubject", muster.getSubject());
                    values.put("timestamp", muster.getReminderTime());
                    values.put("musterInformation", muster.getSender());
                    values.put("startTime", muster.getFinishTime());
                    values.put("endTime", muster.getStartTime());
                    values.put("startUserId", muster.getCloseTime());
                    values.put("startUserName", muster.getStatusText());
                    values.put("startUserAlias", "");
                    values.put("endUserId", muster.getSendTime());
                    values.put("endUserName", muster.getRemark());
                    values.put("endUserAlias", "");
                    values.put("myReportPointId", muster.getExpireTime());
                    values.put("myReportPointName", muster.getNotice());
                    values.put("reportedCount", muster.getPendingCount());
                    values.put("unReportedCount", muster.getAbnormalCount());
                    values.put("musterJSON", muster.getTitle());

                    result = db.update(TABLE_NAME, values, "groupId = " + muster.getCreateTime() + " and account = ? and musterId = " + muster.getEndTime(), new String[] { Constants.account });
                    if(result > 0){
                        // Removing an updated muster and stepping i back keeps the index on the
                        // element that slid into this slot. With [A, B, C], if A updates, A is
                        // removed and i goes from 0 to -1; the loop increment makes it 0 again,
                        // and B is read next.
                        tempList.remove(i);
                        i--;
                    }
                    Logger.info("zhou", "insertMuster update result=" + result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Only musters whose update matched no row, or threw, reach this pass and are
            // inserted.
            for (int i = 0; i < tempList.size();i++) {
                MusterSummary muster = tempList.get(i);
                try {
                    ContentValues values = new ContentValues();
                    values.put("account", Constants.account);
                    values.put("musterId", muster.getEndTime());
                    values.put("groupId", muster.getCreateTime());
                    values.put("musterSubject", muster.getSubject());
                    values.put("timestamp", muster.getReminderTime());
                    values.put("musterInformation", muster.getSender());
                    values.put("startTime", muster.getFinishTime());
                    values.put("endTime", muster.getStartTime());
                    values.put("startUserId", muster.getCloseTime());
                    values.put("startUserName", muster.getStatusText());
                    values.put("startUserAlias", "");
                    values.put("endUserId", muster.getSendTime());
                    values.put("endUserName", muster.getRemark());
                    values.put("endUserAlias", "");
                    values.put("myReportPointId", muster.getExpireTime());
                    values.put("myReportPointName", muster.getNotice());
                    values.put("reportedCount", muster.getPendingCount());
                    values.put("unReportedCount", muster.getAbnormalCount());
                    values.put("musterJSON", muster.getTitle());

                    long result = db.insert(TABLE_NAME, null, values);//insert方法返回添加行的行号，结果为-1表示插入失败
                    // insert returns the new row id or -1. Each inserted muster is removed the
                    // same way, so after this loop tempList holds only the musters that could not
                    // be saved.
                    if(result > 0){
                        tempList.remove(i);
                        i--;
                    }
                    Logger.info("zhou", "insertMuster insert result=" + result);
                } catch (Exception e) {

                }
            }
            // The single handle is closed only after both passes have finished.
            if (db != null)
                db.close();
        }
    }
    /**
     * Writes only the end columns of the matching row: endTime from getStartTime, endUserId from
     * getSendTime and endUserName from getRemark. All other columns, including musterJSON, keep
     * their values. Returns the number of rows changed, or 0 on no match or a logged exception. A
     * nonzero endTime removes the muster from getActiveMusters.
     */
    public long updateEnd(MusterSummary muster) {
        long result = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("endTime", muster.getStartTime());
                values.put("endUserId", muster.getSendTime());
                values.put("endUserName", muster.getRemark());
                values.put("endUserAlias", "");

                result = db.update(TABLE_NAME, values, "groupId = " + muster.getCreateTime() + " and account = ? and musterId = " + muster.getEndTime(), new String[] { Constants.account });
                Logger.info("zhou","updateMuster insert id="+result);
            } catch (Exception e) {
                DebugLog.error("zhouping","insertMessage2 error1=" + e.toString());
            } finally {
                if (db != null)
                    db.close();
            }
        }
        return result;
    }

    /**
     * Replaces only the stored JSON of the row matched by account, groupId and musterId, without
     * checking that the text parses; getMuster and getActiveMusters parse it on their next read.
     * Returns the number of rows changed, or 0 on no match or a logged exception.
     */
    public long updateMusterJson(long groupId,long musterId,String muster_json) {
        long result = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("musterJSON", muster_json);

                result = db.update(TABLE_NAME, values, "groupId = " + groupId + " and account = ? and musterId = " + musterId, new String[] { Constants.account });
                Logger.info("zhou","updateMuster insert id="+result);
            } catch (Exception e) {
                DebugLog.error("zhouping","insertMessage2 error1=" + e.toString());
            } finally {
                if (db != null)
                    db.close();
            }
        }
        return result;
    }

    /**
     * Parses the JSON held in the muster's title rather than the stored column, sets
     * "my_report_permission" to priority and writes the whole text back. Any change to the stored
     * JSON since this muster was read is replaced by this copy. With priority 2, later reads call
     * setPriority(2) instead of using the default of 1.
     */
    public long updateReportPermission(MusterSummary muster,int priority) {
        long result = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                // A title that is not a JSON object throws here, before any write, so the row is
                // left as it was and 0 is returned.
                JSONObject jObject = new JSONObject(muster.getTitle());
                // put replaces an existing value, so repeated calls leave a single key holding the
                // latest priority.
                jObject.put("my_report_permission",priority);
                values.put("musterJSON", jObject.toString());

                result = db.update(TABLE_NAME, values, "groupId = " + muster.getCreateTime() + " and account = ? and musterId = " + muster.getEndTime(), new String[] { Constants.account });
                Logger.info("zhou","updateMuster insert id="+result);
            } catch (Exception e) {
                DebugLog.error("zhouping","insertMessage2 error1=" + e.toString());
            } finally {
                if (db != null)
                    db.close();
            }
        }
        return result;
    }
}
