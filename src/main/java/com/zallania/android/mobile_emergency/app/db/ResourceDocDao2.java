/*
 * Stores and reads the current account's document catalog in the SQLite table resourceDoc and
 * turns its rows into FileNode objects for flat lists, category trees, search and download
 * tracking. Every query and write filters on or writes Constants.account, and each method locks
 * the shared helper, opens a database, does its work and closes it again within the same call.
 * insertOrUpdateDocs writes server fields plus a requestSeq, and deleteDocsExceptRequestSeq prunes
 * rows whose sequence differs from a given one. The download columns are managed separately by
 * updateDocFileTimestamp and resetDownFileTimestamps, and getAllUnDownDocs compares them with each
 * document's timestamp and its file on disk to fill the shared Constants.needDownResourceDocFiles
 * map.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zallania.application.MyApplication;
import com.zallania.jalsatec.entity.FileNode;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceDocDao2 {
    /**
     * Shared helper; every method synchronizes on this object, so calls made through DAO instances
     * holding the same helper object run one at a time.
     */
    CrisisDbHelper dbHelper;

    /**
     * Takes the helper from CrisisDbHelper.getInstance with the application object, so callers
     * need not pass a context.
     */
    public ResourceDocDao2() {
        dbHelper = CrisisDbHelper.getInstance(MyApplication.getInstance());
    }

    /**
     * Closes the helper itself; the methods below reopen the database through getWritableDatabase
     * on each call.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Sets downFileTimestamp to 0 on all of the account's rows. getAllUnDownDocs treats 0 as never
     * downloaded, so after this every document is queued again on its next call, even if its file
     * is still on disk.
     */
    public void resetDownFileTimestamps() {
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("downFileTimestamp", 0);
                db.update("resourceDoc", values, "account=?", new String[]{Constants.account});
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (db != null) db.close();
            }
        }
    }

    /**
     * Deletes the account's rows whose requestSeq differs from the argument. After
     * insertOrUpdateDocs writes a batch tagged, say, 7 (updates overwrite requestSeq too), calling
     * this with 7 keeps only rows from that batch and removes those left from earlier syncs.
     */
    public void deleteDocsExceptRequestSeq(int requestSeq) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                db.delete("resourceDoc", "account = ? and requestSeq!=" + requestSeq, new String[]{Constants.account});
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (db != null) db.close();
            }
        }
    }

    /**
     * Returns every document of the account as a flat list ordered by category name compared
     * through LOWER; with no rows, or after a caught SQLException, the list is empty or holds the
     * rows read so far, never null.
     */
    public List<FileNode> getAllDocs() {
        List<FileNode> docs = new ArrayList<FileNode>();
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                Cursor cursor = db.rawQuery("select * from resourceDoc where account=? order by LOWER(categoryName) ASC ", new String[]{Constants.account});
                while (cursor.moveToNext()) {
                    String account = cursor.getString(cursor.getColumnIndex("account"));
                    String docName = cursor.getString(cursor.getColumnIndex("docName"));
                    long docId = cursor.getLong(cursor.getColumnIndex("docId"));
                    long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                    long fileSize = cursor.getLong(cursor.getColumnIndex("fileSize"));
                    long categoryPermission = cursor.getLong(cursor.getColumnIndex("categoryPermission"));
                    long downFileTimestamp = cursor.getLong(cursor.getColumnIndex("downFileTimestamp"));
                    String categoryName = cursor.getString(cursor.getColumnIndex("categoryName"));
                    String categoryId = cursor.getString(cursor.getColumnIndex("categoryId"));
                    String categoryDescription = cursor.getString(cursor.getColumnIndex("categoryDescription"));
                    FileNode siteWalkingFileNode = new FileNode();
                    siteWalkingFileNode.setCategoryId(categoryId);
                    siteWalkingFileNode.setCategoryName(categoryName);
                    siteWalkingFileNode.setCategoryDescription(categoryDescription);
                    siteWalkingFileNode.setDocId(docId);
                    siteWalkingFileNode.setFileSize(fileSize);
                    siteWalkingFileNode.setCategoryPermission((int) categoryPermission);
                    siteWalkingFileNode.setDocName(docName);
                    siteWalkingFileNode.setTimestamp(timestamp);
                    siteWalkingFileNode.setDownFileTimestamp(downFileTimestamp);
                    docs.add(siteWalkingFileNode);
                }
                cursor.close();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                // The database is closed at the end of every method, success or failure; the next
                // call opens it again through the helper.
                if (db != null) db.close();
            }
        }

        return docs;
    }

    /**
     * Returns the account's documents that still need downloading and, as a side effect, rebuilds
     * Constants.needDownResourceDocFiles to hold exactly those documents. The query has no ORDER
     * BY, so the result follows SQLite's row order.
     */
    public List<FileNode> getAllUnDownDocs() {
        List<FileNode> docs = new ArrayList<FileNode>();
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                Cursor cursor = db.rawQuery("select * from resourceDoc where  account=?", new String[]{Constants.account});
                while (cursor.moveToNext()) {
                    String account = cursor.getString(cursor.getColumnIndex("account"));
                    String docName = cursor.getString(cursor.getColumnIndex("docName"));
                    long docId = cursor.getLong(cursor.getColumnIndex("docId"));
                    long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                    long fileSize = cursor.getLong(cursor.getColumnIndex("fileSize"));
                    long categoryPermission = cursor.getLong(cursor.getColumnIndex("categoryPermission"));
                    long downFileTimestamp = cursor.getLong(cursor.getColumnIndex("downFileTimestamp"));
                    String categoryName = cursor.getString(cursor.getColumnIndex("categoryName"));
                    String categoryId = cursor.getString(cursor.getColumnIndex("categoryId"));
                    String categoryDescription = cursor.getString(cursor.getColumnIndex("categoryDescription"));
                    FileNode siteWalkingFileNode = new FileNode();
                    siteWalkingFileNode.setCategoryId(categoryId);
                    siteWalkingFileNode.setCategoryName(categoryName);
                    siteWalkingFileNode.setCategoryDescription(categoryDescription);
                    siteWalkingFileNode.setDocId(docId);
                    siteWalkingFileNode.setFileSize(fileSize);
                    siteWalkingFileNode.setDocName(docName);
                    siteWalkingFileNode.setCategoryPermission((int) categoryPermission);
                    siteWalkingFileNode.setTimestamp(timestamp);
                    siteWalkingFileNode.setDownFileTimestamp(downFileTimestamp);
                    AppLog.Logger.log("cg", "getAllUnDownDocs downFileTimestamp=" + downFileTimestamp + " timestamp=" + timestamp + " docId=" + docId);
                    docs.add(siteWalkingFileNode);
                }
                cursor.close();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (db != null) db.close();
            }
        }
        // Cleared before refilling so entries from an earlier call do not survive; any other
        // reader sees the map empty until the loop below finishes.
        Constants.needDownResourceDocFiles.clear();
        // Drop docs whose current version is already on disk; queue the rest for download
        for (int i = 0; i < docs.size(); i++) {
            // The local file name is the docId plus the extension taken from the last dot of
            // docName: docId 42 with "plan.v2.pdf" gives "42.pdf", and "notes" with no dot gives
            // just "42".
            String docFileName = docs.get(i).getDocName();
            String docSubName = "";
            if (docFileName.indexOf(".") >= 0)
                docSubName = docFileName.substring(docFileName.lastIndexOf("."));
            String fileName = docs.get(i).getDocId() + docSubName;
            // Downloaded files are looked up under the app's internal files directory in doc/
            // followed by Constants.shortNum, not under the SD card path built in the listing
            // methods.
            File file = new File(MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/doc/" + Constants.shortNum + "/" + fileName);

            // A doc counts as current only when all three hold: a nonzero download stamp, that
            // stamp equal to the catalog timestamp, and the file present. With timestamp 1500 and
            // downFileTimestamp 1500 and the file there, the doc is dropped; a server change to
            // 1600, or a deleted file, keeps it queued.
            if (docs.get(i).getDownFileTimestamp() != 0 && docs.get(i).getDownFileTimestamp() == docs.get(i).getTimestamp() && file.exists()) {
                // Removing in place shifts later elements left, so i is stepped back to look at
                // the same index again.
                docs.remove(i);
                i--;
            } else {
                try {
                    // Each queued entry is a JSON string with docName, timestamp and docId, keyed
                    // by the docId as a decimal string, so a repeated docId overwrites the earlier
                    // entry.
                    JSONObject object = new JSONObject();
                    object.put("docName", docs.get(i).getDocName());
                    object.put("timestamp", docs.get(i).getTimestamp());
                    object.put("docId", docs.get(i).getDocId());
                    String value = object.toString();
                    Constants.needDownResourceDocFiles.put(docs.get(i).getDocId() + "", value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Logs the count after filtering, that is the number of documents still to download.
        AppLog.Logger.log("cg", "getAllUnDownDocs size=" + docs.size());
        return docs;
    }

    /**
     * Builds a two-level tree: one category node per distinct categoryId, each holding its
     * documents as children, with the category nodes ordered by SortUtils.docCategoryNameSort.
     */
    public List<FileNode> getAllDocsGroupedByCategory() {
        List<FileNode> catagoryFileNodes = new ArrayList<FileNode>();
        Map<String, FileNode> categoryMap = new HashMap<>();
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();

                Cursor cursor = db.rawQuery("select * from resourceDoc where account=? order by LOWER(categoryName) ASC ", new String[]{Constants.account});
                while (cursor.moveToNext()) {
                    String account = cursor.getString(cursor.getColumnIndex("account"));
                    String docName = cursor.getString(cursor.getColumnIndex("docName"));
                    long docId = cursor.getLong(cursor.getColumnIndex("docId"));
                    long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                    long fileSize = cursor.getLong(cursor.getColumnIndex("fileSize"));
                    long categoryPermission = cursor.getLong(cursor.getColumnIndex("categoryPermission"));
                    long downFileTimestamp = cursor.getLong(cursor.getColumnIndex("downFileTimestamp"));
                    String categoryName = cursor.getString(cursor.getColumnIndex("categoryName"));
                    String categoryId = cursor.getString(cursor.getColumnIndex("categoryId"));
                    String categoryDescription = cursor.getString(cursor.getColumnIndex("categoryDescription"));
                    // The first row seen for a categoryId supplies the category node's name,
                    // permission and description; later rows with the same id but other values
                    // only shape their own child nodes. A null categoryId is grouped under
                    // HashMap's null key.
                    if (categoryMap.get(categoryId) == null) {
                        FileNode catagoryNode = new FileNode();
                        catagoryNode.setCategoryId(categoryId);
                        catagoryNode.setCategoryName(categoryName);
                        catagoryNode.setCategoryPermission((int) categoryPermission);
                        catagoryNode.setCategoryDescription(categoryDescription);
                        categoryMap.put(categoryId, catagoryNode);
                    }

                    FileNode siteWalkingFileNode = new FileNode();
                    siteWalkingFileNode.setCategoryId(categoryId);
                    siteWalkingFileNode.setCategoryPermission((int) categoryPermission);
                    siteWalkingFileNode.setCategoryName(categoryName);
                    siteWalkingFileNode.setCategoryDescription(categoryDescription);
                    siteWalkingFileNode.setDocId(docId);
                    siteWalkingFileNode.setFileSize(fileSize);
                    siteWalkingFileNode.setDocName(docName);
                    siteWalkingFileNode.setTimestamp(timestamp);
                    siteWalkingFileNode.setDownFileTimestamp(downFileTimestamp);
                    // Children are appended in cursor order; the query sorts only by category
                    // name, so order inside one category follows SQLite's row order.
                    categoryMap.get(categoryId).getChildren().add(siteWalkingFileNode);
                }
                cursor.close();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (db != null) db.close();
            }
        }
        // HashMap iteration order is unspecified, which is why the copied category nodes are
        // sorted again before returning.
        for (String categoryId : categoryMap.keySet()) {
            catagoryFileNodes.add(categoryMap.get(categoryId));
        }
        Collections.sort(catagoryFileNodes, SortUtils.docCategoryNameSort);
        return catagoryFileNodes;
    }

    /**
     * Returns the account's documents in one category, ordered by docName compared through LOWER.
     * Each node's categoryId is set from the argument, which equals the row's column because of
     * the WHERE clause.
     */
    public List<FileNode> getDocsByCategoryId(String categoryId) {
        List<FileNode> docs = new ArrayList<FileNode>();
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();

                Cursor cursor = db.rawQuery("select * from resourceDoc where categoryId =? and account=? order by LOWER(docName) ASC ", new String[]{categoryId, Constants.account});
                while (cursor.moveToNext()) {
                    String account = cursor.getString(cursor.getColumnIndex("account"));
                    String docName = cursor.getString(cursor.getColumnIndex("docName"));
                    long docId = cursor.getLong(cursor.getColumnIndex("docId"));
                    long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                    long fileSize = cursor.getLong(cursor.getColumnIndex("fileSize"));
                    long categoryPermission = cursor.getLong(cursor.getColumnIndex("categoryPermission"));
                    long downFileTimestamp = cursor.getLong(cursor.getColumnIndex("downFileTimestamp"));
                    String categoryName = cursor.getString(cursor.getColumnIndex("categoryName"));
                    String categoryDescription = cursor.getString(cursor.getColumnIndex("categoryDescription"));

                    FileNode siteWalkingFileNode = new FileNode();
                    siteWalkingFileNode.setCategoryId(categoryId);
                    siteWalkingFileNode.setCategoryName(categoryName);
                    siteWalkingFileNode.setCategoryDescription(categoryDescription);
                    siteWalkingFileNode.setDocId(docId);
                    siteWalkingFileNode.setDocName(docName);
                    siteWalkingFileNode.setCategoryPermission((int) categoryPermission);
                    siteWalkingFileNode.setFileSize(fileSize);
                    siteWalkingFileNode.setTimestamp(timestamp);
                    siteWalkingFileNode.setDownFileTimestamp(downFileTimestamp);
                    String docFileName = siteWalkingFileNode.getDocName();
                    String docSubName = "";
                    if (docFileName.indexOf(".") >= 0)
                        docSubName = docFileName.substring(docFileName.lastIndexOf("."));
                    String siteWalkingFileName = siteWalkingFileNode.getDocId() + docSubName;
                    File siteWalkingFile = new File(Constants.getSDPath()
                            + "/JalsaTec/"
                            + Constants.account + "/organization/"
                            + Constants.account
                            + "/doc/"
                            + siteWalkingFileName);
                    docs.add(siteWalkingFileNode);
                }
                cursor.close();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (db != null) db.close();
            }
        }
        AppLog.Logger.log("cg", "getDocsByCategoryId size=" + docs.size() + " categoryId=" + categoryId);
        return docs;
    }

    /**
     * Upserts a batch: each doc is first tried as an UPDATE keyed on docId, and only docs that
     * matched no row are then inserted. The caller's list is modified, so on return it holds just
     * the docs that were inserted.
     */
    public void insertOrUpdateDocs(List<FileNode> docs) {
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                for (int i = 0; i < docs.size(); i++) {
                    FileNode doc = docs.get(i);
                    // downFileTimestamp is not among the written columns, so an update keeps the
                    // stored download stamp; if the new timestamp differs from it,
                    // getAllUnDownDocs will queue the doc again.
                    ContentValues values = new ContentValues();
                    values.put("docName", doc.getDocName());
                    values.put("account", Constants.account);
                    values.put("categoryName", doc.getCategoryName());
                    values.put("categoryDescription", doc.getCategoryDescription());
                    values.put("categoryId", doc.getCategoryId());
                    values.put("timestamp", doc.getTimestamp());
                    values.put("requestSeq", doc.getRequestSeq());
                    values.put("fileSize", doc.getFileSize());
                    values.put("categoryPermission", doc.getCategoryPermission());

                    // The result is the number of rows changed; any positive count means the doc
                    // already had a row and needs no insert.
                    int result = db.update("resourceDoc", values, "docId=" + doc.getDocId(), null);
                    AppLog.Logger.log("cg", "insertOrUpdateDoc result" + result);
                    if (result > 0) {
                        // Same step-back pattern as in getAllUnDownDocs: removing shifts the next
                        // doc into index i.
                        docs.remove(i);
                        i--;
                    }
                }
                String sql = "INSERT into resourceDoc (account"
                        + ",docId  "
                        + ",docName  "
                        + ",categoryName "
                        + ",categoryDescription "
                        + ",categoryId "
                        + ",timestamp"
                        + ",requestSeq"
                        + ",fileSize"
                        + ",categoryPermission"
                        + " ) values(?,?,?,?,?,?,?,?,?,?)";
                // The statement is compiled once and reused for every remaining doc, with all ten
                // placeholders bound afresh on each pass inside one transaction.
                SQLiteStatement stat = db.compileStatement(sql);
                db.beginTransaction();
                for (int i = 0; i < docs.size(); i++) {
                    FileNode doc = docs.get(i);
                    stat.bindString(1, Constants.account);
                    stat.bindLong(2, doc.getDocId());
                    // SQLiteStatement.bindString rejects null with IllegalArgumentException, which
                    // the catch below absorbs, so a doc with a null name or category field ends
                    // the insert loop at that doc.
                    stat.bindString(3, doc.getDocName());
                    stat.bindString(4, doc.getCategoryName());
                    stat.bindString(5, doc.getCategoryDescription());
                    stat.bindString(6, doc.getCategoryId());
                    stat.bindLong(7, doc.getTimestamp());
                    stat.bindLong(8, doc.getRequestSeq());
                    stat.bindLong(9, doc.getFileSize());
                    stat.bindLong(10, doc.getCategoryPermission());
                    stat.executeInsert();
                }
                stat.close();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Whenever a transaction is still open it is marked successful before it ends, so
                // inserts executed before an exception stay committed.
                if (db != null) {
                    if (db.inTransaction()) {
                        db.setTransactionSuccessful();
                        db.endTransaction();
                    }
                    db.close();
                }
            }
        }
    }

    /**
     * Finds documents whose name contains text, in one category or, when categoryId is null or
     * empty, across all of the account's categories, ordered by name compared through LOWER.
     */
    public List<FileNode> searchDocs(String text, String categoryId) {
        List<FileNode> docs = new ArrayList<FileNode>();
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                Cursor cursor;
                if (categoryId != null && !categoryId.equals("")) {
                    // The text is bound inside % wildcards, so % or _ typed by a user also act as
                    // wildcards, and SQLite's default LIKE ignores case only for ASCII letters. A
                    // null text becomes the literal pattern "%null%" through string concatenation.
                    cursor = db.rawQuery("select * from resourceDoc where docName like ? and account=? and categoryId=? order by LOWER(docName) ASC ", new String[]{"%" + text + "%", Constants.account, categoryId});
                } else {
                    cursor = db.rawQuery("select * from resourceDoc where docName like ? and account=? order by LOWER(docName) ASC ", new String[]{"%" + text + "%", Constants.account});
                }
                while (cursor.moveToNext()) {
                    String account = cursor.getString(cursor.getColumnIndex("account"));
                    String docName = cursor.getString(cursor.getColumnIndex("docName"));
                    long docId = cursor.getLong(cursor.getColumnIndex("docId"));
                    long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                    long fileSize = cursor.getLong(cursor.getColumnIndex("fileSize"));
                    long categoryPermission = cursor.getLong(cursor.getColumnIndex("categoryPermission"));
                    long downFileTimestamp = cursor.getLong(cursor.getColumnIndex("downFileTimestamp"));
                    String categoryName = cursor.getString(cursor.getColumnIndex("categoryName"));
                    String categoryDescription = cursor.getString(cursor.getColumnIndex("categoryDescription"));
                    // The categoryId parameter is reused to hold each row's own category; the
                    // query is already built, so this does not change the filter.
                    categoryId = cursor.getString(cursor.getColumnIndex("categoryId"));
                    FileNode doc = new FileNode();
                    doc.setCategoryId(categoryId);
                    doc.setCategoryName(categoryName);
                    doc.setCategoryDescription(categoryDescription);
                    doc.setDocId(docId);
                    doc.setFileSize(fileSize);
                    doc.setCategoryPermission((int) categoryPermission);
                    doc.setDocName(docName);
                    doc.setTimestamp(timestamp);
                    doc.setDownFileTimestamp(downFileTimestamp);
                    String docFileName = doc.getDocName();
                    String docSubName = "";
                    if (docFileName.indexOf(".") >= 0)
                        docSubName = docFileName.substring(docFileName.lastIndexOf("."));
                    String siteWalkingFileName = doc.getDocId() + docSubName;
                    File siteWalkingFile = new File(Constants.getSDPath()
                            + "/JalsaTec/"
                            + Constants.account + "/organization/"
                            + Constants.account
                            + "/doc/"
                            + siteWalkingFileName);
                    docs.add(doc);
                }
                cursor.close();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (db != null) db.close();
            }
        }

        return docs;
    }

    /**
     * Stores downFileTimestamp for one doc of the account. When the stored value equals the doc's
     * timestamp and its file exists, getAllUnDownDocs stops queuing it; storing 0 marks it as not
     * downloaded again.
     */
    public void updateDocFileTimestamp(long docId, long downFileTimestamp) {
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("downFileTimestamp", downFileTimestamp);
                AppLog.Logger.log("cg", "updateDocFileTimestamp downFileTimestamp=" + downFileTimestamp + " docId=" + docId);
                // docId is placed in the clause as a number while the account is bound as an
                // argument; a docId with no matching row changes nothing and raises no error.
                int result = db.update("resourceDoc", values, "docId=" + docId + " and account=?", new String[]{Constants.account});
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (db != null) db.close();
            }
        }

    }
}
