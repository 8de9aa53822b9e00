/*
 * Persists CallLog entries in the CallLog table and reads them back, with most reads and
 * clearForLogin limited to rows whose login column equals BusinessLoginActivity.lastTime. Like
 * BlobDataDao, each method locks the shared CrisisDbHelper instance, opens the database for one
 * statement and closes cursor and database in finally, so callers never get an open cursor. Entity
 * fields are stored under different column names, and insert, update and every reader repeat that
 * mapping, so a change to it must be made in all of them. Caught exceptions end in 0, null or an
 * empty entry.
 */
package com.zallania.android.mobile_emergency.app.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.db.CrisisDbHelper;
import com.zallania.android.mobile_emergency.app.entity.CallLog;
import com.zallania.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class CallLogDao {

	private CrisisDbHelper dbHelper = null;
	/**
	 * Projection for findByShortNum, findAll and findByType; search selects * instead, so its
	 * columns come from the table itself.
	 */
	private String[] columns = { "callLogId", "callLogType", "callLogName","callLogShortNum", "account",
			"startTime", "endTime", "lastTime", "login", "callType" };

	public CallLogDao() {
		super();
		// This helper instance is the lock for every method, the same object BlobDataDao locks on.
		dbHelper = CrisisDbHelper.getInstance(MyApplication.getInstance());
	}

	/**
	 * Column mapping: callType to callLogType, number to callLogName, displayName to
	 * callLogShortNum, name to account, duration to startTime, connectTime to endTime and status
	 * to callType. callLogId is not put here. Returns the new row id, or 0 after a caught
	 * exception.
	 */
	public long insert(CallLog callLog) {
		synchronized (dbHelper) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("callLogType", callLog.getCallType());
				values.put("callLogName", callLog.getNumber());
				values.put("callLogShortNum", callLog.getDisplayName());
				values.put("account", callLog.getName());
				values.put("startTime", callLog.getDuration());
				values.put("endTime", callLog.getConnectTime());
				values.put("lastTime", callLog.getLastTime());
				values.put("callType", callLog.getStatus());
				// This stamp is what findAll, findByType, findByShortNum and clearForLogin filter
				// on.
				values.put("login", BusinessLoginActivity.lastTime);
				return db.insert("CallLog", null, values);
			} catch (Exception e) {

			} finally {
				if (db != null) {
					db.close();
				}
			}
			return 0;
		}

	}

	/**
	 * Finds the row by callLogId and rewrites every mapped column, and the login stamp moves the
	 * row to the current login; returns the number of changed rows, which is 0 when none matched
	 * or on error.
	 */
	public long update(CallLog callLog) {
		synchronized (dbHelper) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("callLogId", callLog.getLogId());
				values.put("callLogType", callLog.getCallType());
				values.put("callLogName", callLog.getNumber());
				values.put("callLogShortNum", callLog.getDisplayName());
				values.put("account", callLog.getName());
				values.put("startTime", callLog.getDuration());
				values.put("endTime", callLog.getConnectTime());
				values.put("lastTime", callLog.getLastTime());
				values.put("login", BusinessLoginActivity.lastTime);
				values.put("callType", callLog.getStatus());

				return db.update("CallLog", values,
						"callLogId = ?", new String[] { callLog.getLogId()
								+ "" });
			} catch (Exception e) {

			} finally {
				if (db != null) {
					db.close();
				}
			}

			// Reached only after a caught exception, since the try block otherwise returns.
			return 0;
		}

	}

	/**
	 * Deletes by callLogId with no login filter and returns the number of rows removed.
	 */
	public long deleteById(int logId) {
		synchronized (dbHelper) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getReadableDatabase();
				return db.delete("CallLog",
						"callLogId = ?", new String[] { String.valueOf(logId) });
			} catch (Exception e) {

			} finally {
				if (db != null) {
					db.close();
				}
			}

			return 0;
		}
	}
	
	
	/**
	 * Removes every row whose display name equals the argument, across all logins.
	 */
	public long deleteByShortNum(String callLogShortNum) {
		synchronized (dbHelper) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				return db.delete("CallLog",
						"callLogShortNum = ?", new String[] { callLogShortNum });
			} catch (Exception e) {

			} finally {
				if (db != null) {
					db.close();
				}
			}

			return 0;
		}
	}

	public CallLog findByShortNum(String callLogShortNum) {
		synchronized (dbHelper) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			// Starts as an empty entry, so a miss or a failed query returns a blank CallLog rather
			// than null.
			CallLog entry = new CallLog();
			try {
				db = dbHelper.getReadableDatabase();
				cursor = db.query("CallLog", columns,
						"callLogShortNum = ? AND login=?",
						new String[] { callLogShortNum,
								BusinessLoginActivity.lastTime + "" }, null,
						null, "callLogId  desc");

				// Rows arrive in descending callLogId order and each one replaces entry, so the
				// smallest id wins: with matches 7 and 3, the row with id 3 is returned.
				while (cursor.moveToNext()) {
					entry = new CallLog();
					entry.setLogId(cursor.getInt(cursor
							.getColumnIndex("callLogId")));
					entry.setCallType(cursor.getInt(cursor
							.getColumnIndex("callLogType")));
					entry.setNumber(cursor.getString(cursor
							.getColumnIndex("callLogName")));
					entry.setDisplayName(cursor.getString(cursor
							.getColumnIndex("callLogShortNum")));
					entry.setName(cursor.getString(cursor
							.getColumnIndex("account")));
					entry.setDuration(cursor.getLong(cursor
							.getColumnIndex("startTime")));
					entry.setConnectTime(cursor.getLong(cursor
							.getColumnIndex("endTime")));
					entry.setLastTime(cursor.getLong(cursor
							.getColumnIndex("lastTime")));
					entry.setStatus(cursor.getInt(cursor
							.getColumnIndex("callType")));
				}
			} catch (Exception e) {

			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}

			return entry;
		}
	}

	public List<CallLog> findAll() {
		synchronized (dbHelper) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			List<CallLog> entries = null;
			try {
				db = dbHelper.getReadableDatabase();
				cursor = db.query("CallLog", columns,
						"login=?", new String[] { BusinessLoginActivity.lastTime
								+ "" }, null, null, "callLogId  desc");
				// An empty result gives null rather than an empty list; otherwise entries come in
				// descending callLogId order.
				if (cursor != null && cursor.getCount() > 0) {
					entries = new ArrayList<CallLog>(cursor.getCount());
					while (cursor.moveToNext()) {
						// A fresh entry for each row, filled through the same column mapping that
						// insert writes.
						CallLog entry = new CallLog();
						entry.setLogId(cursor.getInt(cursor
								.getColumnIndex("callLogId")));
						entry.setCallType(cursor.getInt(cursor
								.getColumnIndex("callLogType")));
						entry.setNumber(cursor.getString(cursor
								.getColumnIndex("callLogName")));
						entry.setDisplayName(cursor.getString(cursor
								.getColumnIndex("callLogShortNum")));
						entry.setName(cursor.getString(cursor
								.getColumnIndex("account")));
						entry.setDuration(cursor.getLong(cursor
								.getColumnIndex("startTime")));
						entry.setConnectTime(cursor.getLong(cursor
								.getColumnIndex("endTime")));
						entry.setLastTime(cursor.getLong(cursor
								.getColumnIndex("lastTime")));
						entry.setStatus(cursor.getInt(cursor
								.getColumnIndex("callType")));
						entries.add(entry);
					}
				}
			} catch (Exception e) {

			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}

			return entries;
		}
	}

	public List<CallLog> findByType(int callLogType) {
		synchronized (dbHelper) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			List<CallLog> entries = null;
			try {
				db = dbHelper.getReadableDatabase();
				// Sorts by startTime, which holds the entry's duration as written by insert, so
				// the largest duration comes first.
				cursor = db.query("CallLog", columns,
						"callLogType = ?AND login=?", new String[] {
								String.valueOf(callLogType),
								BusinessLoginActivity.lastTime + "" }, null, null,
						"startTime desc");
				// As in findAll, no matching rows gives null.
				if (cursor != null && cursor.getCount() > 0) {
					entries = new ArrayList<CallLog>(cursor.getCount());
					while (cursor.moveToNext()) {
						CallLog entry = new CallLog();
						entry.setLogId(cursor.getInt(cursor
								.getColumnIndex("callLogId")));
						entry.setCallType(cursor.getInt(cursor
								.getColumnIndex("callLogType")));
						entry.setNumber(cursor.getString(cursor
								.getColumnIndex("callLogName")));
						entry.setDisplayName(cursor.getString(cursor
								.getColumnIndex("callLogShortNum")));
						entry.setName(cursor.getString(cursor
								.getColumnIndex("account")));
						entry.setDuration(cursor.getLong(cursor
								.getColumnIndex("startTime")));
						entry.setConnectTime(cursor.getLong(cursor
								.getColumnIndex("endTime")));
						entry.setLastTime(cursor.getLong(cursor
								.getColumnIndex("lastTime")));
						entry.setStatus(cursor.getInt(cursor
								.getColumnIndex("callType")));
						entries.add(entry);
					}
				}
			} catch (Exception e) {

			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}

			return entries;
		}
	}

	// Digits-only keys search the number (callLogName), anything else the display name
	// (callLogShortNum).
	public List<CallLog> search(String key) {
		synchronized (dbHelper) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			List<CallLog> entries = null;
			try {
				// Neither query filters on login, so matches from every login are returned, and %
				// or _ inside the key act as LIKE wildcards.
				String sqlLike = "select * from CallLog where callLogShortNum like ?";
				String sqlSearch = "select * from CallLog where callLogName like ?";
				// For the key 123 the pattern is %123%, which matches any number containing those
				// three digits in a row.
				String[] likeArgs = new String[] { "%" + key + "%" };
				db = dbHelper.getReadableDatabase();
				// An empty key matches \d* and takes the number branch with the pattern
				// "%%". A null key throws inside the try, and the method returns null.
				if (key.matches("\\d*")) {
					cursor = db.rawQuery(sqlSearch, likeArgs);
				} else {
					cursor = db.rawQuery(sqlLike, likeArgs);
				}
				// No match gives null, as in findAll.
				if (cursor != null && cursor.getCount() > 0) {
					entries = new ArrayList<CallLog>(cursor.getCount());
					while (cursor.moveToNext()) {
						CallLog entry = new CallLog();
						entry.setLogId(cursor.getInt(cursor
								.getColumnIndex("callLogId")));
						entry.setCallType(cursor.getInt(cursor
								.getColumnIndex("callLogType")));
						entry.setNumber(cursor.getString(cursor
								.getColumnIndex("callLogName")));
						entry.setDisplayName(cursor.getString(cursor
								.getColumnIndex("callLogShortNum")));
						entry.setName(cursor.getString(cursor
								.getColumnIndex("account")));
						entry.setDuration(cursor.getLong(cursor
								.getColumnIndex("startTime")));
						entry.setConnectTime(cursor.getLong(cursor
								.getColumnIndex("endTime")));
						entry.setLastTime(cursor.getLong(cursor
								.getColumnIndex("lastTime")));
						entry.setStatus(cursor.getInt(cursor
								.getColumnIndex("callType")));
						entries.add(entry);
					}
				}
			} catch (Exception e) {

			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}

			return entries;
		}

	}

	/**
	 * Unlike the other deletes it returns nothing, so callers cannot see how many rows were
	 * removed.
	 */
	public void clearForLogin() {
		synchronized (dbHelper)
		{
			SQLiteDatabase db=null;
			try {
				db = dbHelper.getWritableDatabase();
				db.delete("CallLog", "login = ?",
						new String[] { BusinessLoginActivity.lastTime+"" });
			} catch (Exception e) {

			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		
		
	}
}
