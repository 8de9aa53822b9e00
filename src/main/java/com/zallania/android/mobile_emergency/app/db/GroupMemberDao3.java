/*
 * Keeps one account's view of group membership in the SQLite table basicGroupMemberTable, where
 * each row holds a committed role (memberRole) next to pending edits: a staged role
 * (modiftMemberRole, with -1 read as "no change"), a staged-deletion flag (isModifyDelete) and a
 * commit marker (isAddToMembers, 1 for rows written by saveMembers, NULL for rows that
 * getChangedMembers reports as added). saveMembers writes whole lists in one transaction,
 * setMemberDeleted and updateMemberRole stage edits and also update internal_contact_table, and
 * getChangedMembers reads the staged edits back as typed changes. Most readers come in two modes:
 * committed (isAddToMembers=1, memberRole) and final (staged deletions dropped, staged role taking
 * effect). Every method locks the helper, opens the database and closes it at the end of its
 * locked block, and some paging readers also set static load-more flags on activity classes.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.noticegroup.ChooseChatMemberActivity;
import com.zallania.jalsatec.activity.noticegroup.MemberListActivity;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

/**
 * 群组人员
 * */
public class GroupMemberDao3 {
    /**
     * Shared by every method as both the connection source and the lock. Because each method
     * closes the database at the end of its block, holding this lock keeps one method of this
     * class from closing the connection while another is still reading a cursor from it; instances
     * that share the same helper object serialize with one another too.
     */
    private CrisisDbHelper dbHelper  = CrisisDbHelper.getInstance(MyApplication.getInstance());

