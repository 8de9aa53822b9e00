/*
 * Stores one XML blob per user short number in the "Xml" table: insertXml adds a row, updateXml
 * rewrites it, loadXml reads it back and clear empties the table. Each call locks on the helper,
 * opens the database, runs one statement and closes it unless another thread holds it. Exceptions
 * are swallowed, so failure shows only as null or 0.
 */
package com.zallania.android.mobile_emergency.app.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallania.android.mobile_emergency.app.db.CrisisDbHelper;
import com.zallania.application.MyApplication;

public class XmlStore {
	private CrisisDbHelper dbHelper = null;
	private String[] columns = { "userShortNum", "xmlData" };

	public XmlStore() {
		dbHelper = CrisisDbHelper.getInstance(MyApplication.getInstance());
	}

	public void clear() {
		synchronized (dbHelper) {
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				db.delete("Xml", null, null);
				if (!db.isDbLockedByOtherThreads())
					db.close();
			} catch (Exception ex) {

			}
		}

	}

	public byte[] loadXml(String shortNum) {
		synchronized (dbHelper) {
			byte[] data = null;
			try {
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				// With duplicate numbers the last row's blob wins, and no match leaves data null.
				Cursor cursor = db.query("Xml", columns, "userShortNum = ? ", new String[] { shortNum }, null, null,
						null);
				while (cursor.moveToNext()) {
					data = cursor.getBlob(cursor.getColumnIndex("xmlData"));
				}
				cursor.close();
				if (!db.isDbLockedByOtherThreads())
					db.close();
			} catch (Exception ex) {

			}
			return data;
		}

	}

	public long insertXml(String contactShortNumber, byte[] xmlData) {
		long rowId = 0;
		synchronized (dbHelper) {
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("userShortNum", contactShortNumber);
				values.put("xmlData", xmlData);
				// insert gives the new row id, or -1 if SQLite rejects the row; 0 means an
				// exception was thrown.
				rowId = db.insert("Xml", null, values);
				if (!db.isDbLockedByOtherThreads())
					db.close();
			} catch (Exception ex) {

			}
		}
		return rowId;
	}

	public long updateXml(String contactShortNumber, byte[] xmlData) {
		long rowId = 0;
		synchronized (dbHelper) {
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("userShortNum", contactShortNumber);
				values.put("xmlData", xmlData);
				// The result is the count of changed rows, which is 0 when the number has no row
				// yet, since update never adds one.
				rowId = db.update("Xml", values, "userShortNum = ?", new String[] { contactShortNumber });
				if (!db.isDbLockedByOtherThreads())
					db.close();
			} catch (Exception ex) {

			}
		}
		return rowId;
	}
}
