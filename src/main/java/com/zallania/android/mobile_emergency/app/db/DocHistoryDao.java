/*
 * Stores and reads document transfer history rows in the resourceDocHistory SQLite table, one row
 * per FileNode, always scoped to the current Constants.account except where a where clause below
 * leaves the account out. Each public method takes the lock on the shared CrisisDbHelper, opens a
 * writable database, does one insert, query, update or delete, and closes the database in a
 * finally block. Rows are keyed for updates and deletes by downOrUploadId, and the
 * downOrUploadStatus, progress, failedReadStatus and successReadStatus columns are changed in
 * place as a transfer moves on. Errors are printed and swallowed, so callers see a zero count, a
 * zero or negative id, or a partial or empty list rather than an exception.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zallania.application.MyApplication;
import com.zallania.jalsatec.entity.FileNode;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import com.zallania.android.mobile_emergency.app.db.AppLog;

public class DocHistoryDao {
    /**
     * Helper taken from CrisisDbHelper.getInstance; it is both the source of database connections
     * and the monitor every method below synchronizes on, so calls from separate DocHistoryDao
     * instances that get the same helper are serialized.
     */
    CrisisDbHelper dbHelper;

    /**
     * Binds the helper to the application context from MyApplication, so a DAO can be created
     * anywhere without passing a Context.
     */
    public DocHistoryDao() {
        this.dbHelper = CrisisDbHelper.getInstance(MyApplication.getInstance());
    }

    /**
     * Writes one history row from the given FileNode and returns the new row id from
     * SQLiteDatabase.insert, which is -1 when SQLite rejects the row and stays 0 when an exception
     * is thrown before the insert returns. The account column comes from Constants.account, not
     * from the FileNode. downOrUploadId is not put here, so the row gets whatever default or key
     * value the table definition supplies for it.
     */
    public long insertDocHistory(FileNode document) {
        long result = 0;
        // Holding the helper's monitor keeps this open, insert and close from overlapping another
        // method's open and close on the same helper.
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("account", Constants.account);
                values.put("docId", document.getDocId());
                values.put("docName", document.getDocName());
                values.put("categoryName", document.getCategoryName());
                values.put("categoryId", document.getCategoryId());
                values.put("timestamp", document.getTimestamp());
                values.put("fileSize", document.getFileSize());
                values.put("historyType", document.getHistoryType());
                values.put("downOrUploadStatus", document.getDownOrUploadStatus());
                values.put("progress", document.getProgress());
                values.put("downOrUploadTime", document.getDownOrUploadTime());
                values.put("destFilePath", document.getDestFilePath());

                // A null column hack of null means an empty ContentValues would fail, but values
                // always carries the twelve columns put above.
                result = db.insert("resourceDocHistory", null, values);
                AppLog.log("cg", "insertDocHistory result=" + result);
            } catch (Exception ex) {
                // Every exception is caught here, so a failed insert returns the initial 0 and the
                // caller gets no other signal.
                ex.printStackTrace();
            } finally {
                // db stays null when getWritableDatabase itself throws, so the null check avoids a
                // second exception in finally.
                if (db != null) {
                    db.close();
                }
            }
            return result;
        }
    }

    /**
     * Returns every history row for the current account, of any historyType, as new FileNode
     * objects, in the order given by the query. The returned list is never null; it is empty when
     * there are no rows or when the query throws an SQLException before the first row.
     */
    public List<FileNode> queryAllHistory() {
        List<FileNode> docList = new ArrayList<FileNode>();
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            Cursor cs = null;
            try {
                db = dbHelper.getWritableDatabase();
                // The account is passed as a bound argument, so its text is never spliced into the
                // SQL. Rows are sorted descending on LOWER(downOrUploadTime).
                cs = db.rawQuery("select * from resourceDocHistory where  account=? order by LOWER(downOrUploadTime) DESC ",
                        new String[]{Constants.account});
                // Each step of the cursor builds a fresh FileNode, so the list holds no shared
                // instances between rows.
                while (cs.moveToNext()) {

                    String account = cs.getString(cs.getColumnIndex("account"));
                    String docName = cs.getString(cs.getColumnIndex("docName"));
                    String categoryId = cs.getString(cs.getColumnIndex("categoryId"));
                    long docId = cs.getLong(cs.getColumnIndex("docId"));
                    long timestamp = cs.getLong(cs.getColumnIndex("timestamp"));
                    long fileSize = cs.getLong(cs.getColumnIndex("fileSize"));
                    long downFileTimestamp = cs.getLong(cs.getColumnIndex("downFileTimestamp"));
                    String categoryName = cs.getString(cs.getColumnIndex("categoryName"));
                    long downOrUploadId = cs.getLong(cs.getColumnIndex("downOrUploadId"));
                    long historyType = cs.getLong(cs.getColumnIndex("historyType"));
                    long downOrUploadStatus = cs.getLong(cs.getColumnIndex("downOrUploadStatus"));
                    long progress = cs.getLong(cs.getColumnIndex("progress"));
                    long downOrUploadTime = cs.getLong(cs.getColumnIndex("downOrUploadTime"));
                    String destFilePath = cs.getString(cs.getColumnIndex("destFilePath"));
                    // failedReadStatus and successReadStatus are read here as longs and narrowed
                    // to int.
                    int failedReadStatus = (int) cs.getLong(cs.getColumnIndex("failedReadStatus"));
                    int successReadStatus = (int) cs.getLong(cs.getColumnIndex("successReadStatus"));

                    FileNode document = new FileNode();
                    document.setCategoryId(categoryId);
                    document.setCategoryName(categoryName);
                    document.setDocId(docId);
                    document.setDocName(docName);
                    document.setDownOrUploadId(downOrUploadId);
                    document.setFileSize(fileSize);
                    document.setTimestamp(timestamp);
                    document.setDownFileTimestamp(downFileTimestamp);
                    // historyType, progress and downOrUploadStatus are read as long and narrowed
                    // to int for the FileNode setters; values above Integer.MAX_VALUE would wrap.
                    document.setHistoryType((int) historyType);
                    document.setProgress((int) progress);
                    document.setDownOrUploadStatus((int) downOrUploadStatus);

                    document.setDownOrUploadTime(downOrUploadTime);
                    document.setDestFilePath(destFilePath);
                    docList.add(document);


                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            } finally {
                // The cursor is closed before the database it was read from.
                if (cs != null)
                    cs.close();
                if (db != null)
                    db.close();
            }
        }
        // The size is logged after the lock is released, using the local list only.
        AppLog.log("cg", "getUploadList size=" + docList.size());
        return docList;
    }


    /**
     * Same row mapping as queryAllHistory, limited to rows whose historyType is 1 for the current
     * account; failedReadStatus and successReadStatus are not read in this version of the loop.
     */
    public List<FileNode> queryHistoryTypeOne() {
        List<FileNode> docList = new ArrayList<FileNode>();
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            Cursor cs = null;
            try {
                db = dbHelper.getWritableDatabase();
                // The literal 1 is written into the SQL while the account stays a bound argument.
                cs = db.rawQuery("select * from resourceDocHistory where historyType=1 and account=? order by LOWER(downOrUploadTime) DESC ",
                        new String[]{Constants.account});
                while (cs.moveToNext()) {

                    String account = cs.getString(cs.getColumnIndex("account"));
                    String docName = cs.getString(cs.getColumnIndex("docName"));
                    String categoryId = cs.getString(cs.getColumnIndex("categoryId"));
                    long docId = cs.getLong(cs.getColumnIndex("docId"));
                    long timestamp = cs.getLong(cs.getColumnIndex("timestamp"));
                    long fileSize = cs.getLong(cs.getColumnIndex("fileSize"));
                    long downFileTimestamp = cs.getLong(cs.getColumnIndex("downFileTimestamp"));
                    String categoryName = cs.getString(cs.getColumnIndex("categoryName"));
                    long downOrUploadId = cs.getLong(cs.getColumnIndex("downOrUploadId"));
                    long historyType = cs.getLong(cs.getColumnIndex("historyType"));
                    long downOrUploadStatus = cs.getLong(cs.getColumnIndex("downOrUploadStatus"));
                    long progress = cs.getLong(cs.getColumnIndex("progress"));
                    long downOrUploadTime = cs.getLong(cs.getColumnIndex("downOrUploadTime"));
                    String destFilePath = cs.getString(cs.getColumnIndex("destFilePath"));

                    FileNode document = new FileNode();
                    document.setCategoryId(categoryId);
                    document.setCategoryName(categoryName);
                    document.setDownOrUploadId(downOrUploadId);
                    document.setDocId(docId);
                    document.setDocName(docName);
                    document.setFileSize(fileSize);
                    document.setTimestamp(timestamp);
                    document.setDownFileTimestamp(downFileTimestamp);
                    document.setHistoryType((int) historyType);
                    document.setProgress((int) progress);
                    document.setDownOrUploadStatus((int) downOrUploadStatus);

                    document.setDownOrUploadTime(downOrUploadTime);
                    document.setDestFilePath(destFilePath);
                    docList.add(document);


                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            } finally {
                if (cs != null)
                    cs.close();
                if (db != null)
                    db.close();
            }
        }
        AppLog.log("cg", "getUploadList size=" + docList.size());
        return docList;
    }


    /**
     * Same as queryHistoryTypeOne except that the where clause selects historyType 2; a row whose
     * historyType is neither 1 nor 2 is only returned by queryAllHistory.
     */
    public List<FileNode> queryHistoryTypeTwo() {
        List<FileNode> docList = new ArrayList<FileNode>();
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            Cursor cs = null;
            try {
                db = dbHelper.getWritableDatabase();
                // The only difference from the historyType 1 query is the literal 2 in this SQL.
                cs = db.rawQuery("select * from resourceDocHistory where historyType=2 and account=? order by LOWER(downOrUploadTime) DESC ",
                        new String[]{Constants.account});
                while (cs.moveToNext()) {

                    String account = cs.getString(cs.getColumnIndex("account"));
                    String docName = cs.getString(cs.getColumnIndex("docName"));
                    String categoryId = cs.getString(cs.getColumnIndex("categoryId"));
                    long docId = cs.getLong(cs.getColumnIndex("docId"));
                    long timestamp = cs.getLong(cs.getColumnIndex("timestamp"));
                    long fileSize = cs.getLong(cs.getColumnIndex("fileSize"));
                    long downFileTimestamp = cs.getLong(cs.getColumnIndex("downFileTimestamp"));
                    String categoryName = cs.getString(cs.getColumnIndex("categoryName"));
                    long downOrUploadId = cs.getLong(cs.getColumnIndex("downOrUploadId"));
                    long historyType = cs.getLong(cs.getColumnIndex("historyType"));
                    long downOrUploadStatus = cs.getLong(cs.getColumnIndex("downOrUploadStatus"));
                    long progress = cs.getLong(cs.getColumnIndex("progress"));
                    long downOrUploadTime = cs.getLong(cs.getColumnIndex("downOrUploadTime"));
                    String destFilePath = cs.getString(cs.getColumnIndex("destFilePath"));

                    FileNode document = new FileNode();
                    document.setCategoryId(categoryId);
                    document.setCategoryName(categoryName);
                    document.setDocId(docId);
                    document.setDocName(docName);
                    document.setFileSize(fileSize);
                    document.setTimestamp(timestamp);
                    document.setDownOrUploadId(downOrUploadId);
                    document.setDownFileTimestamp(downFileTimestamp);
                    document.setHistoryType((int) historyType);
                    document.setProgress((int) progress);
                    document.setDownOrUploadStatus((int) downOrUploadStatus);

                    document.setDownOrUploadTime(downOrUploadTime);
                    document.setDestFilePath(destFilePath);
                    docList.add(document);


                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            } finally {
                if (cs != null)
                    cs.close();
                if (db != null)
                    db.close();
            }
        }
        AppLog.log("cg", "getUploadList size=" + docList.size());
        return docList;
    }


    /**
     * Sets the progress column of the current account's row or rows with the given downOrUploadId.
     * No count is returned; if no row matches, nothing changes and nothing is reported.
     */
    public void updateProgress(long downOrUploadId, long progress) {
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("progress", progress);
                AppLog.log("cg", "updateProgress progress=" + progress + " downOrUploadId=" + downOrUploadId);
                // downOrUploadId is a long, so concatenating it yields only digits and an optional
                // minus sign; the account is still bound through the selection arguments.
                db.update("resourceDocHistory", values,
                        "downOrUploadId=" + downOrUploadId + " and account=?",
                        new String[]{Constants.account});
            } catch (SQLException ex) {
                ex.printStackTrace();
            } finally {
                if (db != null)
                    db.close();
            }
        }
    }


    /**
     * Copies status, progress, transfer time and file size from the FileNode onto stored rows,
     * leaving every other column as it was.
     */
    public void updateDocHistory(FileNode document) {
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("downOrUploadStatus", document.getDownOrUploadStatus());
                values.put("progress", document.getProgress());
                values.put("downOrUploadTime", document.getDownOrUploadTime());
                values.put("fileSize", document.getFileSize());

                // The where clause filters on downOrUploadId only, with no account condition, so
                // every row with that id is updated whatever its account; result is the number of
                // rows changed and is only logged.
                int result = db.update("resourceDocHistory", values, "downOrUploadId=" + document.getDownOrUploadId(), null);
                AppLog.log("cg", "UpdateDocHistory result=" + result + " id=" + document.getDownOrUploadId());

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }


    /**
     * Deletes the current account's rows whose downOrUploadId equals id and returns how many were
     * removed, which is 0 when none match or when an exception is caught.
     */
    public int deleteDocHistory(long id) {
        int result = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                // Appending an empty string to Constants.account turns a null account into the
                // text "null" rather than passing null as a bound argument.
                result = db.delete("resourceDocHistory", "account = ? and downOrUploadId=" + id,
                        new String[]{Constants.account + ""});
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

    /**
     * Removes every row of the current account whose downOrUploadStatus is 1 or 2 and returns the
     * number removed; rows with status 0 or any other value are kept.
     */
    public int deleteUnfinished() {
        int result = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                // The parentheses keep the account condition applied to both status values;
                // without them the "or" would match status 2 rows of every account.
                result = db.delete("resourceDocHistory",
                        "account = ? and ( downOrUploadStatus=1 or downOrUploadStatus=2)",
                        new String[]{Constants.account + ""});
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


    /**
     * Sets failedReadStatus to 1 on all of the current account's rows at once, whatever their
     * status, so countFailed returns 0 afterwards until a row is reset to 0.
     */
    public void markFailedReadStatus() {
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("failedReadStatus", 1);
                AppLog.log("cg", "updateFailedReadStatus ");
                // No row count is returned; an account with no rows changes nothing.
                db.update("resourceDocHistory", values,
                        "account=?",
                        new String[]{Constants.account});
            } catch (SQLException ex) {
                ex.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }


    /**
     * Sets failedReadStatus back to 0 for the current account's rows with this downOrUploadId,
     * which makes such a row count again in countFailed if its status is 2.
     */
    public void resetFailedReadStatus(long downOrUploadId) {
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("failedReadStatus", 0);
                AppLog.log("cg", "updateFailedReadStatus  downOrUploadId=" + downOrUploadId);
                db.update("resourceDocHistory", values,
                        "downOrUploadId=" + downOrUploadId + " and account=?",
                        new String[]{Constants.account});
            } catch (SQLException ex) {
                ex.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * Sets successReadStatus to 0 for the current account's rows with this downOrUploadId; no
     * method here sets successReadStatus to any other value.
     */
    public void resetSuccessReadStatus(long downOrUploadId) {
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("successReadStatus", 0);
                AppLog.log("cg", "updateSuccessReadStatus  downOrUploadId=" + downOrUploadId);
                db.update("resourceDocHistory", values,
                        "downOrUploadId=" + downOrUploadId + " and account=?",
                        new String[]{Constants.account});
            } catch (SQLException ex) {
                ex.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }


    /**
     * Returns how many of the current account's rows have downOrUploadStatus 2 and
     * failedReadStatus 0. For example, three status 2 rows of which one was marked by
     * markFailedReadStatus and then reset by resetFailedReadStatus, and two left marked, gives 1.
     */
    public int countFailed() {
        List<FileNode> list = new ArrayList<>();
        int count = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            Cursor cs = null;
            try {
                db = dbHelper.getWritableDatabase();
                // failed transfers (status 2) that have not been seen yet
                cs = db.rawQuery("select count(downOrUploadStatus) AS number  from resourceDocHistory where downOrUploadStatus=2 and failedReadStatus=0 and account=? ",
                        new String[]{Constants.account});

                // An aggregate count without GROUP BY yields exactly one row, so this loop runs
                // once and count holds that row's number; it stays 0 only if the query throws.
                while (cs.moveToNext()) {
                    count = cs.getInt(cs.getColumnIndex("number"));
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            } finally {
                if (cs != null) {
                    cs.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }
        AppLog.log("cg", "getFailedCount failedCount=" + count);
        return count;
    }


    /**
     * Turns every status 0 row of the current account into a status 2 row with failedReadStatus 0,
     * so each such row is then counted by countFailed and removed by deleteUnfinished.
     */
    public void resetPendingStatus() {
        synchronized (dbHelper) {
            SQLiteDatabase db = null;

            try {
                db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                // Both columns are set in the same update, so a converted row cannot be left at
                // status 2 with an old failedReadStatus of 1.
                values.put("downOrUploadStatus", 2);
                values.put("failedReadStatus", 0);
                AppLog.log("cg", "updateFailedReadStatus ");
                // Only rows that are at status 0 at the time of the update match, so calling this
                // again changes nothing until new status 0 rows appear.
                db.update("resourceDocHistory", values,
                        "account=? and downOrUploadStatus=0",
                        new String[]{Constants.account});
            } catch (SQLException ex) {
                ex.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

}
