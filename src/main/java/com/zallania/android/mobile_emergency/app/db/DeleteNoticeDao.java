/*
 * Keeps a per-account table of notice ids marked for deletion, keyed by group type, group id,
 * notice id and delete type, and always scoped to the value of Constants.account at call time.
 * Each method locks on the db helper, opens a writable database, runs its statement and closes the
 * database before releasing the lock, so calls from different threads on this object run one at a
 * time. Rows are added singly or in a batch transaction, read back as SessionRecord objects, and
 * removed by exact key or all at once for the account.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallania.android.mobile_emergency.app.entity.SessionRecord;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.utils.Constants;
import logging.DebugLog;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class DeleteNoticeDao {
	/**
	 * Set once in the constructor; it is both the source of the database and the monitor every
	 * method synchronizes on.
	 */
	private CrisisDbHelper dbHelper = null;

	public DeleteNoticeDao() {
		dbHelper = CrisisDbHelper.getInstance(MyApplication.getInstance());
	}

	public void deleteAllByAccount() {
		DebugLog.log("deleteMsgByID", "");
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = "delete from DELETE_NOTICE_IDS_TABLE where  account = ?";
			// Removes every stored entry for the current account, whatever its group or delete
			// type.
			db.execSQL(sql, new Object[] { Constants.account });
			db.close();
			DebugLog.log("deleteMsgByID success", "");
		}
	}

	public void deleteNotice(int groupType, long groupId, long noticeId,
			int deleteType) {
		DebugLog.log("deleteMsgByID", "");
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// All five columns must match, so only the entry that insertNotice wrote with the same
			// arguments is removed.
			String sql = "delete from DELETE_NOTICE_IDS_TABLE where  account = ? and groupType=? and groupId=? and noticeId=? and deleteType=?";
			db.execSQL(sql, new Object[] { Constants.account, groupType,
					groupId, noticeId, deleteType });
			db.close();
			DebugLog.log("deleteMsgByID success", "");
		}
	}
	
	public void deleteNotices(int groupType, long groupId, List<Long> noticeIds, int deleteType) {
		DebugLog.log("deleteMsgByID", "");
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// The per-id deletes share one transaction so the whole batch is committed together;
			// an empty list commits nothing.
			db.beginTransaction();
			for (int i = 0; i < noticeIds.size(); i++) {
				long noticeId = noticeIds.get(i);
				Logger.log("devtrace", "NOTICE_GROUP_MESSAGE_DELETE_RES deleteMsgByID="+noticeId+"groupType="+groupType+"groupId="+groupId+"noticeId="+noticeId+"deleteType="+deleteType);
				String sql = "delete from DELETE_NOTICE_IDS_TABLE where  account = ? and groupType=? and groupId=? and noticeId=? and deleteType=?";
				db.execSQL(sql, new Object[] { Constants.account, groupType,
						groupId, noticeId, deleteType });
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
			DebugLog.log("deleteMsgByID success", "");
		}
	}

	/**
	 * Returns one SessionRecord per stored row for the current account, or an empty list if there
	 * are none. The record's fields carry the key: startTime holds groupId, state holds groupType,
	 * type holds deleteType and endTime holds noticeId.
	 */
	public List<SessionRecord> loadDeleteNotices() {
		synchronized (dbHelper) {
			List<SessionRecord> noticeIds = new ArrayList<SessionRecord>();
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = db.rawQuery(
					"select * from DELETE_NOTICE_IDS_TABLE where account = ? ",
					new String[] { Constants.account });
			// An exception while reading ends the loop silently, and the rows read so far are
			// still returned.
			try {
				while (cursor.moveToNext()) {
					int groupType = cursor.getInt(cursor.getColumnIndex("groupType"));
					long noticeId = cursor.getLong(cursor.getColumnIndex("noticeId"));
					long groupId = cursor.getLong(cursor.getColumnIndex("groupId"));
					int deleteType = cursor.getInt(cursor.getColumnIndex("deleteType"));
					
					Logger.log("devtrace", "getDeleteMsgs noticeId="+noticeId +"groupType="+groupType+"groupId="+groupId+"noticeId="+noticeId+"deleteType="+deleteType);
					SessionRecord sessionRecord = new SessionRecord();
					sessionRecord.setStartTime(groupId);
					sessionRecord.setState(groupType);
					sessionRecord.setType(deleteType);
					sessionRecord.setEndTime(noticeId);
					noticeIds.add(sessionRecord);
				}
			} catch (Exception e) {
			}
			cursor.close();
			db.close();
			return noticeIds;
		}
	}

	/**
	 * Returns the new row id, -1 if insert itself fails, or 0 if an exception is thrown first. The
	 * outer catch also logs a failure from closing the database in the finally block.
	 */
	public long insertNotice(int groupType,long groupId,long noticeId,int deleteType) {
		long result = 0;
		try {
			synchronized (dbHelper) {
				SQLiteDatabase database = null;
				try {
					database = dbHelper.getWritableDatabase();
					ContentValues cv = new ContentValues();
					cv.put("account", Constants.account);
					cv.put("noticeId", noticeId);
					cv.put("deleteType", deleteType);
					cv.put("groupId", groupId);
					cv.put("groupType", groupType);

					result = database.insert("DELETE_NOTICE_IDS_TABLE", null, cv);
				} catch (Exception e) {
					DebugLog.log("devtrace", "insertMessage2 error1="+e.toString());
				} finally {
					if (database != null) {
						database.close();
					}
				}
			}
		} catch (Exception e) {
			DebugLog.log("devtrace", "insertMessage2 error2="+e.toString());
		}
		return result;
	}
	
	/**
	 * Inserts one row per id inside a single transaction and returns only the row id of the last
	 * insert, so an empty list returns 0.
	 */
	public long insertNotices(int groupType, long groupId, List<Long> noticeIds, int deleteType){
		long result = 0;
		try {
			synchronized (dbHelper) {
				SQLiteDatabase database = null;
				try {
					database = dbHelper.getWritableDatabase();
					database.beginTransaction();
					for (int i = 0; i < noticeIds.size(); i++) {
						long noticeId = noticeIds.get(i);
						ContentValues cv = new ContentValues();
						cv.put("account", Constants.account);
						cv.put("noticeId", noticeId);
						cv.put("deleteType", deleteType);
						cv.put("groupId", groupId);
						cv.put("groupType", groupType);
						result = database.insert("DELETE_NOTICE_IDS_TABLE", null, cv);
					}
					
					// Reached only when every insert in the loop finished without an exception;
					// otherwise the inner catch skips the commit.
					database.setTransactionSuccessful();
					database.endTransaction();
				} catch (Exception e) {
					DebugLog.log("devtrace", "insertMessage2 error1="+e.toString());
				} finally {
					if (database != null) {
						database.close();
					}
				}
			}
		} catch (Exception e) {
			DebugLog.log("devtrace", "insertMessage2 error2="+e.toString());
		}
		
		return result;
	}
	
	
}
