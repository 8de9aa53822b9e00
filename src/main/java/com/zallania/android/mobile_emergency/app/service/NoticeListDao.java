/*
 * Stores notice-group rows in the NoticeListData table, scoped to the current login through the
 * loginShortNum column, which holds BusinessLoginActivity.lastTime. A MediaMessage maps to a row
 * as size to groupId, preview to createrShortNum and name to groupName, and loading rebuilds it
 * with a 30-byte name header. Each method locks on dbHelper, opens the database, swallows
 * exceptions and closes the database unless another thread has it locked. Failures show up only as
 * a 0 count, an empty map or null. loadAll also marks matching NoticeData2 rows, consulting
 * per-account preferences when Constants.isUpdateDB is set.
 */
package com.zallania.android.mobile_emergency.app.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.db.CrisisDbHelper;
import com.zallania.android.mobile_emergency.app.entity.MediaMessage;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import logging.Logger;

import java.util.concurrent.ConcurrentHashMap;

public class NoticeListDao {
	/**
	 * Shared helper instance that every method also uses as its lock, so database access is
	 * serialised even across separate instances of this class.
	 */
	private CrisisDbHelper dbHelper = null;
	/**
	 * Projection used by loadAll and findByGroupId.
	 */
	private String[] columns = { "loginShortNum", "groupId", "createrShortNum",
			"groupName" };
	/**
	 * Per-account "special_notice"+account preferences; left null if creating it throws, and
	 * loadAll then retries through Constants.mContext.
	 */
	SharedPreferences specialNoticePrefs;

	public NoticeListDao() {
		dbHelper = CrisisDbHelper.getInstance(MyApplication.getInstance());
		try {
			specialNoticePrefs = MyApplication
				.getInstance()
				.getSharedPreferences(
						"special_notice" + Constants.account,
						Context.MODE_PRIVATE);
		} catch (Exception e) {

		}
	}

	/**
	 * Returns the new row id, SQLite's -1 if the insert fails inside the call, or 0 if an
	 * exception is thrown.
	 */
	public long insert(MediaMessage pMsg) {
		long lReturn = 0;
		SQLiteDatabase database = null;
		synchronized (dbHelper) {
			try {
				database = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("loginShortNum", BusinessLoginActivity.lastTime);
				values.put("groupId", pMsg.getSize());
				values.put("createrShortNum", pMsg.getPreview());
				values.put("groupName", pMsg.getName());
				lReturn = database.insert("NoticeListData", null, values);
				// ①Insert a message into a data table
			} catch (Exception e) {

			}
			// Skips closing while another thread holds the database lock, leaving it open for that
			// thread.
			if (database != null && !database.isDbLockedByOtherThreads()) {
				database.close();
			}
		}

		return lReturn;
	}

	/**
	 * There is no transaction, so rows inserted before an exception stay; the result is the id of
	 * the last insert, or 0 for an empty map.
	 */
	public long insertAll(final ConcurrentHashMap<String, MediaMessage> pMsgList) {
		long lReturn = 0;
		MediaMessage pMsg;
		SQLiteDatabase database = null;
		synchronized (dbHelper) {
			try {
				database = dbHelper.getWritableDatabase();
				for (final String key : pMsgList.keySet()) {
					pMsg = pMsgList.get(key);
					ContentValues values = new ContentValues();
					values.put("loginShortNum", BusinessLoginActivity.lastTime);
					values.put("groupId", pMsg.getSize());
					values.put("createrShortNum", pMsg.getPreview());
					values.put("groupName", pMsg.getName());
					lReturn = database.insert("NoticeListData", null, values);
					// ①Insert a message into a data table
				}
			} catch (Exception e) {

			}
			if (database != null && !database.isDbLockedByOtherThreads()) {
				database.close();
			}
		}

		return lReturn;
	}

	/**
	 * Matches on groupId and the current login and returns the number of rows changed; 0 means
	 * none matched, and nothing is inserted.
	 */
	public long update(MediaMessage pEvent) {
		long lReturn = 0;
		SQLiteDatabase db = null;
		synchronized (dbHelper) {
			try {
				db = dbHelper.getWritableDatabase();

				ContentValues values = new ContentValues();
				values.put("loginShortNum", BusinessLoginActivity.lastTime);
				values.put("groupId", pEvent.getSize());
				values.put("createrShortNum", pEvent.getPreview());
				values.put("groupName", pEvent.getName());
				lReturn = db.update("NoticeListData", values,
						"groupId = ? AND loginShortNum = ?",
						new String[] { "" + pEvent.getSize(),
								"" + BusinessLoginActivity.lastTime });

			} catch (Exception e) {

			}
			if (db != null && !db.isDbLockedByOtherThreads()) {
				db.close();
			}
		}
		return lReturn;

	}

	/**
	 * Deletes only the current login's rows and returns how many went.
	 */
	public long deleteAll() {
		long lReturn = 0;
		synchronized (dbHelper) {
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				try {
					lReturn = db.delete("NoticeListData",
							"loginShortNum = ?", new String[] { BusinessLoginActivity.lastTime
									+ "" });
					Logger.log("lujingang", "normalgrouplist deleteAll result="+lReturn);
				} catch (Exception e) {
					
				}
				if (db != null && !db.isDbLockedByOtherThreads()) {
					db.close();
				}

			} catch (Exception e) {

			}
		}

