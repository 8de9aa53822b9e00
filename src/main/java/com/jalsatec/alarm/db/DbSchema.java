/*
 * Defines, as string constants, the SQLite table names and the CREATE TABLE and ALTER TABLE
 * statements for the alarm database. Each CREATE statement uses IF NOT EXISTS, so running it
 * against an existing table leaves that table and its rows alone. Data access code reuses the
 * table-name constants to build its queries. For example, JalsaTecMsgDao reads and writes
 * CRISIS_GO_MSG_TABLE.
 */
package com.jalsatec.alarm.db;

public class DbSchema
{
	/**
	 * Tag string for log output.
	 */
	public static final String LOG_TAG = "JalsaTecAlarm";
	/**
	 * Version number of the schema that these statements describe.
	 */
	public static final int DB_VERSION = 7;

	// 接收消息id集合表
	public static final String RECEIVE_MSG_IDS_TABLE = "receiveMsgIdsTable";
	/**
	 * The table has a single integer primary key column, so each id can be stored at most once.
	 */
	public static final String CREATE_RECEIVE_MSG_IDS_TABLE = "CREATE TABLE IF NOT EXISTS " + " "
			+ RECEIVE_MSG_IDS_TABLE + "( id INTEGER PRIMARY KEY)";
	// 接收消息表
	public static final String RECEIVE_MSG_TABLE = "receiveMsgTable";
	/**
	 * msgId alone is the key here, so two messages that share an id but differ in type cannot both
	 * be stored.
	 */
	public static final String CREATE_RECEIVE_MSG_TABLE = "CREATE TABLE IF NOT EXISTS " + " " + RECEIVE_MSG_TABLE
			+ "( msgId INTEGER PRIMARY KEY, msgType INTEGER, msgJson TEXT,msgTime INTEGER,sessionId INTEGER,readStatus INTEGER,senderName TEXT,senderId INTEGER)";
	// 接收签到问题表
	public static final String RECEIVE_CHECK_IN_TABLE = "receiveCheckInTable";
	public static final String CREATE_RECEIVE_CHECK_IN_TABLE = "CREATE TABLE IF NOT EXISTS " + " "
			+ RECEIVE_CHECK_IN_TABLE + "( notificationId INTEGER PRIMARY KEY, msgJson TEXT,msgTime INTEGER,readStatus INTEGER)";
	// 接收历史消息表
	public static final String RECEIVE_HISTORY_TABLE = "receiveHistoryTable";
	/**
	 * ADD with no type gives the new column no declared type. SQLite rejects adding a column that
	 * already exists, so these two statements only work on a history table that lacks the column.
	 */
	public static final String ALTER_HISTORY_ADD_REV_JSON_DATA = "ALTER TABLE " + RECEIVE_HISTORY_TABLE + " ADD "
			+ "revJsonData";
	public static final String ALTER_HISTORY_ADD_REV_LOCAL_TIME = "ALTER TABLE " + RECEIVE_HISTORY_TABLE + " ADD "
			+ "revLocalTime";
	/**
	 * The composite key (msgId, msgType) lets the same msgId be stored once for each message type.
	 */
	public static final String CREATE_RECEIVE_HISTORY_TABLE = "CREATE TABLE IF NOT EXISTS " + " "
			+ RECEIVE_HISTORY_TABLE
			+ "( msgId INTEGER, msgType INTEGER, revJsonData TEXT,revLocalTime INTEGER, msgJson TEXT,msgTime INTEGER,sessionId INTEGER,readStatus INTEGER,senderName TEXT,senderId INTEGER,PRIMARY KEY(msgId,msgType))";
	// 需要回执的消息表
	public static final String CONFORM_READ_MSGS_TABLE = "conformReadMsgsTable";
	public static final String CREATE_CONFORM_READ_MSGS_TABLE = "CREATE TABLE IF NOT EXISTS " + " "
			+ CONFORM_READ_MSGS_TABLE + "( notificationId INTEGER PRIMARY KEY, msgJson TEXT,confirmType INTEGER)";

	public static final String CONFORM_CRISIS_GO_MSG_TABLE = "conformJalsaTecMsgTable";
	/**
	 * The key includes account, so the same msgId and msgType can be kept separately for each
	 * account.
	 */
	public static final String CREATE_CONFORM_CRISIS_GO_MSG_TABLE = "CREATE TABLE IF NOT EXISTS " + " "
			+ CONFORM_CRISIS_GO_MSG_TABLE + "( msgId INTEGER,account TEXT,groupId INTEGER, msgJson TEXT,msgType INTEGER,PRIMARY KEY(msgId,account,msgType))";
	public static final String CRISIS_GO_MSG_TABLE = "jalsaTecMsgTable";
	/**
	 * The key is (account, msgId, msgType), which allows one row per account per message per type.
	 * Inserting the same triple a second time fails.
	 */
	public static final String CREATE_CRISIS_GO_MSG_TABLE = "CREATE TABLE IF NOT EXISTS " + " " + CRISIS_GO_MSG_TABLE
			+ "( account TEXT,groupId INTEGER,msgId INTEGER, msgType INTEGER,msgTime INTEGER, revLocalTime INTEGER, msgJson TEXT,readStatus INTEGER,senderName TEXT,senderId INTEGER,PRIMARY KEY(account,msgId,msgType))";

	public static final String CRISIS_GO_REV_MSG_ID_TABLE = "jalsaTecRevMsgIDTable";
	/**
	 * Uses the same key shape as jalsaTecMsgTable but has no time, read-status or sender columns.
	 */
	public static final String CREATE_CRISIS_GO_REV_MSG_ID_TABLE = "CREATE TABLE IF NOT EXISTS " + " " + CRISIS_GO_REV_MSG_ID_TABLE
			+ "( account TEXT,groupId INTEGER,msgId INTEGER,msgType INTEGER,msgJson TEXT,PRIMARY KEY(account,msgId,msgType))";
}
