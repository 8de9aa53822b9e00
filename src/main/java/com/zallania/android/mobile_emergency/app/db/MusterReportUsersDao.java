/*
 * Reads and writes rows of the musterReportUsers table, always scoped to the current
 * Constants.account. Each public method locks the shared CrisisDbHelper, opens the database, runs
 * one query, update or transaction, and closes the database before leaving the lock, so calls from
 * different threads run one at a time. Read methods copy columns into MusterUser through setters
 * whose names differ from the column names. Writes go in three ways: INSERT OR REPLACE for whole
 * rows, a ContentValues update keyed by muster and userId, and a userId rewrite for rows found by
 * manualMemberUUID.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zallania.application.MyApplication;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.mustering.entity.MusterUser;
import com.zallania.jalsatec.utils.Constants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger;

public class MusterReportUsersDao {
    /**
     * Tag for every log line written by this class.
     */
    final String TAG = "MusterReportUsersDao";
    /**
     * Shared singleton helper that is also the lock object; any code synchronizing on it,
     * including TipDraftDao, is serialized with these methods.
     */
    private CrisisDbHelper dbHelper;
    public static final String TABLE_NAME = "musterReportUsers";

    /**
     * Takes the helper from the application instance, so MyApplication must already exist when a
     * DAO is built.
     */
    public MusterReportUsersDao() {
        dbHelper = CrisisDbHelper.getInstance(MyApplication.getInstance());
    }

    /**
     * Counts rows for this account where userId equals departmentId and musterId matches, and
     * returns true for a count above zero; two matching rows give 2 and true. Any exception leaves
     * the count at 0 and returns false.
     */
    public boolean isReported(long musterId,long departmentId) {
        long result = 0;
        synchronized (dbHelper) {
            SQLiteDatabase rdb = dbHelper.getReadableDatabase();
            try {
                // The two ids are joined into the SQL text as numbers, and only the account is
                // bound as a parameter.
                Cursor c = rdb.rawQuery("select count(*) from " + TABLE_NAME + " where account = ? " + " and userId="+departmentId+" and musterId="+musterId, new String[]{Constants.account});
                // count(*) always yields exactly one row, so this moves to it even when nothing
                // matches, and the value read is then 0.
                c.moveToFirst();
                result = c.getLong(0);
                c.close();
            } catch (Exception e) {
            }
            // Runs after the catch, so the database is closed whether or not the query failed, as
            // long as opening it succeeded.
            rdb.close();
            if(result>0){
                return true;
            }else{
                return false;
            }
        }

    }

    /**
     * Removes every row of this muster for the current account. A SQLException is printed and
     * swallowed; the finally block closes the database in every case.
     */
    public void deleteByMusterId(long musterId) {
        synchronized (dbHelper) {
            SQLiteDatabase sdb = dbHelper.getWritableDatabase();
            try {

                sdb.delete(TABLE_NAME,
                        "account=? and musterId = " + musterId,
                        new String[]{Constants.account});
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (sdb != null) {
                    sdb.close();
                }
            }
        }
    }

    /**
     * Returns the first matching row as a MusterUser, or null when no row matches or the query
     * throws.
     */
    public MusterUser findReportByUserId(long musterId,long departmentId) {
        Logger.log(TAG,"findReportByUserId");
        MusterUser musterUser =null;
        synchronized (dbHelper) {
            SQLiteDatabase rdb = dbHelper.getReadableDatabase();

            try {


                Cursor c = rdb
                        .rawQuery("select * from " + TABLE_NAME + " where account = ? "
                                                + " and userId="+departmentId+" and musterId="+musterId
                                , new String[]{Constants.account});

                while (c.moveToNext()) {
                    String account = c.getString(c.getColumnIndex("account"));
                    long groupId = c.getLong(c.getColumnIndex("groupId"));
                    long reportTimestamp = c.getLong(c.getColumnIndex("reportTimestamp"));
                    int reportStatus = c.getInt(c.getColumnIndex("reportStatus"));
                    long reportTime = c.getLong(c.getColumnIndex("reportTime"));
                    long reportPointId = c.getLong(c.getColumnIndex("reportPointId"));
                    long reportByUserId = c.getLong(c.getColumnIndex("reportByUserId"));
                    String reportByUserName = c.getString(c.getColumnIndex("reportByUserName"));
                    musterUser = new MusterUser();

                    // musterId goes into readTime, groupId into confirmTime, and departmentId is
                    // the argument rather than a column value.
                    musterUser.setReadTime(musterId);
                    musterUser.setLocationTime(reportByUserId);
                    musterUser.setAddress(reportByUserName);
                    musterUser.setConfirmTime(groupId);
                    musterUser.setDepartmentId(departmentId);
                    musterUser.setSendTime(reportTime);
                    musterUser.setCreateTime(reportTimestamp);
                    musterUser.setReplyTime(reportPointId);
                    musterUser.setSignState(reportStatus);

                    Logger.log(TAG, "findReportByUserId musterId="+musterId+" userId="+departmentId);
                    // Only the first row in cursor order is used, even if several rows share this
                    // muster and userId.
                    break;
                }
                // A failure while closing the cursor is ignored here so it cannot skip the rest of
                // the method; the database is closed in the finally block.
                try {
                    c.close();
                }catch (Exception e){}
            } catch (Exception e) {

            } finally {


                rdb.close();
            }

        }
        return musterUser;

    }

    /**
     * Returns the smallest userId among this muster's rows that have a manualMemberUUID. With no
     * such rows min() yields NULL, which the cursor reads as 0, the same value returned when the
     * query fails.
     */
    public long getMinManualMemberUserId(long musterId){
        long result = 0;
        synchronized (dbHelper) {
            SQLiteDatabase rdb = dbHelper.getReadableDatabase();
            try {
                Cursor c = rdb.rawQuery("select min(userId) from " + TABLE_NAME + " where account = ? " +
                        "  and musterId="+musterId + " and manualMemberUUID IS NOT NULL", new String[]{Constants.account});
                c.moveToFirst();
                result = c.getLong(0);
                c.close();
            } catch (Exception e) {
            }
            rdb.close();
            Logger.log(TAG,"getExitsMinMusterManualMemberSeqNum="+result);
        }
        return result;
    }

    /**
     * Finds the current user's own row, the one whose userId equals Constants.shortNum. If several
     * rows match, the loop keeps the last one; if none match, or on error, it returns null.
     */
    public MusterUser  getMyReported(long musterId) {
        Logger.log(TAG,"getMyReported");
        MusterUser musterUser = null;
        synchronized (dbHelper) {
            SQLiteDatabase rdb = null;
            try {
                rdb = dbHelper.getReadableDatabase();

                String sql = "select * from " + TABLE_NAME + " where userId=" + Constants.shortNum +
                        " and  account=?" + " and musterId="+musterId;

                Cursor c = rdb.rawQuery(sql, new String[]{Constants.account});
                while (c.moveToNext()) {
                    long departmentId = c.getLong(c.getColumnIndex("userId"));
                    long groupId = c.getLong(c.getColumnIndex("groupId"));
                    long reportPointId = c.getLong(c.getColumnIndex("reportPointId"));
                    // The reportTime column is read here, not reportTimestamp, and it goes into
                    // sendTime.
                    long reportTimestamp = c.getLong(c.getColumnIndex("reportTime"));
                    long reportByUserId = c.getLong(c.getColumnIndex("reportByUserId"));
                    String reportByUserName = c.getString(c.getColumnIndex("reportByUserName"));
                    musterUser = new MusterUser();

                    musterUser.setReadTime(musterId);
                    musterUser.setDepartmentId(departmentId);
                    musterUser.setConfirmTime(groupId);
                    musterUser.setSendTime(reportTimestamp);
                    musterUser.setReplyTime(reportPointId);
                    musterUser.setLocationTime(reportByUserId);
                    musterUser.setAddress(reportByUserName);
                    // reportPointId is stored twice, in replyTime and in pushTime.
                    musterUser.setPushTime(reportPointId);
                    Logger.log(TAG,"getMyReported reportPointId="+reportPointId);
                }
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (rdb != null) {
                    rdb.close();
                }
            }

            // Returned inside the lock, after the finally block has closed the database.
            return musterUser;
        }
    }

    /**
     * Works like getMyReported, and also resolves the report point's name through the summary's
     * muster points and stores it with setMobile. musterSummary must be non-null. The point map is
     * built before the lock is taken.
     */
    public MusterUser getMyReportedWithPoints(long musterId,MusterSummary musterSummary) {
        List<MusterPoint> musterPoints = musterSummary.getMusterPoints();

        Map<String,String> pointsMap = new HashMap<>();
        try {
            // An exception while reading the points is printed, and the map keeps only the points
            // read before it.
            for(int i=0;i<musterPoints.size();i++){
                MusterPoint musterPoint = musterPoints.get(i);
                // Keys are the point's signTime as a decimal string, so signTime 42 gives key
                // "42". A later point with the same signTime replaces the earlier name.
                pointsMap.put(""+musterPoint.getSignTime(),musterPoint.getName());

            }
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.log(TAG,"getMyReported");
        MusterUser musterUser = null;
        synchronized (dbHelper) {
            SQLiteDatabase rdb = null;
            try {
                rdb = dbHelper.getReadableDatabase();

                String sql = "select * from " + TABLE_NAME + " where userId=" + Constants.shortNum +
                        " and  account=?" + " and musterId="+musterId;

                Cursor c = rdb.rawQuery(sql, new String[]{Constants.account});
                while (c.moveToNext()) {
                    long departmentId = c.getLong(c.getColumnIndex("userId"));
                    long groupId = c.getLong(c.getColumnIndex("groupId"));
                    long reportPointId = c.getLong(c.getColumnIndex("reportPointId"));
                    long reportTimestamp = c.getLong(c.getColumnIndex("reportTime"));
                    long reportByUserId = c.getLong(c.getColumnIndex("reportByUserId"));
                    String reportByUserName = c.getString(c.getColumnIndex("reportByUserName"));
                    musterUser = new MusterUser();

                    musterUser.setReadTime(musterId);
                    musterUser.setDepartmentId(departmentId);
                    musterUser.setConfirmTime(groupId);
                    musterUser.setSendTime(reportTimestamp);
                    musterUser.setReplyTime(reportPointId);
                    musterUser.setLocationTime(reportByUserId);
                    musterUser.setAddress(reportByUserName);
                    musterUser.setPushTime(reportPointId);
                    // The row's reportPointId is turned into the same string form: reportPointId
                    // 42 picks the point whose signTime is 42. With no match, mobile is left
                    // unset.
                    if(pointsMap.get(""+reportPointId)!=null) {
                        musterUser.setMobile(pointsMap.get(""+reportPointId));
                    }
                    Logger.log(TAG,"getMyReported reportPointId="+reportPointId);
                }
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (rdb != null) {
                    rdb.close();
                }
            }

            return musterUser;
        }
    }

    /**
     * Returns the newest non-zero reportTimestamp of this muster for the account. For stored
     * values 0, 100 and 250 the result is 250. With no rows, or on error, it returns 0.
     */
    public long  getLatestReportTimestamp(long musterId) {
        String sql = "select reportTimestamp from " + TABLE_NAME + " " +
                " where musterId="+musterId+" " +
                "  and account=? and reportTimestamp!=0 " +
                "order by reportTimestamp DESC limit 1";
        Logger.log(TAG, "getMembersTimestamp");
        long reportTimestamp = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = null;

            try {
                db = dbHelper.getReadableDatabase();


                Cursor c = db.rawQuery(sql, new String[]{Constants.account});


                // Because of limit 1 the loop body runs at most once.
                while (c.moveToNext()) {
                    reportTimestamp = c.getLong(c.getColumnIndex("reportTimestamp"));

                    Logger.log(TAG, "getMembersTimestamp"
                            + " reportTimestamp=" + reportTimestamp);


                }
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {


                if (db != null) {
                    db.close();
                }
            }
        }
        return reportTimestamp;
    }

    /**
     * INSERT OR REPLACE overwrites a row that conflicts on the table's unique keys instead of
     * failing. A null reportByUserName, reportComment or manualMemberUUID is stored as NULL.
     * Errors are not caught here and reach the caller.
     */
    public void insertMember(MusterUser review) {
        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            // The statement is compiled before the transaction starts, so a failure here happens
            // outside any transaction and reaches the caller.
            SQLiteStatement insertStmt = database.compileStatement(
                    "INSERT OR REPLACE into " + TABLE_NAME +
                            " (" +
                            "musterId,"+
                            "account," +
                            "groupId," +
                            "reportTimestamp," +
                            "userId," +
                            "reportStatus," +
                            "reportTime," +
                            "reportPointId," +
                            "reportByUserId," +
                            "reportByUserName," +
                            "reportComment," +
                            "manualMemberUUID" +
                            ") " + "values(?,?,?,?,?,?,?,?,?,?,?,?)");
            database.beginTransaction();
            // id is assigned only when the insert returns; if a bind or the insert throws, the
            // exception leaves the method before the log line reads it.
            long id;
            try {
                insertStmt.bindLong(1, review.getMusterId());
                insertStmt.bindString(2, Constants.account);
                insertStmt.bindLong(3, review.getGroupId());
                insertStmt.bindLong(4, review.getReportTimestamp());
                insertStmt.bindLong(5, review.getUserId());
                insertStmt.bindLong(6, review.getReportStatus());
                insertStmt.bindLong(7, review.getReportTime());
                insertStmt.bindLong(8, review.getReportPointId());
                insertStmt.bindLong(9, review.getReportByUserId());
                bindStringOrNull(insertStmt, 10, review.getReportByUserName());
                bindStringOrNull(insertStmt, 11, review.getReportComment());
                bindStringOrNull(insertStmt, 12, review.getManualMemberUUID());

                // executeInsert gives the rowid of the inserted row, or -1 if the insert failed.
                id = insertStmt.executeInsert();

                database.setTransactionSuccessful();
            } finally {
                // endTransaction commits only if setTransactionSuccessful ran first; otherwise the
                // insert is rolled back. The database is closed in both cases.
                database.endTransaction();
                database.close();
            }
             Logger.log(TAG,"insertMembers finished id="+id);
        }
    }

    /**
     * SQLiteStatement.bindString rejects a null value with an exception, so nulls are routed to
     * bindNull.
     */
    private static void bindStringOrNull(SQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    /**
     * All rows are written in one transaction through one compiled statement. Each iteration
     * rebinds all twelve parameters, so no value from the previous row carries over. An empty list
     * commits nothing. reportByUserName and reportComment must be non-null; a null
     * manualMemberUUID is stored as NULL.
     */
    public void insertMembers(List<MusterUser> reviews) {
        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();


            SQLiteStatement insertStmt = database.compileStatement(
                    "INSERT OR REPLACE into " + TABLE_NAME +
                            " (" +

                            "musterId,"+
                            "account," +
                            "groupId," +
                            "reportTimestamp," +
                            "userId," +
                            "reportStatus," +
                            "reportTime," +
                            "reportPointId," +
                            "reportByUserId," +
                            "reportByUserName," +
                            "reportComment," +
                            "manualMemberUUID" +
                            ") " + "values(?,?,?,?,?,?,?,?,?,?,?,?)");
            database.beginTransaction();
            try {
            // If any bind or insert throws, setTransactionSuccessful is skipped and the finally
            // block rolls back every row this call already inserted.
            for (int i=0;i<reviews.size();i++) {
                MusterUser review = reviews.get(i);

                insertStmt.bindLong(1, review.getMusterId());
                insertStmt.bindString(2, Constants.account);
                insertStmt.bindLong(3, review.getGroupId());
                insertStmt.bindLong(4, review.getReportTimestamp());
                insertStmt.bindLong(5, review.getUserId());
                insertStmt.bindLong(6, review.getReportStatus());
                insertStmt.bindLong(7, review.getReportTime());
                insertStmt.bindLong(8, review.getReportPointId());
                insertStmt.bindLong(9, review.getReportByUserId());
                // Plain bindString here, so a null name or comment throws and aborts the whole
                // batch.
                insertStmt.bindString(10, review.getReportByUserName());
                insertStmt.bindString(11, review.getReportComment());
                bindStringOrNull(insertStmt, 12, review.getManualMemberUUID());

                insertStmt.executeInsert();

            }

                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
                database.close();
            }
            Logger.log(TAG,"insertMembers finished");
        }
    }

    /**
     * For each item, sets userId on the rows with the same groupId, musterId, account and
     * manualMemberUUID, all in one transaction.
     */
    public void updateManualReportUsers(List<MusterUser> bindItems){
        synchronized (dbHelper) {
            SQLiteDatabase wdb = dbHelper.getWritableDatabase();
            wdb = dbHelper.getWritableDatabase();
            wdb.beginTransaction();
            try {
                for (int i = 0; i < bindItems.size(); i++) {
                    MusterUser item = bindItems.get(i);
                    Logger.log(TAG,"updateMusterManualReportUsers userId="+item.getUserId());
                    String sql = "update " + TABLE_NAME + " set userId = "
                            + item.getUserId() + " " +
                            "where groupId = " + item.getGroupId() +
                            " and musterId="+item.getMusterId()+
                            " and account = ? " +
                            "and manualMemberUUID=?";

                    // A null manualMemberUUID binds as NULL, and "= NULL" matches no row, so such
                    // an item changes nothing.
                    wdb.execSQL(sql, new String[]{Constants.account, item.getManualMemberUUID()});
                }
            }catch (Exception e){
                Logger.log(TAG,"updateMusterManualReportUsers error="+e.toString());
            }
            // The transaction is marked successful even after a caught exception, so updates made
            // before the failure are committed.
            wdb.setTransactionSuccessful();
            wdb.endTransaction();
            wdb.close();

            Logger.log(TAG,"insertMembers finished");
        }
    }

    // reportStatus:signState, reportTimestamp:createTime, reportTime:sendTime, reportPointId:replyTime/pushTime,
    // reportByUserId:locationTime, reportByUserName:address

    public long updateMember(MusterUser bindItem) {
        long result = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                ContentValues cv = new ContentValues();
                cv.put("account", Constants.account);
                cv.put("musterId", bindItem.getMusterId());
                cv.put("groupId", bindItem.getGroupId());
                cv.put("reportTimestamp", bindItem.getReportTimestamp());
                cv.put("userId", bindItem.getUserId());
                cv.put("reportStatus", bindItem.getReportStatus());
                cv.put("reportTime", bindItem.getReportTime());
                cv.put("reportPointId", bindItem.getReportPointId());
                cv.put("reportByUserId", bindItem.getReportByUserId());
                // A null name is stored as NULL.
                cv.put("reportByUserName", bindItem.getReportByUserName());

                // The row is found with the item's own musterId and userId, so those two set
                // values equal what is already stored.
                result = db.update(TABLE_NAME, cv, "account=? and musterId = "+bindItem.getMusterId()+" and userId = "+bindItem.getUserId(), new String[]{Constants.account});
                Logger.log(TAG,"insertMuster update result="+result);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
        return result;
    }
}
