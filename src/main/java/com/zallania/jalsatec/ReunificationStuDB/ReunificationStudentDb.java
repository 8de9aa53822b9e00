/*
 * Caches reunification student rows in the SQLite table new_table_reunification_student and reads
 * them back as AlertRecord objects, whose generic getters and setters carry the student columns;
 * rows are addressed by stu_id, group_id and reunification_id. insertStudents loads a full batch.
 * updateStudentByOperateType applies one change per message and updateStudentList applies a batch
 * of changes; both are guarded by a per-group sequence number stored under key student_status_seq
 * in the SharedPreferences file "New_Reunification_Stu" plus the group id. The query methods
 * filter by group and event, and the list queries sort by one of three name orders chosen by
 * status. Each method does its database work while holding the dbHelper monitor, and on its normal
 * path closes the database it opened before returning.
 */
package com.zallania.jalsatec.ReunificationStuDB;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.noticegroup.ReunificationOperateActivity;
import com.zallania.jalsatec.entity.AlertRecord;
import com.zallania.jalsatec.entity.OrderList;
import logging.DebugLog;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The AlertRecord field mapping is fixed by insertStudents and repeated in every reader and
 * writer: stu_id comes from getContact, state from getCity, group_id from getAreaName and
 * missing_comment from getDetail. A column moved to a different getter in one method has to be
 * moved in all of them, or rows written by one path will be misread by another.
 */
public class ReunificationStudentDb {
    /**
     * Serves two roles. It supplies database handles, and it is the monitor every method locks on.
     * Callers holding the same helper object cannot interleave one method's close with another
     * method's query or transaction.
     */
    private ReunificationStuDbHelper dbHelper;

    /**
     * The helper comes from ReunificationStuDbHelper.getInstance, so the lock and the database in
     * use are whatever that factory returns for this context.
     */
    public ReunificationStudentDb(Context context) {
        dbHelper = ReunificationStuDbHelper.getInstance(context);
    }

    /**
     * Writes the whole list in one transaction, so the batch is stored completely or not at all.
     * Only after the commit does it store response_seq as the group's current sequence, which
     * becomes the base the later update methods compare against. eventid becomes each row's
     * reunification_id; group_id selects only the preference file, and the group_id column takes
     * each record's getAreaName.
     */
    public void insertStudents(long eventid, List<AlertRecord> alertRecordList, int response_seq, String group_id) {
        // Holding the helper monitor for the whole batch keeps other methods from closing the
        // database while the transaction is open.
        synchronized (dbHelper) {
            try {
                DebugLog.log("baoxiaopeng", "insert ReunificationStudent size=" + alertRecordList.size());
                // The database is reopened here because every method closes it when it finishes.
                SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
                // The column list names 41 columns and the values clause has 41 placeholders. The
                // bind indexes below are positional, so inserting or removing a column means
                // shifting every later bindString index as well.
                SQLiteStatement sqLiteStatement = sqLiteDatabase.compileStatement("INSERT into "
                        + "new_table_reunification_student" + " (" + "stu_id,comment,comment_time,comment_user_name," +
                        "clever_student_id,stu_name,grade,state," +
                        "guardian_id,guardian_name,guardian_phone,guardian_state,guardian_verified_time," +
                        "info_editor,info_editor_name,info_editor_time,info_content,kidherd_id,kidherd_name," +
                        "kidherd_join_time,release_staff_id,release_staff_name,release_time,missing_operator_id," +
                        "missing_operator_name,missing_time,missing_comment,building,last_name,first_name,a_e_c," +
                        "g_c_id,g_c_n,g_g_id,g_g_n,medical_state,head_icon_state," +
                        "group_id,building_id,student_status_seq,reunification_id" +
                        ") " + "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?," +
                        "?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                // The transaction starts after the statement is compiled, so a compile error
                // reaches the catch with no transaction open.
                sqLiteDatabase.beginTransaction();
                // The same compiled statement is reused for every record; each pass rebinds all 41
                // slots, so no value carries over from the previous student.
                for (int i = 0; i < alertRecordList.size(); i++) {
                    AlertRecord stu = alertRecordList.get(i);
                    // SQLiteStatement.bindString rejects a null value with
                    // IllegalArgumentException. A single null getter on any record therefore
                    // aborts the batch into the catch, where the open transaction is ended and
                    // every row of this call is rolled back.
                    sqLiteStatement.bindString(1, stu.getContact());//stu_id
                    sqLiteStatement.bindString(2, stu.getReporter());//comment
                    sqLiteStatement.bindString(3, stu.getDistrict());//comment_time
                    sqLiteStatement.bindString(4, stu.getName());//comment_user_name
                    sqLiteStatement.bindString(5, stu.getCategory());//clever_student_id
                    sqLiteStatement.bindString(6, stu.getDescription());//stu_name
                    sqLiteStatement.bindString(7, stu.getRemark());//grade
                    sqLiteStatement.bindString(8, stu.getCity());//state
                    sqLiteStatement.bindString(9, stu.getAddress());//guardian_id
                    sqLiteStatement.bindString(10, stu.getReason());//guardian_name
                    sqLiteStatement.bindString(11, stu.getExtra());//guardian_phone
                    sqLiteStatement.bindString(12, stu.getAlertId());//guardian_state
                    sqLiteStatement.bindString(13, stu.getGuardianVerifiedTime());//guardian_verified_time
                    sqLiteStatement.bindString(14, stu.getSender());//info_editor
                    sqLiteStatement.bindString(15, stu.getPhone());//info_editor_name
                    sqLiteStatement.bindString(16, stu.getRecipient());//info_editor_time
                    sqLiteStatement.bindString(17, stu.getInfoContent());//info_content
                    sqLiteStatement.bindString(18, stu.getEndTime());//kidherd_id
                    sqLiteStatement.bindString(19, stu.getMode());//kidherd_name
                    sqLiteStatement.bindString(20, stu.getCode());//kidherd_join_time
                    sqLiteStatement.bindString(21, stu.getSubType());//release_staff_id
                    sqLiteStatement.bindString(22, stu.getLevel());//release_staff_name
                    sqLiteStatement.bindString(23, stu.getState());//release_time
                    sqLiteStatement.bindString(24, stu.getReference());//missing_operator_id
                    sqLiteStatement.bindString(25, stu.getLocation());//missing_operator_name
                    // String concatenation turns getType into text, so this slot gets a string
                    // whatever type getType returns.
                    sqLiteStatement.bindString(26, stu.getType() + "");//missing_time
                    sqLiteStatement.bindString(27, stu.getDetail());//missing_comment
                    sqLiteStatement.bindString(28, stu.getOwner());//building
                    sqLiteStatement.bindString(29, stu.getStartIndex());//last_name
                    sqLiteStatement.bindString(30, stu.getDistance());//first_name
                    sqLiteStatement.bindString(31, stu.getDelay());//a_e_c
                    sqLiteStatement.bindString(32, stu.getSource());//g_c_id
                    sqLiteStatement.bindString(33, stu.getChannel());//g_c_n
                    sqLiteStatement.bindString(34, stu.getSendState());//g_g_id
                    sqLiteStatement.bindString(35, stu.getSilent());//g_g_n
                    sqLiteStatement.bindString(36, stu.getMedicalState());//medical_state
                    sqLiteStatement.bindString(37, stu.getGroupName());//head_icon_state
                    sqLiteStatement.bindString(38, stu.getAreaName());//group_id
                    sqLiteStatement.bindString(39, stu.getTitle());//building_id
                    sqLiteStatement.bindString(40, stu.getAreaCode());//student_status_seq
                    // The event id is stored as text. The readers compare reunification_id against
                    // reunification_id + "", so an event 42 is written and matched as "42".
                    sqLiteStatement.bindString(41, eventid + "");//reunification_id
                    // executeInsert runs the bound row at once inside the open transaction.
                    // Nothing is visible to other connections until setTransactionSuccessful and
                    // endTransaction below.
                    sqLiteStatement.executeInsert();
                }
                // Marking the transaction successful before endTransaction is what makes
                // endTransaction commit instead of roll back.
                sqLiteDatabase.setTransactionSuccessful();
                sqLiteDatabase.endTransaction();
                // The database is closed before the sequence is written. A failure during commit
                // or close therefore reaches the catch without advancing the stored seq.
                sqLiteDatabase.close();
                //如果插入数据就更新 seq
                SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences(
                        "New_Reunification_Stu" + group_id, Context.MODE_PRIVATE);
                // This runs only after the rows were committed, so the stored seq never points
                // past data that is missing from the table.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Example: if the server sent the full list with response_seq 40, the stored value
                // becomes 40. updateStudentByOperateType will then accept only a message with seq
                // 41.
                editor.putInt("student_status_seq", response_seq);
                editor.commit();
            } catch (Exception e) {
                // The exception is logged and swallowed. The caller cannot tell that the batch was
                // not stored, and the old sequence value stays in place.
                DebugLog.log("baoxiaopeng", "insertStudent Exception" + e);
                // a failed insert (a student already cached) skipped endTransaction above: left
                // open, the transaction keeps the cache from every other thread
                SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
                // Ending here without setTransactionSuccessful discards every row inserted so far
                // in this call.
                if (sqLiteDatabase.inTransaction()) {
                    sqLiteDatabase.endTransaction();
                }
            }
        }
    }

    /**
     * Deletes every cached row of the group across all reunification ids and leaves the group's
     * stored sequence unchanged. Unlike most methods, it has no try block, so an SQLite error
     * propagates to the caller.
     */
    public void deleteByGroup(String groupId){
        synchronized (dbHelper) {
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            // The group id is bound as an argument, so its text is compared as a value and not
            // parsed as SQL.
            sqLiteDatabase
                    .execSQL("delete from new_table_reunification_student where group_id=?", new Object[]{groupId});
            sqLiteDatabase.close();
        }
    }

    /**
     * Counts rows of the group and event that are in state "1" and whose missing_comment contains
     * the given text anywhere. On any query error it logs and returns 0.
     */
    public int getCountByMissingComment(String missing_comment, String group_id, long reunification_id) {
        int list_size = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            try {
                // Example: missing_comment "Absent" is bound as "%Absent%", which also matches
                // "Absent - sick". SQLite LIKE ignores ASCII case, and any % or _ in the argument
                // acts as a wildcard.
                Cursor cursor = db.rawQuery("SELECT count(stu_id) AS number FROM new_table_reunification_student"
                                + " where  missing_comment like ? and group_id=? and state=? and reunification_id=?",
                        new String[]{"%" + missing_comment + "%", group_id, "1", reunification_id + ""});
                // An aggregate count always yields exactly one row, so this loop runs once.
                // count(stu_id) skips rows whose stu_id is NULL.
                while (cursor.moveToNext()) {
                    list_size = cursor.getInt(cursor
                            .getColumnIndex("number"));
                }
                cursor.close();
            } catch (Exception e) {
                Logger.log("baoxiaopeng", "getListCountByMissingComment error=" + e.toString());
                e.printStackTrace();
            }
            db.close();
        }
        Logger.log("baoxiaopeng", "getListCountByMissingComment=" + list_size);
        return list_size;
    }

