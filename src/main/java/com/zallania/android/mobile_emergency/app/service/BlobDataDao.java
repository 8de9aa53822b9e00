/*
 * Stores byte payloads in the BlobData table under a string id, and tags each row with
 * BusinessLoginActivity.lastTime so that rows of different logins can share one table. Every
 * method locks the shared CrisisDbHelper instance, opens the database, runs one statement and
 * closes the database in finally, so calls from several threads run one at a time. Caught
 * exceptions turn into 0 or null instead of reaching the caller.
 */
package com.zallania.android.mobile_emergency.app.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.db.CrisisDbHelper;
import com.zallania.android.mobile_emergency.app.entity.BinaryPacket;
import com.zallania.application.MyApplication;

public class BlobDataDao {
	private CrisisDbHelper dbHelper = null;
	/**
	 * Projection used only by findById; loginShortNum is read so that rows can be filtered by
	 * login.
	 */
	private String[] columns = { "loginShortNum","id", "count", "data" };

	public BlobDataDao() {
		super();
		// The helper returned here is also the lock object for every method below.
		dbHelper = CrisisDbHelper.getInstance(MyApplication.getInstance());
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails there,
	 * or 0 when an exception is caught.
	 */
	public long insert(String id, int count, byte[] data) {
		synchronized (dbHelper) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("id", id);
				values.put("count", count);
				values.put("data", data);
				values.put("loginShortNum", BusinessLoginActivity.lastTime);

				return db.insert("BlobData", null, values);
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
	 * Matches on id alone, so rows with that id from any login are rewritten, and loginShortNum
	 * keeps its stored value; returns the number of rows changed, or 0.
	 */
	public long update(String id, int count, byte[] data) {
		synchronized (dbHelper) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("id", id);
				values.put("count", count);
				values.put("data", data);

				return db.update("BlobData", values,
						"id= ? ", new String[] { id });
			} catch (Exception e) {

			} finally {
				if (db != null) {
					db.close();
				}
			}

			return 0;
		}

	}

	public long deleteById(String id) {
		synchronized (dbHelper) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				return db.delete("BlobData", "id = ?",
						new String[] { id });
			} catch (Exception e) {

			} finally {
				if (db != null) {
					db.close();
				}
			}

			return 0;
		}
	}
	

	// Deletes all rows of the current login; the argument is not used.
	public long clearForLogin(String loginid) {
		synchronized (dbHelper) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				return db.delete("BlobData", "loginShortNum = ?",
						new String[] { BusinessLoginActivity.lastTime+"" });
			} catch (Exception e) {

			} finally {
				if (db != null) {
					db.close();
				}
			}

			return 0;
		}
	}
	
	// Returns the last row with this id that belongs to the current login.
	public BinaryPacket findById(String id) {
		synchronized (dbHelper) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			BinaryPacket packet = null;
			try {
				db = dbHelper.getReadableDatabase();
				cursor = db.query("BlobData", columns,
						"id= ?", new String[] { id }, null, null, null);
				// Each row of the current login replaces packet, so if two such rows match, the
				// later one in cursor order is returned; null means nothing matched or the query
				// failed.
				while (cursor.moveToNext()) {
					id = cursor.getString(cursor.getColumnIndex("id"));
					int count = cursor.getInt(cursor.getColumnIndex("count"));
					byte[] data = cursor.getBlob(cursor.getColumnIndex("data"));
					long login=cursor.getLong(cursor.getColumnIndex("loginShortNum"));
					if (login!=BusinessLoginActivity.lastTime)
						continue;
					packet = new BinaryPacket();
					packet.setTag(id);
					packet.setPayload(data);
					// The count column is carried in the packet's type field.
					packet.setType(count);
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

			return packet;
		}

	}
	
}
