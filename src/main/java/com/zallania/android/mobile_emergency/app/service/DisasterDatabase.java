/*
 * Stores and reads per-account byte blobs in two SQLite tables, DisasterData and NewDisasterData,
 * through a CrisisDbHelper fetched once in the constructor. Every method locks on that helper,
 * opens a database, runs one query, insert, update or delete, and closes the database in a finally
 * block, so calls on the same helper run one at a time. Reads can come from either table, inserts
 * and updates go only to NewDisasterData, and deletes touch both tables. Exceptions inside each
 * operation are caught, so callers get null, 0 or no effect instead of an exception.
 */
package com.zallania.android.mobile_emergency.app.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallania.android.mobile_emergency.app.db.CrisisDbHelper;
import com.zallania.application.MyApplication;

import logging.DebugLog;
import logging.Logger;

public class DisasterDatabase {


	/**
	 * Besides giving database access, this object is the monitor every method synchronizes on, so
	 * open, use and close never interleave between threads sharing it.
	 */
	private CrisisDbHelper dbHelper = null;


	public DisasterDatabase() {
		dbHelper = CrisisDbHelper.getInstance(MyApplication.getInstance());
	}

	/**
	 * 删除两张表中的全部数据
	 * @return NewDisasterData 表删除的行数
	 */
	public long deleteAll(){
		DebugLog.log("lujingang", "disasterDatabse deleteAll " );
		long count = 0;
		synchronized (dbHelper) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				count = db.delete("DisasterData", null, null);
				// If the first delete throws, the second never runs and 0 is returned; if only the
				// second throws, the DisasterData count is returned instead.
				count = db.delete("NewDisasterData", null, null);
			} catch (Exception e) {
				
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return count;
	}
	
	/**
	 * 查找单个
	 * @param account
	 * @return
	 */
	public byte[] findNewData(String account) {
		Logger.log("lujingang", "findDisaster account="+account );
		byte[] disasterXml = null;
		synchronized (dbHelper) {
			SQLiteDatabase db = null;
			try {
				String whereClauses = "account= ? ";
				db = dbHelper.getReadableDatabase();
				// The trimmed account is bound as the argument, so a call with " abc " matches
				// rows stored as "abc", which is how the write methods store it.
				Cursor c = db.query("NewDisasterData", queryColumns, whereClauses, new String[] { account.trim() }, null, null,null);
				try {
					Logger.log("lujingang", "findDisaster cursor.size="+c.getColumnCount() );
					// Each returned row is checked again against the trimmed account; when several
					// rows match, the blob of the last one wins, and with no match disasterXml
					// stays null.
					while (c.moveToNext()) {
						String datebaseAccount = c.getString(c
								.getColumnIndex("account"));
						
						if (datebaseAccount.equals(account.trim())) {
							disasterXml = c.getBlob(c
									.getColumnIndex("disasterXml"));
						}
						Logger.log("lujingang", "findDisaster datebaseAccount="+datebaseAccount );
					}
				} finally {
					c.close();
				}
			} catch (Exception e) {
				
			} finally {
				if (db != null) {
					db.close();
				}
			}

		}
		return disasterXml;
	}
	
	/**
	 * 查找单个
	 * @param account
	 * @return
	 */
	public byte[] findOldData(String account) {
		Logger.log("lujingang", "findDisaster account="+account );
		byte[] disasterXml = null;
		synchronized (dbHelper) {
			SQLiteDatabase db = null;
			try {
				String whereClauses = "account= ? ";
				db = dbHelper.getReadableDatabase();
				// Same flow as findNewData but against DisasterData, and a caught exception is
				// logged before null is returned.
				Cursor c = db.query("DisasterData", queryColumns, whereClauses, new String[] { account.trim() }, null, null,null);
				try {
					Logger.log("lujingang", "findDisaster cursor.size="+c.getColumnCount() );
					while (c.moveToNext()) {
						String datebaseAccount = c.getString(c
								.getColumnIndex("account"));
						
						if (datebaseAccount.equals(account.trim())) {
							disasterXml = c.getBlob(c
									.getColumnIndex("disasterXml"));
						}
						Logger.log("lujingang", "findDisaster datebaseAccount="+datebaseAccount );
					}
				} finally {
					c.close();
				}
			} catch (Exception e) {
				Logger.log("lujingang", "findOldDisaster error="+e.toString());
			} finally {
				if (db != null) {
					db.close();
				}
			}

		}
		return disasterXml;
	}

	/**
	 * 删除一条数据
	 * @param account
	 */
	public void deleteByAccount(String account) {
		DebugLog.log("lujingang", "disasterDatabse deleteOne account="+account );
		synchronized (dbHelper) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				// The account is removed from both tables in order; an exception in the first
				// delete skips the second.
				db.delete("DisasterData", "account = ?", new String[] { account.trim() });
				db.delete("NewDisasterData", "account = ?", new String[] { account.trim() });
			} catch (Exception e) {
				
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}

	}
	

	/**
	 * 插入到新的数据库表里(NewDisasterData表)
	 * @param account
	 * @param disasterXml
	 * @return
	 */
	public long insertNewData(String account, byte[] disasterXml) {
		synchronized (dbHelper) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("account", account.trim());
				values.put("disasterXml", disasterXml);

				// db.insert returns the new row id, or -1 when SQLite rejects the row, and that
				// value is passed straight back to the caller.
				long sid = db.insert("NewDisasterData", null, values);
				Logger.log("lujingang", "insertData account="+account );
				return sid;
			} catch (Exception e) {
				
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		// Reached only after a caught exception, because the try block returns directly.
		return 0;
	}

	/**
	 * 更新
	 * @param disasterXml
	 * @param account
	 * @return
	 */
	public long updateNewData(byte[] disasterXml, String account) {
		synchronized (dbHelper) {
			SQLiteDatabase db = null;
			try {
				Logger.log("lujingang", "updateDisaster account="+account );
				db = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("account", account.trim());
				values.put("disasterXml", disasterXml);
				// This returns the number of rows changed, or 0 on an exception. The account is
				// trimmed before matching, as on insert.
				return db.update("NewDisasterData", values, "account = ?", new String[] { account.trim() });
			} catch (Exception e) {
				
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return 0;
	}

	

    /**
     * Column list shared by both finders, so each cursor holds exactly account and disasterXml.
     */
    private String[] queryColumns = { "account", "disasterXml" ,};
}
