/*
 * Keeps a local SQLite copy of each group's member list, per account, in specialGroupMemberTable,
 * and stages membership edits on it. Each row holds two views of a member: the committed one
 * (isAddToMembers=1 and memberRole) and a pending one (isModifyDelete and modiftMemberRole, where
 * -1 means no pending role change). Methods with a modify flag read the pending view and the
 * others read the committed view, while getChangedMembers collects the difference between the two.
 * Each query or update method takes the helper's monitor, opens the database, runs its statements
 * and closes the database before releasing the lock, so calls from different threads run one at a
 * time.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallania.android.mobile_emergency.app.entity.ProfileInfo;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

/**
 * Rows are matched on account, groupId and userId. userId is stored as an integer, so string ids
 * are compared through CAST(? AS INTEGER), which lets "0042" and "42" reach the same row.
 */
public class GroupMemberDao2 {
    /**
     * Shared helper whose monitor serialises every read and write in this class. Holding it across
     * open, query and close keeps one method from closing the database while another method here
     * is still reading it.
     */
    private CrisisDbHelper dbHelper ;
    public GroupMemberDao2(){

        // Uses the application instance rather than any caller's context. The lock only
        // coordinates separate GroupMemberDao2 objects if getInstance hands back the same helper
        // each time.
        dbHelper = CrisisDbHelper.getInstance(MyApplication.getInstance());
    };

