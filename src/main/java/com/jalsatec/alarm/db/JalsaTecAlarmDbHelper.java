package com.jalsatec.alarm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One helper per process is reached through getInstance, and the DAO locks on that same object, so
 * all of its database calls run one at a time.
 */
public class JalsaTecAlarmDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_FILE_NAME = "JalsaTecAlarm";
    private static final int DATABASE_VERSION = 8;
    private static JalsaTecAlarmDbHelper instance = null;

    /**
     * Synchronized so two first callers cannot each build a helper. Later calls return the
     * existing instance and ignore the context they pass.
     */
    public synchronized static JalsaTecAlarmDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new JalsaTecAlarmDbHelper(context);
        }
        return instance;
    }

    public JalsaTecAlarmDbHelper(Context context) {
        super(context, DATABASE_FILE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table is keyed on account, message id and type, so one message id can be stored
        // once per type and per account.
        db.execSQL("CREATE TABLE IF NOT EXISTS  conformJalsaTecMsgTable( msgId INTEGER,account TEXT,groupId INTEGER, msgJson TEXT,msgType INTEGER,PRIMARY KEY(msgId,account,msgType))");
        db.execSQL("CREATE TABLE IF NOT EXISTS  jalsaTecMsgTable( account TEXT,groupId INTEGER,msgId INTEGER, msgType INTEGER,msgTime INTEGER, revLocalTime INTEGER, msgJson TEXT,readStatus INTEGER,senderName TEXT,senderId INTEGER,PRIMARY KEY(account,msgId,msgType))");
        db.execSQL("CREATE TABLE IF NOT EXISTS  jalsaTecRevMsgIDTable( account TEXT,groupId INTEGER,msgId INTEGER,msgType INTEGER,msgJson TEXT,PRIMARY KEY(account,msgId,msgType))");
        createReceiveTables(db);
    }

    /** The tables of the received, history, check-in and read-confirm DAOs (SQL in DbSchema). */
    private void createReceiveTables(SQLiteDatabase db) {
        db.execSQL(DbSchema.CREATE_RECEIVE_MSG_IDS_TABLE);
        db.execSQL(DbSchema.CREATE_RECEIVE_MSG_TABLE);
        db.execSQL(DbSchema.CREATE_RECEIVE_CHECK_IN_TABLE);
        db.execSQL(DbSchema.CREATE_RECEIVE_HISTORY_TABLE);
        db.execSQL(DbSchema.CREATE_CONFORM_READ_MSGS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any database at version 6 or below gets all three tables. IF NOT EXISTS leaves tables
        // that already exist, and their rows, untouched.
        if (oldVersion <= 6) {
            db.execSQL("CREATE TABLE IF NOT EXISTS  conformJalsaTecMsgTable( msgId INTEGER,account TEXT,groupId INTEGER, msgJson TEXT,msgType INTEGER,PRIMARY KEY(msgId,account,msgType))");
            db.execSQL("CREATE TABLE IF NOT EXISTS  jalsaTecMsgTable( account TEXT,groupId INTEGER,msgId INTEGER, msgType INTEGER,msgTime INTEGER, revLocalTime INTEGER, msgJson TEXT,readStatus INTEGER,senderName TEXT,senderId INTEGER,PRIMARY KEY(account,msgId,msgType))");
            db.execSQL("CREATE TABLE IF NOT EXISTS  jalsaTecRevMsgIDTable( account TEXT,groupId INTEGER,msgId INTEGER,msgType INTEGER,msgJson TEXT,PRIMARY KEY(account,msgId,msgType))");
        }
        if (oldVersion <= 7) {
            createReceiveTables(db);
        }
    }

}
