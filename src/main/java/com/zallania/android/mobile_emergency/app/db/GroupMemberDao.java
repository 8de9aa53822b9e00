/*
 * Keeps the members of a group, per account, in the local SQLite table
 * AllGroupMemberSMSorEmailTable, with their phone and email reach, their role and a selection flag
 * for each channel. Rows enter through insertMembers and leave through deleteMembers. In between,
 * the select, deselect and set methods change sms_select_status or email_select_status, and the
 * read methods list, search or count rows, often filtered by SMSType, emailType or user_role_type.
 * Every method locks the helper object, opens a database handle, does its work and closes the
 * handle before releasing the lock. Member data travels in UserInfo objects whose fields carry
 * table columns: phone in avatar, email in cover, SMSType in lastMsgTime, emailType in joinTime,
 * and user_role_type in unreadCount when inserting.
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

/**
 * Holds no state besides the helper. Every method synchronizes on that helper object, so calls
 * made through DAOs that hold the same helper object run one at a time.
 */
public class GroupMemberDao {
    /**
     * Fetched once per DAO from the application instance; it serves both as the lock and as the
     * source of database handles, and no handle is kept between calls.
     */
    private CrisisDbHelper dbHelper = CrisisDbHelper.getInstance(MyApplication.getInstance());

    /**
     * Counts the group's rows with a non-null name, since count(name) skips nulls. An sms_type of
     * 0 means any SMS type, and any other value becomes an exact match, so 2 appends "and
     * SMSType=2". The ORDER BY does not change the single aggregate row, so the result equals
     * countSmsMembersUnordered for the same arguments.
     */
    public int countSmsMembers(String account, String groupId,long sms_type) {
        int count = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String sql="";
            // The branch is chosen on the value itself: only 0 drops the SMSType condition, and
            // negative values are matched literally like any other number.
            if(sms_type==0){
                sql = "select count(name) AS number "+
                        "from AllGroupMemberSMSorEmailTable " +
                        "where account=? and groupId=?  order by lower(name) ASC";
            }else {
                sql="select count(name) AS number "+
                        "from AllGroupMemberSMSorEmailTable " +
                        "where account=? and groupId=?  and SMSType="+sms_type+" order by lower(name) ASC";
            }
            // Only account and groupId are bound as parameters. sms_type is a long, so its
            // concatenated text is always a plain number.
            Cursor cursor = db.rawQuery(sql, new String[]{account, groupId});
            // An aggregate query yields exactly one row, so this loop runs once and copies
            // count(name), which is 0 when nothing matches.
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("number"));
            }
            cursor.close();
            // The handle is closed while the lock is still held, so the next caller gets a fresh
            // one from the helper.
            db.close();
        }
        return count;
    }
    /**
     * Gives the same count as countSmsMembers, built without the ORDER BY clause; sms_type 0 again
     * means no SMSType filter.
     */
    public int countSmsMembersUnordered(String account, String groupId,long sms_type) {
        int count = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String sql="";
            if(sms_type==0){
                sql = "select count(name) AS number "+
                        "   from AllGroupMemberSMSorEmailTable " +
                        "where account=? and groupId=?  ";
            }else {
                sql="select count(name) AS number "+
                        "   from AllGroupMemberSMSorEmailTable " +
                        "where account=? and groupId=?  and SMSType="+sms_type;
            }
            Cursor cursor = db.rawQuery(sql, new String[]{account, groupId});
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("number"));
            }
            cursor.close();
            db.close();
        }
        return count;
    }
    /**
     * Counts rows that can receive SMS (SMSType 1) and are currently selected for SMS. This is the
     * same filter as countSmsSelectedMembers and the first count in isSmsAllSelected, so all three
     * agree on the number.
     */
    public int countSelectedSmsMembers(String account, String groupId) {
        int count = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String sql="SELECT count(name) AS number FROM AllGroupMemberSMSorEmailTable where account=? and groupId=? and SMSType=1 and sms_select_status=1";
            Cursor cursor = db.rawQuery(sql, new String[]{account,groupId});
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("number"));
            }
            cursor.close();
            db.close();
        }
        Logger.log("devuser", "getMembersCount=" + count);
        return count;
    }
    /**
     * Returns the ids of selected, SMS-capable members keyed by their decimal text, so userId 42
     * is stored as "42" -> 42L and callers can test membership with a string key. Duplicate ids
     * collapse into one entry, and an empty map means nothing is selected.
     */
    public HashMap<String, Long> getSelectedSmsUserIds(String account, String groupId) {
        HashMap<String, Long> SMSSelectIds = new HashMap<>();
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String sql="SELECT userId FROM AllGroupMemberSMSorEmailTable where account=? and groupId=? and SMSType=1 and sms_select_status=1";
            Cursor cursor = db.rawQuery(sql, new String[]{account,groupId});
            long userId;
            while (cursor.moveToNext()) {
                // The column is read as a long and copied into userId only to build both the key
                // and the value of the entry.
                long iid = cursor.getLong(cursor.getColumnIndex("userId"));
                userId=iid;
                SMSSelectIds.put(userId+"",userId);
            }
            cursor.close();
            db.close();
        }
        Logger.log("devuser", "getSMSSelectIds=" + SMSSelectIds.size());
        return SMSSelectIds;
    }
    /**
     * Lists up to upper members with user_role_type 1 whose email_select_status is 1, sorted
     * case-insensitively through lower(name). Unlike getEmailSelectedMembers it does not require
     * emailType 1 and leaves index unset. The upper value is appended to LIMIT as a number: 0
     * yields an empty list, and SQLite treats a negative limit as no bound.
     */
    public List<UserInfo> getRoleEmailSelectedMembers(String account, String groupId,int upper) {
        List<UserInfo> allMembers = new ArrayList<>();
        String sql = "select * from AllGroupMemberSMSorEmailTable where account=? and groupId=? and user_role_type=1   and email_select_status=1 order by lower(name) ASC limit "+upper;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{account, groupId});
            String name;
            String cover;
            long email_type;
            long user_id;
            while (cursor.moveToNext()) {
                // The columns are looked up by name on each row, so their position in the table
                // does not matter to this loop.
                name = cursor.getString(cursor.getColumnIndex("name"));
                user_id = cursor.getLong(cursor.getColumnIndex("userId"));
                // The email address goes into cover and emailType into joinTime, the same fields
                // insertMembers reads back for the email and emailType columns.
                cover = cursor.getString(cursor.getColumnIndex("email"));
                email_type = cursor.getLong(cursor.getColumnIndex("emailType"));
                UserInfo member = new UserInfo();
                member.setUserName(name);
                member.setUserId(user_id);
                member.setCover(cover);
                member.setJoinTime(email_type);
                allMembers.add(member);
                Logger.log("devuser", "getAllMembers userId=" + user_id);
            }
            cursor.close();
            db.close();
        }
        return allMembers;
    }
    /**
     * Lists up to upper email-capable (emailType 1) members whose email flag is set, sorted by
     * lowercased name. With 30 such rows and upper 10, the first 10 names in that order come back.
     */
    public List<UserInfo> getEmailSelectedMembers(String account, String groupId,int upper) {
        List<UserInfo> allMembers = new ArrayList<>();
        String sql = "select * from AllGroupMemberSMSorEmailTable where account=? and groupId=?  and emailType=1 and email_select_status=1 order by lower(name) ASC limit "+upper;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{account, groupId});
            String name;
            String cover;
            long email_type;
            long user_id;
            while (cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex("name"));
                user_id = cursor.getLong(cursor.getColumnIndex("userId"));
                cover = cursor.getString(cursor.getColumnIndex("email"));
                email_type = cursor.getLong(cursor.getColumnIndex("emailType"));
                UserInfo member = new UserInfo();
                member.setUserName(name);
                member.setUserId(user_id);
                member.setCover(cover);
                // The WHERE clause already guarantees email_select_status 1 for every row, so
                // index is set to 1 to pass that selected state on without reading the column.
                member.setIndex(1);
                member.setJoinTime(email_type);
                allMembers.add(member);
                Logger.log("devuser", "getAllMembers userId=" + user_id);
            }
            cursor.close();
            db.close();
        }
        return allMembers;
    }
    /**
     * Totals the rows behind getEmailSelectedMembers without its limit, so callers can compare a
     * cut list with the full number. It uses the same filter as countSelectedEmailMembers and the
     * first count in isEmailAllSelected.
     */
    public int countEmailSelectedMembers(String account, String groupId) {
        int count = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            String sql="select count(name) AS number "+
                    "from AllGroupMemberSMSorEmailTable " +
                    "where account=? and groupId=?  and emailType=1 and email_select_status=1 order by lower(name) ASC  ";
            Cursor cursor = db.rawQuery(sql, new String[]{account, groupId});
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("number"));
            }
            cursor.close();
            db.close();
        }
        return count;
    }
    /**
     * SMS counterpart of getRoleEmailSelectedMembers, except that it also requires SMSType 1. The
     * phone lands in avatar and SMSType in lastMsgTime, matching what insertMembers reads from
     * those fields.
     */
    public List<UserInfo> getRoleSmsSelectedMembers(String account, String groupId,int upper) {
        List<UserInfo> allMembers = new ArrayList<>();
        String sql = "select * from AllGroupMemberSMSorEmailTable where account=? and groupId=? and user_role_type=1  and SMSType=1 and sms_select_status=1 order by lower(name) ASC limit "+upper;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{account, groupId});
            String name;
            String phone;
            long sms_type;
            long user_id;
            while (cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex("name"));
                user_id = cursor.getLong(cursor.getColumnIndex("userId"));
                phone = cursor.getString(cursor.getColumnIndex("phone"));
                sms_type = cursor.getLong(cursor.getColumnIndex("SMSType"));
                UserInfo member = new UserInfo();
                member.setUserName(name);
                member.setUserId(user_id);
                member.setAvatar(phone);
                member.setLastMsgTime(sms_type);
                allMembers.add(member);
                Logger.log("devuser", "getAllMembers userId=" + user_id);
            }
            cursor.close();
            db.close();
        }
        return allMembers;
    }
    /**
     * Lists up to upper SMS-capable members whose SMS flag is set, sorted by lowercased name. With
     * 25 such rows and upper 5, only the first 5 in that order are returned.
     */
    public List<UserInfo> getSmsSelectedMembers(String account, String groupId,int upper) {
        List<UserInfo> allMembers = new ArrayList<>();
        String sql = "select * from AllGroupMemberSMSorEmailTable where account=? and groupId=?  and SMSType=1 and sms_select_status=1 order by lower(name) ASC limit "+upper;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{account, groupId});
            String name;
            String phone;
            long sms_type;
            long user_id;
            while (cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex("name"));
                user_id = cursor.getLong(cursor.getColumnIndex("userId"));
                phone = cursor.getString(cursor.getColumnIndex("phone"));
                sms_type = cursor.getLong(cursor.getColumnIndex("SMSType"));
                UserInfo member = new UserInfo();
                member.setUserName(name);
                member.setUserId(user_id);
                member.setAvatar(phone);
                // Every row matched sms_select_status=1, so index 1 mirrors that flag without
                // reading it from the cursor.
                member.setIndex(1);
                member.setLastMsgTime(sms_type);
                allMembers.add(member);
                Logger.log("devuser", "getAllMembers userId=" + user_id);
            }
            cursor.close();
            db.close();
        }
        return allMembers;
    }

    /**
     * Total behind getSmsSelectedMembers, without the limit. It covers the same rows as
     * countSelectedSmsMembers, so both return the same number; the ORDER BY has no effect on the
     * single count row.
     */
    public int countSmsSelectedMembers(String account, String groupId) {
        int count = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            String sql="select count(name) AS number "+
                    "from AllGroupMemberSMSorEmailTable " +
                    "where account=? and groupId=?  and SMSType=1 and sms_select_status=1 order by lower(name) ASC  ";
            Cursor cursor = db.rawQuery(sql, new String[]{account, groupId});
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("number"));
            }
            cursor.close();
            db.close();
        }
        return count;
    }

    /**
     * Reads the version stored for the group under Constants.account; unlike most methods here,
     * the account is not a parameter. insertMembers stamps one version on every row of a batch and
     * updateVersion sets it group-wide, so one row can stand for the group. With no rows the
     * result is 0.
     */
    public long getMembersVersion(String groupId) {
        long version=0;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // There is no ORDER BY, so which row comes first is up to SQLite; the choice only
            // matters if the group's rows hold different versions.
            String sql = "select * from AllGroupMemberSMSorEmailTable where account=? and groupId=? ";
            Cursor cursor = db.rawQuery(sql, new String[]{Constants.account, groupId});
            // only the first row's version is needed
            while (cursor.moveToNext()) {
                version = cursor.getLong(cursor.getColumnIndex("version"));
                break;
            }
            cursor.close();
            db.close();
        }
        return version;
    }

    /**
     * Writes a whole member list for one group under Constants.account in a single transaction,
     * stamping each row with the same version. An empty list commits an empty transaction and
     * writes nothing.
     */
    public void insertMembers(List<UserInfo> members, long version, String groupId) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // INSERT OR REPLACE deletes any existing row that conflicts with a uniqueness
            // constraint before inserting. Columns not listed here, among them sms_select_status
            // and email_select_status, therefore take the table defaults on replaced rows instead
            // of keeping earlier selections.
            String sql = "INSERT OR REPLACE into AllGroupMemberSMSorEmailTable (account,groupId,userId,name,version,phone,email,SMSType,emailType,user_role_type) values(?,?,?,?,?,?,?,?,?,?)";
            // Compiled once and rebound for each member. All ten parameters are bound on every
            // pass, so no value carries over from the previous member.
            SQLiteStatement stat = db.compileStatement(sql);
            // Outside a transaction each executeInsert would commit on its own. Inside it, a
            // failure part way through leaves none of the batch written, because endTransaction
            // rolls back unless setTransactionSuccessful has run.
            db.beginTransaction();
            try {
            UserInfo member;
            Logger.log("devuser", "insertMembers start size=" + members.size());
            for (int i = 0; i < members.size(); i++) {
                member = members.get(i);
                stat.bindString(1, Constants.account);
                stat.bindString(2, groupId);
                stat.bindLong(3, member.getUserId());
                // The platform's bindString throws IllegalArgumentException on null. A member with
                // a null name, avatar or cover therefore aborts the loop, the batch rolls back in
                // the finally block, and the exception reaches the caller.
                stat.bindString(4, member.getUserName());
                stat.bindLong(5, version);
                // The avatar field is written to phone, cover to email, lastMsgTime to SMSType,
                // joinTime to emailType and unreadCount to user_role_type; the getters in this
                // class read the columns back through the same fields.
                stat.bindString(6, member.getAvatar());
                stat.bindString(7, member.getCover());
                stat.bindLong(8, member.getLastMsgTime());
                stat.bindLong(9, member.getJoinTime());
                stat.bindLong(10, member.getUnreadCount());
                stat.executeInsert();
            }
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                stat.close();
                db.close();
            }
            Logger.log("devuser", "insertMembers finished");
        }
    }
    /**
     * Runs two counts on one handle: email-capable rows that are selected, and all email-capable
     * rows. It returns true only when they are equal and positive, so 3 of 3 gives true, 2 of 3
     * gives false, and a group with no email-capable rows (0 of 0) gives false.
     */
    public boolean isEmailAllSelected(String account, String groupId) {
        int count = 0;
        int count_t = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String sql="SELECT count(name) AS number FROM AllGroupMemberSMSorEmailTable where account=? and groupId=? and emailType=1 and email_select_status=1";
            Cursor cursor = db.rawQuery(sql, new String[]{account,groupId});
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("number"));
            }
            // The first cursor is closed before the variable is reused for the second query.
            cursor.close();

            // The second count drops only the selection condition, so it is always at least the
            // first count for the same data.
            sql="SELECT count(name) AS number FROM AllGroupMemberSMSorEmailTable where account=? and groupId=? and emailType=1 ";
            cursor = db.rawQuery(sql, new String[]{account,groupId});
            while (cursor.moveToNext()) {
                count_t = cursor.getInt(cursor.getColumnIndex("number"));
            }
            cursor.close();
            db.close();
        }
        // The count>0 check keeps a group with no email-capable members from reading as fully
        // selected.
        if(count_t==count&&count>0){
            return true;
        }

        // Logged only on the false path, with the selected count rather than the total.
        Logger.log("devuser", "getMembersCount=" + count);
        return false;
    }

    /**
     * Applies the same two-count test as isEmailAllSelected to SMSType 1 rows and
     * sms_select_status. For example, 4 selected of 5 SMS-capable members gives false.
     */
    public boolean isSmsAllSelected(String account, String groupId) {
        int count = 0;
        int count_t = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String sql="SELECT count(name) AS number FROM AllGroupMemberSMSorEmailTable where account=? and groupId=? and SMSType=1 and sms_select_status=1";
            Cursor cursor = db.rawQuery(sql, new String[]{account,groupId});
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("number"));
            }
            cursor.close();

            sql="SELECT count(name) AS number FROM AllGroupMemberSMSorEmailTable where account=? and groupId=? and SMSType=1";
            cursor = db.rawQuery(sql, new String[]{account,groupId});
            while (cursor.moveToNext()) {
                count_t = cursor.getInt(cursor.getColumnIndex("number"));
            }
            cursor.close();
            db.close();
        }
        // As in the email version, equal counts only mean all are selected when at least one
        // SMS-capable row exists.
        if(count_t==count&&count>0){
            return true;
        }

        Logger.log("devuser", "getMembersCount=" + count);
        return false;
    }
    /**
     * Marks every email-capable member of the group as selected in one UPDATE, leaving rows with
     * other emailType values untouched. Afterwards isEmailAllSelected returns true whenever at
     * least one email-capable row exists.
     */
    public void selectAllEmailMembers(String account, String groupId) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues contentValues=new ContentValues();
            contentValues.put("email_select_status",1);
            db.update("AllGroupMemberSMSorEmailTable",contentValues,"account = ? and groupId=? and emailType=1", new String[]{account,groupId});
            db.close();
        }
    }
    /**
     * Sets sms_select_status to 1 on every SMSType 1 row of the group in one UPDATE, so
     * isSmsAllSelected then holds as long as such a row exists.
     */
    public void selectAllSmsMembers(String account, String groupId) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues contentValues=new ContentValues();
            contentValues.put("sms_select_status",1);
            db.update("AllGroupMemberSMSorEmailTable",contentValues,"account = ? and groupId=? and SMSType=1", new String[]{account,groupId});
            db.close();
        }
    }

    /**
     * Sets the email flag of one member, but only if that member's row has emailType 1; for any
     * other emailType the update matches no row and nothing changes. select_status is stored as
     * given, and the readers here treat 1 as selected.
     */
    public void setEmailSelectStatus(String account, String groupId,long userId,int select_status){
        synchronized(dbHelper){
            SQLiteDatabase db=dbHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("email_select_status", select_status);
            // userId is a long, so the appended text is a plain number; account and groupId stay
            // bound parameters.
            db.update("AllGroupMemberSMSorEmailTable", contentValues, "account = ? and groupId=? and emailType=1 and userId="+userId, new String[]{account, groupId});
            db.close();
        }
    }

    /**
     * Applies one email flag to each listed member, one UPDATE per member, inside a single
     * transaction so the list is written in one commit. Listed members outside the group, or
     * without emailType 1, match no row and are skipped.
     */
    public void updateEmailSelectStatusBatch(String account, String groupId,List<UserInfo> groupMmeberList,int select_status){
        synchronized(dbHelper){
            SQLiteDatabase db=dbHelper.getWritableDatabase();
           db.beginTransaction();
            for(int i=0;i<groupMmeberList.size();i++){
                UserInfo groupMemberInfo = groupMmeberList.get(i);
                ContentValues contentValues = new ContentValues();
                contentValues.put("email_select_status", select_status);
                // Each member's userId is appended as a number to its own WHERE clause, so the
                // number of UPDATE calls equals the list size, whether or not rows match.
                db.update("AllGroupMemberSMSorEmailTable", contentValues, "account = ? and groupId=? and emailType=1 and userId="+groupMemberInfo.getUserId(), new String[]{account, groupId});
            }
            db.setTransactionSuccessful();
            db.endTransaction();;
            db.close();
        }
    }

    /**
     * Runs the same UPDATE as setEmailSelectStatus, with the same emailType 1 condition and the
     * same effect.
     */
    public void setEmailSelectStatusForUser(String account, String groupId,long userId,int select_status){
        synchronized(dbHelper){
            SQLiteDatabase db=dbHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("email_select_status", select_status);
            db.update("AllGroupMemberSMSorEmailTable", contentValues, "account = ? and groupId=? and emailType=1 and userId="+userId, new String[]{account, groupId});
            db.close();
        }
    }

    /**
     * Stamps serVersion on every row of the group, so getMembersVersion returns it afterwards
     * whichever row SQLite yields first. A group with no rows is unaffected and still reads 0.
     */
    public void updateVersion(String account, String groupId, long serVersion) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("version", serVersion);
            db.update("AllGroupMemberSMSorEmailTable", contentValues, "account = ? and groupId=?", new String[]{account, groupId});
            db.close();
        }
    }

    /**
     * SMS counterpart of setEmailSelectStatus. Only a row with SMSType 1 can change, and
     * select_status is written exactly as passed.
     */
    public void setSmsSelectStatus(String account, String groupId,long userId,int select_status){
        synchronized(dbHelper){
            SQLiteDatabase db=dbHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("sms_select_status", select_status);
            db.update("AllGroupMemberSMSorEmailTable", contentValues, "account = ? and groupId=? and SMSType=1 and userId="+userId, new String[]{account, groupId});
            db.close();
        }
    }
    /**
     * Runs the same UPDATE as setSmsSelectStatus.
     */
    public void setSmsSelectStatusForUser(String account, String groupId,long userId,int select_status){
        synchronized(dbHelper){
            SQLiteDatabase db=dbHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("sms_select_status", select_status);
            db.update("AllGroupMemberSMSorEmailTable", contentValues, "account = ? and groupId=? and SMSType=1 and userId="+userId, new String[]{account, groupId});
            db.close();
        }
    }

    /**
     * Applies one SMS flag to each listed member, one UPDATE per member inside one transaction.
     * Members without SMSType 1 or outside the group match no row.
     */
    public void setSmsSelectStatusForList(String account, String groupId,List<UserInfo> list,int select_status){
        synchronized(dbHelper){
            SQLiteDatabase db=dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (int i=0;i<list.size();i++){
                    UserInfo userDate = list.get(i);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("sms_select_status", select_status);
                    db.update("AllGroupMemberSMSorEmailTable", contentValues, "account = ? and groupId=? and SMSType=1 and userId="+userDate.getUserId(), new String[]{account, groupId});
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }


    /**
     * Clears the email flag on every email-capable row of the group. Afterwards
     * countEmailSelectedMembers returns 0 and isEmailAllSelected returns false.
     */
    public void deselectAllEmailMembers(String account, String groupId) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues contentValues=new ContentValues();
            contentValues.put("email_select_status",0);
            db.update("AllGroupMemberSMSorEmailTable",contentValues,"account = ? and groupId=? and emailType=1", new String[]{account,groupId});
            db.close();
        }
    }
    /**
     * Clears sms_select_status on every SMSType 1 row of the group. Afterwards
     * getSelectedSmsUserIds returns an empty map.
     */
    public void deselectAllSmsMembers(String account, String groupId) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues contentValues=new ContentValues();
            contentValues.put("sms_select_status",0);
            db.update("AllGroupMemberSMSorEmailTable",contentValues,"account = ? and groupId=? and SMSType=1", new String[]{account,groupId});
            db.close();
        }
    }

    /**
     * Removes every row of the group for Constants.account, selection flags and version included.
     * getMembersVersion then returns 0 until insertMembers writes the group again.
     */
    public void deleteMembers(String groupId){
        synchronized(dbHelper){
            SQLiteDatabase db=dbHelper.getWritableDatabase();
            db.delete("AllGroupMemberSMSorEmailTable","account = ? and groupId=?",new String[]{Constants.account,groupId});
            db.close();
        }
    }

    /**
     * Lists every member of the group with no limit, or only those whose SMSType equals smsType
     * when it is non-zero, sorted by lowercased name. The 0 branch omits ASC, but ascending is
     * SQLite's default, so both branches sort alike. The selection flag is not read, so index is
     * left unset.
     */
    public List<UserInfo> getSmsTypeMembers(String account, String groupId,long smsType) {
        List<UserInfo> allMembers = new ArrayList<>();
        String sql="";
        if(smsType==0){
            sql = "select * from AllGroupMemberSMSorEmailTable where account=? and groupId=?  order by lower(name) ";
        }else {
            sql="select * from AllGroupMemberSMSorEmailTable where account=? and groupId=?  and SMSType="+smsType+" order by lower(name) ASC";
        }

        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{account, groupId});
            String name;
            String phone;
            long sms_type;
            long user_id;
            while (cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex("name"));
                user_id = cursor.getLong(cursor.getColumnIndex("userId"));
                phone = cursor.getString(cursor.getColumnIndex("phone"));
                // SMSType goes into lastMsgTime and the phone into avatar, so insertMembers can
                // write such an object back to the same columns.
                sms_type = cursor.getLong(cursor.getColumnIndex("SMSType"));
                UserInfo member = new UserInfo();
                member.setUserName(name);
                member.setUserId(user_id);
                member.setAvatar(phone);
                member.setLastMsgTime(sms_type);
                allMembers.add(member);
                Logger.log("devuser", "getAllMembers userId=" + user_id);
            }
            cursor.close();
            db.close();
        }
        return allMembers;
    }

    /**
     * Email counterpart of getSmsTypeMembers: every member when emailType is 0, otherwise only
     * rows with that exact emailType, with email in cover and emailType in joinTime and no limit.
     */
    public List<UserInfo> getEmailTypeMembers(String account, String groupId,long emailType) {
        List<UserInfo> allMembers = new ArrayList<>();
        String sql="";
        if(emailType==0){
            sql = "select * from AllGroupMemberSMSorEmailTable where account=? and groupId=?  order by lower(name) ASC  ";
        }else {
            sql="select * from AllGroupMemberSMSorEmailTable where account=? and groupId=?  and emailType="+emailType+" order by lower(name) ASC ";
        }

        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{account, groupId});
            String name;
            String cover;
            long email_type;
            long user_id;
            while (cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex("name"));
                user_id = cursor.getLong(cursor.getColumnIndex("userId"));
                cover = cursor.getString(cursor.getColumnIndex("email"));
                email_type = cursor.getLong(cursor.getColumnIndex("emailType"));
                UserInfo member = new UserInfo();
                member.setUserName(name);
                member.setUserId(user_id);
                member.setCover(cover);
                member.setJoinTime(email_type);
                allMembers.add(member);
                Logger.log("devuser", "getAllMembers userId=" + user_id);
            }
            cursor.close();
            db.close();
        }
        return allMembers;
    }

    /**
     * Returns up to maxLen members with both channels filled: phone and SMSType, email and
     * emailType. With maxLen 0 the list is empty.
     */
    public List<UserInfo> getMembersWithLimit(String account, String groupId, int maxLen) {
        List<UserInfo> allMembers = new ArrayList<>();
        String sql = "select * from AllGroupMemberSMSorEmailTable where account=? and groupId=?  order by lower(name) ASC limit " + maxLen;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{account, groupId});
            String name;
            String phone;
            String cover;
            long sms_type;
            long email_type;
            long user_id;
            int select_status;
            while (cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex("name"));
                user_id = cursor.getLong(cursor.getColumnIndex("userId"));
                phone = cursor.getString(cursor.getColumnIndex("phone"));
                cover = cursor.getString(cursor.getColumnIndex("email"));
                sms_type = cursor.getLong(cursor.getColumnIndex("SMSType"));
                email_type = cursor.getLong(cursor.getColumnIndex("emailType"));
                // Only the SMS flag is read, so index here reflects SMS selection;
                // getEmailMembersLimited is the getter that reports the email flag instead.
                select_status = cursor.getInt(cursor.getColumnIndex("sms_select_status"));
                UserInfo member = new UserInfo();
                member.setUserName(name);
                member.setUserId(user_id);
                member.setCover(cover);
                member.setIndex(select_status);
                member.setAvatar(phone);
                member.setJoinTime(email_type);
                member.setLastMsgTime(sms_type);
                allMembers.add(member);
                Logger.log("devuser", "getAllMembers userId=" + user_id);
            }
            cursor.close();
            db.close();
        }
        return allMembers;
    }
    /**
     * Finds members whose name contains searchName anywhere, using LIKE with % on both sides.
     * SQLite's LIKE ignores case for ASCII letters, and a % or _ inside searchName acts as a
     * wildcard. An empty searchName matches every row with a non-null name. Both phone and email
     * fields are filled, but no selection flag.
     */
    public List<UserInfo> searchMembers(String account, String groupId,String searchName) {
        List<UserInfo> allMembers = new ArrayList<>();
        String sql = "select * from AllGroupMemberSMSorEmailTable where account=? and groupId=? and name like ?  order by lower(name) ASC ";
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // The pattern is bound as a parameter, so quotes in searchName are matched as text. A
            // null searchName is concatenated as the four letters null, giving the pattern %null%.
            Cursor cursor = db.rawQuery(sql, new String[]{account, groupId, "%" + searchName + "%"});
            String name;
            String phone;
            String email;
            long sms_type;
            long email_type;
            long user_id;
            while (cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex("name"));
                user_id = cursor.getLong(cursor.getColumnIndex("userId"));
                phone = cursor.getString(cursor.getColumnIndex("phone"));
                sms_type = cursor.getLong(cursor.getColumnIndex("SMSType"));
                email = cursor.getString(cursor.getColumnIndex("email"));
                email_type = cursor.getLong(cursor.getColumnIndex("emailType"));
                UserInfo member = new UserInfo();
                member.setUserName(name);
                member.setUserId(user_id);
                member.setAvatar(phone);
                member.setCover(email);
                member.setJoinTime(email_type);
                member.setLastMsgTime(sms_type);
                allMembers.add(member);
                Logger.log("devuser", "getAllMembers userId=" + user_id);
            }
            cursor.close();
            db.close();
        }
        return allMembers;
    }

    /**
     * Counts every row of the group with a non-null name, whatever its channel, role or selection
     * state.
     */
    public int countMembers(String account, String groupId) {
        int count = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT count(name) AS number FROM AllGroupMemberSMSorEmailTable where account=? and groupId=?", new String[]{account,groupId});
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("number"));
            }
            cursor.close();
            db.close();
        }
        Logger.log("devuser", "getMembersCount=" + count);
        return count;
    }

    /**
     * Lists up to upper members with user_role_type 1, narrowed to rows whose emailType equals the
     * argument when it is non-zero. index carries email_select_status, so each member's 0 or 1
     * tells the caller which ones are selected.
     */
    public List<UserInfo> getEmailRoleMembers(String account, String groupId,int upper,long emailType) {
        List<UserInfo> allMembers = new ArrayList<>();
        String sql="";
        if(emailType==0){
            sql = "select * from AllGroupMemberSMSorEmailTable where account=? and groupId=? and user_role_type=1 order by lower(name) ASC limit "+upper;
        }else {
            sql="select * from AllGroupMemberSMSorEmailTable where account=? and groupId=? and user_role_type=1   and emailType="+emailType+" order by lower(name) ASC limit "+upper;
        }

        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{account, groupId});
            String name;
            String cover;
            long email_type;
            long user_id;
            int select_status;
            while (cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex("name"));
                user_id = cursor.getLong(cursor.getColumnIndex("userId"));
                cover = cursor.getString(cursor.getColumnIndex("email"));
                email_type = cursor.getLong(cursor.getColumnIndex("emailType"));
                select_status = cursor.getInt(cursor.getColumnIndex("email_select_status"));
                UserInfo member = new UserInfo();
                member.setUserName(name);
                member.setUserId(user_id);
                member.setIndex(select_status);
                member.setCover(cover);
                member.setJoinTime(email_type);
                allMembers.add(member);
                Logger.log("devuser", "getAllMembers userId=" + user_id);
            }
            cursor.close();
            db.close();
        }
        return allMembers;
    }

    /**
     * Runs a name search like searchMembers but restricted to user_role_type 1, filling only the
     * email fields. It applies no emailType filter, so its results can include rows that
     * getEmailRoleMembers with a non-zero emailType would exclude.
     */
    public List<UserInfo> searchEmailRoleMembers(String account, String groupId,String searchName) {
        List<UserInfo> allMembers = new ArrayList<>();
        String sql="select * from AllGroupMemberSMSorEmailTable where account=? and groupId=? and user_role_type=1 and name like ? order by lower(name) ASC";


        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{account, groupId, "%" + searchName + "%"});
            String name;
            String cover;
            long email_type;
            long user_id;
            while (cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex("name"));
                user_id = cursor.getLong(cursor.getColumnIndex("userId"));
                cover = cursor.getString(cursor.getColumnIndex("email"));
                email_type = cursor.getLong(cursor.getColumnIndex("emailType"));
                UserInfo member = new UserInfo();
                member.setUserName(name);
                member.setUserId(user_id);
                member.setCover(cover);
                member.setJoinTime(email_type);
                allMembers.add(member);
                Logger.log("devuser", "getAllMembers userId=" + user_id);
            }
            cursor.close();
            db.close();
        }
        return allMembers;
    }

    /**
     * Total behind getEmailRoleMembers for the same emailType, without the limit. With emailType
     * 0, every role-1 row with a name is counted.
     */
    public int countEmailRoleMembers(String account, String groupId,long emailType) {
        int count = 0;
        String  sql="";
        if(emailType==0){
            sql = "select  count(name) AS number  from AllGroupMemberSMSorEmailTable where account=? and groupId=? and user_role_type=1 order by lower(name) ASC";
        }else {
            sql="select  count(name) AS number  from AllGroupMemberSMSorEmailTable where account=? and groupId=? and user_role_type=1   and emailType="+emailType+" order by lower(name) ASC";
        }

        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{account, groupId});
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("number"));
            }
            cursor.close();
            db.close();
        }
        return count;
    }



    /**
     * Gives the same count as countEmailRoleMembers for the same arguments, built without the
     * ORDER BY.
     */
    public int countRoleMembers(String account, String groupId,long emailType) {
        int count = 0;

        String  sql="";
        if(emailType==0){
            sql = "select count(name) AS number   "+
                    " from AllGroupMemberSMSorEmailTable where account=? and groupId=?  and user_role_type=1";
        }else {
            sql="select count(name) AS number   "+
                    " from AllGroupMemberSMSorEmailTable where account=? and groupId=? and user_role_type=1 and emailType="+emailType;
        }

        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{account, groupId});
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("number"));
            }
            cursor.close();
            db.close();
        }

        return count;
    }

    /**
     * Lists up to maxLen members: all of them when emailType is 0, otherwise those with that
     * emailType, sorted by lowercased name. index carries email_select_status. For example,
     * emailType 1 and maxLen 20 with 50 matching rows returns the first 20 in that order.
     */
    public List<UserInfo> getEmailMembersLimited(String account, String groupId, int maxLen,long emailType) {
        List<UserInfo> allMembers = new ArrayList<>();
        String sql="";
        if(emailType==0){
            sql = "select * from AllGroupMemberSMSorEmailTable where account=? and groupId=?  order by lower(name) ASC limit " + maxLen;
        }else {
            sql="select * from AllGroupMemberSMSorEmailTable where account=? and groupId=?  and emailType="+emailType+" order by lower(name) ASC limit " + maxLen;
        }

        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{account, groupId});
            String name;
            String cover;
            long email_type;
            long user_id;
            int select_status;
            while (cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex("name"));
                user_id = cursor.getLong(cursor.getColumnIndex("userId"));
                cover = cursor.getString(cursor.getColumnIndex("email"));
                email_type = cursor.getLong(cursor.getColumnIndex("emailType"));
                select_status = cursor.getInt(cursor.getColumnIndex("email_select_status"));
                UserInfo member = new UserInfo();
                member.setUserName(name);
                member.setIndex(select_status);
                member.setUserId(user_id);
                member.setCover(cover);
                member.setJoinTime(email_type);
                allMembers.add(member);
                Logger.log("devuser", "getAllMembers userId=" + user_id);
            }
            cursor.close();
            db.close();
        }
        return allMembers;
    }
    /**
     * Performs the same substring name search as searchMembers over the whole group, filling only
     * the name, id, email and emailType fields.
     */
    public List<UserInfo> searchEmailMembers(String account, String groupId,String searchName) {
        List<UserInfo> allMembers = new ArrayList<>();
        String sql = "select * from AllGroupMemberSMSorEmailTable where account=? and groupId=? and name like ?  order by lower(name) ASC";
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{account, groupId, "%" + searchName + "%"});
            String name;
            String cover;
            long email_type;
            long user_id;
            while (cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex("name"));
                user_id = cursor.getLong(cursor.getColumnIndex("userId"));
                cover = cursor.getString(cursor.getColumnIndex("email"));
                email_type = cursor.getLong(cursor.getColumnIndex("emailType"));
                UserInfo member = new UserInfo();
                member.setUserName(name);
                member.setUserId(user_id);
                member.setCover(cover);
                member.setJoinTime(email_type);
                allMembers.add(member);
                Logger.log("devuser", "getAllMembers userId=" + user_id);
            }
            cursor.close();
            db.close();
        }
        return allMembers;
    }

    /**
     * Total behind getEmailMembersLimited for the same emailType, without the limit. The ORDER BY
     * does not change the single count row.
     */
    public int countEmailMembers(String account, String groupId,long emailType) {
        int count = 0;
        String sql="";
        if(emailType==0){
            sql = "select count(name) AS number "+
                    " from AllGroupMemberSMSorEmailTable where account=? and groupId=?  order by lower(name) ASC  ";
        }else {
            sql="select count(name) AS number "+
                    " from AllGroupMemberSMSorEmailTable where account=? and groupId=?  and emailType="+emailType+" order by lower(name) ASC  ";
        }

        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{account, groupId});
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("number"));
            }
            cursor.close();
            db.close();
        }
        return count;
    }
    /**
     * Gives the same count as countEmailMembers, built without the ORDER BY. An emailType of 0
     * again counts the whole group.
     */
    public int countEmailMembersUnordered(String account, String groupId,long emailType) {
        int count = 0;
        String sql="";
        if(emailType==0){
            sql = "select count(name) AS number "+
                    "   from AllGroupMemberSMSorEmailTable where account=? and groupId=?  ";
        }else {
            sql="select count(name) AS number "+
                    "   from AllGroupMemberSMSorEmailTable where account=? and groupId=?  and emailType="+emailType;
        }

        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{account, groupId});
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("number"));
            }
            cursor.close();
            db.close();
        }
        return count;
    }

    /**
     * Uses the same filter as countEmailSelectedMembers and the first count in isEmailAllSelected,
     * so the three agree, and it also logs the number.
     */
    public int countSelectedEmailMembers(String account, String groupId) {
        int count = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String sql="SELECT count(name) AS number FROM AllGroupMemberSMSorEmailTable where account=? and groupId=? and emailType=1 and email_select_status=1";
            Cursor cursor = db.rawQuery(sql, new String[]{account,groupId});
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("number"));
            }
            cursor.close();
            db.close();
        }
        Logger.log("devuser", "getMembersCount=" + count);
        return count;
    }

    /**
     * Email counterpart of getSelectedSmsUserIds: ids of selected, email-capable members keyed by
     * their decimal text, so 7 becomes "7" -> 7L. Nothing selected gives an empty map.
     */
    public HashMap<String, Long> getEmailSelectedUserIds(String account, String groupId) {
        HashMap<String, Long> SMSSelectIds = new HashMap<>();
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String sql="SELECT userId FROM AllGroupMemberSMSorEmailTable where account=? and groupId=? and emailType=1 and email_select_status=1";
            Cursor cursor = db.rawQuery(sql, new String[]{account,groupId});
            long userId;
            while (cursor.moveToNext()) {
                long iid = cursor.getLong(cursor.getColumnIndex("userId"));
                userId=iid;
                SMSSelectIds.put(userId+"",userId);
            }
            cursor.close();
            db.close();
        }
        Logger.log("devuser", "getSMSSelectIds=" + SMSSelectIds.size());
        return SMSSelectIds;
    }

    /**
     * Counts rows whose emailType is exactly 2. This matches countEmailMembersUnordered called
     * with emailType 2.
     */
    public int countEmailTypeTwoMembers(String account, String groupId) {
        int count = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String sql="SELECT count(name) AS number FROM AllGroupMemberSMSorEmailTable where account=? and groupId=? and emailType=2";
            Cursor cursor = db.rawQuery(sql, new String[]{account,groupId});
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("number"));
            }
            cursor.close();
            db.close();
        }
        Logger.log("devuser", "getMembersCount=" + count);
        return count;
    }


    /**
     * Counts rows whose SMSType is exactly 2, the same number countSmsMembersUnordered returns for
     * sms_type 2.
     */
    public int countSmsTypeTwoMembers(String account, String groupId) {
        int count = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String sql = "SELECT count(name) AS number FROM AllGroupMemberSMSorEmailTable where account=? and groupId=? and SMSType=2";
            Cursor cursor = db.rawQuery(sql, new String[]{account,groupId});
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("number"));
            }
            cursor.close();
            db.close();
        }
        Logger.log("devuser", "getMembersCount=" + count);
        return count;
    }

    /**
     * SMS counterpart of getEmailRoleMembers: up to upper role-1 members, narrowed to the given
     * SMSType when it is non-zero. index carries sms_select_status.
     */
    public List<UserInfo> getRoleSmsMembers(String account, String groupId,int upper,long smsType) {
        List<UserInfo> allMembers = new ArrayList<>();
        String sql="";
        if(smsType==0){
            sql = "select * from AllGroupMemberSMSorEmailTable where account=? and groupId=? and user_role_type=1 order by lower(name) ASC limit "+upper;
        }else {
            sql="select * from AllGroupMemberSMSorEmailTable where account=? and groupId=? and user_role_type=1  and SMSType="+smsType+" order by lower(name) ASC limit "+upper;
        }

        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{account, groupId});
            String name;
            String phone;
            long sms_type;
            long user_id;
            int select_status;
            while (cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex("name"));
                user_id = cursor.getLong(cursor.getColumnIndex("userId"));
                phone = cursor.getString(cursor.getColumnIndex("phone"));
                sms_type = cursor.getLong(cursor.getColumnIndex("SMSType"));
                select_status = cursor.getInt(cursor.getColumnIndex("sms_select_status"));
                UserInfo member = new UserInfo();
                member.setUserName(name);
                member.setUserId(user_id);
                member.setIndex(select_status);
                member.setAvatar(phone);
                member.setLastMsgTime(sms_type);
                allMembers.add(member);
                Logger.log("devuser", "getAllMembers userId=" + user_id);
            }
            cursor.close();
            db.close();
        }
        return allMembers;
    }
    /**
     * Runs a name search over role-1 members, filling phone and SMSType only. No SMSType filter is
     * applied, so members without SMS reach can appear.
     */
    public List<UserInfo> searchRoleSmsMembers(String account, String groupId,String searchName) {
        List<UserInfo> allMembers = new ArrayList<>();
        String sql="select * from AllGroupMemberSMSorEmailTable where account=? and groupId=? and user_role_type=1 and name like ? order by lower(name) ASC";



        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{account, groupId, "%" + searchName + "%"});
            String name;
            String phone;
            long sms_type;
            long user_id;
            while (cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex("name"));
                user_id = cursor.getLong(cursor.getColumnIndex("userId"));
                phone = cursor.getString(cursor.getColumnIndex("phone"));
                sms_type = cursor.getLong(cursor.getColumnIndex("SMSType"));
                UserInfo member = new UserInfo();
                member.setUserName(name);
                member.setUserId(user_id);
                member.setAvatar(phone);
                member.setLastMsgTime(sms_type);
                allMembers.add(member);
                Logger.log("devuser", "getAllMembers userId=" + user_id);
            }
            cursor.close();
            db.close();
        }
        return allMembers;
    }

    /**
     * Total behind getRoleSmsMembers for the same smsType, without the limit. With smsType 0,
     * every role-1 row with a name is counted.
     */
    public int countSmsRoleMembers(String account, String groupId,long smsType) {
        int count = 0;

        String sql="";
        if(smsType==0){
            sql = "select count(name) AS number from AllGroupMemberSMSorEmailTable where account=? and groupId=? and user_role_type=1 order by lower(name) ASC  ";
        }else {
            sql="select count(name) AS number from AllGroupMemberSMSorEmailTable where account=? and groupId=? and user_role_type=1  and SMSType="+smsType+" order by lower(name) ASC  ";
        }

        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{account, groupId});
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("number"));
            }
            cursor.close();
            db.close();
        }

        return count;
    }
    /**
     * Gives the same count as countSmsRoleMembers for the same arguments, built without the ORDER
     * BY.
     */
    public int countSmsRoleMembersPlain(String account, String groupId,long smsType) {
        int count = 0;

        String  sql="";
        if(smsType==0){
            sql = "select count(name) AS number   "+
                    " from AllGroupMemberSMSorEmailTable where account=? and groupId=?  and user_role_type=1";
        }else {
            sql="select count(name) AS number   "+
                    " from AllGroupMemberSMSorEmailTable where account=? and groupId=? and user_role_type=1 and SMSType="+smsType;
        }

        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{account, groupId});
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("number"));
            }
            cursor.close();
            db.close();
        }

        return count;
    }

    /**
     * Lists up to maxLen members: all when smsType is 0, otherwise those with that SMSType, sorted
     * by lowercased name. index carries sms_select_status, so selected members come back with 1.
     */
    public List<UserInfo> getSmsMembersLimited(String account, String groupId, int maxLen,long smsType) {
        List<UserInfo> allMembers = new ArrayList<>();
        String sql="";
        if(smsType==0){
            sql = "select * from AllGroupMemberSMSorEmailTable where account=? and groupId=?  order by lower(name) ASC limit " + maxLen;
        }else {
            sql="select * from AllGroupMemberSMSorEmailTable where account=? and groupId=?  and SMSType="+smsType+" order by lower(name) ASC limit " + maxLen;
        }

        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{account, groupId});
            String name;
            String phone;
            long sms_type;
            long user_id;
            int select_status;
            while (cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex("name"));
                user_id = cursor.getLong(cursor.getColumnIndex("userId"));
                phone = cursor.getString(cursor.getColumnIndex("phone"));
                sms_type = cursor.getLong(cursor.getColumnIndex("SMSType"));
                select_status = cursor.getInt(cursor.getColumnIndex("sms_select_status"));
                UserInfo member = new UserInfo();
                member.setUserName(name);
                member.setUserId(user_id);
                member.setIndex(select_status);
                member.setAvatar(phone);
                member.setLastMsgTime(sms_type);
                allMembers.add(member);
                Logger.log("devuser", "getAllMembers userId=" + user_id);
            }
            cursor.close();
            db.close();
        }
        return allMembers;
    }

    /**
     * Performs the same substring name search as searchMembers over the whole group, but fills
     * only the SMS side (phone in avatar, SMSType in lastMsgTime) and no selection flag.
     */
    public List<UserInfo> searchSmsMembers(String account, String groupId,String searchName) {
        List<UserInfo> allMembers = new ArrayList<>();
        String sql = "select * from AllGroupMemberSMSorEmailTable where account=? and groupId=? and name like ?  order by lower(name) ASC ";
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{account, groupId, "%" + searchName + "%"});
            String name;
            String phone;
            long sms_type;
            long user_id;
            while (cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex("name"));
                user_id = cursor.getLong(cursor.getColumnIndex("userId"));
                phone = cursor.getString(cursor.getColumnIndex("phone"));
                sms_type = cursor.getLong(cursor.getColumnIndex("SMSType"));
                UserInfo member = new UserInfo();
                member.setUserName(name);
                member.setUserId(user_id);
                member.setAvatar(phone);
                member.setLastMsgTime(sms_type);
                allMembers.add(member);
                Logger.log("devuser", "getAllMembers userId=" + user_id);
            }
            cursor.close();
            db.close();
        }
        return allMembers;
    }

}
