/*
 * Stores and queries the email contacts of a group in the SQLite table EmailMemberTable, where
 * rows are scoped by account and groupId and carry a name, email, emailType, userId, version and a
 * select_status flag. Every method locks the helper object, opens a database, runs one query or
 * update (or a batch inside a transaction) and closes the database before releasing the lock. A
 * group is loaded with insertMembers, stamped with one version that getVersion later reads back,
 * and listed or counted with an optional emailType filter. Selection is tracked through
 * select_status, and every method that changes it only touches rows with emailType 1.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zallania.application.MyApplication;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.Constants;

import logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EmailMemberDao {
    /**
     * All queries and updates synchronize on this helper, so calls from different DAO instances
     * are serialized as long as getInstance returns the same object.
     */
    private CrisisDbHelper dbHelper;

    public EmailMemberDao() {
        this.dbHelper = CrisisDbHelper.getInstance(MyApplication.getInstance());
    }

    public void clearSelectStatus(String account, String groupId) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("select_status", 0);
            // Only emailType 1 rows are reset to 0. Rows of other types keep their select_status,
            // so counts filtered only on select_status may still include them.
            db.update("EmailMemberTable", values, "account = ? and groupId=? and emailType=1",
                    new String[]{account, groupId});
            db.close();
        }
    }

    public void deleteMembers(String groupId) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            // Uses the global Constants.account instead of a parameter, so this removes the
            // group's rows only for the account currently in that constant.
            db.delete("EmailMemberTable", "account = ? and groupId=?",
                    new String[]{Constants.account, groupId});

            db.close();
        }
    }

    /**
     * Returns every row of the group, or only rows whose emailType equals emailType. An emailType
     * of 0 turns the filter off. Rows are sorted by lower(name), so "alice" comes before "Bob".
     * The email goes into cover and the emailType value into joinTime on each UserInfo, matching
     * the fields insertMembers reads when it writes a member. select_status is not copied here.
     */
    public List<UserInfo> getMembers(String account,String groupId, long emailType){
        List<UserInfo> memberList =new ArrayList<UserInfo>();
        String sql="";
        // emailType is a long, so concatenating it into the SQL yields a plain number such as
        // "emailType=2". account and groupId stay bound parameters.
        if(emailType==0)
            sql="select * from EmailMemberTable where account=? and groupId=?  order by lower(name) ASC ";
        else
            sql="select * from EmailMemberTable where account=? and groupId=?  and emailType="+emailType +" order by lower(name) ASC ";
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{account,groupId});
            while (cursor.moveToNext()) {
                String userName = cursor.getString(cursor.getColumnIndex("name"));
                String cover = cursor.getString(cursor.getColumnIndex("email"));
                long joinTime=cursor.getLong(cursor.getColumnIndex("emailType"));
                long userId=cursor.getLong(cursor.getColumnIndex("userId"));
                UserInfo member = new UserInfo();
                member.setUserName(userName);
                member.setCover(cover);
                member.setUserId(userId);
                member.setJoinTime(joinTime);
                Logger.log("devtag", "getEmailMembersByCount getAllMembers readCount="  + "readEmailType="+emailType);
                memberList.add(member);
            }
            cursor.close();
            db.close();
        }
        return memberList;
    }

    /**
     * Counts all rows of the group regardless of emailType or selection. A count query returns
     * exactly one row, so the loop runs once and 0 is returned for an empty group.
     */
    public int countMembers(String account, String groupId) {
        int countNumber = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT count(name) AS number FROM EmailMemberTable where account=? and groupId=?",
                    new String[]{account, groupId});
            while (cursor.moveToNext()) {
                countNumber = cursor.getInt(cursor.getColumnIndex("number"));
            }
            cursor.close();
            db.close();
        }
        Logger.log("devtag", "getMembersCount=" + countNumber);
        return countNumber;
    }

    /**
     * Same filter and ordering as getMembers, but capped with LIMIT readCount. It also copies
     * select_status into the index field, so the caller can see which rows are selected. For
     * example, readCount 20 returns at most the first 20 names alphabetically. In SQLite a
     * negative LIMIT means no limit.
     */
    public List<UserInfo> getMembersWithLimit(String account,String groupId,int readCount, long emailType){
        List<UserInfo> memberList =new ArrayList<UserInfo>();
        String sql="";
        if(emailType==0)
            sql="select * from EmailMemberTable where account=? and groupId=?  order by lower(name) ASC limit "+readCount;
        else
            sql="select * from EmailMemberTable where account=? and groupId=?  and emailType="+emailType +" order by lower(name) ASC limit "+readCount;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{account,groupId});
            while (cursor.moveToNext()) {
                String userName = cursor.getString(cursor.getColumnIndex("name"));
                String cover = cursor.getString(cursor.getColumnIndex("email"));
                long joinTime=cursor.getLong(cursor.getColumnIndex("emailType"));
                long userId=cursor.getLong(cursor.getColumnIndex("userId"));
                int selected = cursor.getInt(cursor.getColumnIndex("select_status"));
                UserInfo member = new UserInfo();
                member.setUserName(userName);
                member.setCover(cover);
                member.setIndex(selected);
                member.setUserId(userId);
                member.setJoinTime(joinTime);
                Logger.log("devtag", "getEmailMembersByCount getAllMembers readCount="+readCount  + "readEmailType="+emailType);
                memberList.add(member);
            }
            cursor.close();
            db.close();
        }
        return memberList;
    }

    /**
     * Matches names containing searchName anywhere, because the value is wrapped in % on both
     * sides. SQLite's LIKE ignores ASCII case by default, and any % or _ typed in searchName act
     * as wildcards. Unlike the other list methods, this one does not filter on emailType.
     */
    public List<UserInfo> searchMembersByName(String account,String groupId,String searchName){
        List<UserInfo> memberList =new ArrayList<UserInfo>();
        String sql="";
        sql="select * from EmailMemberTable where account=? and groupId=? and name like ?  order by lower(name) ASC";
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{account,groupId,"%"+searchName+"%"});
            while (cursor.moveToNext()) {
                String userName = cursor.getString(cursor.getColumnIndex("name"));
                String cover = cursor.getString(cursor.getColumnIndex("email"));
                long joinTime=cursor.getLong(cursor.getColumnIndex("emailType"));
                long userId=cursor.getLong(cursor.getColumnIndex("userId"));
                UserInfo member = new UserInfo();
                member.setUserName(userName);
                member.setCover(cover);
                member.setUserId(userId);
                member.setJoinTime(joinTime);
                memberList.add(member);
            }
            cursor.close();
            db.close();
        }
        return memberList;
    }

    /**
     * Counts rows with the same emailType filter as getMembers (0 means all types). The ORDER BY
     * has no effect on a single aggregate row.
     */
    public int countMembersByType(String account,String groupId, long emailType){
        String sql="";
        if(emailType==0)
            sql="select count(name) AS number from EmailMemberTable where account=? and groupId=?  order by lower(name) ASC";
        else
            sql="select count(name) AS number from EmailMemberTable where account=? and groupId=?  and emailType="+emailType +" order by lower(name) ASC";
        int countNumber = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{account,groupId});
            while (cursor.moveToNext()) {
                countNumber = cursor.getInt(cursor.getColumnIndex("number"));
            }
            cursor.close();
            db.close();
        }
        return countNumber;
    }

    /**
     * Gives the same count as countMembersByType, built without the ORDER BY clause. The
     * memberList local is never filled.
     */
    public int countMembersByTypeNoOrder(String account,String groupId, long emailType){
        List<UserInfo> memberList =new ArrayList<UserInfo>();
        String sql="";
        if(emailType==0)
            sql="select count(name) AS number  from EmailMemberTable where account=? and groupId=?   ";
        else
            sql="select count(name) AS number  from EmailMemberTable where account=? and groupId=?  and emailType="+emailType;
        int countNumber = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{account,groupId});
            while (cursor.moveToNext()) {
                countNumber = cursor.getInt(cursor.getColumnIndex("number"));
            }
            cursor.close();
            db.close();
        }
        return countNumber;
    }

    /**
     * Counts only rows with emailType 3 in the group. Apart from the fixed type, it works like
     * countMembersByTypeNoOrder.
     */
    public int countType3Members(String account, String groupId) {
        int countNumber = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT count(name) AS number FROM EmailMemberTable where account=? and groupId=? and emailType=3",
                    new String[]{account, groupId});
            while (cursor.moveToNext()) {
                countNumber = cursor.getInt(cursor.getColumnIndex("number"));
            }
            cursor.close();
            db.close();
        }
        Logger.log("devtag", "getMembersCount=" + countNumber);
        return countNumber;
    }

    /**
     * Collects the userIds of selected emailType 1 rows. Each key is the decimal string of its
     * value, for example 42 maps to "42", so a repeated userId appears once in the map.
     */
    public HashMap<String, Long> getSelectedUserIds(String account, String groupId) {
        HashMap<String, Long> idMap = new HashMap<>();
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT userId FROM EmailMemberTable where account=? and groupId=? and emailType=1 and select_status=1",
                    new String[]{account, groupId});
            while (cursor.moveToNext()) {
                long userId = cursor.getLong(cursor.getColumnIndex("userId"));
                idMap.put("" + userId, userId);
            }
            cursor.close();
            db.close();
        }
        Logger.log("devtag", "getSMSSelectIds=" + idMap.size());
        return idMap;
    }

    /**
     * Counts only rows with emailType 2 in the group.
     */
    public int countType2Members(String account, String groupId) {
        int countNumber = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT count(name) AS number FROM EmailMemberTable where account=? and groupId=? and emailType=2",
                    new String[]{account, groupId});
            while (cursor.moveToNext()) {
                countNumber = cursor.getInt(cursor.getColumnIndex("number"));
            }
            cursor.close();
            db.close();
        }
        Logger.log("devtag", "getMembersCount=" + countNumber);
        return countNumber;
    }

    /**
     * Counts selected rows among emailType 1. This is the same number that getSelectedUserIds
     * returns as a map size, unless userIds repeat.
     */
    public int countSelectedMembers(String account, String groupId) {
        int countNumber = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT count(name) AS number FROM EmailMemberTable where account=? and groupId=? and emailType=1 and select_status=1",
                    new String[]{account, groupId});
            while (cursor.moveToNext()) {
                countNumber = cursor.getInt(cursor.getColumnIndex("number"));
            }
            cursor.close();
            db.close();
        }
        Logger.log("devtag", "getMembersCount=" + countNumber);
        return countNumber;
    }

    /**
     * Lists at most readCount selected emailType 1 rows in name order. The query already requires
     * select_status=1, so index is set to 1 directly instead of being read from the cursor.
     */
    public List<UserInfo> getSelectedMembers(String account,String groupId,int readCount){
        List<UserInfo> memberList =new ArrayList<UserInfo>();
        String sql="";
        sql="select * from EmailMemberTable where account=? and groupId=? and select_status=1 and emailType=1 order by lower(name) ASC limit "+readCount;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{account,groupId});
            while (cursor.moveToNext()) {
                String userName = cursor.getString(cursor.getColumnIndex("name"));
                String cover = cursor.getString(cursor.getColumnIndex("email"));
                long joinTime=cursor.getLong(cursor.getColumnIndex("emailType"));
                long userId=cursor.getLong(cursor.getColumnIndex("userId"));
                UserInfo member = new UserInfo();
                member.setUserName(userName);
                member.setCover(cover);
                member.setUserId(userId);
                member.setIndex(1);
                member.setJoinTime(joinTime);
                Logger.log("devtag", "getEmailMembersByCount getAllMembers readCount="+readCount  + "readEmailType=1");
                memberList.add(member);
            }
            cursor.close();
            db.close();
        }
        return memberList;
    }

    /**
     * Returns the same number as countSelectedMembers. The ORDER BY does not change the single
     * count row.
     */
    public int countSelectedTypeOne(String account, String groupId) {
        int countNumber = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select count(name) AS number from EmailMemberTable where account=? and groupId=? and select_status=1 and emailType=1 order by lower(name) ASC",
                    new String[]{account, groupId});
            while (cursor.moveToNext()) {
                countNumber = cursor.getInt(cursor.getColumnIndex("number"));
            }
            cursor.close();
            db.close();
        }
        return countNumber;
    }

    /**
     * Counts selected rows with an optional emailType filter. With emailType 0, selected rows of
     * every type are counted. Only emailType 1 rows can be selected through this class's own
     * update methods.
     */
    public int countSelectedMembersByType(String account,String groupId, long emailType){
        List<UserInfo> memberList =new ArrayList<UserInfo>();
        String sql="";
        if(emailType==0)
            sql="select count(name) AS number  from EmailMemberTable where account=? and groupId=? and select_status=1 ";
        else
            sql="select count(name) AS number  from EmailMemberTable where account=? and groupId=?  and select_status=1 and emailType="+emailType;
        int countNumber = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{account,groupId});
            while (cursor.moveToNext()) {
                countNumber = cursor.getInt(cursor.getColumnIndex("number"));
            }
            cursor.close();
            db.close();
        }
        return countNumber;
    }


    /**
     * Returns the version column of the first matching row, or 0 when the group has no rows for
     * Constants.account. It reads only one row (the break) because insertMembers and updateVersion
     * write the same version to every row they touch.
     */
    public long getVersion(String groupId){
        long versionNo=0;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from EmailMemberTable where account=? and groupId=? ", new String[]{Constants.account,groupId});
            while (cursor.moveToNext()) {
                versionNo = cursor.getLong(cursor.getColumnIndex("version"));
                break;
            }
            cursor.close();
            db.close();
        }
        return versionNo;
    }


    /**
     * Writes the whole list in one transaction through a single compiled statement that is rebound
     * for each member. If any insert throws, setTransactionSuccessful is skipped and
     * endTransaction rolls back every row of this batch. Rows are written under Constants.account,
     * and every row gets the same version.
     */
    public void insertMembers(List<UserInfo> memberList,long version,String groupId) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // select_status is not in the column list. If a row conflicts with a uniqueness
            // constraint, SQLite's REPLACE deletes the old row before inserting, so its previous
            // selection is not carried over.
            SQLiteStatement stat = db.compileStatement("INSERT OR REPLACE into EmailMemberTable (account,groupId,userId,name,version,email,emailType)" +
                    " values(?,?,?,?,?,?,?)");
            db.beginTransaction();
            try {
            Logger.log("devtag", "insertMembers start size=" + memberList.size());
            for (int i = 0; i < memberList.size(); i++) {
                UserInfo member=memberList.get(i);
                stat.bindString(1, Constants.account);
                stat.bindString(2, groupId);
                stat.bindLong(3, member.getUserId());
                // Android's bindString rejects null, so each member's name and cover must be
                // non-null or the batch fails and is rolled back.
                stat.bindString(4, member.getUserName());
                stat.bindLong(5, version);
                stat.bindString(6, member.getCover());
                // The member's joinTime is stored as emailType, the reverse of the mapping used
                // when rows are read back.
                stat.bindLong(7, member.getJoinTime());
                stat.executeInsert();
            }
            db.setTransactionSuccessful();
            } finally {
            // The finally block ends the transaction and releases the statement and database even
            // when an insert throws, so the lock on dbHelper is not left with an open transaction.
            db.endTransaction();
            stat.close();
            db.close();
            }
            Logger.log("devtag", "insertMembers finished");
        }
    }

    /**
     * Returns true only when the group has at least one emailType 1 row and all of them are
     * selected. For example, 0 of 0 gives false, 4 of 5 gives false, and 5 of 5 gives true. Both
     * counts are read under the same lock, so no other call of this class changes the table
     * between the two queries.
     */
    public boolean isAllMembersSelected(String account, String groupId) {
        int selectCountNumber = 0;
        int countNumber = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT count(name) AS number FROM EmailMemberTable where account=? and groupId=? and emailType=1 and select_status=1",
                    new String[]{account, groupId});
            while (cursor.moveToNext()) {
                selectCountNumber = cursor.getInt(cursor.getColumnIndex("number"));
            }
            cursor.close();

            cursor = db.rawQuery("SELECT count(name) AS number FROM EmailMemberTable where account=? and groupId=? and emailType=1",
                    new String[]{account, groupId});
            while (cursor.moveToNext()) {
                countNumber = cursor.getInt(cursor.getColumnIndex("number"));
            }
            cursor.close();
            db.close();
        }
        if(countNumber > 0 && countNumber == selectCountNumber) {
            return true;
        }else {
            Logger.log("devtag", "getMembersCount=" + selectCountNumber);
            return false;
        }
    }

    /**
     * Marks every emailType 1 row of the group as selected. It is the counterpart of
     * clearSelectStatus, and isAllMembersSelected returns true afterwards if at least one such row
     * exists.
     */
    public void selectAllMembers(String account, String groupId) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("select_status", 1);
            db.update("EmailMemberTable", values, "account = ? and groupId=? and emailType=1",
                    new String[]{account, groupId});
            db.close();
        }
    }

    /**
     * Sets select_status for one emailType 1 row. userId is a long, so concatenating it yields a
     * plain number in the WHERE clause. If no row matches, nothing changes.
     */
    public void updateUserSelectStatus(String account, String groupId, long userId, int selectStatus) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("select_status", selectStatus);
            db.update("EmailMemberTable", values, "account = ? and groupId=? and emailType=1 and userId="+userId,
                    new String[]{account, groupId});
            db.close();
        }
    }

    /**
     * Applies one select_status to each listed user's emailType 1 row, with all the updates inside
     * one transaction so they are committed together. An empty list commits an empty transaction.
     */
    public void updateSelectStatusBatch(String account, String groupId, List<UserInfo> userList
            ,int selectStatus) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            for(int i = 0; i < userList.size(); i ++){
                UserInfo memberInfo = userList.get(i);
                ContentValues values = new ContentValues();
                values.put("select_status", selectStatus);
                db.update("EmailMemberTable", values, "account = ? and "
                                + "groupId=? and emailType=1 and userId=" + memberInfo.getUserId(),
                        new String[]{account, groupId});
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Does exactly the same update as updateUserSelectStatus.
     */
    public void setUserSelectStatus(String account, String groupId, long userId, int selectStatus) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("select_status", selectStatus);
            db.update("EmailMemberTable", values, "account = ? and groupId=? and emailType=1 and userId="+userId,
                    new String[]{account, groupId});
            db.close();
        }
    }

    /**
     * Overwrites the version on every row of the group, whatever its emailType, which keeps the
     * single-row read in getVersion consistent for the whole group.
     */
    public void updateVersion(String account,String groupId,long version){
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("version", version);
            db.update("EmailMemberTable", values, "account = ? and groupId=?",
                    new String[]{account, groupId});
            db.close();
        }
    }
}
