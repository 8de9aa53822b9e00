/*
 * Keeps join applications for the current account in the SQLite table applyinfo and maps each row
 * onto a Notice: createTime carries groupid, updateTime carries userid, content carries username,
 * type carries applyflag and flag carries state. Rows come in one at a time through addApply or in
 * a batch through insertNew, which skips pairs already pending. They leave by group/user pair, by
 * group, by a list of users or by account. Reads either return or count the pending rows
 * (applyflag 0), with each group/user pair kept once, or count the unprocessed rows (state 0).
 * Each method gets its own database from the shared helper and closes it before returning on the
 * normal path.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallania.application.MyApplication;
import com.zallania.jalsatec.entity.Notice;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import logging.DebugLog;
import logging.Logger;

/**
 * Data access for the applyinfo table. Every query and write is keyed to Constants.account (but
 * deleteByAccount to the account it is given), and every method locks on dbHelper, so calls from
 * different threads run one at a time.
 */
public class ApplyDao {

    /**
     * Used to open the database and also as the monitor that every method synchronizes on.
     */
    private CrisisDbHelper dbHelper;

    public ApplyDao() {
        dbHelper = CrisisDbHelper.getInstance(MyApplication.getInstance());
    }

    /**
     * Inserts the notices whose (groupid, userid) pair is not already a pending row of the current
     * account and returns how many inserts did not return -1. Skipped entries are removed from
     * mNotices itself, so the caller's list must be modifiable, and afterwards it holds only the
     * notices that were inserted. For example, with a stored pending pair (5,7) and input
     * [(5,7),(5,8)], the list becomes [(5,8)] and the method returns 1. Two equal pairs inside
     * mNotices are both inserted, because the check only looks at stored rows.
     */
    public int insertNew(List<Notice> mNotices) {

        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The lookup and all the inserts share one transaction, so they commit together; if
            // anything throws, endTransaction runs without setTransactionSuccessful and the
            // inserts roll back.
            db.beginTransaction();
            Cursor cursor = null;
            int insertnum = 0;
            try {
                String sql = "account = ? and applyflag = 0 ";

                // All pending rows for the account are loaded into memory first, and only their
                // groupid and userid are used in the comparison below.
                cursor = db.query("applyinfo", null, sql, new String[]{Constants.account}, null, null, null);
                List<Notice> mylist=new ArrayList();
                while (cursor.moveToNext()) {
                    Notice entity = new Notice();
                    long id = cursor.getLong(cursor.getColumnIndex("id"));
                    long groupId = cursor.getLong(cursor.getColumnIndex("groupid"));
                    long userId = cursor.getLong(cursor.getColumnIndex("userid"));
                    String username = cursor.getString(cursor.getColumnIndex("username"));
                    byte applyFlag = (byte) cursor.getInt(cursor.getColumnIndex("applyflag"));
                    byte state = (byte) cursor.getInt(cursor.getColumnIndex("state"));

                    entity.setId(id);
                    entity.setCreateTime(groupId);
                    entity.setUpdateTime(userId);
                    entity.setContent(username);
                    entity.setType(applyFlag);
                    entity.setFlag(state);
                    mylist.add(entity);
                }
                // Iterator.remove is needed here because removing from a list while iterating it
                // with for-each would throw ConcurrentModificationException. The check is a nested
                // loop costing about inputs × stored rows.
                Iterator<Notice> iter=mNotices.iterator();
                while (iter.hasNext()) {
                    Notice notice = iter.next();
                    for (Notice notice2:mylist){
                        if(notice2.getCreateTime()==notice.getCreateTime()&&notice2.getUpdateTime()==notice.getUpdateTime()) {
                            iter.remove();
                            break;
                        }
                    }
                }
                Iterator<Notice> iter2=mNotices.iterator();
                while (iter2.hasNext()) {
                    Notice notice = iter2.next();
                    ContentValues values = new ContentValues();
                    values.put("account", Constants.account);
                    values.put("groupid", notice.getCreateTime());
                    values.put("userid", notice.getUpdateTime());
                    values.put("username", notice.getContent());
                    values.put("applyflag", notice.getType());
                    values.put("state", notice.getFlag());
                    long new_index = db.insert("applyinfo", null, values);
                    if (new_index != -1) {
                        insertnum += 1;
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
            Logger.log("ApplyDao", "insertNum:" + insertnum);
            return insertnum;
        }
    }


    /**
     * Inserts a single row without checking for an existing pair, so repeated calls create
     * duplicate rows. Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long addApply(Notice entity) {

        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            long new_index = -1;

            ContentValues values = new ContentValues();
            values.put("account", Constants.account);
            values.put("groupid", entity.getCreateTime());
            values.put("userid", entity.getUpdateTime());
            values.put("username", entity.getContent());
            values.put("applyflag", entity.getType());
            values.put("state", entity.getFlag());

            new_index = db.insert("applyinfo", null, values);

            Logger.log("devlog", "add  JoinApplyEntity id=" + new_index);
            db.close();

            return new_index;
        }
    }

    /**
     * Deletes every row of the current account whose groupid equals the notice's createTime and
     * whose userid equals its updateTime, and returns the number of rows deleted. The long values
     * are passed as string arguments built with + "".
     */
    public int deleteApply(Notice mInviteMessage) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            String sql = "account = ? and groupid = ? and userid = ? ";
            int delete = db.delete("applyinfo", sql,
                    new String[]{Constants.account, mInviteMessage.getCreateTime() + "", mInviteMessage.getUpdateTime() + ""});
            db.close();
            return delete;
        }
    }

