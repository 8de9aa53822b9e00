/*
 * Opens and versions a SQLite database with one table whose rows are keyed by stu_id, group_id,
 * building_id and reunification_id together. A process-wide instance comes from getInstance. Every
 * constructor ignores its name and version arguments and opens ReunificationStu.db at version 2.
 * The same CREATE statement serves a fresh install in onCreate and an upgrade from version 1 in
 * onUpgrade.
 */
package com.zallania.jalsatec.ReunificationStuDB;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ReunificationStuDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "ReunificationStu.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices holding an older file,
     * so onUpgrade must then handle the new oldVersion.
     */
    private static final int DATABASE_VERSION = 2;

    public static final String TABLE_NAME = "new_table_reunification_student"; // 表名
    /**
     * Public and set lazily, only by getInstance; code that calls a constructor directly gets a
     * separate helper.
     */
    public static ReunificationStuDbHelper instance;

    public ReunificationStuDbHelper(Context context) {
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so two threads calling at once cannot each create a helper. Later calls return
     * the helper built with the first Context, whatever Context they pass.
     */
    public static synchronized ReunificationStuDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ReunificationStuDbHelper(context);
        }
        return instance;
    }

    /**
     * name and version are accepted but unused; DATABASE_NAME and DATABASE_VERSION are passed up
     * instead.
     */
    public ReunificationStuDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }

    public ReunificationStuDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION, errorHandler);
    }

    /**
     * Every column is text. The four-column primary key rejects a second row with the same stu_id,
     * group_id, building_id and reunification_id unless the insert resolves conflicts. IF NOT
     * EXISTS lets onUpgrade run this without failing on an existing table.
     */
    String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( " +
            "reunification_id varchar, " +
            "stu_id varchar, " +
            "comment varchar," +
            "comment_time varchar, " +
            "comment_user_name varchar, " +
            "clever_student_id varchar, " +
            "stu_name varchar, " +
            "grade varchar, " +
            "state varchar, " +
            "guardian_id varchar, " +
            "guardian_name varchar, " +
            "guardian_phone varchar, " +
            "guardian_state varchar, " +
            "guardian_verified_time varchar, " +
            "info_editor varchar, " +
            "info_editor_name varchar, " +
            "info_editor_time varchar, " +
            "info_content varchar, " +
            "kidherd_id varchar, " +
            "kidherd_name varchar, " +
            "kidherd_join_time varchar, " +
            "release_staff_id varchar, " +
            "release_staff_name varchar, " +
            "release_time varchar, " +
            "missing_operator_id varchar, " +
            "missing_operator_name varchar, " +
            "missing_time varchar, " +
            "missing_comment varchar, " +
            "building varchar, " +
            "last_name varchar, " +
            "first_name varchar, " +
            "a_e_c varchar, " +
            "g_c_id varchar," +
            "g_c_n varchar," +
            "g_g_id varchar," +
            "g_g_n varchar," +
            "medical_state varchar," +
            "head_icon_state varchar," +
            "group_id varchar," +
            "building_id varchar," +
            "student_status_seq varchar," +
            "PRIMARY KEY(stu_id,group_id,building_id,reunification_id)" +
            ")";

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases at version 1 lack this table, so it is created here. From version 2 on,
        // nothing changes and existing rows are kept.
        if (oldVersion <= 1) {
            db.execSQL(CREATE_TABLE_SQL);
        }
    }
}
