/*
 * Stores one serialized blob per group, with a time string, in the GroupDetails table keyed by
 * account and group id. Callers can read all of an account's groups into a map plus a parallel map
 * of times, fetch one blob, or insert, update and delete rows. Each method synchronizes on the db
 * helper, swallows most exceptions and returns a default value, and closes the database only when
 * no other thread holds its lock.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallania.application.MyApplication;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.entity.GroupEntity;
import logging.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GroupDetailDao {

	private CrisisDbHelper dbHelper = null;
	/**
	 * Used by both queries; the getColumnIndex lookups below rely on these names being in the
	 * result.
	 */
	private String[] columns = { "account", "groupId", // group ID
			"data", "time" };

	public GroupDetailDao() {
		dbHelper = CrisisDbHelper.getInstance(MyApplication.getInstance());
	}

	// 按account查询
	public ConcurrentHashMap<String, byte[]> loadAllGroups(String account,
			Map<String, String> times) {
		// Fills the returned map with groupId to data and the caller's times map with groupId to
		// time for the given account; times is cleared once the query has run, so it ends up
		// holding only this account's entries.
		synchronized (dbHelper) {
			Cursor cursor = null;
			SQLiteDatabase database = null;
			ConcurrentHashMap<String, byte[]> groupDatas = new ConcurrentHashMap<String, byte[]>();
			try {
				database = dbHelper.getReadableDatabase();
				cursor = database.query("GroupDetails", columns,
						"account = ?", new String[] { account }, null,
						null, null);
				times.clear();
				while (cursor.moveToNext()) {
					String getId = cursor.getString(cursor
							.getColumnIndex("groupId"));
					byte[] getData = cursor.getBlob(cursor
							.getColumnIndex("data"));
					// Concatenating with an empty string turns a null time into the text null
					// instead of a null value, which ConcurrentHashMap would reject.
					String getTime = "" + cursor.getString(cursor
							.getColumnIndex("time"));
					
					Logger.log("devtrace","findAllGroupsData time="+getTime+"account=" + account + "getId=" + getId);
					// A null groupId or data value makes this put throw; the catch below then ends
					// the loop, keeping the rows already added.
					groupDatas.put(getId, getData);
					times.put(getId, getTime);
				}
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			// Closing is skipped while another thread holds the database lock, leaving the
			// connection open for it.
			if(database!=null && !database.isDbLockedByOtherThreads()){
				database.close();
			}
			return groupDatas;
		}
	}

	/**
	 * Returns the data blob of the first row whose groupId equals the argument, or null when no
	 * row matches or an exception occurs.
	 */
	public byte[] getGroupData(String account, String groupId) {
		synchronized (dbHelper) {
			Cursor cursor = null;
			SQLiteDatabase database = null;
			GroupEntity groupEntity = new GroupEntity();
			byte[] groupData = null;
			try {
				database = dbHelper.getReadableDatabase();
				cursor = database.query("GroupDetails", columns,
						"account = ? AND groupId=?", new String[] {
								account, groupId }, null, null, null);
				while (cursor.moveToNext()) {
					String getId = cursor.getString(cursor
							.getColumnIndex("groupId"));
					// The query already filters on groupId, so this check normally passes on the
					// first row and the break keeps that row's data.
					if (getId.equals(groupId)) {
						byte[] getData = cursor.getBlob(cursor
								.getColumnIndex("data"));
						
						Logger.log("devtrace","findGroupsData getdata");
						groupData = getData;
						break;
					}
				}
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			if(database!=null && !database.isDbLockedByOtherThreads()){
				database.close();
			}
			return groupData;
		}
	}

	// insert
	public long insertGroup(String account, String groupId, byte[] data,
			String time) {

		// Stays -1 if an exception hits before insert, which itself returns -1 on failure.
		long result = -1;
		synchronized (dbHelper) {
			SQLiteDatabase database = null;
			try {
				database = dbHelper.getWritableDatabase();
				ContentValues cv = new ContentValues();
				cv.put("account", account);
				cv.put("data", data);
				cv.put("groupId", groupId);// group ID
				cv.put("time", time);
				result = database.insert("GroupDetails", null, cv);

			} catch (Exception e) {
			}
			if(database!=null && !database.isDbLockedByOtherThreads()){
				database.close();
			}return result;
		}
	}

	/**
	 * Runs the delete on a new thread and returns at once, so a read made right after this call
	 * may still see the row, and failures never reach the caller.
	 */
	public void deleteGroup(String account, String groupId) {
		new Thread() {
			public void run() {
				synchronized (dbHelper) {
					SQLiteDatabase database = dbHelper.getWritableDatabase();
					// SQLite column names are case-insensitive, so groupid here matches the
					// groupId column.
					database.delete("GroupDetails",
							"account = ? and groupid = ? ",
							new String[] {account, groupId });
					database.close();
				}
				super.run();
			}
		}.start();
	}

	// 按account删除所有数据
	public long deleteByAccount(String account) {
		// Returns the number of rows removed for the account, or 0 if the delete throws.
		synchronized (dbHelper) {
			long num = 0;
			SQLiteDatabase database = null;
			try {
				database = dbHelper.getWritableDatabase();
				String whereClause = "account = ?";
				String[] whereArgs = { account };
				num = database.delete("GroupDetails", whereClause, whereArgs);
			} catch (Exception e) {
				Logger.log("devtrace","deleteByAccount failed account=" + account + " e=" + e);
			}
			if(database!=null && !database.isDbLockedByOtherThreads()){
				database.close();
			}return num;
		}
	}
	
	// update
		public long updateGroup(String account, String groupId, byte[] data,
				String time) {

			// Stays 0 when no row matches or an exception occurs; otherwise holds the number of
			// rows updated.
			long result = 0;
			synchronized (dbHelper) {
				SQLiteDatabase database = null;
				try {
					database = dbHelper.getWritableDatabase();
					ContentValues cv = new ContentValues();
					cv.put("account", account);
					cv.put("data", data);
					cv.put("groupId", groupId);// group ID
					cv.put("time", time);
					// Rewrites data and time for the matching row; account and groupId are set to
					// the same values they are matched on.
					result = database.update("GroupDetails", cv,
							"account= ? AND groupId=?", new String[] { account,
									groupId });

				} catch (Exception e) {
				}
				if(database!=null && !database.isDbLockedByOtherThreads()){
					database.close();
				}return result;
			}
		}
}