    /**
     * 删除
     * @param groupId 组id
     * */
    public void deleteMembers(String acc , String groupId) {
        // Removes all rows for the given account and group in one statement, whatever their
        // commit, deletion or role flags, so staged edits for that group are discarded along with
        // the committed members.
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("basicGroupMemberTable",
                    "account = ? and groupId=?",
                    new String[]{acc,groupId});
            db.close();
        }
    }


    /**
     * 查询搜索
     * @param findContactByName 匹配的姓名
     * @param limitCount 要查询的数量的上限
     * @param choosedGroupId 组id
     * @return 联系人列表
     * */
    public List<SchoolContact> searchContacts(String findContactByName, int limitCount , String choosedGroupId){
        Logger.log("devuser","findContactByName="+findContactByName + " groupId="+ choosedGroupId + " limitCount="+limitCount);
        List<SchoolContact> schoolContacts = new ArrayList<SchoolContact>();
        String sqlStr;

        // Only committed rows match. The search term is wrapped as %term%, so it matches anywhere
        // in the name: "an" finds both "Dan" and "Anna", and SQLite's LIKE ignores case for ASCII
        // letters. Any % or _ typed by the user also acts as a wildcard. limitCount is appended as
        // text, so 10 gives at most ten rows in lower-cased name order.
        sqlStr = "select * from basicGroupMemberTable where account=? and groupId=? and isAddToMembers=1 and name like ?  order by lower(name) ASC limit "+limitCount;
        synchronized (dbHelper) {

            SQLiteDatabase db = dbHelper.getReadableDatabase();

            // The account bound here is always the global Constants.account, not a parameter, so
            // the search covers only the currently signed-in account.
            Cursor cursor = db.rawQuery(sqlStr, new String[]{Constants.account , choosedGroupId ,"%"+findContactByName+"%"});
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                long userId = cursor.getLong(cursor.getColumnIndex("userId"));

                // Each hit becomes an unselected contact of type 1, the same type that the other
                // contact-returning methods here set, so callers can mix these results with those
                // lists.
                SchoolContact schoolContact = new SchoolContact(name );
                schoolContact.setUserId(userId+"");
                schoolContact.setSelected(false);
                schoolContact.setType(1);
                schoolContacts.add(schoolContact);

            }


            cursor.close();
            db.close();
        }
        return schoolContacts;
    }


    /**
     * 查询
     * @param choosedAccount 账号
     * @param groupId 组id
     * @return 人员列表
     * */
    public List<UserInfo> getMembers(String choosedAccount , String groupId) {
        // Returns every committed member of any role, staged deletions included, in
        // case-insensitive name order, and leaves the list empty when the group has no rows.
        List<UserInfo> groupMemberList = new ArrayList<UserInfo>();
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from basicGroupMemberTable where account=? and groupId=? and isAddToMembers=1 order by lower(name) ASC",
                    new String[]{choosedAccount,groupId});
            while (cursor.moveToNext()) {
                String memberName = cursor.getString(cursor.getColumnIndex("name"));
                long userId = cursor.getLong(cursor.getColumnIndex("userId"));
                int memberRole = cursor.getInt(cursor.getColumnIndex("memberRole"));
                UserInfo userInfo = new UserInfo();

                // A staged role of -1 means nothing is pending, so the modified role falls back to
                // the committed one: memberRole 2 with modiftMemberRole -1 reports a modified role
                // of 2, while modiftMemberRole 0 reports 0. The same fallback is repeated in each
                // reader below.
                int modiftMemberRole = cursor.getInt(cursor.getColumnIndex("modiftMemberRole"));
                if (modiftMemberRole==-1)
                {
                    modiftMemberRole=memberRole;
                }

                // Both roles are narrowed to byte, so stored role values must fit in -128..127 to
                // survive the cast unchanged.
                userInfo.setModifiedRole((byte)modiftMemberRole);
                userInfo.setName(memberName);
                userInfo.setUserId(userId);
                userInfo.setRole((byte)memberRole);
                // the circle editor and tip receiver lists read the name and role as userName and gender
                userInfo.setUserName(memberName);
                userInfo.setGender((byte)memberRole);

                Logger.log("devuser","getAllMembers userId="+userId);
                groupMemberList.add(userInfo);
            }
            cursor.close();
            db.close();
        }
        return groupMemberList;
    }

    /**
     * Builds a change list for the current Constants.account from three queries run under a single
     * lock and on one open connection. Additions are appended first with changeType 1, then
     * deletions with 2, then role modifications with 3, so a caller can walk the list in that
     * order. A row that is both staged for deletion and given a new role is reported only as a
     * deletion, because the modification query requires isModifyDelete=0.
     */
    public List<UserInfo> getChangedMembers( String groupId) {
        List<UserInfo> changedMembers = new ArrayList<UserInfo>();
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            //添加的成员
            String sql = "select * from basicGroupMemberTable where account=? and groupId=? and isAddToMembers is NULL and isModifyDelete=0";
            // A row counts as added when isAddToMembers is NULL, which saveMembers never writes
            // because it always binds 1, and the row is not staged for deletion. An added member
            // has no meaningful committed role, so the staged role is reported as both role and
            // modified role.
            Cursor cursor2 = db.rawQuery(sql,
                    new String[]{Constants.account,groupId});
            while (cursor2.moveToNext()) {
                String memberName = cursor2.getString(cursor2.getColumnIndex("name"));
                long userId = cursor2.getLong(cursor2.getColumnIndex("userId"));
                int memberRole = cursor2.getInt(cursor2.getColumnIndex("memberRole"));
                int isModifyDelete = cursor2.getInt(cursor2.getColumnIndex("isModifyDelete"));
                int isAddToMembers = cursor2.getInt(cursor2.getColumnIndex("isAddToMembers"));
                UserInfo userInfo = new UserInfo();
                int modiftMemberRole = cursor2.getInt(cursor2.getColumnIndex("modiftMemberRole"));
                if (modiftMemberRole==-1)
                {
                    modiftMemberRole=memberRole;
                }
                userInfo.setModifiedRole((byte) modiftMemberRole);
                userInfo.setName(memberName);
                userInfo.setUserId(userId);
                userInfo.setRole((byte) modiftMemberRole);
                userInfo.setChangeType((byte)1);
                changedMembers.add(userInfo);
                Logger.log("devuser", "getAddedsql name=" + memberName +"modiftMemberRole="+modiftMemberRole );
            }
            cursor2.close();

            //删除的成员
            String sql1="select * from basicGroupMemberTable where account=? and groupId=? and isAddToMembers=1 and isModifyDelete=1";
            // A deletion is a committed row whose isModifyDelete flag has been set by
            // setMemberDeleted. Here role keeps the committed value, so the change record shows
            // what the member was before removal.
            Cursor cursor3 = db.rawQuery(sql1,
                    new String[]{Constants.account,groupId});
            while (cursor3.moveToNext()) {
                String memberName = cursor3.getString(cursor3.getColumnIndex("name"));
                long userId = cursor3.getLong(cursor3.getColumnIndex("userId"));
                int memberRole = cursor3.getInt(cursor3.getColumnIndex("memberRole"));
                int isModifyDelete = cursor3.getInt(cursor3.getColumnIndex("isModifyDelete"));
                int isAddToMembers = cursor3.getInt(cursor3.getColumnIndex("isAddToMembers"));
                UserInfo userInfo = new UserInfo();
                int modiftMemberRole = cursor3.getInt(cursor2.getColumnIndex("modiftMemberRole"));
                if (modiftMemberRole==-1)
                {
                    modiftMemberRole=memberRole;
                }
                userInfo.setModifiedRole((byte) modiftMemberRole);
                userInfo.setName(memberName);
                userInfo.setUserId(userId);
                userInfo.setRole((byte) memberRole);
                userInfo.setChangeType((byte) 2);
                changedMembers.add(userInfo);
                Logger.log("devuser", "getDeletesql name=" + memberName);
            }

            cursor3.close();
            //修改的成员
            String sql2="select * from basicGroupMemberTable where account=? and groupId=? and isAddToMembers=1 and isModifyDelete=0 and memberRole!=modiftMemberRole and modiftMemberRole is NOT NULL and modiftMemberRole!=-1";
            // A modification is a committed, non-deleted row whose staged role is set, is not -1
            // and differs from the committed one: memberRole 0 with modiftMemberRole 1 is listed,
            // but memberRole 1 with modiftMemberRole 1 is not. Because saveMembers writes the
            // staged role equal to the committed role, freshly saved rows never appear here until
            // updateMemberRole changes them.
            Cursor cursor4 = db.rawQuery(sql2,
                    new String[]{Constants.account,groupId});
            while (cursor4.moveToNext()) {

                String memberName = cursor4.getString(cursor4.getColumnIndex("name"));
                long userId = cursor4.getLong(cursor4.getColumnIndex("userId"));
                int memberRole = cursor4.getInt(cursor4.getColumnIndex("memberRole"));
                int isModifyDelete = cursor4.getInt(cursor4.getColumnIndex("isModifyDelete"));
                int isAddToMembers = cursor4.getInt(cursor4.getColumnIndex("isAddToMembers"));
                UserInfo userInfo = new UserInfo();
                int modiftMemberRole = cursor4.getInt(cursor2.getColumnIndex("modiftMemberRole"));
                if (modiftMemberRole==-1)
                {
                    modiftMemberRole=memberRole;
                }
                userInfo.setModifiedRole((byte) modiftMemberRole);
                userInfo.setName(memberName);
                userInfo.setUserId(userId);
                // For a modification the reported role is the new staged value, so the record
                // carries the role the member is moving to.
                userInfo.setRole((byte) modiftMemberRole);
                userInfo.setChangeType((byte) 3);
                changedMembers.add(userInfo);
                Logger.log("devuser", "getModifysql name=" + memberName +"modiftMemberRole="+modiftMemberRole );
            }

            cursor4.close();
            db.close();
        }
        Logger.log("devuser", "getChangedMembersList.size=" + changedMembers.size());
        return changedMembers;
    }

    /**
     * Returns ordinary members (memberRole 0) plus any members named in chatSelectedMembers,
     * whatever their role. This lets already chosen members with a higher role stay in the
     * chooser's list.
     */
    public List<UserInfo> getChatMembers(String choosedAccount , String groupId,List<String> chatSelectedMembers) {
        List<UserInfo> groupMemberList = new ArrayList<UserInfo>();

        String sqlWhere="";
        List<String> selectionArgs = new ArrayList<String>();
        selectionArgs.add(choosedAccount);
        selectionArgs.add(groupId);
        String sql="select * from basicGroupMemberTable where account=? and groupId=? and isAddToMembers=1 and memberRole=0";
        // A null or empty list leaves only the role-0 query with its two arguments.
        if (chatSelectedMembers!=null&&chatSelectedMembers.size()>0){
            for (int i=0;i<chatSelectedMembers.size();i++){
                // Each chosen id adds one OR term and one argument, in the same order, so
                // placeholders and arguments stay aligned.
                sqlWhere=sqlWhere+" or userId=?";
                selectionArgs.add(chatSelectedMembers.get(i));
            }
            // The OR terms sit inside parentheses with memberRole=0 so they cannot escape the
            // account, group and commit filters. For ["7","9"] the clause becomes "( memberRole=0
            // or userId=? or userId=?)" with arguments [account, groupId, "7", "9"].
            sql="select * from basicGroupMemberTable where account=? and groupId=? and isAddToMembers=1 and ( memberRole=0 "+sqlWhere+")";
        }

        Logger.log("devuser","getChatMemberMembersList sql="+sql);
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            // The ORDER BY is appended only here, after the WHERE clause is final, so both query
            // shapes share the same case-insensitive name order.
            Cursor cursor = db.rawQuery(sql+"  order by lower(name) ASC",
                    selectionArgs.toArray(new String[selectionArgs.size()]));
            while (cursor.moveToNext()) {
                String memberName = cursor.getString(cursor.getColumnIndex("name"));
                long userId = cursor.getLong(cursor.getColumnIndex("userId"));
                int memberRole = cursor.getInt(cursor.getColumnIndex("memberRole"));
                UserInfo userInfo = new UserInfo();

                int modiftMemberRole = cursor.getInt(cursor.getColumnIndex("modiftMemberRole"));
                if (modiftMemberRole==-1)
                {
                    modiftMemberRole=memberRole;
                }
                userInfo.setModifiedRole((byte)modiftMemberRole);
                userInfo.setName(memberName);
                // the chat member chooser reads the name as userName
                userInfo.setUserName(memberName);
                userInfo.setUserId(userId);
                userInfo.setRole((byte)memberRole);

                groupMemberList.add(userInfo);
            }
            cursor.close();
            db.close();
        }
        return groupMemberList;
    }


    /**
     * Returns one page of ordinary members for the chat chooser, putting the already chosen
     * members first and filling the rest of the page with others. chatSelectedMembers must be
     * non-null; an empty list takes the single-query branch. The account used is always
     * Constants.account.
     */
    public  List<UserInfo>  getSelectableMembers(String groupId,List<String> chatSelectedMembers,int needsLimitNum) {

        List<UserInfo> groupMemberList = new ArrayList<UserInfo>();
        if (chatSelectedMembers.size()>0){
            String sqlWhere="";//若添加到chat列表
            String sqlWhere2="";//去除已添加到chat列表的项
            List<String> argList = new ArrayList<String>();
            argList.add(Constants.account);
            argList.add(groupId);
            // Two clauses are built in step, an OR of equalities to pick the chosen ids and an AND
            // of inequalities to exclude them, and each id adds one argument. Both clauses
            // therefore hold the same number of placeholders, so one argument array serves both
            // queries. For ["5","9"] they become " and (userId=? or userId=?) " and " and
            // (userId!=? and userId!=?) ".
            for (int i=0;i<chatSelectedMembers.size();i++){
                String userId=chatSelectedMembers.get(i);
                argList.add(userId);

                if (sqlWhere.equals("")){
                    sqlWhere=" and (userId=?";
                }else{
                    sqlWhere=sqlWhere+" or userId=?";
                }

                if (sqlWhere2.equals("")){
                    sqlWhere2=" and (userId!=?";
                }else{
                    sqlWhere2=sqlWhere2+" and userId!=?";
                }
            }
            String[] selectionArgs = argList.toArray(new String[argList.size()]);
            sqlWhere=sqlWhere+") ";
            sqlWhere2=sqlWhere2+") ";
            Logger.log("devuser","sqlWhere="+sqlWhere+"sqlWhere2="+sqlWhere2);
            // The page is never smaller than the number of chosen members, so none of them is
            // pushed off the page: 3 chosen with a requested limit of 2 raises the limit to 3.
            if (needsLimitNum<chatSelectedMembers.size()){
                needsLimitNum=chatSelectedMembers.size();
            }

            // Only chosen ids that are committed ordinary members come back; a chosen id with
            // another role or no row is skipped, and that leaves more room in the second query's
            // limit.
            String  sql="select * from basicGroupMemberTable where account=? and groupId=? and isAddToMembers=1 and memberRole=0"+sqlWhere+"  order by lower(name) ASC";
            synchronized (dbHelper) {
                SQLiteDatabase db = dbHelper.getReadableDatabase();

                Cursor cursor0 = db.rawQuery(sql,
                        selectionArgs);
                while (cursor0.moveToNext()) {
                    String memberName = cursor0.getString(cursor0.getColumnIndex("name"));
                    long userId = cursor0.getLong(cursor0.getColumnIndex("userId"));
                    int memberRole = cursor0.getInt(cursor0.getColumnIndex("memberRole"));
                    int isModifyDelete = cursor0.getInt(cursor0.getColumnIndex("isModifyDelete"));
                    int isAddToMembers = cursor0.getInt(cursor0.getColumnIndex("isAddToMembers"));
                    UserInfo userInfo = new UserInfo();
                    int modiftMemberRole = cursor0.getInt(cursor0.getColumnIndex("modiftMemberRole"));
                    if (modiftMemberRole==-1)
                    {
                        modiftMemberRole=memberRole;
                    }
                    userInfo.setModifiedRole((byte)modiftMemberRole);
                    userInfo.setName(memberName);
                    userInfo.setUserId(userId);
                    userInfo.setRole((byte)memberRole);
                    groupMemberList.add(userInfo);
                    Logger.log("devuser", "getMemberMembersList isModifyDelete=" + isModifyDelete+"isAddToMembers="+isAddToMembers);
                }
                cursor0.close();

                // the limit leaves room for the already selected members found above
                String  sql2="select * from basicGroupMemberTable where account=? and groupId=? and isAddToMembers=1 and memberRole=0"+sqlWhere2+"  order by lower(name) ASC limit "+(needsLimitNum-groupMemberList.size());
                // With needsLimitNum 20 and two chosen members found, the second query takes up to
                // 18 others, so the page holds at most 20 rows in total. The chosen block stays
                // ahead of the others, and each block is sorted by name on its own.
                Cursor cursor = db.rawQuery(sql2,
                        selectionArgs);
                while (cursor.moveToNext()) {
                    String memberName = cursor.getString(cursor.getColumnIndex("name"));
                    long userId = cursor.getLong(cursor.getColumnIndex("userId"));
                    int memberRole = cursor.getInt(cursor.getColumnIndex("memberRole"));
                    int isModifyDelete = cursor.getInt(cursor.getColumnIndex("isModifyDelete"));
                    int isAddToMembers = cursor.getInt(cursor.getColumnIndex("isAddToMembers"));
                    UserInfo userInfo = new UserInfo();
                    int modiftMemberRole = cursor.getInt(cursor.getColumnIndex("modiftMemberRole"));
                    if (modiftMemberRole==-1)
                    {
                        modiftMemberRole=memberRole;
                    }
                    userInfo.setModifiedRole((byte)modiftMemberRole);
                    userInfo.setName(memberName);
                    userInfo.setUserId(userId);
                    userInfo.setRole((byte)memberRole);
                    groupMemberList.add(userInfo);
                    Logger.log("devuser", "getMemberMembersList isModifyDelete=" + isModifyDelete+"isAddToMembers="+isAddToMembers);
                }
                cursor.close();
                db.close();
            }
        }else{
            // With nothing chosen the list is still empty, so the limit is simply needsLimitNum.
            String  sql2="select * from basicGroupMemberTable where account=? and groupId=? and isAddToMembers=1 and memberRole=0  order by lower(name) ASC limit "+(needsLimitNum-groupMemberList.size());
            synchronized (dbHelper) {
                SQLiteDatabase db = dbHelper.getReadableDatabase();

                Cursor cursor = db.rawQuery(sql2,
                        new String[]{Constants.account,groupId});
                while (cursor.moveToNext()) {
                    String memberName = cursor.getString(cursor.getColumnIndex("name"));
                    long userId = cursor.getLong(cursor.getColumnIndex("userId"));
                    int memberRole = cursor.getInt(cursor.getColumnIndex("memberRole"));
                    int isModifyDelete = cursor.getInt(cursor.getColumnIndex("isModifyDelete"));
                    int isAddToMembers = cursor.getInt(cursor.getColumnIndex("isAddToMembers"));
                    UserInfo userInfo = new UserInfo();
                    int modiftMemberRole = cursor.getInt(cursor.getColumnIndex("modiftMemberRole"));
                    if (modiftMemberRole==-1)
                    {
                        modiftMemberRole=memberRole;
                    }
                    userInfo.setModifiedRole((byte)modiftMemberRole);
                    userInfo.setName(memberName);
                    userInfo.setUserId(userId);
                    userInfo.setRole((byte)memberRole);
                    groupMemberList.add(userInfo);
                    Logger.log("devuser", "getMemberMembersList isModifyDelete=" + isModifyDelete+"isAddToMembers="+isAddToMembers);
                }
                cursor.close();
                db.close();
            }
        }

        // Load more is turned off once the page already holds every committed ordinary member.
        // With 12 such members, a page of 12 disables it, while a page of 20 out of 35 keeps it
        // on. This check runs after the lock is released because countOrdinaryMembers takes the
        // lock and reopens the database itself.
        if (countOrdinaryMembers(Constants.account,groupId,false)==groupMemberList.size()){
            ChooseChatMemberActivity.loadMoreEnabled=false;
        }else{
            ChooseChatMemberActivity.loadMoreEnabled=true;
        }
        return groupMemberList;
    }

    /**
     * Counts committed members of every role, staged deletions included. count(name) skips rows
     * whose name is NULL, so such rows are not counted.
     */
    public int getMembersCount(String chosedAccount, String groupId) {
        int count = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT count(name)  "
                            +"AS number "
                            + "FROM basicGroupMemberTable where account=? and groupId=? and isAddToMembers=1",
                    new String[]{chosedAccount,groupId});
            // An aggregate without GROUP BY yields exactly one row, so the loop runs once and
            // leaves count at that row's value, which is 0 for an empty group.
            while (cursor.moveToNext()) {
                count =cursor.getInt(cursor.getColumnIndex("number"));
            }
            cursor.close();
            db.close();
        }
        Logger.log("devuser","getMembersCount="+count);
        return count;
    }

    /**
     * Looks up the committed member with role 2 for the current Constants.account. If several rows
     * match, each pass overwrites userInfo, so the last one in name order is returned; if none
     * match, the result is null.
     */
    public UserInfo getOwner(String groupId) {
        UserInfo userInfo = null;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from basicGroupMemberTable where account=? and groupId=? and isAddToMembers=1 and memberRole=2 order by lower(name) ASC",
                    new String[]{Constants.account,groupId});


            while (cursor.moveToNext()) {
                String memberName = cursor.getString(cursor.getColumnIndex("name"));
                long userId = cursor.getLong(cursor.getColumnIndex("userId"));
                int memberRole = cursor.getInt(cursor.getColumnIndex("memberRole"));
                userInfo = new UserInfo();
                int modiftMemberRole = cursor.getInt(cursor.getColumnIndex("modiftMemberRole"));
                if (modiftMemberRole==-1)
                {
                    modiftMemberRole=memberRole;
                }
                userInfo.setModifiedRole((byte)modiftMemberRole);
                userInfo.setName(memberName);
                userInfo.setUserId(userId);
                userInfo.setRole((byte)memberRole);

                Logger.log("devuser","getAllMembers userId="+userId);

            }
            cursor.close();
            db.close();
        }
        return userInfo;
    }

    /**
     * Finds one member who is not ordinary, in either of two modes. In committed mode the row must
     * be committed with a non-zero committed role. In final mode it must not be staged for
     * deletion and its staged role must be non-zero; commit state is not checked, so a staged
     * addition can be found too. If no row matches the result is null, and with several matches
     * the last one wins.
     */
    public UserInfo findMember(String groupId,String findUserId ,boolean showFinalList) {
        UserInfo groupMember = null;
        String sql = "select * from basicGroupMemberTable where account=? and groupId=? and isAddToMembers=1 and memberRole!=0 and userId=?";
        if (showFinalList){
            sql = "select * from basicGroupMemberTable where account=? and groupId=? and isModifyDelete=0 and modiftMemberRole!=0 and userId=?";
        }

        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql,new String[]{Constants.account,groupId,findUserId});

            while (cursor.moveToNext()) {
                String memberName = cursor.getString(cursor.getColumnIndex("name"));
                long userId = cursor.getLong(cursor.getColumnIndex("userId"));
                int memberRole = cursor.getInt(cursor.getColumnIndex("memberRole"));
                int isModifyDelete = cursor.getInt(cursor.getColumnIndex("isModifyDelete"));
                int isAddToMembers = cursor.getInt(cursor.getColumnIndex("isAddToMembers"));
                int modiftMemberRole = cursor.getInt(cursor.getColumnIndex("modiftMemberRole"));
                if (modiftMemberRole==-1)
                {
                    modiftMemberRole=memberRole;
                }
                groupMember = new UserInfo();
                groupMember.setModifiedRole((byte)modiftMemberRole);
                groupMember.setName(memberName);
                groupMember.setUserId(userId);
                groupMember.setRole((byte)memberRole);
                Logger.log("devuser", "getMemberMembersList isModifyDelete=" + isModifyDelete+"isAddToMembers="+isAddToMembers +"name="+memberName+"userId="+findUserId);
            }
            cursor.close();
            db.close();
        }
        return groupMember;
    }



    /**
     * Counts the non-ordinary members, using the same filter as getMembersPage, getMemberList and
     * getContactsPage in the same mode. In final mode the effective role is the staged one unless
     * it is -1: memberRole 1 with -1 is counted, memberRole 0 with staged 1 is counted, and
     * memberRole 1 with staged 0 is not. Staged deletions are left out, but uncommitted additions
     * are included.
     */
    public int countMembers(String chosedAccount, String gId, boolean showFinalList){
        List<UserInfo> groupMembers = new ArrayList<UserInfo>();
        String sql = "select count(name)  AS number from basicGroupMemberTable where account=? and groupId=? and isAddToMembers=1 and memberRole!=0";
        if (showFinalList){
            sql = "select count(name)  AS number  from basicGroupMemberTable where account=? and groupId=? and isModifyDelete=0 and ( (memberRole!=0 and modiftMemberRole=-1) or (modiftMemberRole!=0 and modiftMemberRole!=-1 ))";
        }
        int count=0;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{chosedAccount,gId});

            while (cursor.moveToNext()) {
                count=cursor.getInt(cursor.getColumnIndex("number"));
            }
            cursor.close();
            db.close();
        }
        return count;
    }

    //single query
    public List<UserInfo> getMembersPage(String chosedAccount, String gId, int onePageMembersLimit, boolean showFinalList) {
        // Returns the first onePageMembersLimit non-ordinary members. There is no offset, so
        // loading more means calling again with a larger limit and getting a longer prefix of the
        // same ordering. Final mode sorts by sortID before name, and because saveMembers stores
        // sortID 1 for role 2 and 2 for every other role, those role-2 rows come first.
        List<UserInfo> groupMembers = new ArrayList<UserInfo>();
        UserInfo groupMember = null;
        String sql = "select * from basicGroupMemberTable where account=? and groupId=? and isAddToMembers=1 and memberRole!=0"+" order by lower(name) ASC limit "+onePageMembersLimit;
        if (showFinalList){
            sql = "select * from basicGroupMemberTable where account=? and groupId=? and isModifyDelete=0 and ( (memberRole!=0 and modiftMemberRole=-1) or (modiftMemberRole!=0 and modiftMemberRole!=-1 ))"
                    +" order by sortID,lower(name) ASC limit "+onePageMembersLimit;
        }
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{chosedAccount,gId});

            while (cursor.moveToNext()) {
                String memberName = cursor.getString(cursor.getColumnIndex("name"));
                long userId = cursor.getLong(cursor.getColumnIndex("userId"));
                int memberRole = cursor.getInt(cursor.getColumnIndex("memberRole"));
                int isAddToMembers = cursor.getInt(cursor.getColumnIndex("isAddToMembers"));
                int isModifyDelete = cursor.getInt(cursor.getColumnIndex("isModifyDelete"));
                groupMember = new UserInfo();
                int modiftMemberRole = cursor.getInt(cursor.getColumnIndex("modiftMemberRole"));
                if (modiftMemberRole==-1)
                {
                    modiftMemberRole=memberRole;
                }
                groupMember.setModifiedRole((byte)modiftMemberRole);
                groupMember.setName(memberName);
                groupMember.setUserId(userId);
                // the final list (the editor's) holds the members by their pending role: its rows carry it
                groupMember.setRole((byte) (showFinalList ? modiftMemberRole : memberRole));

                groupMembers.add(groupMember);
                Logger.log("devuser", "getMemberMembersList isModifyDelete=" + isModifyDelete+"isAddToMembers="+isAddToMembers);
            }
            cursor.close();
            db.close();
        }
        // The load-more flag is set only while the current context is a MemberListActivity, and it
        // is compared with countMembers in the same mode so that page and total use one filter.
        // Example: limit 20 against a total of 15 returns 15 rows and turns load more off, while a
        // total of 40 returns 20 rows and keeps it on.
        if (Constants.mContext!=null&&(Constants.mContext instanceof MemberListActivity)){
            int membersSize=countMembers(chosedAccount,gId,showFinalList);
            if (groupMembers.size()==membersSize)
            {
                MemberListActivity.loadMoreEnable=false;

            }else{
                MemberListActivity.loadMoreEnable=true;

            }
        }
        return groupMembers;
    }
    public List<UserInfo> getMemberList(String chosedAccount, String gId, boolean showFinalList) {
        List<UserInfo> groupMembers = new ArrayList<UserInfo>();
        UserInfo groupMember = null;
        // Unpaged version of getMembersPage with the same filters and order. Unlike
        // getMembersPage, role here is always the committed memberRole, even in final mode, and
        // the staged role is available only as the modified role.
        String sql = "select * from basicGroupMemberTable where account=? and groupId=? and isAddToMembers=1 and memberRole!=0"+" order by lower(name) ASC";
        if (showFinalList){
            sql = "select * from basicGroupMemberTable where account=? and groupId=? and isModifyDelete=0 and ( (memberRole!=0 and modiftMemberRole=-1) or (modiftMemberRole!=0 and modiftMemberRole!=-1 ))"
                    +" order by sortID,lower(name) ASC";
        }
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{chosedAccount,gId});

            while (cursor.moveToNext()) {
                String memberName = cursor.getString(cursor.getColumnIndex("name"));
                long userId = cursor.getLong(cursor.getColumnIndex("userId"));
                int memberRole = cursor.getInt(cursor.getColumnIndex("memberRole"));
                int isModifyDelete = cursor.getInt(cursor.getColumnIndex("isModifyDelete"));
                int isAddToMembers = cursor.getInt(cursor.getColumnIndex("isAddToMembers"));
                groupMember = new UserInfo();
                int modiftMemberRole = cursor.getInt(cursor.getColumnIndex("modiftMemberRole"));
                if (modiftMemberRole==-1)
                {
                    modiftMemberRole=memberRole;
                }
                groupMember.setModifiedRole((byte)modiftMemberRole);
                groupMember.setName(memberName);
                groupMember.setUserId(userId);
                groupMember.setRole((byte)memberRole);

                groupMembers.add(groupMember);
                Logger.log("devuser", "getMemberMembersList isModifyDelete=" + isModifyDelete+"isAddToMembers="+isAddToMembers);
            }
            cursor.close();
            db.close();
        }
        return groupMembers;
    }
    public List<SchoolContact> getContactsPage(String chosedAccount, String groupId, int onePageMembersLimit, boolean showFinalList) {
        List<SchoolContact> groupMembers = new ArrayList<SchoolContact>();

        // Same filter, order and limit as getMembersPage, but the results are type-1 contacts
        // holding only name and id, and no load-more flag is set.
        String sql = "select * from basicGroupMemberTable where account=? and groupId=? and isAddToMembers=1 and memberRole!=0"+" order by lower(name) ASC limit "+onePageMembersLimit;
        if (showFinalList){
            sql = "select * from basicGroupMemberTable where account=? and groupId=? and isModifyDelete=0 and ( (memberRole!=0 and modiftMemberRole=-1) or (modiftMemberRole!=0 and modiftMemberRole!=-1 ))"
                    +" order by sortID,lower(name) ASC limit "+onePageMembersLimit;
        }
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{chosedAccount,groupId});

            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                long userId = cursor.getLong(cursor.getColumnIndex("userId"));
                SchoolContact schoolContact = new SchoolContact(name );
                schoolContact.setUserId(userId+"");
                schoolContact.setType(1);
                groupMembers.add(schoolContact);
            }
            cursor.close();
            db.close();
        }
        return groupMembers;
    }

    public UserInfo findMemberById(String chosedAccount, String groupId, String userId) {
        UserInfo groupMember = null;
        // Matches on account, group and id alone, ignoring commit, deletion and staged-role flags,
        // so it also finds staged deletions and additions. Only name, id and committed role are
        // filled in. If no row matches the result is null; otherwise it is the last matching row.
        String sql = "select * from basicGroupMemberTable where account=? and groupId=? and userId=?";
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{chosedAccount,groupId,userId});

            while (cursor.moveToNext()) {
                String memberName = cursor.getString(cursor.getColumnIndex("name"));
                long memberUserId = cursor.getLong(cursor.getColumnIndex("userId"));
                int memberRole  = cursor.getInt(cursor.getColumnIndex("memberRole"));
                groupMember = new UserInfo();
                groupMember.setName(memberName);
                groupMember.setUserId(memberUserId);
                groupMember.setRole((byte)memberRole);
            }
            cursor.close();
            db.close();
        }
        return groupMember;
    }

    /**
     * Returns the first onePageMembersLimit ordinary members in name order only, with no sortID.
     * In final mode a row qualifies when it is not staged for deletion and its effective role is
     * 0: memberRole 0 with -1 is in, memberRole 2 with staged 0 is in, and memberRole 0 with
     * staged 1 is out. Uncommitted additions can also appear in final mode.
     */
    public  List<UserInfo> getOrdinaryMembersPage(String chosedAccount, String gId,int onePageMembersLimit,boolean needsFinalResult) {
        List<UserInfo> groupMembers = new ArrayList<UserInfo>();
        UserInfo groupMember = null;
        String sql = "select * from basicGroupMemberTable where account=? and groupId=? and isAddToMembers=1 and memberRole=0  order by lower(name) ASC limit "+onePageMembersLimit;
        if (needsFinalResult){
            sql="select * from basicGroupMemberTable where account=? and groupId=? and isModifyDelete=0 and ( (memberRole=0 and modiftMemberRole=-1) or (modiftMemberRole=0))   "+" order by lower(name) ASC limit "+onePageMembersLimit;
        }
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{chosedAccount,gId});

            while (cursor.moveToNext()) {
                String memberName = cursor.getString(cursor.getColumnIndex("name"));
                long userId = cursor.getLong(cursor.getColumnIndex("userId"));
                int memberRole  = cursor.getInt(cursor.getColumnIndex("memberRole"));
                int isModifyDelete = cursor.getInt(cursor.getColumnIndex("isModifyDelete"));
                int isAddToMembers = cursor.getInt(cursor.getColumnIndex("isAddToMembers"));
                groupMember = new UserInfo();
                groupMember.setName(memberName);
                groupMember.setUserId(userId);
                // Role is set to the committed value before the fallback below, so it is
                // unaffected by the staged role.
                groupMember.setRole((byte)memberRole);
                int modiftMemberRole = cursor.getInt(cursor.getColumnIndex("modiftMemberRole"));
                if (modiftMemberRole==-1)
                {
                    modiftMemberRole=memberRole;
                }
                groupMember.setModifiedRole((byte)modiftMemberRole);


                groupMembers.add(groupMember);
                Logger.log("devuser", "getMemberMembersList isModifyDelete=" + isModifyDelete+"isAddToMembers="+isAddToMembers);
            }
            cursor.close();
            db.close();
        }
        // The flag is set as in getMembersPage, but here it is compared with countOrdinaryMembers
        // in the same mode, because this page lists ordinary members.
        if (Constants.mContext!=null&&(Constants.mContext instanceof MemberListActivity)){
            int membersSize=countOrdinaryMembers(chosedAccount,gId,needsFinalResult);
            if (groupMembers.size()==membersSize)
            {
                MemberListActivity.loadMoreEnable=false;

            }else{
                MemberListActivity.loadMoreEnable=true;

            }
        }
        return groupMembers;
    }

    public  List<UserInfo> getOrdinaryMembers(String chosedAccount, String gId,boolean needsFinalResult) {
        List<UserInfo> groupMembers = new ArrayList<UserInfo>();
        // Unpaged version of getOrdinaryMembersPage with the same filters and name order. It sets
        // no load-more flag.
        String sql = "select * from basicGroupMemberTable where account=? and groupId=? and isAddToMembers=1 and memberRole=0  order by lower(name) ASC  ";
        if (needsFinalResult){
            sql="select * from basicGroupMemberTable where account=? and groupId=? and isModifyDelete=0 and ( (memberRole=0 and modiftMemberRole=-1) or (modiftMemberRole=0))  "
                    +" order by lower(name) ASC  ";
        }
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{chosedAccount,gId});

            while (cursor.moveToNext()) {
                String memberName = cursor.getString(cursor.getColumnIndex("name"));
                long userId = cursor.getLong(cursor.getColumnIndex("userId"));
                int memberRole  = cursor.getInt(cursor.getColumnIndex("memberRole"));
                int isModifyDelete = cursor.getInt(cursor.getColumnIndex("isModifyDelete"));
                int isAddToMembers = cursor.getInt(cursor.getColumnIndex("isAddToMembers"));
                UserInfo groupMember = new UserInfo();
                int modiftMemberRole = cursor.getInt(cursor.getColumnIndex("modiftMemberRole"));
                if (modiftMemberRole==-1)
                {
                    modiftMemberRole=memberRole;
                }
                groupMember.setModifiedRole((byte)modiftMemberRole);
                groupMember.setName(memberName);
                groupMember.setUserId(userId);
                groupMember.setRole((byte)memberRole);

                groupMembers.add(groupMember);
                Logger.log("devuser", "getMemberMembersList isModifyDelete=" + isModifyDelete+"isAddToMembers="+isAddToMembers);
            }
            cursor.close();
            db.close();
        }
        return groupMembers;
    }

    public List<SchoolContact> getOrdinaryContactsPage(String chosedAccount, String groupId, int onePageMembersLimit, boolean showFinalList) {
        List<SchoolContact> members = new ArrayList<SchoolContact>();
        // Same filter, order and limit as getOrdinaryMembersPage, returned as unselected type-1
        // contacts holding only name and id.
        String sql = "select * from basicGroupMemberTable where account=? and groupId=? and isAddToMembers=1 and memberRole=0  order by lower(name) ASC limit "+onePageMembersLimit;
        if (showFinalList){
            sql="select * from basicGroupMemberTable where account=? and groupId=? and isModifyDelete=0 and ( (memberRole=0 and modiftMemberRole=-1) or (modiftMemberRole=0))   "+" order by lower(name) ASC limit "+onePageMembersLimit;
        }
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{chosedAccount,groupId});

            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                long userId = cursor.getLong(cursor.getColumnIndex("userId"));
                int memberRole  = cursor.getInt(cursor.getColumnIndex("memberRole"));
                int isModifyDelete = cursor.getInt(cursor.getColumnIndex("isModifyDelete"));
                int isAddToMembers = cursor.getInt(cursor.getColumnIndex("isAddToMembers"));
                SchoolContact schoolContact = new SchoolContact(name );
                schoolContact.setUserId(userId+"");
                schoolContact.setSelected(false);
                schoolContact.setType(1);
                members.add(schoolContact);
            }
            cursor.close();
            db.close();
        }
        return members;
    }

    public  int countOrdinaryMembers(String chosedAccount, String gId,boolean needsFinalResult) {
        List<UserInfo> groupMembers = new ArrayList<UserInfo>();
        // Counts the rows that the ordinary-member readers would list in the same mode;
        // getSelectableMembers and getOrdinaryMembersPage compare their page sizes with this value
        // to decide whether more can be loaded. As with the other counts, count(name) skips rows
        // whose name is NULL.
        String sql = "select count(name)  AS number  from basicGroupMemberTable where account=? and groupId=? and isAddToMembers=1 and memberRole=0";
        if (needsFinalResult){
            sql="select  count(name)  AS number  from basicGroupMemberTable where account=? and groupId=? and isModifyDelete=0 and ( (memberRole=0 and modiftMemberRole=-1) or (modiftMemberRole=0))";
        }
        int count=0;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{chosedAccount,gId});

            while (cursor.moveToNext()) {
                count=cursor.getInt(cursor.getColumnIndex("number"));
            }
            cursor.close();
            db.close();
        }

        return count;
    }

    public  List<UserInfo> getMembersFromOffset(String chosedAccount, String gId,String skipRecordNeedToBeSkip) {
        List<UserInfo> groupMembers = new ArrayList<UserInfo>();
        UserInfo groupMember = null;
        // Reads all rows of the group in blocks of 1000, ignoring every commit, deletion and
        // staged-role flag. The offset is bound as a string, so it must hold a whole number:
        // "2000" returns rows 2001 to 3000 in name order, and an offset past the end returns an
        // empty list.
        String sql = "select * from basicGroupMemberTable where account=? and groupId=?  order by lower(name) ASC limit 1000 offset ?";
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{chosedAccount,gId,skipRecordNeedToBeSkip});

            while (cursor.moveToNext()) {
                String memberName = cursor.getString(cursor.getColumnIndex("name"));
                long userId = cursor.getLong(cursor.getColumnIndex("userId"));
                int memberRole  = cursor.getInt(cursor.getColumnIndex("memberRole"));
                int isAddToMembers = cursor.getInt(cursor.getColumnIndex("isAddToMembers"));
                groupMember = new UserInfo();
                groupMember.setName(memberName);

                groupMember.setUserId(userId);

                groupMember.setRole((byte)memberRole);


                groupMembers.add(groupMember);
            }
            cursor.close();
            db.close();
        }
        return groupMembers;
    }


    /**
     * 查询用户
     * @param userId 用户ID
     * @return 用户信息
     */
    public UserInfo getMemberByUserId(String userId) {
        // Searches by userId across every account and group. DISTINCT on name and userId merges
        // identical copies of one person from different groups. At least one row must exist,
        // because result.get(0) on an empty list throws IndexOutOfBoundsException; with several
        // differing names, the first row returned is used.
        List<UserInfo> result = new ArrayList<UserInfo>();
        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            Cursor cursor = database.query(true, "basicGroupMemberTable",
                    new String[] { "name",
                            "userId" },
                    "userId=?", new String[] { userId }, null, null, null,
                    null);
            // 遍历获取查到的数据
            while (cursor.moveToNext()) {
                UserInfo userInfo = new UserInfo();
                userInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
                // The id is read as text and parsed back to a long, so the stored userId must be a
                // plain decimal integer for parseLong to succeed.
                userInfo.setUserId(Long.parseLong(cursor.getString(cursor.getColumnIndex("userId"))));
                result.add(userInfo);
            }
            cursor.close();
            database.close();
        }
        return result.get(0);
    }


    public String getVersion(String choosedAccount , String gId) {
        String verion="";
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Only the first row's version is read, on the expectation that setVersion writes the
            // same value to every row of the group. When the group has no rows the result stays
            // the empty string.
            Cursor cursor = db.rawQuery("select * from basicGroupMemberTable where account=? and groupId=? ",
                    new String[]{choosedAccount,gId});
            while (cursor.moveToNext()) {
                verion = cursor.getString(cursor.getColumnIndex("verion"));
                break;
            }
            cursor.close();
            db.close();
        }
        return verion;
    }

    /**
     * 保存
     * @param members 新的人员
     * @param gId 组id
     * */
    public void saveMembers(List<UserInfo> members, String choosedAccount , String gId) {
        // Upserts the whole list in a single transaction. The account written is always
        // Constants.account, while choosedAccount is not used. Every member's name must be
        // non-null, because SQLiteStatement.bindString rejects null; an empty list commits an
        // empty transaction.
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String sql = "INSERT OR REPLACE into basicGroupMemberTable"
                    + " (account,groupId,userId,name,memberRole,verion,"
                    + "isAddToMembers,isModifyDelete,modiftMemberRole,sortID"
                    + ") values("
                    + "?,?,?,?,?,?,?,?,?,?" + ")";

            // The statement is compiled once and rebound for each member. Every one of the ten
            // slots is bound on every pass, so no value is carried over from the previous row.
            SQLiteStatement statement = db.compileStatement(sql);
            db.beginTransaction();
            try {
            Logger.log("devuser","insertMembers start"+" size="+members.size());
            for (int i = 0; i < members.size(); i++) {
                UserInfo memberTmp = members.get(i);

                // 执行数据
                statement.bindString(1, Constants.account);
                statement.bindString(2, gId);
                statement.bindLong(3, memberTmp.getUserId());
                statement.bindString(4, memberTmp.getName());
                statement.bindLong(5, memberTmp.getRole());
                // Each saved row starts out clean: version 0, committed (isAddToMembers 1), not
                // staged for deletion, and with a staged role equal to the committed role. As a
                // result getChangedMembers reports no additions, deletions or modifications for
                // these rows until they are edited again.
                statement.bindLong(6, 0);
                statement.bindLong(7, 1);
                statement.bindLong(8, 0);
                statement.bindLong(9, memberTmp.getRole());
                // sortID 1 for role 2 and 2 for any other role makes the final-mode readers, which
                // order by sortID first, put role-2 members before everyone else.
                if (memberTmp.getRole()==2)
                {
                    statement.bindLong(10,1);
                }else{
                    statement.bindLong(10,2);
                }

                statement.executeInsert();
            }
            db.setTransactionSuccessful();// 设置事务成功,程序执行到这个语句事务才算成功，只有事务成功才会提交数据到数据库

            } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; if an insert
            // throws, all rows from this call are rolled back. The finally block also makes sure
            // the statement and connection are closed on both paths.
            db.endTransaction();// 事务执行结束
            statement.close();
            db.close();
            }
            Logger.log("devuser","insertMembers finished");
        }
    }


    public void setMemberDeleted(String gId,String userId, boolean setDeleted) {
        synchronized (dbHelper) {
            // The two updates are not wrapped in a transaction, so if the second one fails, the
            // deletion flag stays changed.
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            // Deletion is only staged: the row stays in the table with isModifyDelete 1 until it
            // is removed or overwritten, and passing false stages the row back in.
            if (setDeleted){
                values.put("isModifyDelete", 1);
            }else{
                values.put("isModifyDelete", 0);
            }
            db.update("basicGroupMemberTable", values,
                    "account = ? and groupId=? and userId=?",
                    new String[]{Constants.account,gId,userId});

            // The member's internal contact entry for the current account has its chosen group
            // cleared on both delete and restore. Rows in that table are matched by perId equal to
            // this userId.
            ContentValues values2 = new ContentValues();
            values2.put("choosedGroupId", "");
            db.update("internal_contact_table", values2,
                    "account = ? and perId=?",
                    new String[]{Constants.account,userId});

            db.close();
        }
    }
    //更新成员姓名
    public void updateMemberName(String choosedAccount, String gId, String userId,String value) {
        // Renames the member only within the given account and group; copies of the same user in
        // other groups keep their old name.
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // 更新单个字段
            ContentValues values = new ContentValues();
            values.put("name", value);
            db.update("basicGroupMemberTable", values,
                    "account = ? and groupId=? and userId=?",
                    new String[]{choosedAccount,gId,userId});
            db.close();
        }
    }

    /**
     * Stages a role change without touching memberRole. getChangedMembers lists the row as
     * modified only while the new value differs from memberRole and is not -1, so passing the
     * committed role or -1 clears the pending change. userId is a long and is written directly
     * into both WHERE clauses.
     */
    public void updateMemberRole(String gId, long userId, int value) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("modiftMemberRole", value);
            int result=db.update("basicGroupMemberTable", values,
                    "account = ? and groupId=? and userId="+userId,
                    new String[]{Constants.account,gId});
            Logger.log("devuser", "updateGroupMemberRoleType result=" + result);

            // The member's internal contact row for the current account is pointed at this group
            // with the new role, and both update counts are logged.
            ContentValues values2 = new ContentValues();
            values2.put("choosedGroupId", gId);
            values2.put("groupRole", value);
            int result2=db.update("internal_contact_table", values2,
                    "account = ? and perId="+userId,
                    new String[]{Constants.account});
            Logger.log("devuser", "updateGroupMemberRoleType result1=" + result2);
            db.close();
        }
    }

    public void setVersion(String choosedAccount, String groupId, String version) {
        synchronized (dbHelper) {
            // Writes the version to every row of the group, so getVersion, which reads only the
            // first row, sees the same value whichever row comes first.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // 更新单个字段
            ContentValues values = new ContentValues();
            values.put("verion", version);
            db.update("basicGroupMemberTable", values, "account = ? and groupId=?",
                    new String[]{choosedAccount,groupId});
            db.close();
        }
    }

}
