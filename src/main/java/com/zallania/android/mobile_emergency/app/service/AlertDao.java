/*
 * Saves SortableEntry objects as rows of an Alert SQLite table, deletes them singly or all at
 * once, and reads them back. Every method locks on the shared CrisisDbHelper, opens the database,
 * runs one operation and closes the database in finally, so calls that share the helper object run
 * one after another. Exceptions are swallowed: saveAlert then returns 0, the reads return what
 * they gathered before the failure, and the deletes do nothing.
 */
package com.zallania.android.mobile_emergency.app.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallania.android.mobile_emergency.app.db.CrisisDbHelper;
import com.zallania.android.mobile_emergency.app.entity.SortableEntry;
import com.zallania.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class AlertDao {
	private CrisisDbHelper dbHelper = null;
	/**
	 * Column list for both queries; of these, only type and src are copied back onto the entries
	 * returned.
	 */
	private String[] columns = { "alertId", "type", "src", "time" };

	public AlertDao() {
		this.dbHelper = CrisisDbHelper.getInstance(MyApplication.getInstance());
	}

	/**
	 * 插入一条SortableEntry记录
	 * 
	 * @param sortableEntry
	 *            一个类型对象
	 * @return ID
	 */
	public long saveAlert(SortableEntry sortableEntry) {
		long rowId = 0;
		synchronized (this.dbHelper) {
			SQLiteDatabase db = null;
			try {
				db = this.dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				// Field mapping used by every method: lastModified is stored as alertId and
				// fileSize as time, both as text, with label as type and keyword as src.
				values.put("alertId", sortableEntry.getLastModified() + "");
				values.put("type", sortableEntry.getLabel());
				values.put("src", sortableEntry.getKeyword());
				values.put("time", sortableEntry.getFileSize() + "");
				// insert returns the new row id, or -1 when SQLite rejects the row; the starting 0
				// survives only when an exception is thrown.
				rowId = db.insert("Alert", null, values);
			} catch (Exception e) {
			} finally {
				if (db != null)
					db.close();
			}
		}
		return rowId;
	}

	public void deleteAll() {
		synchronized (this.dbHelper) {
			SQLiteDatabase db = null;
			try {
				db = this.dbHelper.getWritableDatabase();
				// A null where clause removes every row of the Alert table.
				db.delete("Alert", null, null);
			} catch (Exception e) {
			} finally {
				if (db != null)
					db.close();
			}
		}
	}

	/**
	 * 删除一条SortableEntry对应的记录
	 * 
	 * @param sortableEntry
	 *            一个类型对象
	 */
	public void deleteAlert(SortableEntry sortableEntry) {
		synchronized (this.dbHelper) {
			SQLiteDatabase db = null;
			try {
				db = this.dbHelper.getWritableDatabase();
				// Matches on the entry's lastModified text alone, so every row sharing that
				// alertId is removed together.
				db.delete("Alert", "alertId = ?",
						new String[] { sortableEntry.getLastModified() + "" });
			} catch (Exception e) {
			} finally {
				if (db != null)
					db.close();
			}
		}
	}

	public List<SortableEntry> getAllAlerts() {
		List<SortableEntry> alerts = new ArrayList<SortableEntry>();
		synchronized (this.dbHelper) {
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {
				db = this.dbHelper.getReadableDatabase();
				cursor = db.query("Alert", columns, null, null, null, null,
						null);
				// Each returned entry gets only label and keyword from its row; an empty table
				// gives an empty list, never null.
				while (cursor.moveToNext()) {
					SortableEntry t = new SortableEntry();
					int columnIndex = cursor.getColumnIndex("alertId");
					String alertId = cursor.getString(columnIndex);
					columnIndex = cursor.getColumnIndex("type");
					String label = cursor.getString(columnIndex);
					columnIndex = cursor.getColumnIndex("src");
					String keyWord = cursor.getString(columnIndex);
					columnIndex = cursor.getColumnIndex("time");
					String time = cursor.getString(columnIndex);

					t.setKeyword(keyWord);
					t.setLabel(label);
					alerts.add(t);
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null)
					cursor.close();
				if (db != null)
					db.close();
			}
		}
		return alerts;
	}

	/**
	 * 根据sortableEntry的ID和时间查找对应记录
	 * 
	 * @param sortableEntry
	 * @return 找到的记录，没有则返回null
	 */
	public SortableEntry findAlert(SortableEntry sortableEntry) {
		SortableEntry t = null;
		synchronized (this.dbHelper) {
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {
				db = this.dbHelper.getReadableDatabase();
				// Both alertId and time must match, so a row is found only when the entry's
				// lastModified and fileSize both equal the stored text.
				cursor = db.query("Alert", columns, "alertId = ? AND time = ? ",
						new String[] { sortableEntry.getLastModified() + "",
								sortableEntry.getFileSize() + "" }, null, null,
						null);
				// With several matching rows the last one read is returned; with none, t stays
				// null.
				while (cursor.moveToNext()) {
					t = new SortableEntry();
					int columnIndex = cursor.getColumnIndex("alertId");
					String alertId = cursor.getString(columnIndex);
					columnIndex = cursor.getColumnIndex("type");
					String label = cursor.getString(columnIndex);
					columnIndex = cursor.getColumnIndex("src");
					String keyWord = cursor.getString(columnIndex);
					columnIndex = cursor.getColumnIndex("time");
					String time = cursor.getString(columnIndex);

					t.setKeyword(keyWord);
					t.setLabel(label);
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null)
					cursor.close();
				if (db != null)
					db.close();
			}
		}
		return t;
	}
}