		return lReturn;
	}

	/**
	 * The database is closed only when the delete succeeds, because an exception skips the close
	 * inside the try.
	 */
	public long deleteByGroupId(String pGroupId) {
		long lReturn = 0;
		synchronized (dbHelper) {
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();

				lReturn = db.delete("NoticeListData",
						"groupId = ? AND loginShortNum = ?",
						new String[] { pGroupId + "", BusinessLoginActivity.lastTime + "" });
				if (!db.isDbLockedByOtherThreads()) {
					db.close();
				}
			} 
			catch (Exception e) {
		
			}
		}
		return lReturn;
	}

	/**
	 * Returns groups keyed by their groupId as text, so a duplicate groupId keeps the last row
	 * read; on an exception it returns whatever was collected so far.
	 */
	public ConcurrentHashMap<String, MediaMessage> loadAll() {
		ConcurrentHashMap<String, MediaMessage> returnList = new ConcurrentHashMap<String, MediaMessage>();
		synchronized (dbHelper) {
			MediaMessage msgPOJO = null;
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {

				db = dbHelper.getWritableDatabase();
				cursor = db.query("NoticeListData", columns,
						"loginShortNum = ?", new String[] { BusinessLoginActivity.lastTime
								+ "" }, null, null, null);

				String refereceString = "";
				int groupId = 0;
				while (cursor.moveToNext()) {
					msgPOJO = new MediaMessage();
					groupId = cursor.getInt(cursor.getColumnIndex("groupId"));
					byte createrId[] = cursor.getBlob(cursor.getColumnIndex("createrShortNum"));
					String name = cursor.getString(cursor.getColumnIndex("groupName"));
					long loginShortNum = cursor.getLong(cursor.getColumnIndex("loginShortNum"));
					Logger.log("lujingang", "loginShortNum=" + loginShortNum
							+ "LoginActivity.shorNum=" + BusinessLoginActivity.lastTime);

					// Re-checks the login as a long after the text-matched query, so only rows
					// whose value equals lastTime numerically are kept.
					if (loginShortNum == BusinessLoginActivity.lastTime) {

						msgPOJO.setSize(groupId);
						msgPOJO.setName(name);
						msgPOJO.setPreview(createrId);

						// data is a fixed 30-byte buffer holding the name's first 30 bytes followed by
						// zeros. The thumbnail carries that length, 30, encoded as bytes.
						byte[] lengthBytes = ByteUtil.int2byte(30);
						byte[] header = new byte[30];
						System.arraycopy(name.getBytes(), 0, header, 0, Math.min(name.getBytes().length, header.length));
						msgPOJO.setData(header);
						msgPOJO.setThumbnail(lengthBytes);

						refereceString = groupId + "";
						returnList.put(refereceString, msgPOJO);
					}
				}

				// With isUpdateDB set, only groups with no "id_<groupId>" preference entry (read
				// as -1) are marked; otherwise every loaded group is.
				if (Constants.isUpdateDB) {
					if(specialNoticePrefs == null){
						if(Constants.mContext != null)
							specialNoticePrefs = Constants.mContext.getSharedPreferences(
								"special_notice" + Constants.account,
								Context.MODE_PRIVATE);
					}
					for (final String key : returnList.keySet()) {
						int isSpecial = specialNoticePrefs.getInt("id_" + key, -1);
						Logger.log("lujingang", "isSpecial=" + isSpecial);
						if (isSpecial == -1) {
							ContentValues values = new ContentValues();
							values.put("ext1", "0");
							// key comes from getInt, so it holds digits only; the ext1 IS NULL
							// condition makes a repeat run change nothing.
							String whereClause = "groupId=" + key
									+ " and ext1 is null";
							long lNotifyFlag = db.update("NoticeData2",
									values, whereClause, null);
							Logger.log("lujingang",
									"update InternalNotice result="
											+ lNotifyFlag + "key=" + key);
						}
					}
				} else {
					for (final String key : returnList.keySet()) {
						ContentValues values = new ContentValues();
						values.put("ext1", "0");
						String whereClause = "groupId=" + key
								+ " and ext1 is null";
						long lNotifyFlag = db.update("NoticeData2",
								values, whereClause, null);
						Logger.log("lujingang",
								"update InternalNotice result="
										+ lNotifyFlag + "key=" + key);
					}
				}

			} catch (Exception e) {
			}
			// The cursor stays open through the updates and is closed only afterwards.
			if (cursor != null)
				cursor.close();
			if (db != null && !db.isDbLockedByOtherThreads()) {
				db.close();
			}

		}
		return returnList;
	}

	/**
	 * Scans all of the current login's rows and stops at the first whose groupId matches; returns
	 * null when none match or on an exception.
	 */
	public MediaMessage findByGroupId(int pGroupId) {
		MediaMessage returnGroup = null;
		synchronized (dbHelper) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = dbHelper.getReadableDatabase();
				cursor = db.query("NoticeListData", columns,
						"loginShortNum = ? ",
						new String[] { BusinessLoginActivity.lastTime + "" }, null, null, null);

				int groupId = 0;
				byte createrId[];
				String name;
				while (cursor.moveToNext()) {

					groupId = cursor.getInt(cursor.getColumnIndex("groupId"));
					if (groupId == pGroupId) {
						returnGroup = new MediaMessage();
						createrId = cursor.getBlob(cursor.getColumnIndex("createrShortNum"));
						name = cursor.getString(cursor.getColumnIndex("groupName"));
						returnGroup.setSize(groupId);
						returnGroup.setName(name);
						returnGroup.setPreview(createrId);

						byte[] lengthBytes = ByteUtil.int2byte(30);
						byte[] header = new byte[30];
						System.arraycopy(name.getBytes(), 0, header, 0,
								Math.min(name.getBytes().length, header.length));
						returnGroup.setData(header);
						returnGroup.setThumbnail(lengthBytes);

						break;
					}
				}

			} catch (Exception ex) {

			}
			if (cursor != null)
				cursor.close();
			if (db != null && !db.isDbLockedByOtherThreads()) {
				db.close();
			}
		}
		return returnGroup;
	}
}