    /**
     * 根据状态获取数据
     *
     * @param code          状态的码
     */
    public List<AlertRecord> queryListByState(String code, String group_id, long reunification_id, int status) {
        // Returns the group's students for one event that are in the given state and have an empty
        // missing_comment, sorted as status requires. Unlike queryListByStateSafe, errors here are
        // not caught.
        List<AlertRecord> list = new ArrayList<>();
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            String sql = "";
            // status picks the sort order: 1 sorts by stu_name, 2 by first_name and then
            // last_name, 3 by last_name and then first_name. lower() makes each sort ignore case.
            if (status == 1) {
                sql = "select * from " + "new_table_reunification_student" + " where state=? and group_id=? " +
                        " and missing_comment=? and reunification_id=? " +
                        " order by lower(stu_name) ASC";
            } else if (status == 2) {
                sql = "select * from " + "new_table_reunification_student" + " where state=? and group_id=? " +
                        " and missing_comment=? and reunification_id=? " +
                        " order by lower(first_name),lower(last_name) ASC";
            } else if (status == 3) {
                sql = "select * from " + "new_table_reunification_student" + " where state=? and group_id=? " +
                        "and missing_comment=? and reunification_id=? " +
                        " order by lower(last_name),lower(first_name) ASC";
            }
            // The third argument "" fills missing_comment=?, so only rows whose comment equals the
            // empty string are returned. NULL is not equal to '' in SQL, so rows with a NULL
            // comment are left out too. Example: with code "1", a student in state "1" commented
            // "Absent" is excluded here and is found by queryListByMissingComment instead.
            cursor = db.rawQuery(sql, new String[]{code, group_id, "", reunification_id + ""});
            // Each row becomes a fresh AlertRecord. Each column goes back into the same field that
            // insertStudents read it from, so a record read here can be written back through the
            // update methods unchanged.
            while (cursor.moveToNext()) {
                AlertRecord entity = new AlertRecord();
                entity.setOwner(cursor.getString(cursor.getColumnIndex("building")));
                entity.setRemark(cursor.getString(cursor.getColumnIndex("grade")));
                entity.setContact(cursor.getString(cursor.getColumnIndex("stu_id")));
                entity.setDescription(cursor.getString(cursor.getColumnIndex("stu_name")));
                entity.setDetail(cursor.getString(cursor.getColumnIndex("missing_comment")));
                entity.setDelay(cursor.getString(cursor.getColumnIndex("a_e_c")));
                entity.setSubType(cursor.getString(cursor.getColumnIndex("release_staff_id")));
                entity.setSource(cursor.getString(cursor.getColumnIndex("g_c_id")));
                entity.setSendState(cursor.getString(cursor.getColumnIndex("g_g_id")));
                entity.setEndTime(cursor.getString(cursor.getColumnIndex("kidherd_id")));
                entity.setDistance(cursor.getString(cursor.getColumnIndex("first_name")));
                entity.setStartIndex(cursor.getString(cursor.getColumnIndex("last_name")));
                entity.setSilent(cursor.getString(cursor.getColumnIndex("g_g_n")));
                entity.setChannel(cursor.getString(cursor.getColumnIndex("g_c_n")));
                entity.setLevel(cursor.getString(cursor.getColumnIndex("release_staff_name")));
                entity.setMode(cursor.getString(cursor.getColumnIndex("kidherd_name")));
                entity.setReason(cursor.getString(cursor.getColumnIndex("guardian_name")));
                entity.setReporter(cursor.getString(cursor.getColumnIndex("comment")));
                entity.setCode(cursor.getString(cursor.getColumnIndex("kidherd_join_time")));
                entity.setAddress(cursor.getString(cursor.getColumnIndex("guardian_id")));
                entity.setGuardianVerifiedTime(cursor.getString(cursor.getColumnIndex("guardian_verified_time")));
                entity.setState(cursor.getString(cursor.getColumnIndex("release_time")));
                entity.setTitle(cursor.getString(cursor.getColumnIndex("building_id")));
                entity.setAreaName(cursor.getString(cursor.getColumnIndex("group_id")));
                entity.setInfoContent(cursor.getString(cursor.getColumnIndex("info_content")));
                entity.setAddress(cursor.getString(cursor.getColumnIndex("guardian_id")));
                // The state column is not read. The filter guarantees it equals code, so the
                // argument is copied into the record instead.
                entity.setCity(code);//state
                entity.setCategory(cursor.getString(cursor.getColumnIndex("clever_student_id")));
                list.add(entity);
            }
            // The cursor is closed before the database. Both happen only on the normal path,
            // because this method has no catch.
            cursor.close();
            db.close();
        }
        // The logged size counts rows after the missing_comment filter, so it can be smaller than
        // getReunificationCount for the same state.
        Logger.log("lujingang", "queryListByState=" + code + " size=" + list.size());
        return list;
    }

    /**
     * Lists state "1" students of the group and event whose missing_comment is exactly "Other", or
     * is non-empty and contains none of the words Hospital, Fatality, Absent or Unknown.
     * getOtherMissingCount counts the same set of rows.
     */
    public List<AlertRecord> queryOtherMissingList(String group_id, long reunification_id, int status) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            List<AlertRecord> list = new ArrayList<>();
            String sql = "";
            if (status == 1) {
                // The four NOT LIKE tests use SQLite LIKE, which ignores ASCII case. Example:
                // "Other" and "Left early" both match, "At hospital" does not, and "" is excluded
                // by the <> test. A NULL comment also drops out, because every comparison with
                // NULL is not true.
                sql = "select * from " + "new_table_reunification_student" + " where ( missing_comment=" +
                        " ? or " +
                        " ( missing_comment not like '%Hospital%' and " +
                        " missing_comment not like '%Fatality%' and " +
                        " missing_comment not like '%Absent%' and " +
                        " missing_comment not like '%Unknown%'  and " +
                        " missing_comment<>'' )" +
                        ")" +
                        " and state=? and group_id=? and reunification_id=?  " +
                        " order by lower(stu_name) ASC";
            } else if (status == 2) {
                sql = "select * from " + "new_table_reunification_student" + " where ( missing_comment=" +
                        " ? or " +
                        " ( missing_comment not like '%Hospital%' and " +
                        " missing_comment not like '%Fatality%' and " +
                        " missing_comment not like '%Absent%' and " +
                        " missing_comment not like '%Unknown%'  and " +
                        " missing_comment<>'' )" +
                        ")" +
                        " and state=? and group_id=? and reunification_id=?  " +
                        " order by lower(first_name),lower(last_name) ASC";
            } else if (status == 3) {
                sql = "select * from " + "new_table_reunification_student" + " where ( missing_comment=" +
                        " ? " +
                        " or ( missing_comment not like '%Hospital%' and " +
                        " missing_comment not like '%Fatality%' and " +
                        " missing_comment not like '%Absent%' and " +
                        " missing_comment not like '%Unknown%'  and " +
                        " missing_comment<>'' )" +
                        ")" +
                        " and state=? and group_id=? and reunification_id=? " +
                        " order by lower(last_name),lower(first_name) ASC";
            }
            // Argument order follows the placeholders: "Other" fills missing_comment=?, "1" fills
            // state=?, and then come group_id and the event id. The three status variants keep the
            // same placeholder order, so this one array serves all of them.
            Cursor cursor = db.rawQuery(sql, new String[]{"Other", "1", group_id, reunification_id + ""});
            while (cursor.moveToNext()) {
                AlertRecord entity = new AlertRecord();
                entity.setOwner(cursor.getString(cursor.getColumnIndex("building")));
                entity.setRemark(cursor.getString(cursor.getColumnIndex("grade")));
                entity.setContact(cursor.getString(cursor.getColumnIndex("stu_id")));
                entity.setDescription(cursor.getString(cursor.getColumnIndex("stu_name")));
                entity.setDetail(cursor.getString(cursor.getColumnIndex("missing_comment")));
                entity.setDelay(cursor.getString(cursor.getColumnIndex("a_e_c")));
                entity.setSubType(cursor.getString(cursor.getColumnIndex("release_staff_id")));
                entity.setSource(cursor.getString(cursor.getColumnIndex("g_c_id")));
                entity.setSendState(cursor.getString(cursor.getColumnIndex("g_g_id")));
                entity.setEndTime(cursor.getString(cursor.getColumnIndex("kidherd_id")));
                entity.setDistance(cursor.getString(cursor.getColumnIndex("first_name")));
                entity.setStartIndex(cursor.getString(cursor.getColumnIndex("last_name")));
                // This reader copies fewer columns than queryListByState. g_g_n, g_c_n, both name
                // columns of release and kidherd, guardian_name, comment, kidherd_join_time,
                // guardian_verified_time, release_time, building_id and group_id are not set, so
                // those fields stay as a new AlertRecord has them.
                entity.setInfoContent(cursor.getString(cursor.getColumnIndex("info_content")));
                entity.setAddress(cursor.getString(cursor.getColumnIndex("guardian_id")));
                // The state column is not read. The query fixes state to "1", so the record gets
                // "1" directly.
                entity.setCity("1");//state
                entity.setCategory(cursor.getString(cursor.getColumnIndex("clever_student_id")));
                list.add(entity);
            }
            cursor.close();
            db.close();
            return list;
        }
    }

    /**
     * Counts the same rows that queryOtherMissingList returns for this group and event, using the
     * same WHERE clause and argument order. On an error it logs and returns 0.
     */
    public int getOtherMissingCount(String group_id, long reunification_id) {
        int list_size = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            try {
                // This WHERE clause repeats the one in queryOtherMissingList word for word. A
                // change to either clause must be copied to the other, or the count and the list
                // will disagree.
                Cursor cursor = db.rawQuery("select count(stu_id) AS number " +
                                " from " + "new_table_reunification_student" + " where ( missing_comment=" +
                                " ? or  ( missing_comment not like '%Hospital%' and " +
                                " missing_comment not like '%Fatality%' and " +
                                " missing_comment not like '%Absent%' and " +
                                " missing_comment not like '%Unknown%'  and " +
                                " missing_comment<>'' )" +
                                ")" +
                                " and state=? and group_id=? and reunification_id=? ",
                        new String[]{"Other", "1", group_id, reunification_id + ""});
                // The aggregate returns a single row, so list_size is assigned once.
                while (cursor.moveToNext()) {
                    list_size = cursor.getInt(cursor
                            .getColumnIndex("number"));
                }
                cursor.close();
            } catch (Exception e) {
                Logger.log("lujingang", "getReunificationListCount error=" + e.toString());
                e.printStackTrace();
            }
            db.close();
        }
        return list_size;
    }

    /**
     * Counts students of the group and event that are in state "2" and whose kidherd_id equals the
     * given staff id. Example: staff 17 is bound as "17" and matches rows written with kidherd_id
     * "17". Errors are logged and yield 0.
     */
    public int getKidHoldCountByStaffId(String group_id, long reunification_id, long staff_id) {
        int list_size = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            try {
                Cursor cursor = db.rawQuery("SELECT count(stu_id) AS number FROM new_table_reunification_student"
                                + " where  group_id=? and state=? and reunification_id=? and kidherd_id=?",
                        new String[]{group_id, "2", reunification_id + "", staff_id + ""});
                while (cursor.moveToNext()) {
                    list_size = cursor.getInt(cursor
                            .getColumnIndex("number"));
                }
                cursor.close();
            } catch (Exception e) {
                Logger.log("lujingang", "getReunificationKidHoldCountByStaffId error=" + e.toString());
                e.printStackTrace();
            }
            db.close();
        }
        Logger.log("lujingang", "getReunificationKidHoldCountByStaffId=" + list_size);
        return list_size;
    }


    /**
     * Counts every row of the group and event in the given state, whatever its missing_comment.
     * Example: with five state-"2" students, one of them commented "Absent", this returns 5, while
     * queryListByState("2", ...) returns 4.
     */
    public int getReunificationCount(String code, String group_id, long reunification_id) {
        int list_size = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            try {
                // The placeholders here are ordered group, state, event, which differs from the
                // list queries. The argument array follows this order.
                Cursor cursor = db.rawQuery("SELECT count(stu_id) AS number FROM new_table_reunification_student"
                                + " where  group_id=? and state=? and reunification_id=?",
                        new String[]{group_id, code, reunification_id + ""});
                while (cursor.moveToNext()) {
                    list_size = cursor.getInt(cursor
                            .getColumnIndex("number"));
                }
                cursor.close();
            } catch (Exception e) {
                Logger.log("lujingang", "getReunificationListCount error=" + e.toString());
                e.printStackTrace();
            }
            db.close();
        }
        Logger.log("lujingang", "getReunificationListCount=" + list_size);
        return list_size;
    }

    /**
     * Looks up one student by stu_id within a group and event. It returns null when no row
     * matches. When several rows match, each pass overwrites entity, so the last row read is the
     * one returned.
     */
    public AlertRecord queryStudent(String code, String group_id, long reunification_id) {
        AlertRecord entity = null;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from " + "new_table_reunification_student" + " where stu_id=? and " +
                            " group_id=? and reunification_id=?",
                    new String[]{code, group_id, reunification_id + ""});
            // A new AlertRecord is created only when a row exists; that is what makes null the
            // result for an unknown student.
            while (cursor.moveToNext()) {
                entity = new AlertRecord();
                entity.setOwner(cursor.getString(cursor.getColumnIndex("building")));
                entity.setRemark(cursor.getString(cursor.getColumnIndex("grade")));
                entity.setContact(cursor.getString(cursor.getColumnIndex("stu_id")));
                entity.setDescription(cursor.getString(cursor.getColumnIndex("stu_name")));
                entity.setDetail(cursor.getString(cursor.getColumnIndex("missing_comment")));
                entity.setDelay(cursor.getString(cursor.getColumnIndex("a_e_c")));
                entity.setSubType(cursor.getString(cursor.getColumnIndex("release_staff_id")));
                entity.setSource(cursor.getString(cursor.getColumnIndex("g_c_id")));
                entity.setSendState(cursor.getString(cursor.getColumnIndex("g_g_id")));
                entity.setEndTime(cursor.getString(cursor.getColumnIndex("kidherd_id")));
                entity.setDistance(cursor.getString(cursor.getColumnIndex("first_name")));
                entity.setStartIndex(cursor.getString(cursor.getColumnIndex("last_name")));
                entity.setSilent(cursor.getString(cursor.getColumnIndex("g_g_n")));
                entity.setChannel(cursor.getString(cursor.getColumnIndex("g_c_n")));
                entity.setLevel(cursor.getString(cursor.getColumnIndex("release_staff_name")));
                entity.setMode(cursor.getString(cursor.getColumnIndex("kidherd_name")));
                entity.setReason(cursor.getString(cursor.getColumnIndex("guardian_name")));
                entity.setReporter(cursor.getString(cursor.getColumnIndex("comment")));
                entity.setCode(cursor.getString(cursor.getColumnIndex("kidherd_join_time")));
                entity.setAddress(cursor.getString(cursor.getColumnIndex("guardian_id")));
                entity.setGuardianVerifiedTime(cursor.getString(cursor.getColumnIndex("guardian_verified_time")));
                entity.setState(cursor.getString(cursor.getColumnIndex("release_time")));
                entity.setTitle(cursor.getString(cursor.getColumnIndex("building_id")));
                entity.setAreaName(cursor.getString(cursor.getColumnIndex("group_id")));
                // This reader takes state from the column, because the lookup does not filter on
                // state.
                entity.setCity(cursor.getString(cursor.getColumnIndex("state")));
                entity.setInfoContent(cursor.getString(cursor.getColumnIndex("info_content")));
                entity.setAddress(cursor.getString(cursor.getColumnIndex("guardian_id")));
                entity.setCategory(cursor.getString(cursor.getColumnIndex("clever_student_id")));
            }
            cursor.close();
            db.close();
        }
        return entity;
    }

    /**
     * Lists students of the group and event whose building equals any of the given buildings, in
     * any state, sorted as status requires.
     */
    public List<AlertRecord> queryListByBuildings(List<SchoolContact> buildings,
                                                  String group_id, long reunification_id, int status) {
        synchronized (dbHelper) {
            List<AlertRecord> list = new ArrayList<>();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            String sql = "";
            String sql_buildings = "";
            List<String> args = new ArrayList<>();
            // Builds one OR group with one placeholder per building and collects the values in the
            // same order. Example: buildings A and B give "( building=? or building=? )" with
            // arguments [A, B].
            for (int i = 0; i < buildings.size(); i++) {
                if (sql_buildings.equals("")) {
                    sql_buildings = "( building=?";
                } else {
                    sql_buildings = sql_buildings + " or building=?";
                }
                args.add(String.valueOf(buildings.get(i).getValue()));
            }
            // The closing parenthesis is added only when the loop opened a group.
            if (!sql_buildings.equals("")) {
                sql_buildings = sql_buildings + " )";
            }
            if (status == 1) {
                sql = "select * from " + "new_table_reunification_student" + " where " +
                        sql_buildings +
                        " and group_id=? and reunification_id=?  order by lower(stu_name) ASC";
            } else if (status == 2) {
                sql = "select * from " + "new_table_reunification_student" + " where " +
                        sql_buildings +
                        " and group_id=? and reunification_id=?   order by lower(first_name),lower(last_name) ASC";
            } else if (status == 3) {
                sql = "select * from " + "new_table_reunification_student" + " where " +
                        sql_buildings +
                        " and group_id=? and reunification_id=?  order by lower(last_name),lower(first_name) ASC";
            }
            // group_id and the event id are appended after the building values, because their
            // placeholders come after the building group in the SQL.
            args.add(group_id);
            args.add(reunification_id + "");
            // The list is turned into an array so its length matches the number of placeholders:
            // one per building, plus two.
            cursor = db.rawQuery(sql, args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                AlertRecord entity = new AlertRecord();
                entity.setOwner(cursor.getString(cursor.getColumnIndex("building")));
                entity.setRemark(cursor.getString(cursor.getColumnIndex("grade")));
                entity.setContact(cursor.getString(cursor.getColumnIndex("stu_id")));
                entity.setDescription(cursor.getString(cursor.getColumnIndex("stu_name")));
                entity.setDetail(cursor.getString(cursor.getColumnIndex("missing_comment")));
                entity.setDelay(cursor.getString(cursor.getColumnIndex("a_e_c")));
                entity.setSubType(cursor.getString(cursor.getColumnIndex("release_staff_id")));
                entity.setSource(cursor.getString(cursor.getColumnIndex("g_c_id")));
                entity.setSendState(cursor.getString(cursor.getColumnIndex("g_g_id")));
                entity.setEndTime(cursor.getString(cursor.getColumnIndex("kidherd_id")));
                entity.setDistance(cursor.getString(cursor.getColumnIndex("first_name")));
                entity.setStartIndex(cursor.getString(cursor.getColumnIndex("last_name")));
                entity.setSilent(cursor.getString(cursor.getColumnIndex("g_g_n")));
                entity.setChannel(cursor.getString(cursor.getColumnIndex("g_c_n")));
                entity.setLevel(cursor.getString(cursor.getColumnIndex("release_staff_name")));
                entity.setMode(cursor.getString(cursor.getColumnIndex("kidherd_name")));
                entity.setReason(cursor.getString(cursor.getColumnIndex("guardian_name")));
                entity.setReporter(cursor.getString(cursor.getColumnIndex("comment")));
                entity.setCode(cursor.getString(cursor.getColumnIndex("kidherd_join_time")));
                entity.setCity(cursor.getString(cursor.getColumnIndex("state")));
                entity.setGuardianVerifiedTime(cursor.getString(cursor.getColumnIndex("guardian_verified_time")));
                entity.setState(cursor.getString(cursor.getColumnIndex("release_time")));
                entity.setTitle(cursor.getString(cursor.getColumnIndex("building_id")));
                entity.setAreaName(cursor.getString(cursor.getColumnIndex("group_id")));
                entity.setInfoContent(cursor.getString(cursor.getColumnIndex("info_content")));
                entity.setAddress(cursor.getString(cursor.getColumnIndex("guardian_id")));
                entity.setCategory(cursor.getString(cursor.getColumnIndex("clever_student_id")));
                list.add(entity);
            }
            cursor.close();
            db.close();
            return list;
        }
    }

    /**
     * Returns each distinct building value cached for the group and event, wrapped in a
     * SchoolContact whose value is the building text. These values feed queryListByBuildings.
     */
    public List<SchoolContact> queryBuildings(String group_id, long reunification_id) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            List<SchoolContact> buildings = new ArrayList<>();
            // The first argument, true, makes the query DISTINCT, so a building shared by many
            // students appears once. The event id is concatenated into the selection as a number
            // literal while group_id is bound. groupBy, having, orderBy and limit are all null, so
            // the order of the result is not specified.
            Cursor cursor = db.query(true, "new_table_reunification_student",
                    new String[]{"building"},
                    "group_id=?  and reunification_id=" + reunification_id, new String[]{String.valueOf(group_id)},
                    null, null, null, null);
            while (cursor.moveToNext()) {
                SchoolContact building = new SchoolContact();
                // Only the building column is selected, so it is the only column the cursor can
                // look up here.
                building.setValue(cursor.getString(cursor.getColumnIndex("building")));
                buildings.add(building);
            }
            cursor.close();
            db.close();
            return buildings;
        }
    }

    /**
     * Returns each distinct grade value for the group and event, for use with queryListByGrades.
     * As in queryBuildings, no order is requested.
     */
    public List<SchoolContact> queryGrades(String group_id, long reunification_id) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            List<SchoolContact> grades = new ArrayList<>();
            // DISTINCT on the grade column alone collapses all students of one grade into a single
            // entry.
            Cursor cursor = db.query(true, "new_table_reunification_student",
                    new String[]{"grade"},
                    "group_id=? and reunification_id=" + reunification_id, new String[]{String.valueOf(group_id)},
                    null, null, null, null);
            while (cursor.moveToNext()) {
                SchoolContact grade = new SchoolContact();
                grade.setValue(cursor.getString(cursor.getColumnIndex("grade")));
                grades.add(grade);
            }
            cursor.close();
            db.close();
            return grades;
        }
    }

    /**
     * Returns the distinct grades found within one building for the group and event. Unlike
     * queryGrades, all three values here are bound as arguments.
     */
    public List<SchoolContact> queryGradesByBuilding(String building, String group_id, long reunification_id) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            List<SchoolContact> grades = new ArrayList<>();
            Cursor cursor = db.query(true, "new_table_reunification_student",
                    new String[]{"grade"},
                    "building=? and group_id=?  and reunification_id=?"
                    , new String[]{building, group_id, reunification_id + ""}, null, null, null, null);
            while (cursor.moveToNext()) {
                SchoolContact grade = new SchoolContact();
                grade.setValue(cursor.getString(cursor.getColumnIndex("grade")));
                grades.add(grade);
            }
            cursor.close();
            db.close();
            return grades;
        }
    }

    /**
     * Lists state "1" students of the group and event whose missing_comment contains the given
     * text, sorted as status requires. It returns the same set of rows that
     * getCountByMissingComment counts.
     */
    public List<AlertRecord> queryListByMissingComment(String missing_comment,
                                                       String group_id, long reunification_id, int status) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            List<AlertRecord> list = new ArrayList<>();
            Cursor cursor = null;
            String sql = "";
            if (status == 1) {
                sql = "select * from " + "new_table_reunification_student" + " where missing_comment like ? and state=? and group_id=? " +
                        "and reunification_id=?  " +
                        " order by lower(stu_name) ASC";
            } else if (status == 2) {
                sql = "select * from " + "new_table_reunification_student" + " where missing_comment like ? and state=? and group_id=? " +
                        "and reunification_id=?  " +
                        " order by lower(first_name),lower(last_name) ASC";
            } else if (status == 3) {
                sql = "select * from " + "new_table_reunification_student" + " where missing_comment like ? and state=? and group_id=? " +
                        "and reunification_id=? " +
                        " order by lower(last_name),lower(first_name) ASC";
            }
            // The text is wrapped in % wildcards, so "Hospital" also matches "Hospital - City".
            // Matching ignores ASCII case, as SQLite LIKE does.
            cursor = db.rawQuery(sql, new String[]{"%" + missing_comment + "%", "1", group_id, reunification_id + ""});
            while (cursor.moveToNext()) {
                AlertRecord entity = new AlertRecord();
                entity.setOwner(cursor.getString(cursor.getColumnIndex("building")));
                entity.setRemark(cursor.getString(cursor.getColumnIndex("grade")));
                entity.setContact(cursor.getString(cursor.getColumnIndex("stu_id")));
                entity.setDescription(cursor.getString(cursor.getColumnIndex("stu_name")));
                entity.setDetail(cursor.getString(cursor.getColumnIndex("missing_comment")));
                entity.setDelay(cursor.getString(cursor.getColumnIndex("a_e_c")));
                entity.setSubType(cursor.getString(cursor.getColumnIndex("release_staff_id")));
                entity.setSource(cursor.getString(cursor.getColumnIndex("g_c_id")));
                entity.setSendState(cursor.getString(cursor.getColumnIndex("g_g_id")));
                entity.setEndTime(cursor.getString(cursor.getColumnIndex("kidherd_id")));
                entity.setDistance(cursor.getString(cursor.getColumnIndex("first_name")));
                entity.setStartIndex(cursor.getString(cursor.getColumnIndex("last_name")));
                // As in queryOtherMissingList, only part of the columns are copied; guardian_name,
                // comment, release_time, group_id and the other remaining fields stay unset.
                entity.setInfoContent(cursor.getString(cursor.getColumnIndex("info_content")));
                entity.setAddress(cursor.getString(cursor.getColumnIndex("guardian_id")));
                // The state is fixed to "1" because the query only returns state "1" rows.
                entity.setCity("1");//state
                entity.setCategory(cursor.getString(cursor.getColumnIndex("clever_student_id")));
                list.add(entity);
            }
            cursor.close();
            db.close();
            return list;
        }
    }

    /**
     * Searches the group and event for students whose stu_name contains the given text, in any
     * state, sorted as status requires.
     */
    public List<AlertRecord> queryListByName(String names,
                                             String group_id, long reunification_id, int status) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            List<AlertRecord> list = new ArrayList<>();
            Cursor cursor = null;
            String sql = "";
            // Example: "ann" becomes "%ann%" and matches "Joanna" and "ANNE", because LIKE ignores
            // ASCII case. An empty search "%%" matches every row with a non-null stu_name.
            names = "%" + names + "%";
            if (status == 1) {
                sql = "select * from " + "new_table_reunification_student" + " where stu_name  like ? and group_id=? and reunification_id=?   order by lower(stu_name) ASC";
            } else if (status == 2) {
                sql = "select * from " + "new_table_reunification_student" + " where stu_name  like ? and group_id=? and reunification_id=?   order by lower(first_name),lower(last_name) ASC";
            } else if (status == 3) {
                sql = "select * from " + "new_table_reunification_student" + " where stu_name  like ? and group_id=? " +
                        "and reunification_id=?   order by lower(last_name),lower(first_name) ASC";
            }
            cursor = db.rawQuery(sql, new String[]{names, group_id, reunification_id + ""});
            while (cursor.moveToNext()) {
                AlertRecord entity = new AlertRecord();
                entity.setOwner(cursor.getString(cursor.getColumnIndex("building")));
                entity.setRemark(cursor.getString(cursor.getColumnIndex("grade")));
                entity.setContact(cursor.getString(cursor.getColumnIndex("stu_id")));
                entity.setDescription(cursor.getString(cursor.getColumnIndex("stu_name")));
                entity.setDetail(cursor.getString(cursor.getColumnIndex("missing_comment")));
                entity.setDelay(cursor.getString(cursor.getColumnIndex("a_e_c")));
                entity.setSubType(cursor.getString(cursor.getColumnIndex("release_staff_id")));
                entity.setSource(cursor.getString(cursor.getColumnIndex("g_c_id")));
                entity.setSendState(cursor.getString(cursor.getColumnIndex("g_g_id")));
                entity.setEndTime(cursor.getString(cursor.getColumnIndex("kidherd_id")));
                entity.setDistance(cursor.getString(cursor.getColumnIndex("first_name")));
                entity.setStartIndex(cursor.getString(cursor.getColumnIndex("last_name")));
                entity.setSilent(cursor.getString(cursor.getColumnIndex("g_g_n")));
                entity.setChannel(cursor.getString(cursor.getColumnIndex("g_c_n")));
                entity.setLevel(cursor.getString(cursor.getColumnIndex("release_staff_name")));
                entity.setMode(cursor.getString(cursor.getColumnIndex("kidherd_name")));
                entity.setReason(cursor.getString(cursor.getColumnIndex("guardian_name")));
                entity.setReporter(cursor.getString(cursor.getColumnIndex("comment")));
                // The state is read from the column, because the search does not filter on state.
                entity.setCity(cursor.getString(cursor.getColumnIndex("state")));
                entity.setCode(cursor.getString(cursor.getColumnIndex("kidherd_join_time")));
                entity.setGuardianVerifiedTime(cursor.getString(cursor.getColumnIndex("guardian_verified_time")));
                entity.setState(cursor.getString(cursor.getColumnIndex("release_time")));
                entity.setAddress(cursor.getString(cursor.getColumnIndex("guardian_id")));
                entity.setTitle(cursor.getString(cursor.getColumnIndex("building_id")));
                entity.setAreaName(cursor.getString(cursor.getColumnIndex("group_id")));
                entity.setInfoContent(cursor.getString(cursor.getColumnIndex("info_content")));
                entity.setAddress(cursor.getString(cursor.getColumnIndex("guardian_id")));
                entity.setCategory(cursor.getString(cursor.getColumnIndex("clever_student_id")));
                list.add(entity);
                // Every match is logged with its stu_id, so a broad search writes one log line per
                // student.
                Logger.log("cg", "search result stu_id=" + entity.getContact()
                + "clever_id=" + entity.getCategory());
            }
            cursor.close();
            db.close();
            return list;
        }
    }

    /**
     * 根据状态获取数据
     *
     * @param code          状态的码
     */
    public List<AlertRecord> queryListByStateSafe(String code, String group_id, long reunification_id, int status) {
        // Returns the group's students in the given state for one event, regardless of
        // missing_comment, sorted as status requires. Any error during the query or while reading
        // rows is caught. The result is then whatever rows were read before the failure, possibly
        // none.
        List<AlertRecord> list = new ArrayList<>();
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            String sql = "";
            if (status == 1) {
                sql = "select * from " + "new_table_reunification_student" + " where state=? and group_id=? and reunification_id=?   order by lower(stu_name) ASC";
            } else if (status == 2) {
                sql = "select * from " + "new_table_reunification_student" + " where state=? and group_id=? and reunification_id=?   order by lower(first_name),lower(last_name) ASC";
            } else if (status == 3) {
                sql = "select * from " + "new_table_reunification_student" + " where state=? and group_id=? and reunification_id=?  order by lower(last_name),lower(first_name) ASC";
            }
            // Only the query and row reading are inside the try. db.close after the catch runs on
            // both the success and failure paths.
            try {
                cursor = db.rawQuery(sql, new String[]{code, group_id, reunification_id + ""});
                while (cursor.moveToNext()) {
                    AlertRecord entity = new AlertRecord();
                    entity.setOwner(cursor.getString(cursor.getColumnIndex("building")));
                    entity.setRemark(cursor.getString(cursor.getColumnIndex("grade")));
                    entity.setContact(cursor.getString(cursor.getColumnIndex("stu_id")));
                    entity.setDescription(cursor.getString(cursor.getColumnIndex("stu_name")));
                    entity.setDetail(cursor.getString(cursor.getColumnIndex("missing_comment")));
                    entity.setDelay(cursor.getString(cursor.getColumnIndex("a_e_c")));
                    entity.setSubType(cursor.getString(cursor.getColumnIndex("release_staff_id")));
                    entity.setSource(cursor.getString(cursor.getColumnIndex("g_c_id")));
                    entity.setSendState(cursor.getString(cursor.getColumnIndex("g_g_id")));
                    entity.setEndTime(cursor.getString(cursor.getColumnIndex("kidherd_id")));
                    entity.setDistance(cursor.getString(cursor.getColumnIndex("first_name")));
                    entity.setStartIndex(cursor.getString(cursor.getColumnIndex("last_name")));
                    entity.setSilent(cursor.getString(cursor.getColumnIndex("g_g_n")));
                    entity.setChannel(cursor.getString(cursor.getColumnIndex("g_c_n")));
                    entity.setLevel(cursor.getString(cursor.getColumnIndex("release_staff_name")));
                    entity.setMode(cursor.getString(cursor.getColumnIndex("kidherd_name")));
                    entity.setReason(cursor.getString(cursor.getColumnIndex("guardian_name")));
                    entity.setReporter(cursor.getString(cursor.getColumnIndex("comment")));
                    entity.setCode(cursor.getString(cursor.getColumnIndex("kidherd_join_time")));
                    entity.setAddress(cursor.getString(cursor.getColumnIndex("guardian_id")));
                    entity.setGuardianVerifiedTime(cursor.getString(cursor.getColumnIndex("guardian_verified_time")));
                    entity.setState(cursor.getString(cursor.getColumnIndex("release_time")));
                    entity.setTitle(cursor.getString(cursor.getColumnIndex("building_id")));
                    entity.setAreaName(cursor.getString(cursor.getColumnIndex("group_id")));
                    entity.setInfoContent(cursor.getString(cursor.getColumnIndex("info_content")));
                    entity.setAddress(cursor.getString(cursor.getColumnIndex("guardian_id")));
                    // state is copied from code; the WHERE clause guarantees every returned row
                    // has that state.
                    entity.setCity(code);//state
                    entity.setCategory(cursor.getString(cursor.getColumnIndex("clever_student_id")));
                    list.add(entity);
                }
                cursor.close();
            } catch (Exception e) {
                DebugLog.log("lujingang", "queryListByState error=" + e.toString());
                e.printStackTrace();
                // cursor is still null if rawQuery itself threw, so the null check prevents a
                // second exception inside the catch.
                if (cursor != null) {
                    cursor.close();
                }
            }
            db.close();
        }
        // The log reports the size actually returned, which after an error is the partial count.
        Logger.log("lujingang", "queryListByState=" + code + " size=" + list.size());
        return list;
    }

    /**
     * Lists students whose building is one of the given buildings and whose grade is one of the
     * given grades, within the group and event, in any state, sorted as status requires.
     */
    public List<AlertRecord> queryListByBuildingsAndGrades(List<SchoolContact> buildings,
                                                     List<SchoolContact> grades,
                                                     String group_id, long reunification_id, int status) {
        synchronized (dbHelper) {
            List<AlertRecord> list = new ArrayList<>();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            String sql = "";
            String sql_buildings = "";
            List<String> args = new ArrayList<>();
            for (int i = 0; i < buildings.size(); i++) {
                if (sql_buildings.equals("")) {
                    sql_buildings = "( building=?";
                } else {
                    sql_buildings = sql_buildings + " or building=?";
                }
                args.add(String.valueOf(buildings.get(i).getValue()));
            }
            if (!sql_buildings.equals("")) {
                sql_buildings = sql_buildings + " )";
            }
            // A second OR group is built the same way for grades. Its values are appended after
            // all the building values, matching the order of the two groups in the SQL.
            String sql_grades = "";
            for (int j = 0; j < grades.size(); j++) {
                if (sql_grades.equals("")) {
                    sql_grades = "( grade=?";
                } else {
                    sql_grades = sql_grades + " or grade=?";
                }
                // Example: buildings [A] and grades [3, 4] give args [A, 3, 4]. Group and event
                // are appended after that, for five placeholders in total.
                args.add(String.valueOf(grades.get(j).getValue()));
            }
            if (!sql_grades.equals("")) {
                sql_grades = sql_grades + " )";
            }
            // The two groups are joined with AND, so a student must match one building and also
            // one grade.
            if (status == 1) {
                sql = "select * from " + "new_table_reunification_student" + " where " +
                        sql_buildings +
                        " and " +
                        sql_grades +
                        " and group_id=? and reunification_id=?  order by lower(stu_name) ASC";
            } else if (status == 2) {
                sql = "select * from " + "new_table_reunification_student" + " where " +
                        sql_buildings +
                        " and " +
                        sql_grades +
                        " and group_id=? and reunification_id=?  order by lower(first_name),lower(last_name) ASC";
            } else if (status == 3) {
                sql = "select * from " + "new_table_reunification_student" + " where " +
                        sql_buildings +
                        " and " +
                        sql_grades +
                        " and group_id=? and reunification_id=?  order by lower(last_name),lower(first_name) ASC";
            }
            // These two values must be appended last, because their placeholders follow both OR
            // groups.
            args.add(group_id);
            args.add(reunification_id + "");
            cursor = db.rawQuery(sql, args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                AlertRecord entity = new AlertRecord();
                entity.setOwner(cursor.getString(cursor.getColumnIndex("building")));
                entity.setRemark(cursor.getString(cursor.getColumnIndex("grade")));
                entity.setContact(cursor.getString(cursor.getColumnIndex("stu_id")));
                entity.setDescription(cursor.getString(cursor.getColumnIndex("stu_name")));
                entity.setDetail(cursor.getString(cursor.getColumnIndex("missing_comment")));
                entity.setDelay(cursor.getString(cursor.getColumnIndex("a_e_c")));
                entity.setSubType(cursor.getString(cursor.getColumnIndex("release_staff_id")));
                entity.setSource(cursor.getString(cursor.getColumnIndex("g_c_id")));
                entity.setSendState(cursor.getString(cursor.getColumnIndex("g_g_id")));
                entity.setEndTime(cursor.getString(cursor.getColumnIndex("kidherd_id")));
                entity.setDistance(cursor.getString(cursor.getColumnIndex("first_name")));
                entity.setStartIndex(cursor.getString(cursor.getColumnIndex("last_name")));
                entity.setSilent(cursor.getString(cursor.getColumnIndex("g_g_n")));
                entity.setChannel(cursor.getString(cursor.getColumnIndex("g_c_n")));
                entity.setLevel(cursor.getString(cursor.getColumnIndex("release_staff_name")));
                entity.setMode(cursor.getString(cursor.getColumnIndex("kidherd_name")));
                entity.setReason(cursor.getString(cursor.getColumnIndex("guardian_name")));
                entity.setReporter(cursor.getString(cursor.getColumnIndex("comment")));
                entity.setCode(cursor.getString(cursor.getColumnIndex("kidherd_join_time")));
                entity.setCity(cursor.getString(cursor.getColumnIndex("state")));
                entity.setGuardianVerifiedTime(cursor.getString(cursor.getColumnIndex("guardian_verified_time")));
                entity.setState(cursor.getString(cursor.getColumnIndex("release_time")));
                entity.setTitle(cursor.getString(cursor.getColumnIndex("building_id")));
                entity.setAreaName(cursor.getString(cursor.getColumnIndex("group_id")));
                entity.setInfoContent(cursor.getString(cursor.getColumnIndex("info_content")));
                entity.setAddress(cursor.getString(cursor.getColumnIndex("guardian_id")));
                entity.setCategory(cursor.getString(cursor.getColumnIndex("clever_student_id")));
                list.add(entity);
            }
            cursor.close();
            db.close();
            return list;
        }
    }

    /**
     * Lists students of the group and event whose grade is any of the given grades, in any state,
     * sorted as status requires.
     */
    public List<AlertRecord> queryListByGrades(List<SchoolContact> grades,
                                               String group_id, long reunification_id, int status) {
        synchronized (dbHelper) {
            List<AlertRecord> list = new ArrayList<>();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            String sql = "";
            String sql_grades = "";
            List<String> args = new ArrayList<>();
            for (int j = 0; j < grades.size(); j++) {
                if (sql_grades.equals("")) {
                    sql_grades = "( grade=?";
                } else {
                    sql_grades = sql_grades + " or grade=?";
                }
                // Each grade value is converted with String.valueOf and bound in list order,
                // matching the placeholders added to sql_grades.
                args.add(String.valueOf(grades.get(j).getValue()));
            }
            if (!sql_grades.equals("")) {
                sql_grades = sql_grades + " )";
            }
            // status chooses only the ORDER BY part; the filter and the argument list are the same
            // for all three choices.
            if (status == 1) {
                sql = "select * from " + "new_table_reunification_student" + " where " +
                        sql_grades +
                        " and group_id=? and reunification_id=?   order by lower(stu_name) ASC";
            } else if (status == 2) {
                sql = "select * from " + "new_table_reunification_student" + " where " +
                        sql_grades +
                        " and group_id=? and reunification_id=?   order by lower(first_name),lower(last_name) ASC";
            } else if (status == 3) {
                sql = "select * from " + "new_table_reunification_student" + " where " +
                        sql_grades +
                        " and group_id=? and reunification_id=?  order by lower(last_name),lower(first_name) ASC";
            }
            // The group and event arguments follow the grade values, in the same order as their
            // placeholders.
            args.add(group_id);
            args.add(reunification_id + "");
            cursor = db.rawQuery(sql, args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                AlertRecord entity = new AlertRecord();
                entity.setOwner(cursor.getString(cursor.getColumnIndex("building")));
                entity.setRemark(cursor.getString(cursor.getColumnIndex("grade")));
                entity.setContact(cursor.getString(cursor.getColumnIndex("stu_id")));
                entity.setDescription(cursor.getString(cursor.getColumnIndex("stu_name")));
                entity.setDetail(cursor.getString(cursor.getColumnIndex("missing_comment")));
                entity.setDelay(cursor.getString(cursor.getColumnIndex("a_e_c")));
                entity.setSubType(cursor.getString(cursor.getColumnIndex("release_staff_id")));
                entity.setSource(cursor.getString(cursor.getColumnIndex("g_c_id")));
                entity.setSendState(cursor.getString(cursor.getColumnIndex("g_g_id")));
                entity.setEndTime(cursor.getString(cursor.getColumnIndex("kidherd_id")));
                entity.setDistance(cursor.getString(cursor.getColumnIndex("first_name")));
                entity.setStartIndex(cursor.getString(cursor.getColumnIndex("last_name")));
                entity.setSilent(cursor.getString(cursor.getColumnIndex("g_g_n")));
                entity.setChannel(cursor.getString(cursor.getColumnIndex("g_c_n")));
                entity.setLevel(cursor.getString(cursor.getColumnIndex("release_staff_name")));
                entity.setMode(cursor.getString(cursor.getColumnIndex("kidherd_name")));
                entity.setReason(cursor.getString(cursor.getColumnIndex("guardian_name")));
                entity.setReporter(cursor.getString(cursor.getColumnIndex("comment")));
                entity.setCode(cursor.getString(cursor.getColumnIndex("kidherd_join_time")));
                entity.setCity(cursor.getString(cursor.getColumnIndex("state")));
                entity.setGuardianVerifiedTime(cursor.getString(cursor.getColumnIndex("guardian_verified_time")));
                entity.setState(cursor.getString(cursor.getColumnIndex("release_time")));
                entity.setTitle(cursor.getString(cursor.getColumnIndex("building_id")));
                entity.setAreaName(cursor.getString(cursor.getColumnIndex("group_id")));
                entity.setInfoContent(cursor.getString(cursor.getColumnIndex("info_content")));
                entity.setAddress(cursor.getString(cursor.getColumnIndex("guardian_id")));
                entity.setCategory(cursor.getString(cursor.getColumnIndex("clever_student_id")));
                list.add(entity);
            }
            cursor.close();
            db.close();
            return list;
        }
    }

    //根据操作类型来选择更新数据库
    public void updateStudentByOperateType(AlertRecord stu,
                                           int operateType, int response_seq, String group_id, long reunification_id) {
        // The try wraps both the locked database work and the callback. An exception from either
        // is logged and swallowed, so callers get no signal when a message was not applied.
        try {
            synchronized (dbHelper) {
                // The sequence lives in a preference file named per group id. Each group therefore
                // keeps its own counter, and the group_id argument selects that file only; rows
                // are matched on stu.getAreaName.
                SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences(
                        "New_Reunification_Stu" + group_id, Context.MODE_PRIVATE);
                //拿到本地存储的seq
                int my_local_status_seq = sharedPreferences.getInt("student_status_seq", 0);
                // stu is dereferenced here before anything else. A null record throws at this
                // point and ends up in the catch, which checks for null before it logs.
                DebugLog.log("baoxiaopeng", "updateStuByOperateType " +
                        " my_local_status_seq=" + my_local_status_seq + " revDataSeq=" + response_seq +
                        " operateType" + operateType + " name=" + stu.getDescription() + " id=" + stu.getContact());
                // Only the message that directly follows the stored sequence is applied. Example:
                // with 41 stored, a message with seq 42 passes, while 41 (a repeat) or 43 (after a
                // gap) is dropped. Dropping it also skips the callback, because this return leaves
                // the method.
                if (response_seq - my_local_status_seq != 1) {
                    DebugLog.log("lujingang", "updateStuByOperateType revDataSeq=" + response_seq + " my_local_status_seq=" + my_local_status_seq);
                    //seq不连续就不更新
                    return;
                }
                // The database is opened only after the sequence check, so a dropped message opens
                // nothing.
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                //类型是1就是kidHerd的信息，更新：state，kidherd_id，kidherd_name,kidherd_join_time
                Logger.log("baoxiaopeng", "update student data");
                // Each branch updates the row matched by stu_id (getContact), group (getAreaName)
                // and event. An update that matches no row still runs without error, so the
                // sequence advances anyway.
                if (operateType == 1) {
                    db.execSQL("update " + "new_table_reunification_student" +
                            " set state=? " +
                            ", kidherd_id=? " +
                            ", kidherd_name=? " +
                            ", kidherd_join_time=? " +
                            "where stu_id=? and group_id=? and reunification_id=?",
                            new String[]{
                                    stu.getCity(),
                                    stu.getEndTime(),
                                    stu.getMode(),
                                    stu.getCode(),
                                    stu.getContact(),
                                    stu.getAreaName(), reunification_id + ""
                            });
                    //更新完成，更新seq
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // The new sequence is committed only after execSQL returned. A failed update
                    // throws before this line and leaves the stored sequence where it was.
                    editor.putInt("student_status_seq", response_seq);
                    editor.commit();
                } else if (operateType == 2) {
                    //类型是2就是guardian的信息，更新：state，guardian_id，guardian_name，g_c_id，g_c_n，guardian_verified_time，清空g_g_id，g_g_n，info_content
                    db.execSQL("update " + "new_table_reunification_student" +
                            " set state=? " +
                            ", guardian_id=? " +
                            ", guardian_name=? " +
                            ", g_c_id=? " +
                            ", g_c_n=? " +
                            ", guardian_verified_time=?" +
                            ", g_g_id=? " +
                            ", g_g_n=?" +
                            ",info_content=? " +
                            " where stu_id=? and group_id=? and reunification_id=?",
                            new String[]{
                                    stu.getCity(),
                                    stu.getAddress(),
                                    stu.getReason(),
                                    stu.getSource(),
                                    stu.getChannel(),
                                    stu.getGuardianVerifiedTime(),
                                    "",
                                    "", "",
                                    stu.getContact(),
                                    stu.getAreaName(), reunification_id + ""
                            });
                    //更新完成，更新seq
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // The sequence advances only after the update returned. The next message then
                    // has to carry this seq plus one.
                    editor.putInt("student_status_seq", response_seq);
                    editor.commit();
                } else if (operateType == 3) {
                    //类型是3，更新：state，guardian_id，guardian_name，g_g_id，g_g_n，guardian_verified_time，清空g_c_id，g_c_n，info_content
                    db.execSQL("update " + "new_table_reunification_student" +
                            " set state=? " +
                            ", guardian_id=? " +
                            ", guardian_name=? " +
                            ", g_g_id=? " +
                            ", g_g_n=? " +
                            ", guardian_verified_time=? " +
                            ", g_c_id=? " +
                            ", g_c_n=?" +
                            ",info_content=? " +
                            "where stu_id=? and group_id=? and reunification_id=?",
                            new String[]{stu.getCity(),
                                    stu.getAddress(),
                                    stu.getReason(),
                                    stu.getSendState(),
                                    stu.getSilent(),
                                    stu.getGuardianVerifiedTime(),
                                    "",
                                    "","",
                                    stu.getContact(),
                                    stu.getAreaName(), reunification_id + ""
                            });
                    //更新完成，更新seq
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Type 3 sets the g_g columns and blanks the g_c columns, the mirror image of
                    // type 2. After either one, only one of the two column pairs holds values.
                    editor.putInt("student_status_seq", response_seq);
                    editor.commit();
                }  else if (operateType == 4) {
                    //类型是4不更新数据库，也不更新seq
                } else if (operateType == 5) {
                    //类型是5，更新：state，release_staff_id，release_staff_name，release_time
                    db.execSQL("update " + "new_table_reunification_student" +
                                    " set state=? , release_staff_id=? , release_staff_name=? , release_time=? " +
                                    "where stu_id=? and group_id=? and reunification_id=?",
                            new String[]{stu.getCity(),
                                    stu.getSubType(),
                                    stu.getLevel(),
                                    stu.getState(),
                                    stu.getContact(),
                                    stu.getAreaName(), reunification_id + ""
                            });
                    //更新完成，更新seq
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // The release columns come from getSubType, getLevel and getState, the same
                    // getters insertStudents used for them.
                    editor.putInt("student_status_seq", response_seq);
                    editor.commit();
                } else if (operateType == 6) {
                    //类型是6，更新：state
                    db.execSQL("update " + "new_table_reunification_student" +
                                    " set state=? where stu_id=? and group_id=? and reunification_id=?",
                            new String[]{stu.getCity(),
                                    stu.getContact(),
                                    stu.getAreaName(), reunification_id + ""
                            });
                    //更新完成，更新seq
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Types 6, 9 and 10 run the same state-only update. They differ only in the
                    // operateType that selects them.
                    editor.putInt("student_status_seq", response_seq);
                    editor.commit();
                } else if (operateType == 7) {
                    //类型是7就是missing的信息，更新：missing_comment，missing_operator_id
                    db.execSQL("update " + "new_table_reunification_student" +
                                    " set missing_comment=? , missing_operator_id=? where stu_id=? and " +
                                    "group_id=? and reunification_id=?",
                            new String[]{
                                    stu.getDetail(),
                                    stu.getReference(),
                                    stu.getContact(),
                                    stu.getAreaName(), reunification_id + ""
                            });
                    //更新完成，更新seq
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // missing_comment is taken from getDetail. This is the column that
                    // queryListByState, queryOtherMissingList and the missing-comment queries
                    // filter on, so this update moves the student between those lists.
                    editor.putInt("student_status_seq", response_seq);
                    editor.commit();
                } else if (operateType == 8) {
                    //类型是8，更新：guardian_id，state，info_content，g_g_n，g_c_n，g_g_id，g_c_id，guardian_verified_time，清空guardian_name
                    db.execSQL("update " + "new_table_reunification_student" +
                            " set" +
                            " guardian_id=?, guardian_name=? , state=? , " +
                            "info_content=? , g_g_n=? ,g_c_n=? , " +
                            "g_g_id=? , g_c_id=? , guardian_verified_time=?" +
                            " where stu_id=? and group_id=? and reunification_id=?",
                            new String[]{
                                    stu.getAddress(),
                                    "",
                                    stu.getCity(),
                                    stu.getInfoContent(),
                                    stu.getSilent(),
                                    stu.getChannel(),
                                    stu.getSendState(),
                                    stu.getSource(),
                                    stu.getGuardianVerifiedTime(),
                                    stu.getContact(),
                                    stu.getAreaName(), reunification_id + ""});
                    //更新完成，更新seq
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // In type 8, info_content and all four g_ columns come from the record instead
                    // of being blanked, and guardian_name is set to the empty string.
                    editor.putInt("student_status_seq", response_seq);
                    editor.commit();
                } else if (operateType == 9) {
                    //类型是9，更新：state
                    db.execSQL("update " + "new_table_reunification_student" + " set state=? where stu_id=? and " +
                                    "group_id=? and reunification_id=?",
                            new String[]{
                                    stu.getCity(),
                                    stu.getContact(),
                                    stu.getAreaName(), reunification_id + ""
                            });
                    //更新完成，更新seq
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // As with the other branches, the sequence moves forward only when the update
                    // returned without throwing.
                    editor.putInt("student_status_seq", response_seq);
                    editor.commit();
                } else if (operateType == 10) {
                    //类型是10，更新：state
                    db.execSQL("update " + "new_table_reunification_student" +
                                    " set state=? where stu_id=? and group_id=? and reunification_id=?",
                            new String[]{stu.getCity(),
                                    stu.getContact(),
                                    stu.getAreaName(), reunification_id + ""
                            });
                    //更新完成，更新seq
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // The stored sequence is committed synchronously with commit, so the next
                    // message's check sees the new value at once.
                    editor.putInt("student_status_seq", response_seq);
                    editor.commit();
                } else if (operateType == 11) {
                    //类型是11，更新：comment
                    db.execSQL("update " + "new_table_reunification_student" +
                                    " set comment=? where stu_id=? and group_id=? and reunification_id=?",
                            new String[]{stu.getReporter(),
                                    stu.getContact(),
                                    stu.getAreaName(), reunification_id + ""
                            });
                    //更新完成，更新seq
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Type 11 writes only the comment column, taken from getReporter.
                    editor.putInt("student_status_seq", response_seq);
                    editor.commit();
                }
                // The database was opened for every accepted type, including type 4 and any value
                // outside 1 to 11. For those, nothing is written and the stored sequence does not
                // move.
                db.close();
            }
            // The callback runs after the lock is released. It fires for every accepted message,
            // including type 4 and unknown types. The OrderList holds the single record and
            // carries response_seq as its total.
            if (ReunificationOperateActivity.callback != null) {
                OrderList orderList = new OrderList();
                orderList.getItems().add(stu);
                orderList.setTotal(response_seq);
                ReunificationOperateActivity.callback.onDataUpdated(orderList);
            }
        } catch (Exception e) {
            // stu can be null here when the failure came from the first dereference, so the name
            // is built only for a non-null record.
            String user_name = "";
            if (stu != null) {
                user_name = stu.getDescription() + "id=" + stu.getContact();
            }
            DebugLog.log("baoxiaopeng", "更新数据库异常 updateStuByOperateType=" + e.toString()
                    + " info=" + user_name + " operateType" + operateType);
        }
    }

    //本地seq与local相同时才写入数据库，写完后把本地seq设为response_seq
    public void updateStudentList(long eventid, List<AlertRecord> stulist, int response_seq, int local, String group_id) {


        // Applies a batch of student changes when the caller's base sequence local equals the
        // stored one. Each record updates its row, or is inserted when no row matches, all in one
        // transaction; afterwards the stored sequence becomes response_seq.
        try {
            synchronized (dbHelper) {
                SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences(
                        "New_Reunification_Stu" + group_id, Context.MODE_PRIVATE);
                //拿到本地存储的seq
                int my_local_status_seq = sharedPreferences.getInt("student_status_seq", 0);
                // stulist is dereferenced here. A null list throws before the lock does any work
                // and ends up in the catch.
                DebugLog.log("baoxiaopeng", "updateStuList ReunificationStudent size=" + stulist.size() +
                        " my_local_status_seq=" + my_local_status_seq + " revLocalSeq=" + local);
                // Example: stored 7 and local 7 with response_seq 9 is applied and leaves 9
                // stored. Stored 8 with local 7 is dropped, without touching the table or calling
                // the callback.
                if (my_local_status_seq != local) {
                    DebugLog.log("lujingang", "updateStuList my_local_status_seq=" + my_local_status_seq + " revLocalSeq=" + local);
                    //seq不一致就不更新
                    return;
                }
                // The database opens only after the sequence check passes.
                SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
                // All updates and fallback inserts of this batch share one transaction, so the
                // batch is applied in full or not at all.
                sqLiteDatabase.beginTransaction();
                for (int i = 0; i < stulist.size(); i++) {
                    AlertRecord stu = stulist.get(i);
                    // The values set no comment_time, no missing_operator, medical or icon
                    // columns, and no student_status_seq. An update keeps whatever those columns
                    // held, and a fallback insert leaves them unset by this call.
                    ContentValues values = new ContentValues();
                    // reunification_id is put as the long eventid here, while insertStudents bound
                    // it as text.
                    values.put("reunification_id", eventid);
                    values.put("building", stu.getOwner());
                    values.put("grade", stu.getRemark());
                    values.put("stu_id", stu.getContact());
                    values.put("stu_name", stu.getDescription());
                    values.put("missing_comment", stu.getDetail());
                    values.put("a_e_c", stu.getDelay());
                    values.put("release_staff_id", stu.getSubType());
                    values.put("g_c_id", stu.getSource());
                    values.put("g_g_id", stu.getSendState());
                    values.put("kidherd_id", stu.getEndTime());
                    values.put("first_name", stu.getDistance());
                    values.put("last_name", stu.getStartIndex());
                    values.put("g_g_n", stu.getSilent());
                    values.put("g_c_n", stu.getChannel());
                    values.put("release_staff_name", stu.getLevel());
                    values.put("kidherd_name", stu.getMode());
                    values.put("guardian_name", stu.getReason());
                    values.put("comment", stu.getReporter());
                    values.put("kidherd_join_time", stu.getCode());
                    values.put("guardian_id", stu.getAddress());
                    values.put("guardian_verified_time", stu.getGuardianVerifiedTime());
                    values.put("release_time", stu.getState());
                    values.put("building_id", stu.getTitle());
                    values.put("state", stu.getCity());
                    values.put("info_content", stu.getInfoContent());
                    values.put("guardian_id", stu.getAddress());
                    // Rows are matched on stu_id, group_id and reunification_id, so rows of other
                    // events are left as they are. The group comes from each
                    // record's getAreaName, not from the group_id argument, which only selects the
                    // preference file.
                    int result = sqLiteDatabase.updateWithOnConflict("new_table_reunification_student",
                            values, "stu_id=? and group_id=? and reunification_id=?",
                            new String[]{stu.getContact(), stu.getAreaName(), eventid + ""},
                            SQLiteDatabase.CONFLICT_REPLACE);
                    // A result of 0 means no cached row matched this student, group and event, so
                    // the record is inserted instead. CONFLICT_REPLACE on the insert replaces a
                    // row that collides on any uniqueness constraint the table defines.
                    if (result <= 0) {
                        DebugLog.log("baoxiaopeng", "更新数据异常 result=" + result + " getStu_name=" +
                                stu.getDescription());
                        // group_id is added only for the insert path. On the update path it is
                        // already fixed by the WHERE match, and this copy comes from the record's
                        // getAreaName.
                        values.put("group_id", stu.getAreaName());
                        sqLiteDatabase.insertWithOnConflict("new_table_reunification_student",
                                null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                }
                // The batch is committed before the sequence is written, so the stored sequence
                // never runs ahead of the data.
                sqLiteDatabase.setTransactionSuccessful();
                sqLiteDatabase.endTransaction();
                sqLiteDatabase.close();
                //更新完成，更新seq
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // response_seq replaces the stored value. The next single-change message must then
                // carry response_seq plus one to pass the check in updateStudentByOperateType.
                editor.putInt("student_status_seq",response_seq);
                editor.commit();
            }
            // As in the single-record path, the callback runs outside the lock. It gets every
            // record of the batch, with response_seq as the total.
            if (ReunificationOperateActivity.callback!=null){
                OrderList orderList = new OrderList();
                orderList.getItems().addAll(stulist);
                orderList.setTotal(response_seq);
                ReunificationOperateActivity.callback.onDataUpdated(orderList);
            }
        } catch (Exception e) {
            // This catch runs after the lock is released. Ending the open transaction without
            // marking it successful rolls back the whole batch; the sequence is not advanced and
            // no callback fires.
            DebugLog.log("baoxiaopeng", "更新数据异常" + e);
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            if (sqLiteDatabase.inTransaction()) {
                sqLiteDatabase.endTransaction();
            }
        }
    }


}