    /**
     * Removes every row of the group for this account, whether committed, staged or marked. No
     * transaction is used, but a single delete statement is atomic on its own.
     */
    public void deleteAllMembers(String account ,String groupId) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("specialGroupMemberTable", "account = ? and groupId=?", new String[]{account,groupId});
            db.close();
        }
    }
    /**
     * Returns only committed members; staged rows (isAddToMembers NULL), pending roles and
     * deletion marks are ignored. Rows get sortID 1 for a nonzero role and 2 for role 0 when
     * inserted, so managers come first and each block is sorted case-insensitively by name. For
     * example, roles 0 "alice", 3 "Bob" and 1 "carl" come back as Bob, carl, alice.
     */
    public List<ProfileInfo> getMembers(String account,String groupId){
        List<ProfileInfo> groupList = new ArrayList<>();
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from specialGroupMemberTable where account=? and groupId=? and isAddToMembers=1 order by sortID,lower(name) ASC", new String[]{account, groupId});
            while (cursor.moveToNext()) {
                ProfileInfo group = null;
                String name = cursor.getString(cursor.getColumnIndex("name"));
                long userId = cursor.getLong(cursor.getColumnIndex("userId"));
                int memberRole = cursor.getInt(cursor.getColumnIndex("memberRole"));
                String first = cursor.getString(cursor.getColumnIndex("firstName"));
                String last = cursor.getString(cursor.getColumnIndex("lastName"));
                String editauth = cursor.getString(cursor.getColumnIndex("editauth"));
                String version = cursor.getString(cursor.getColumnIndex("version"));
                group = new ProfileInfo();
                int modifiedRole = cursor.getInt(cursor.getColumnIndex("modiftMemberRole"));
                group.setName(name);
                group.setFirstName(first);
                group.setLastName(last);
                // The integer id is turned back into a String, so a member stored with 0 at insert
                // time comes back as "0".
                group.setUserId(userId + "");
                group.setEditAuth(editauth);
                group.setVersion(version);
                group.setMemberRole(memberRole);
                // Any nonzero role counts as manager; only role 0 is an ordinary member. The same
                // rule is used by the other readers below.
                if (memberRole == 0) {
                    group.setManager(false);
                } else {
                    group.setManager(true);
                }
                Logger.log("tracer", "getAllMembers userId=" + userId);
                groupList.add(group);
            }
            cursor.close();
            db.close();

        }
        return groupList;
    }
    /**
     * Builds the list of edits in three passes appended to one list: members added during editing,
     * then committed members marked for deletion, then committed members whose pending role
     * differs. The three filters are disjoint on isAddToMembers and isModifyDelete, so no row
     * appears twice. The account is read from Constants.account at call time rather than from a
     * parameter.
     */
    public List<ProfileInfo> getChangedMembers(String groupId){
        List<ProfileInfo> groupList = new ArrayList<>();
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // members added during editing
            Cursor cursor = db.rawQuery("select * from specialGroupMemberTable where account=? and groupId=? and isAddToMembers is NULL and isModifyDelete=0", new String[]{Constants.account,groupId});
            while (cursor.moveToNext()) {
                ProfileInfo group = null;
                String name = cursor.getString(cursor.getColumnIndex("name"));
                long userId = cursor.getLong(cursor.getColumnIndex("userId"));
                int memberRole = cursor.getInt(cursor.getColumnIndex("memberRole"));
                String first = cursor.getString(cursor.getColumnIndex("firstName"));
                String last = cursor.getString(cursor.getColumnIndex("lastName"));
                String editauth = cursor.getString(cursor.getColumnIndex("editauth"));
                String version = cursor.getString(cursor.getColumnIndex("version"));
                group = new ProfileInfo();
                int modifiedRole = cursor.getInt(cursor.getColumnIndex("modiftMemberRole"));
                // -1 means the role was not modified
                if (modifiedRole==-1){
                    modifiedRole = memberRole;
                }
                group.setName(name);
                group.setFirstName(first);
                group.setLastName(last);
                group.setUserId(userId+"");
                group.setEditAuth(editauth);
                group.setVersion(version);
                // Added members report their pending role as memberRole. For example, memberRole 0
                // with modiftMemberRole -1 stays 0, while modiftMemberRole 2 gives role 2 and
                // manager status.
                group.setMemberRole(modifiedRole);
                if (modifiedRole==0){
                    group.setManager(false);
                }else {
                    group.setManager(true);
                }
                Logger.log("tracer","getAllMembers userId="+userId);
                groupList.add(group);
                Logger.log("tracer","getAddedsql name="+name+"modiftMemberRole="+modifiedRole);
            }
            cursor.close();

            // existing members marked for deletion
            Cursor cursor2 = db.rawQuery("select * from specialGroupMemberTable where account=? and groupId=? and isAddToMembers=1 and isModifyDelete=1", new String[]{Constants.account,groupId});
            while (cursor2.moveToNext()) {
                ProfileInfo group = null;
                String name = cursor2.getString(cursor2.getColumnIndex("name"));
                long userId = cursor2.getLong(cursor2.getColumnIndex("userId"));
                int memberRole = cursor2.getInt(cursor2.getColumnIndex("memberRole"));
                String first = cursor2.getString(cursor2.getColumnIndex("firstName"));
                String last = cursor2.getString(cursor2.getColumnIndex("lastName"));
                String editauth = cursor2.getString(cursor2.getColumnIndex("editauth"));
                String version = cursor2.getString(cursor2.getColumnIndex("version"));
                group = new ProfileInfo();
                int modifiedRole = cursor2.getInt(cursor2.getColumnIndex("modiftMemberRole"));
                group.setName(name);
                group.setFirstName(first);
                group.setLastName(last);
                group.setUserId(userId+"");
                group.setEditAuth(editauth);
                group.setVersion(version);
                // Members marked for deletion are reported with their committed role, not any
                // pending one.
                group.setMemberRole(memberRole);
                if (memberRole==0){
                    group.setManager(false);
                }else {
                    group.setManager(true);
                }
                Logger.log("tracer","getAllMembers userId="+userId);
                groupList.add(group);
                Logger.log("tracer","getDeletesql name="+name);
            }
            cursor2.close();

            // existing members whose role was changed
            Cursor cursor3 = db.rawQuery("select * from specialGroupMemberTable where account=? and groupId=? and isAddToMembers=1 and isModifyDelete=0 and memberRole!=modiftMemberRole and modiftMemberRole is NOT NULL and modiftMemberRole!=-1", new String[]{Constants.account,groupId});
            while (cursor3.moveToNext()) {
                ProfileInfo group = null;
                String name = cursor3.getString(cursor3.getColumnIndex("name"));
                long userId = cursor3.getLong(cursor3.getColumnIndex("userId"));
                int memberRole = cursor3.getInt(cursor3.getColumnIndex("memberRole"));
                String first = cursor3.getString(cursor3.getColumnIndex("firstName"));
                String last = cursor3.getString(cursor3.getColumnIndex("lastName"));
                String editauth = cursor3.getString(cursor3.getColumnIndex("editauth"));
                String version = cursor3.getString(cursor3.getColumnIndex("version"));
                group = new ProfileInfo();
                int modifiedRole = cursor3.getInt(cursor3.getColumnIndex("modiftMemberRole"));
                if (modifiedRole==-1){
                    modifiedRole = memberRole;
                }
                group.setName(name);
                group.setFirstName(first);
                group.setLastName(last);
                group.setUserId(userId+"");
                group.setEditAuth(editauth);
                group.setVersion(version);
                // NULL and -1 are both excluded by the query, so only a real change is listed.
                // memberRole 0 with modiftMemberRole 2 is listed with role 2, and memberRole 2
                // with modiftMemberRole 2 is not listed.
                group.setMemberRole(modifiedRole);
                if (modifiedRole==0){
                    group.setManager(false);
                }else {
                    group.setManager(true);
                }
                Logger.log("tracer","getAllMembers userId="+userId);
                groupList.add(group);
                Logger.log("tracer","getModifysql name="+name+"modiftMemberRole="+modifiedRole);
            }
            cursor3.close();
            // Closed once after all three cursors, because the three queries share one open
            // database.
            db.close();

        }
        Logger.log("tracer","getChangedMembersList.size="+groupList.size());
        return groupList;
    }

    /**
     * Returns committed members with role 0, plus any committed member whose userId is in ids,
     * whatever its role. Each id adds one bound placeholder instead of being spliced into the SQL
     * text. With ids ["5","7"] the filter becomes ( memberRole=0  or userId=CAST(? AS INTEGER) or
     * userId=CAST(? AS INTEGER)) with arguments account, groupId, "5", "7". A null or empty ids
     * list leaves only the role-0 members.
     */
    public List<ProfileInfo> getChatMembers(String account,String groupId,List<String> ids){
        List<ProfileInfo> groupList = new ArrayList<>();
        String sql = "select * from specialGroupMemberTable where account=? and groupId=? and isAddToMembers=1 and memberRole=0";
        List<String> args = new ArrayList<>();
        args.add(account);
        args.add(groupId);
        if (ids!=null&&ids.size()>0){
            // Accumulates the OR terms. Placeholders must stay in the same order as the ids
            // appended to args, since binding is positional.
            String username = "";
            for (int j=0;j<ids.size();j++){
                String userId = ids.get(j);
                username += " or userId=CAST(? AS INTEGER)";
                args.add(userId);
            }
            sql = "select * from specialGroupMemberTable where account=? and groupId=? and isAddToMembers=1 and ( memberRole=0 "+username+")";
        }
        Logger.log("tracer","getChatMemberMembersList sql="+sql);
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // ORDER BY is appended after the optional parenthesised OR group, so the filter is
            // complete before it. Results are ordered by lowercase name only, with no sortID
            // grouping.
            Cursor cursor = db.rawQuery(sql + "  order by lower(name) ASC", args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                ProfileInfo group = null;
                String name = cursor.getString(cursor.getColumnIndex("name"));
                long userId = cursor.getLong(cursor.getColumnIndex("userId"));
                int memberRole = cursor.getInt(cursor.getColumnIndex("memberRole"));
                String first = cursor.getString(cursor.getColumnIndex("firstName"));
                String last = cursor.getString(cursor.getColumnIndex("lastName"));
                String editauth = cursor.getString(cursor.getColumnIndex("editauth"));
                String version = cursor.getString(cursor.getColumnIndex("version"));
                group = new ProfileInfo();
                int modifiedRole = cursor.getInt(cursor.getColumnIndex("modiftMemberRole"));
                group.setName(name);
                group.setFirstName(first);
                group.setLastName(last);
                group.setUserId(userId + "");
                group.setEditAuth(editauth);
                group.setVersion(version);
                group.setMemberRole(memberRole);
                if (memberRole == 0) {
                    group.setManager(false);
                } else {
                    group.setManager(true);
                }
                Logger.log("tracer", "getAllMembers userId=" + userId);
                groupList.add(group);
            }
            cursor.close();
            db.close();
        }
        return groupList;
    }

    /**
     * Counts committed rows (isAddToMembers=1) whose name is not NULL, since count(name) skips
     * NULLs; pending edits are not reflected. An aggregate query yields exactly one row, so the
     * loop reads once, and an empty group gives 0.
     */
    public int getMembersCount(String account,String groupId){
        int count=0;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT count(name) AS number FROM specialGroupMemberTable where account=? and groupId=? and isAddToMembers=1", new String[]{account,groupId});
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("number"));
            }
            cursor.close();
            db.close();

        }
        Logger.log("tracer","getMembersCount="+count);
        return count;
    }

    /**
     * Returns the member only if it qualifies as a manager, otherwise null. Without modify, it
     * needs a committed row with a nonzero committed role. With modify, it needs a row not marked
     * for deletion whose modiftMemberRole is not 0 (a value of -1 passes this test); rows staged
     * during editing also count, because isAddToMembers is not checked. If several rows match, the
     * last one read wins.
     */
    public ProfileInfo findMember(String groupId,String userId,boolean modify){

        ProfileInfo group = null;
        String sql = "select * from specialGroupMemberTable where account=? and groupId=? and isAddToMembers=1 and memberRole!=0 and userId=CAST(? AS INTEGER)";
        if(modify){
            sql = "select * from specialGroupMemberTable where account=? and groupId=? and isModifyDelete=0 and modiftMemberRole!=0 and userId=CAST(? AS INTEGER)";
        }
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // The account comes from Constants.account, not a parameter.
            Cursor cursor = db.rawQuery(sql, new String[]{Constants.account, groupId, userId});
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                long memberUserId = cursor.getLong(cursor.getColumnIndex("userId"));
                int memberRole = cursor.getInt(cursor.getColumnIndex("memberRole"));
                String first = cursor.getString(cursor.getColumnIndex("firstName"));
                String last = cursor.getString(cursor.getColumnIndex("lastName"));
                String editauth = cursor.getString(cursor.getColumnIndex("editauth"));
                String version = cursor.getString(cursor.getColumnIndex("version"));
                group = new ProfileInfo();
                int modifiedRole = cursor.getInt(cursor.getColumnIndex("modiftMemberRole"));
                if (modifiedRole==-1){
                    modifiedRole = memberRole;
                }
                group.setName(name);
                group.setFirstName(first);
                group.setLastName(last);
                group.setUserId(memberUserId+"");
                group.setEditAuth(editauth);
                group.setVersion(version);
                // The role is first set from the committed value and then overwritten by the
                // branch below, which takes the pending role only in modify mode. Manager status
                // still follows the committed role.
                group.setMemberRole(memberRole);
                if (modify){
                    group.setMemberRole(modifiedRole);
                }else {
                    group.setMemberRole(memberRole);
                }
                // Carries the effective pending role, with -1 already replaced by memberRole
                // above.
                group.setModifiedMemberRole(modifiedRole);
                if (memberRole==0){
                    group.setManager(false);
                }else {
                    group.setManager(true);
                }
                Logger.log("tracer","getAllMembers userId="+memberUserId);
            }
            cursor.close();
            db.close();

        }

        return group;
    }


    /**
     * Returns at most limit managers (nonzero role). limit is concatenated as an int, so it cannot
     * alter the SQL, and SQLite treats a negative LIMIT as no limit. Without modify, it lists
     * committed members by lowercase name. With modify, it lists rows not marked for deletion
     * whose effective role is nonzero, grouped by sortID before name. Here memberRole always holds
     * the committed role, and the pending role goes only to modifiedMemberRole.
     */
    public List<ProfileInfo> getMembersLimit(String account,String groupId,int limit,boolean modify){
        List<ProfileInfo> groupList = new ArrayList<>();
        String sql = "select * from specialGroupMemberTable where account=? and groupId=? and isAddToMembers=1 and memberRole!=0  order by lower(name) ASC limit "+limit;
        if(modify){
            // The effective role is modiftMemberRole, or memberRole when modiftMemberRole is -1.
            // memberRole 2 with pending -1 is included, memberRole 2 with pending 0 is excluded,
            // and memberRole 0 with pending 3 is included.
            sql = "select * from specialGroupMemberTable where account=? and groupId=? and isModifyDelete=0 and " +
                    "( (memberRole!=0 and modiftMemberRole=-1) or (modiftMemberRole!=0 and modiftMemberRole!=-1 ))  " +
                    "order by sortID,lower(name) ASC limit "+limit;
        }
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{account, groupId});
            while (cursor.moveToNext()) {
                ProfileInfo group = null;
                String name = cursor.getString(cursor.getColumnIndex("name"));
                long userId = cursor.getLong(cursor.getColumnIndex("userId"));
                int memberRole = cursor.getInt(cursor.getColumnIndex("memberRole"));
                String first = cursor.getString(cursor.getColumnIndex("firstName"));
                String last = cursor.getString(cursor.getColumnIndex("lastName"));
                String editauth = cursor.getString(cursor.getColumnIndex("editauth"));
                String version = cursor.getString(cursor.getColumnIndex("version"));
                group = new ProfileInfo();
                int modifiedRole = cursor.getInt(cursor.getColumnIndex("modiftMemberRole"));
                if (modifiedRole==-1){
                    modifiedRole = memberRole;
                }
                group.setName(name);
                group.setFirstName(first);
                group.setLastName(last);
                group.setUserId(userId+"");
                group.setEditAuth(editauth);
                group.setVersion(version);
                group.setMemberRole(memberRole);
                group.setModifiedMemberRole(modifiedRole);
                if (memberRole==0){
                    group.setManager(false);
                }else {
                    group.setManager(true);
                }
                Logger.log("tracer","getAllMembers userId="+userId);
                groupList.add(group);
            }
            cursor.close();
            db.close();

        }
        return groupList;
    }

    /**
     * Uses the same filters and ordering as getMembersLimit, without a cap. Here memberRole
     * follows the modify flag, so in modify mode the pending role appears in both memberRole and
     * modifiedMemberRole, while isManager still reflects the committed role.
     */
    public List<ProfileInfo> getManagerMembers(String account,String groupId,boolean modify){
        List<ProfileInfo> groupList = new ArrayList<>();
        String sql = "select * from specialGroupMemberTable where account=? and groupId=? and isAddToMembers=1 and memberRole!=0  order by lower(name) ASC";
        if(modify){
            sql = "select * from specialGroupMemberTable where account=? and groupId=? and isModifyDelete=0 and " +
                    "( (memberRole!=0 and modiftMemberRole=-1) or (modiftMemberRole!=0 and modiftMemberRole!=-1 ))  " +
                    "order by sortID,lower(name) ASC";
        }
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{account, groupId});
            while (cursor.moveToNext()) {
                ProfileInfo group = null;
                String name = cursor.getString(cursor.getColumnIndex("name"));
                long userId = cursor.getLong(cursor.getColumnIndex("userId"));
                int memberRole = cursor.getInt(cursor.getColumnIndex("memberRole"));
                String first = cursor.getString(cursor.getColumnIndex("firstName"));
                String last = cursor.getString(cursor.getColumnIndex("lastName"));
                String editauth = cursor.getString(cursor.getColumnIndex("editauth"));
                String version = cursor.getString(cursor.getColumnIndex("version"));
                group = new ProfileInfo();
                int modifiedRole = cursor.getInt(cursor.getColumnIndex("modiftMemberRole"));
                if (modifiedRole==-1){
                    modifiedRole = memberRole;
                }
                group.setName(name);
                group.setFirstName(first);
                group.setLastName(last);
                group.setUserId(userId+"");
                group.setEditAuth(editauth);
                group.setVersion(version);
                Logger.log("tracer","getManagerMembersList modiftMemberRole="+modifiedRole+"roleType="+memberRole);
                if (modify){
                    group.setMemberRole(modifiedRole);
                }else {
                    group.setMemberRole(memberRole);
                }
                group.setModifiedMemberRole(modifiedRole);
                if (memberRole==0){
                    group.setManager(false);
                }else {
                    group.setManager(true);
                }
                Logger.log("tracer","getAllMembers userId="+userId);
                groupList.add(group);
            }
            cursor.close();
            db.close();

        }
        return groupList;
    }

    /**
     * Looks up one row by account, group and user with no membership or deletion filter, so staged
     * and marked rows are returned too. When nothing matches, it returns the fresh ProfileInfo
     * created below, so the result is never null.
     */
    public ProfileInfo getMember(String account, String groupId,String userId){
        Logger.log("tracer","groupId="+groupId+"userId="+userId);
        ProfileInfo group = new ProfileInfo();
        String sql = "select * from specialGroupMemberTable where account=? and groupId=? and userId=CAST(? AS INTEGER)";
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{account, groupId, userId});
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                long userId1 = cursor.getLong(cursor.getColumnIndex("userId"));
                int memberRole = cursor.getInt(cursor.getColumnIndex("memberRole"));
                String first = cursor.getString(cursor.getColumnIndex("firstName"));
                String last = cursor.getString(cursor.getColumnIndex("lastName"));
                String editauth = cursor.getString(cursor.getColumnIndex("editauth"));
                String version = cursor.getString(cursor.getColumnIndex("version"));
                group = new ProfileInfo();
                int modifiedRole = cursor.getInt(cursor.getColumnIndex("modiftMemberRole"));
                if (modifiedRole==-1){
                    modifiedRole = memberRole;
                }
                group.setName(name);
                group.setFirstName(first);
                group.setLastName(last);
                group.setUserId(userId1+"");
                group.setEditAuth(editauth);
                group.setVersion(version);
                group.setMemberRole(memberRole);
                group.setModifiedMemberRole(modifiedRole);
                if (memberRole==0){
                    group.setManager(false);
                }else {
                    group.setManager(true);
                }
                Logger.log("tracer","getAllMembers userId="+userId1);
            }
            cursor.close();
            db.close();

        }

        return group;
    }

    /**
     * Counterpart of getMembersLimit for ordinary members (effective role 0), capped at limit rows
     * and always ordered by lowercase name without sortID. In modify mode memberRole takes the
     * pending role while isManager follows the committed one. A member demoted from 2 to 0 is
     * therefore listed with memberRole 0 but isManager true.
     */
    public List<ProfileInfo> getZeroRoleMembersLimit(String account,String groupId,int limit,boolean modify){
        List<ProfileInfo> groupList = new ArrayList<>();
        String sql = "select * from specialGroupMemberTable where account=? and groupId=? and isAddToMembers=1 and memberRole=0  order by lower(name) ASC limit "+limit;
        if(modify){
            // A pending role of 0 matches whatever the committed role is, and a committed 0
            // matches only while the pending role is -1. memberRole 0 with pending 3 is therefore
            // left out.
            sql = "select * from specialGroupMemberTable where account=? and groupId=? and isModifyDelete=0 and " +
                    "( (memberRole=0 and modiftMemberRole=-1) or (modiftMemberRole=0))  " +
                    "order by lower(name) ASC limit "+limit;
        }
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{account, groupId});
            while (cursor.moveToNext()) {
                ProfileInfo group = null;
                String name = cursor.getString(cursor.getColumnIndex("name"));
                long userId = cursor.getLong(cursor.getColumnIndex("userId"));
                int memberRole = cursor.getInt(cursor.getColumnIndex("memberRole"));
                String first = cursor.getString(cursor.getColumnIndex("firstName"));
                String last = cursor.getString(cursor.getColumnIndex("lastName"));
                String editauth = cursor.getString(cursor.getColumnIndex("editauth"));
                String version = cursor.getString(cursor.getColumnIndex("version"));
                group = new ProfileInfo();
                int modifiedRole = cursor.getInt(cursor.getColumnIndex("modiftMemberRole"));
                if (modifiedRole==-1){
                    modifiedRole = memberRole;
                }
                group.setName(name);
                group.setFirstName(first);
                group.setLastName(last);
                group.setUserId(userId+"");
                group.setEditAuth(editauth);
                group.setVersion(version);
                if (modify){
                    group.setMemberRole(modifiedRole);
                }else {
                    group.setMemberRole(memberRole);
                }
                group.setModifiedMemberRole(modifiedRole);
                if (memberRole==0){
                    group.setManager(false);
                }else {
                    group.setManager(true);
                }
                Logger.log("tracer","getAllMembers userId="+userId);
                groupList.add(group);
            }
            cursor.close();
            db.close();

        }
        return groupList;
    }

    /**
     * Uses the same filters and role choice as getZeroRoleMembersLimit, without a cap, and does
     * not fill modifiedMemberRole.
     */
    public List<ProfileInfo> getZeroRoleMembers(String account,String groupId,boolean modify){
        List<ProfileInfo> groupList = new ArrayList<>();
        String sql = "select * from specialGroupMemberTable where account=? and groupId=? and isAddToMembers=1 and memberRole=0  order by lower(name) ASC";
        if(modify){
            sql = "select * from specialGroupMemberTable where account=? and groupId=? and isModifyDelete=0  and " +
                    "( (memberRole=0 and modiftMemberRole=-1) or (modiftMemberRole=0))  " +
                    "order by lower(name) ASC";
        }
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{account, groupId});
            while (cursor.moveToNext()) {
                ProfileInfo group = null;
                String name = cursor.getString(cursor.getColumnIndex("name"));
                long userId = cursor.getLong(cursor.getColumnIndex("userId"));
                int memberRole = cursor.getInt(cursor.getColumnIndex("memberRole"));
                String first = cursor.getString(cursor.getColumnIndex("firstName"));
                String last = cursor.getString(cursor.getColumnIndex("lastName"));
                String editauth = cursor.getString(cursor.getColumnIndex("editauth"));
                String version = cursor.getString(cursor.getColumnIndex("version"));
                group = new ProfileInfo();
                int modifiedRole = cursor.getInt(cursor.getColumnIndex("modiftMemberRole"));
                if (modifiedRole==-1){
                    modifiedRole = memberRole;
                }
                group.setName(name);
                group.setFirstName(first);
                group.setLastName(last);
                group.setUserId(userId+"");
                group.setEditAuth(editauth);
                group.setVersion(version);
                if (modify){
                    group.setMemberRole(modifiedRole);
                }else {
                    group.setMemberRole(memberRole);
                }
                if (memberRole==0){
                    group.setManager(false);
                }else {
                    group.setManager(true);
                }
                Logger.log("tracer","getAllMembers userId="+userId);
                groupList.add(group);
            }
            cursor.close();
            db.close();

        }
        return groupList;
    }

    /**
     * Counts the rows getZeroRoleMembers would return for the same modify flag, except that
     * count(name) skips rows whose name is NULL.
     */
    public int countZeroRoleMembers(String account,String groupId,boolean modify){
        List<ProfileInfo> groupList = new ArrayList<>();
        String sql = "select count(name) AS number from specialGroupMemberTable where account=? and groupId=? and isAddToMembers=1 and memberRole=0";
        if(modify){
            sql = "select count(name) AS number from specialGroupMemberTable where account=?  and groupId=? and isModifyDelete=0 and " +
                    "( (memberRole=0 and modiftMemberRole=-1) or (modiftMemberRole=0))";
        }
        int count = 0;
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
     * In modify mode the filter matches getManagerMembers: rows not marked for deletion whose
     * effective role is nonzero. A
     * NULL pending role is never counted, because "!=0" on NULL is not true.
     */
    public int countNonZeroRoleMembers(String account,String groupId,boolean modify){
        // Without modify, it counts committed managers, matching the committed filter of
        // getMembersLimit and getManagerMembers. count(name) leaves out rows with a NULL name.
        List<ProfileInfo> groupList = new ArrayList<>();
        String sql = "select count(name) AS number from specialGroupMemberTable where account=? and groupId=? and isAddToMembers=1 and memberRole!=0";
        if(modify){
            sql = "select count(name) AS number from specialGroupMemberTable where account=?  and groupId=? and isModifyDelete=0 and " +
                    "( (memberRole!=0 and modiftMemberRole=-1) or (modiftMemberRole!=0 and modiftMemberRole!=-1 ))";
        }
        int count = 0;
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
     * Reads the group's version from the first matching row; NULL, empty and "0" are skipped as
     * not set, and "" is returned when no row has one. updateVersion writes one value to every row
     * of the group, after which any row gives the same answer.
     */
    public String getVersion(String account,String groupId){
        String version = "";
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from specialGroupMemberTable where account=? and groupId=? and version is NOT NULL and version!=''  and version!='0'", new String[]{account, groupId});
            // Only the first row is read. No ORDER BY is given, so if rows hold different
            // versions, SQLite decides which one is returned.
            if (cursor.moveToNext()) {
                Logger.log("tracer", "getVersion1 version=" + version);
                version = cursor.getString(cursor.getColumnIndex("version"));
            }
            cursor.close();
            db.close();

        }
        Logger.log("tracer", "getVersion2 version=" + version);
        return version;
    }
    /**
     * Copies members into the group as committed rows and removes each one from the passed list,
     * so the caller's list ends up empty and must be mutable. Rows go in at most 1000 per
     * transaction; each batch commits and releases the lock, then the method pauses 50 ms and
     * calls itself for the rest. For example, 2500 members are written as 1000, 1000 and 500 over
     * three nested calls. Existing rows are not removed here; deleteAllMembers clears a group.
     */
    public void insertMembers(List<ProfileInfo> members, String account, String groupId){
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            long result = 0;
            db.beginTransaction();
            int num = 0;
            // consumes the list; at most 1000 rows per transaction, the rest is inserted by the recursive call below
            while (members.size() > 0) {
                ProfileInfo member = members.get(0);
                ContentValues values = new ContentValues();
                values.put("account", account);
                values.put("groupId", groupId);
                // A null or non-numeric id throws inside parseLong and is stored as 0, so such
                // members share userId 0.
                long userId = 0;
                try {
                    userId = Long.parseLong(member.getUserId());
                } catch (Exception e) {
                }
                values.put("userId", userId);
                values.put("name", member.getName());
                values.put("firstName", member.getFirstName());
                values.put("lastName", member.getLastName());
                values.put("memberRole", member.getMemberRole());
                // The pending role starts equal to the committed role rather than -1. The
                // modify-mode list and count filters give the same effective role either way, and
                // getChangedMembers skips the row because the two roles are equal.
                values.put("modiftMemberRole", member.getMemberRole());
                // sortID 1 for managers and 2 for role 0 makes ORDER BY sortID list managers
                // first. It is set only here and is not changed by updateModifyRole.
                if (member.getMemberRole() == 0) {
                    values.put("sortID", 2);
                } else {
                    values.put("sortID", 1);
                }
                values.put("version", member.getVersion());
                values.put("isAddToMembers", 1);
                values.put("isModifyDelete",0);
                result = db.insert("specialGroupMemberTable", null, values);
                num++;
                members.remove(0);
                // The 1000th row is inserted and removed before this break, so its log line is
                // skipped and the next call starts with the 1001st member.
                if (num == 1000) {
                    break;
                }
                Logger.log("tracer", "insertMembers result=" + result + "groupId=" + groupId);
            }
            // Commits the batch. SQLiteDatabase.insert reports a failed row by returning -1 rather
            // than throwing, so one failure does not roll back the other rows.
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
            Logger.log("tracer","insertStaff finished");
        }
        // Checked outside the synchronized block, so the pause and the next batch let other
        // threads use the database in between. Recursion depth grows by one for each 1000 members.
        if (members.size()>0){
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            insertMembers(members,account,groupId);
        }
    }
    /**
     * Sets or clears the deletion mark for one member of the Constants.account group. The row
     * stays in the table, and while marked, a committed member is reported by getChangedMembers
     * and left out of the modify-mode lists and counts.
     */
    public void setModifyDelete(String groupId ,String userId,boolean isDelete) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            if (isDelete){
                values.put("isModifyDelete",1);
            }else {
                values.put("isModifyDelete",0);
            }
            db.update("specialGroupMemberTable", values, "account = ? and groupId=? and userId=CAST(? AS INTEGER)", new String[]{Constants.account,groupId,userId});
            db.close();
        }
    }
    /**
     * Renames one member. The name is shared by the committed and pending views, so this also
     * changes name ordering and count(name) results.
     */
    public void updateMemberName(String account,String groupId,String userId,String name){
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("name", name);
            db.update("specialGroupMemberTable", values, "account = ? and groupId=? and userId=CAST(? AS INTEGER)", new String[]{account,groupId,userId});
            db.close();
        }
    }
    /**
     * Stores the pending role for one member of the Constants.account group. Only modiftMemberRole
     * changes; memberRole and sortID keep their inserted values, so queries without modify still
     * see the committed role.
     */
    public void updateModifyRole(String groupId,String userId,int modifyRole){
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("modiftMemberRole", modifyRole);
            db.update("specialGroupMemberTable", values, "account = ? and groupId=? and userId=CAST(? AS INTEGER)", new String[]{Constants.account,groupId,userId});
            db.close();
        }
    }

    /**
     * Writes the same version to every row of the group for this account, which getVersion then
     * reads back from any row.
     */
    public void updateVersion(String account ,String groupId,String version) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("version", version);
            db.update("specialGroupMemberTable", values, "account = ? and groupId=?", new String[]{account,groupId});
            db.close();
        }
    }
}
