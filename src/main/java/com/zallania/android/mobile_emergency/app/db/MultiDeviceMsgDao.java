/*
 * Keeps per-account rows of message type, message ID, group ID and state in
 * MULTI_DEVICE_ONLINE_ONGOING_MSG_TABLE, with the account taken from Constants.account at call
 * time. Each database call locks the CrisisDbHelper, opens the database, runs one statement or
 * query and closes it again, so no connection stays open between calls. Rows go in and come out as
 * TimeRecord objects whose fields are reused: status holds the message type, updateTime the
 * message ID, deadline the group ID and createTime the state. queryAll and insert must keep this
 * mapping in step.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallania.android.mobile_emergency.app.entity.TimeRecord;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class MultiDeviceMsgDao {

	/**
	 * Obtained once in the constructor; it is also the monitor that orders this DAO's reads and
	 * writes against any other code locking the same helper object.
	 */
	private CrisisDbHelper dbHelper;
	public MultiDeviceMsgDao() {
		dbHelper = CrisisDbHelper.getInstance(MyApplication.getInstance());
	}

	/**
	 * Removes only the current account's rows; rows stored under other accounts stay.
	 */
	public void deleteAll() {
		AppLog.DebugLog.log("deleteMsgByID", "");
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			db.execSQL(
					"delete from MULTI_DEVICE_ONLINE_ONGOING_MSG_TABLE where  account = ? ",
					new Object[] { Constants.account });
			db.close();
			AppLog.DebugLog.log("deleteMsgByID success", "");

		}

	}
	/**
	 * Matches on account, type, group and state whatever the message ID, so with type 3, group 7
	 * and state 1 every such row goes, for any msgId.
	 */
	public void deleteByTypeGroupState(int messageType,long groupId,int state) {
		AppLog.DebugLog.log("deleteMsgByID", "");
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			db.execSQL(
					"delete from MULTI_DEVICE_ONLINE_ONGOING_MSG_TABLE where  account = ? and messageType=? and groupId=? and state=?",
					new Object[] { Constants.account,messageType,groupId,state });
			db.close();
			AppLog.DebugLog.log("deleteMsgByID success", "");

		}

	}
	/**
	 * Matches on type, message ID and group but not on state, so every stored state of that one
	 * message is removed.
	 */
	public void deleteByTypeMsgGroup(int messageType, long msgId,long groupId) {
		AppLog.DebugLog.log("deleteMsgByID", "");
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			db.execSQL(
					"delete from MULTI_DEVICE_ONLINE_ONGOING_MSG_TABLE where  account = ? and messageType=? and msgId=? and groupId=?",
					new Object[] { Constants.account,messageType,msgId,groupId });
			db.close();
			AppLog.DebugLog.log("deleteMsgByID success", "");

		}

	}
	/**
	 * Narrowest delete: a row goes only when all five columns match, so other states of the same
	 * message remain.
	 */
	public void deleteExact(int messageType, long msgId,long groupId,int state) {
		AppLog.DebugLog.log("deleteMsgByID", "");
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			db.execSQL(
					"delete from MULTI_DEVICE_ONLINE_ONGOING_MSG_TABLE where  account = ? and messageType=? and msgId=? and groupId=? and state=?",
					new Object[] { Constants.account,messageType,msgId,groupId,state });
			db.close();
			AppLog.DebugLog.log("deleteMsgByID success", "");

		}

	}

	/**
	 * Returns a new list with one TimeRecord per row of the current account, in cursor order; an
	 * empty table gives an empty list.
	 */
	public List<TimeRecord> queryAll() {
		synchronized (dbHelper) {

			List<TimeRecord> msgEntities = new ArrayList<TimeRecord>();
			SQLiteDatabase db = dbHelper.getReadableDatabase();

			Cursor cursor = db
					.rawQuery(
							"select * from MULTI_DEVICE_ONLINE_ONGOING_MSG_TABLE where account = ? ",
							new String[] { Constants.account });
			try {

				AppLog.Logger.log("jdoe", "getMsgEntities count="
						+ cursor.getCount());
				while (cursor.moveToNext()) {
					int messageType = cursor.getInt(cursor
							.getColumnIndex("messageType"));
					long msgId= cursor.getLong(cursor
							.getColumnIndex("msgId"));
					long groupId= cursor.getLong(cursor
							.getColumnIndex("groupId"));
					long state = cursor.getLong(cursor.getColumnIndex("state"));
					TimeRecord timeRecord=new TimeRecord();
					timeRecord.setDeadline(groupId);
					timeRecord.setUpdateTime(msgId);
					timeRecord.setStatus(messageType);
					timeRecord.setCreateTime(state);
					msgEntities.add(timeRecord);
					AppLog.Logger.log("jdoe", "getMsgEntities groupId="
							+ groupId + "msgId=" + msgId+"messageType="+messageType
							+"state="+state);
				}
			} catch (Exception e) {

			}
			// Closing happens after the try/catch, so a row that fails to read ends the loop, but
			// the rows read before it are still returned.
			cursor.close();
			db.close();

			return msgEntities;
		}

	}

	/**
	 * Stores one read state (messageType 1 notice, 3 panic, 4 check-in, 5 report, 10 task) as a
	 * row of this table.
	 */
	public long saveReadState(int messageType, long msgId, long groupId, long state) {
		TimeRecord timeRecord = new TimeRecord();
		timeRecord.setStatus(messageType);
		timeRecord.setUpdateTime(msgId);
		timeRecord.setDeadline(groupId);
		timeRecord.setCreateTime(state);
		return insert(timeRecord);
	}

	/**
	 * Returns the row ID from SQLiteDatabase.insert, which is -1 when SQLite rejects the row, or
	 * stays 0 when an exception is thrown before insert returns.
	 */
	public long insert(TimeRecord timeRecord) {

		long result = 0;
		try {
			synchronized (dbHelper) {
				SQLiteDatabase db = null;
				try {
					db = dbHelper.getWritableDatabase();
					ContentValues cv = new ContentValues();
					cv.put("account", Constants.account);
					cv.put("messageType", timeRecord.getStatus());
					cv.put("msgId", timeRecord.getUpdateTime());
					cv.put("groupId", timeRecord.getDeadline());
					cv.put("state", timeRecord.getCreateTime());
					result = db.insert(
							"MULTI_DEVICE_ONLINE_ONGOING_MSG_TABLE", null, cv);

				} catch (Exception e) {
					AppLog.DebugLog.log("jdoe",
							"insertMessage2 error1=" + e.toString());

				} finally {

					// db is still null if getWritableDatabase itself threw, so only a database
					// that was opened gets closed.
					if (db != null) {
						db.close();
					}

				}
			}
		} catch (Exception e) {
			// closing the database can fail as well
			AppLog.DebugLog.log("jdoe",
					"insertMessage2 error2=" + e.toString());
		}

		return result;

	}

}