    /**
     * Deletes every row stored under the given account, whatever Constants.account currently
     * holds. The log line below prints Constants.account, not the argument.
     */
    public int deleteByAccount(String account) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Logger.log("devlog", "deleteAllByAccount Constants.account=" + Constants.account + "db==null" + (db == null));
            String sql = "account = ?";
            int delete = db.delete("applyinfo", sql,
                    new String[]{account});
            db.close();
            return delete;
        }
    }

    /**
     * Returns the number of deleted rows. If opening the database or deleting throws, the error is
     * only logged and 0 is returned.
     */
    public int deleteByGroup(long groupId) {
        int delete = 0;
        synchronized (dbHelper) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                Logger.log("devlog", "deleteByGroupId Constants.account=" + Constants.account + "db==null" + (db == null));
                String sql = "account = ? and groupid = ? ";
                delete = db.delete("applyinfo", sql,
                        new String[]{Constants.account, groupId + ""});
                db.close();
            } catch (Exception e) {
                DebugLog.log("devlog", "Applydao deleteByGroupId error=" + e.toString());
            }
        }
        return delete;
    }

    /**
     * Issues one delete per user id inside a single transaction and adds up the counts. For
     * example, ids [3,4] matching 2 and 0 rows return 2. An empty list deletes nothing and returns
     * 0. If any delete throws, the transaction rolls back and the exception propagates.
     */
    public int deleteByUsers(List<Long> UserIds, long groupId) {
        synchronized (dbHelper) {
            int delete = 0;
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (Long userId : UserIds) {
                    String sql = "account = ? and groupid = ? and userid = ? ";
                    delete += db.delete("applyinfo", sql,
                            new String[]{Constants.account, groupId + "", userId + ""});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                db.close();
            }
            db.close();
            return delete;
        }
    }

    //返回所有未处理的
    public List<Object> findPending() {

        synchronized (dbHelper) {
            Map map = new HashMap();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String sql = "account = ? and  applyflag = 0 ";
            Cursor cursor = db.query("applyinfo", null, sql, new String[]{Constants.account}, null, null, null);

            List<Object> applys = new ArrayList<>();

            while (cursor.moveToNext()) {

                Notice entity = new Notice();
                long id = cursor.getLong(cursor.getColumnIndex("id"));
                long groupId = cursor.getLong(cursor.getColumnIndex("groupid"));
                long userId = cursor.getLong(cursor.getColumnIndex("userid"));
                String username = cursor.getString(cursor.getColumnIndex("username"));
                byte applyFlag = (byte) cursor.getInt(cursor.getColumnIndex("applyflag"));
                byte state = (byte) cursor.getInt(cursor.getColumnIndex("state"));

                entity.setId(id);
                entity.setCreateTime(groupId);
                entity.setUpdateTime(userId);
                entity.setContent(username);
                entity.setType(applyFlag);
                entity.setFlag(state);
                //去重
                if (map.get(groupId + "_" + userId) == null) {
                    map.put(groupId + "_" + userId, "");
                    applys.add(entity);
                }
            }

            cursor.close();
            db.close();

            Logger.log("devlog", "findAll  JoinApplyEntity list=" + applys.size());

            return applys;
        }
    }

    /**
     * Applies the same filter and de-duplication as findPending but returns only the size. If
     * anything throws, the error is logged and the number collected so far is returned, which can
     * be 0.
     */
    public long countPending() {
        synchronized (dbHelper) {
            Map map = new HashMap();
            List<Notice> list = new ArrayList<>();
            try {
                SQLiteDatabase db = dbHelper.getReadableDatabase();

                String sql = "account = ? and  applyflag = 0 ";

                Cursor cursor = db.query("applyinfo", null, sql,
                        new String[]{Constants.account}, null, null, null);

                while (cursor.moveToNext()) {
                    Notice entity = new Notice();
                    long id = cursor.getLong(cursor.getColumnIndex("id"));
                    long groupId = cursor.getLong(cursor
                            .getColumnIndex("groupid"));
                    long userId = cursor.getLong(cursor
                            .getColumnIndex("userid"));
                    String username = cursor.getString(cursor
                            .getColumnIndex("username"));
                    byte applyFlag = (byte) cursor.getInt(cursor
                            .getColumnIndex("applyflag"));
                    byte state = (byte) cursor.getInt(cursor
                            .getColumnIndex("state"));

                    entity.setId(id);
                    entity.setCreateTime(groupId);
                    entity.setUpdateTime(userId);
                    entity.setContent(username);
                    entity.setType(applyFlag);
                    entity.setFlag(state);
                    // 去重
                    if (map.get(groupId + "_" + userId) == null) {
                        map.put(groupId + "_" + userId, "");
                        list.add(entity);
                    }
                }

                cursor.close();
                db.close();
            } catch (Exception e) {
                DebugLog.log("devlog", "getAllCount error=" + e.toString());
            }

            Logger.log("devlog", "findAll  JoinApplyEntity list=" + list.size());

            return list.size();
        }


    }

    //返回未处理消息的数量
    public long countUnprocessed() {
        // Counts the rows whose state is 0, which is a different column from the applyflag used by
        // the pending methods. There is no de-duplication, so repeated group/user pairs are each
        // counted, and any exception yields 0.
        synchronized (dbHelper) {
            long total = 0;
            try {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                String sql = "select count(*)from applyinfo where account = ? and state = 0";
                // count(*) always yields exactly one row, which is why moving to the first row and
                // reading column 0 below is enough.
                Cursor cursor = db.rawQuery(sql, new String[]{Constants.account});
                //这个游标刚开始指向第一条记录的上方 所以要向下移动一条
                cursor.moveToFirst();
                //通过列的索引来取出column的值
                total = cursor.getLong(0);
                cursor.close();
                db.close();
            } catch (Exception e) {
                return 0;
            }
            return total;
        }
    }

    //标记全部已处理
    public long markAllHandled() {
        // Sets state to 1 on every row of the current account and returns the number of rows
        // updated. After this, countUnprocessed returns 0. applyflag is left unchanged, so
        // findPending and countPending still return the same rows. Exceptions are swallowed and
        // give 0.
        synchronized (dbHelper) {
            long result = 0;
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("state", 1);
                result = db.update("applyinfo", values, " account = ?  ", new String[]{Constants.account});
                db.close();
            } catch (Exception e) {
            }
            return result;
        }
    }
}
