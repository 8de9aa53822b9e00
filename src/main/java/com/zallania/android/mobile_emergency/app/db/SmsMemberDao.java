/*
 * Stores and queries SMS group members in the SMSMemberTable SQLite table, keyed by account and
 * groupId. Each method gets the database from a CrisisDbHelper and runs one query, update, delete
 * or transaction while holding a lock on that helper. It then closes the cursor and the database
 * before returning. Reads turn rows into UserInfo objects carrying name, userId, phone and
 * SMSType, and counts read a single aggregate column named number. Selection lives in
 * select_status, which selectAllMembers sets to 1 and resetSelectStatus sets to 0 for SMSType=1
 * rows only. insertMembers and updateVersion stamp a group's rows with a version that
 * getMembersVersion reads back.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zallania.application.MyApplication;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.Constants;
import logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SmsMemberDao {
	/**
	 * Source of every database handle and also the lock object. All methods synchronize on it, so
	 * their open-use-close sequences do not interleave among DAOs holding the same helper.
	 */
	private CrisisDbHelper dbHelper;

	public SmsMemberDao() {
		// Obtains the helper with the application instance from MyApplication, so a DAO can be
		// built anywhere without a Context being passed in.
		dbHelper = CrisisDbHelper.getInstance(MyApplication.getInstance());
	}

	/**
	 * Clears the selection of every SMSType=1 member in the group; rows of other types keep their
	 * select_status.
	 */
	public void resetSelectStatus(String account, String groupId) {
		synchronized (dbHelper){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("select_status", 0);
			String whereClause = "account = ? and groupId=? and SMSType=1 ";
			String whereArgs[] = { account, groupId };
			db.update("SMSMemberTable", values, whereClause, whereArgs);
			db.close();
		}
	}

	/**
	 * Removes every row of the group for the account held in Constants.account, not a
	 * caller-supplied one, so the right account must be current when this runs.
	 */
	public void deleteMembers(String groupId) {
		synchronized (dbHelper){
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			String whereClause = "account = ? and groupId=?";
			String whereArgs[] = { Constants.account, groupId };
			db.delete("SMSMemberTable", whereClause, whereArgs);
			db.close();
		}
	}

	/**
	 * Returns the group's members sorted by lowercased name, so "bob" sorts beside "Bob". Each
	 * UserInfo carries the phone in its avatar field and the SMSType in its last-message-time
	 * field, and callers must read them back the same way. select_status is not copied, and an
	 * empty group gives an empty list.
	 */
	public List<UserInfo> getAllMembers(String account, String groupId, long groupLastType) {
		List<UserInfo> users = new ArrayList<>();
		String sql;
		// 0 means members of every SMS type
		if (groupLastType == 0) {
			sql = "select * from SMSMemberTable where account=? and groupId=?  order by lower(name) ASC  ";
		} else {
			// groupLastType is a long appended into the SQL text, so 2 yields "... and SMSType=2
			// order by lower(name) ASC".
			sql = "select * from SMSMemberTable where account=? and groupId=?  and SMSType="
					+ groupLastType + " order by lower(name) ASC  ";
		}
		synchronized (dbHelper){
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql, new String[] { account, groupId });
				// Columns are looked up by name through getColumnIndex, so the loop does not
				// depend on the column order that select * returns.
				while (cursor.moveToNext()) {
					String name = cursor.getString(cursor
							.getColumnIndex("name"));
					long id = cursor.getLong(cursor.getColumnIndex("userId"));
					String phone = cursor.getString(cursor
							.getColumnIndex("phone"));
					long SMSType = cursor.getLong(cursor
							.getColumnIndex("SMSType"));

					UserInfo info = new UserInfo();
					info.setUserName(name);
					info.setUserId(id);
					info.setAvatar(phone);
					info.setLastMsgTime(SMSType);
					Logger.log("devtag", "getAllMembers userId=" + id);
					users.add(info);
				}
			cursor.close();
			db.close();
		}
		return users;
	}

	/**
	 * Counts all rows of the group regardless of SMSType or selection; count(name) skips rows
	 * whose name is null. The aggregate returns exactly one row, so the loop assigns count once,
	 * giving 0 for an empty group.
	 */
	public int getMembersCount(String account, String groupId) {
		int count = 0;
		synchronized (dbHelper){
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db
					.rawQuery(
							"SELECT count(name) AS number FROM SMSMemberTable where account=? and groupId=?",
							new String[] { account, groupId });
			while (cursor.moveToNext()) {
				count = cursor.getInt(cursor.getColumnIndex("number"));
			}
			cursor.close();
			db.close();
		}
		Logger.log("devtag", "getMembersCount=" + count);
		return count;
	}

	/**
	 * Collects userIds of selected members of any SMSType, keyed by the id's decimal string (42 is
	 * stored as "42" -> 42L) so callers can test membership by string key. A userId appearing on
	 * several rows collapses into one entry.
	 */
	public HashMap<String, Long> getSmsSelectIds(String account, String groupId) {
		HashMap<String,Long> ids = new HashMap<>();
		synchronized (dbHelper){
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db
					.rawQuery(
							"SELECT userId FROM SMSMemberTable where account=? and groupId=? and select_status=1",
							new String[] { account, groupId });
			while (cursor.moveToNext()) {
				long userId = cursor.getLong(cursor.getColumnIndex("userId"));
				ids.put(userId+"",userId);
			}
			cursor.close();
			db.close();
		}
		Logger.log("devtag", "getSMSSelectIds=" + ids.size());
		return ids;
	}

	/**
	 * Same count as getMembersCount but limited to SMSType=2 rows.
	 */
	public int getMembersCountType2(String account, String groupId) {
		int count = 0;
		synchronized (dbHelper){
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db
					.rawQuery(
							"SELECT count(name) AS number FROM SMSMemberTable where account=? and groupId=? and SMSType=2",
							new String[] { account, groupId });
			while (cursor.moveToNext()) {
				count = cursor.getInt(cursor.getColumnIndex("number"));
			}
			cursor.close();
			db.close();
		}
		Logger.log("devtag", "getMembersCount=" + count);
		return count;
	}

	/**
	 * Paged form of getAllMembers that also copies select_status into the UserInfo index, so
	 * callers can tell which returned members are selected. With limit 20 and groupLastType 3 the
	 * SQL ends "and SMSType=3 order by lower(name) ASC limit 20"; with groupLastType 0 the type
	 * filter is dropped.
	 */
	public List<UserInfo> getMembersLimited(String account, String groupId,
											int limit, long groupLastType) {
		List<UserInfo> users = new ArrayList<>();
		String sql;
		// 0 means members of every SMS type
		if (groupLastType == 0) {
			sql = "select * from SMSMemberTable where account=? and groupId=?  order by lower(name) ASC limit "
					+ limit;
		} else {
			sql = "select * from SMSMemberTable where account=? and groupId=?  and SMSType="
					+ groupLastType
					+ " order by lower(name) ASC limit "
					+ limit;
		}

		synchronized (dbHelper){
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql, new String[] { account, groupId });
				while (cursor.moveToNext()) {

					String name = cursor.getString(cursor
							.getColumnIndex("name"));

					long id = cursor.getLong(cursor.getColumnIndex("userId"));
					String phone = cursor.getString(cursor
							.getColumnIndex("phone"));
					long SMSType = cursor.getLong(cursor
							.getColumnIndex("SMSType"));
					int select_status = cursor.getInt(cursor
							.getColumnIndex("select_status"));

					UserInfo info = new UserInfo();
					info.setUserName(name);
					info.setIndex(select_status);
					info.setUserId(id);
					info.setAvatar(phone);
					info.setLastMsgTime(SMSType);
					Logger.log("devtag", "getAllMembers userId=" + id);
					users.add(info);
				}
			cursor.close();
			db.close();
		}

		return users;
	}

	/**
	 * Finds members whose name contains keyword, wrapping it as %keyword% so "an" matches "Dan"
	 * and "Anna", since SQLite LIKE ignores ASCII case by default. Any % or _ inside keyword also
	 * acts as a wildcard. Results carry no select_status.
	 */
	public List<UserInfo> searchMembers(String account, String groupId,
									   String keyword) {
		List<UserInfo> users = new ArrayList<>();
		String sql = "select * from SMSMemberTable where account=? and groupId=? and name like ? order by lower(name) ASC";
		synchronized (dbHelper){
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql, new String[] { account, groupId, "%" + keyword + "%" });
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor
						.getColumnIndex("name"));

				long id = cursor.getLong(cursor.getColumnIndex("userId"));
				String phone = cursor.getString(cursor
						.getColumnIndex("phone"));
				long SMSType = cursor.getLong(cursor
						.getColumnIndex("SMSType"));

				UserInfo info = new UserInfo();
				info.setUserName(name);
				info.setUserId(id);
				info.setAvatar(phone);
				info.setLastMsgTime(SMSType);
				Logger.log("devtag", "getAllMembers userId=" + id);
				users.add(info);
			}
			cursor.close();
			db.close();
		}
		return users;
	}
	/**
	 * Counts members with the same type filter as getAllMembers, giving the size of that list; the
	 * order by clause has no effect on a single-row count.
	 */
	public int countMembers(String account, String groupId, long groupLastType) {
		int count = 0;
		String sql;
		// 0 means members of every SMS type
		if (groupLastType == 0) {
			sql = "select count(name) AS number from SMSMemberTable where account=? and groupId=?  order by lower(name) ASC  ";
		} else {
			sql = "select count(name) AS number from SMSMemberTable where account=? and groupId=?  and SMSType="
					+ groupLastType + " order by lower(name) ASC  ";
		}
		synchronized (dbHelper){
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql, new String[] { account, groupId });
			while (cursor.moveToNext()) {
				count = cursor.getInt(cursor.getColumnIndex("number"));
			}
			cursor.close();
			db.close();
		}
		return count;
	}
	
	/**
	 * Returns the same number as countMembers for the same arguments, with the query built without
	 * an order by clause.
	 */
	public int countMembersByType(String account, String groupId, long groupLastType) {
		int count = 0;
		List<UserInfo> users = new ArrayList<>();
		String sql;
		// 0 means members of every SMS type
		if (groupLastType == 0) {
			sql = "select count(name) AS number   from SMSMemberTable where account=? and groupId=?  ";
		} else {
			sql = "select count(name) AS number   from SMSMemberTable where account=? and groupId=?  and SMSType="
					+ groupLastType;
		}

		synchronized (dbHelper){
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql, new String[] { account, groupId });
			while (cursor.moveToNext()) {
				count = cursor.getInt(cursor.getColumnIndex("number"));
			}

			cursor.close();
			db.close();
		}
		return count;
	}
	
	/**
	 * Counts SMSType=3 rows of the group, 0 when there are none.
	 */
	public int getMembersCountType3(String account, String groupId) {
		int count = 0;
		synchronized (dbHelper){
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db
					.rawQuery(
							"SELECT count(name) AS number FROM SMSMemberTable where account=? and groupId=? and SMSType=3",
							new String[] { account, groupId });
			while (cursor.moveToNext()) {
				count = cursor.getInt(cursor.getColumnIndex("number"));
			}
			cursor.close();
			db.close();
		}
		Logger.log("devtag", "getMembersCount=" + count);
		return count;
	}

	/**
	 * Like getSmsSelectIds but restricted to SMSType=1 rows, the only rows that the select and
	 * reset writes change.
	 */
	public HashMap<String, Long> getSelectedIds(String account, String groupId) {
		HashMap<String,Long> ids = new HashMap<>();
		synchronized (dbHelper){
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db
					.rawQuery(
							"SELECT userId FROM SMSMemberTable where account=? and groupId=? and SMSType=1 and select_status=1",
							new String[] { account, groupId });
			while (cursor.moveToNext()) {
				long userId = cursor.getLong(cursor.getColumnIndex("userId"));
				ids.put(userId+"",userId);
			}
			cursor.close();
			db.close();
		}
		Logger.log("devtag", "getSMSSelectIds=" + ids.size());
		return ids;
	}


	/**
	 * Returns up to limit selected SMSType=1 members sorted by lowercased name. Each gets index 1
	 * because the query already keeps only select_status=1 rows.
	 */
	public List<UserInfo> getSelectedMembersLimited(String account, String groupId,
											int limit) {
		List<UserInfo> users = new ArrayList<>();
		String sql;
		sql = "select * from SMSMemberTable where account=? and groupId=?  and SMSType=1"
					+ " and select_status=1 order by lower(name) ASC limit "
					+ limit;


		synchronized (dbHelper){
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql, new String[] { account, groupId });
				while (cursor.moveToNext()) {

					String name = cursor.getString(cursor
							.getColumnIndex("name"));

					long id = cursor.getLong(cursor.getColumnIndex("userId"));
					String phone = cursor.getString(cursor
							.getColumnIndex("phone"));
					long SMSType = cursor.getLong(cursor
							.getColumnIndex("SMSType"));


					UserInfo info = new UserInfo();
					info.setUserName(name);
					info.setUserId(id);
					info.setAvatar(phone);
					info.setIndex(1);
					info.setLastMsgTime(SMSType);
					Logger.log("devtag", "getAllMembers userId=" + id);
					users.add(info);
				}
			cursor.close();
			db.close();
		}

		return users;
	}


	
	/**
	 * Counts selected SMSType=1 members, which equals what getSelectedMembersLimited would return
	 * with no limit.
	 */
	public int getSelectedMembersCount(String account, String groupId) {
		int count = 0;
		String sql;
		sql = "select count(name) AS number from SMSMemberTable where account=? and groupId=?  and SMSType=1"
				+ " and select_status=1 order by lower(name) ASC";

		synchronized (dbHelper){
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql, new String[] { account, groupId });
			while (cursor.moveToNext()) {
				count = cursor.getInt(cursor.getColumnIndex("number"));
			}
			cursor.close();
			db.close();
		}
		return count;
	}
	
	/**
	 * Same count as getSelectedMembersCount without the ordering clause; isAllMembersSelected runs
	 * this same query as its first step.
	 */
	public int getSelectedMembersTotal(String account, String groupId) {
		int count = 0;
		synchronized (dbHelper){
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db
					.rawQuery(
							"SELECT count(name) AS number FROM SMSMemberTable where account=? and groupId=? and select_status=1 "
									+ " and SMSType=1",
							new String[] { account, groupId });
			while (cursor.moveToNext()) {
				count = cursor.getInt(cursor.getColumnIndex("number"));
			}
			cursor.close();
			db.close();
		}
		Logger.log("devtag", "getMembersCount=" + count);
		return count;
	}

	/**
	 * Returns the version on the first row found for Constants.account and the group, or 0 when
	 * there are no rows. insertMembers writes one version on every row of a batch, and
	 * updateVersion writes one on every row of the group, so after either of them any row gives
	 * that value.
	 */
	public long getMembersVersion(String groupId) {
		long version = 0;
		synchronized (dbHelper){
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String sql = "select * from SMSMemberTable where account=? and groupId=? ";
			Cursor cursor = db.rawQuery(sql, new String[] {
					Constants.account, groupId });

			if (cursor.moveToNext()) {
				version = cursor.getLong(cursor.getColumnIndex("version"));
			}

			cursor.close();
			db.close();
		}
		return version;
	}

	/**
	 * Writes the whole list in one transaction for the account in Constants.account, rebinding a
	 * single compiled statement for each user. Every row gets the same version, and the phone and
	 * SMSType come from the avatar and last-message-time fields, mirroring how the read methods
	 * fill UserInfo. INSERT OR REPLACE overwrites a row that clashes with a table constraint
	 * instead of failing.
	 */
	public void insertMembers(List<UserInfo> users, long version,
							  String groupId) {
		synchronized (dbHelper){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			SQLiteStatement statement = null;
			String sql = "INSERT OR REPLACE into SMSMemberTable (account,groupId,userId,name,version,phone,SMSType) values(?,?,?,?,?,?,?)";
			statement = db.compileStatement(sql);
			db.beginTransaction(); // 手动设置开始事务
			try {

			Logger.log("devtag", "insertMembers start size="
					+ users.size());
			for (int i = 0; i < users.size(); i++) {
				UserInfo user = users.get(i);
				statement.bindString(1, Constants.account);
				statement.bindString(2, groupId); // groupId
				statement.bindLong(3, user.getUserId()); // userId
				// bindString throws on a null argument, so each user needs a non-null name and
				// avatar. The throw skips setTransactionSuccessful, so none of the batch is kept.
				statement.bindString(4, user.getUserName()); // name
				statement.bindLong(5, version); // version
				statement.bindString(6, user.getAvatar()); // phone
				statement.bindLong(7, user.getLastMsgTime()); // SMSType
				statement.executeInsert();
			}
			db.setTransactionSuccessful(); // 调用此方法会在执行到endTransaction()
			// 时提交当前事务，如果不调用此方法会回滚事务
			} finally {
			db.endTransaction(); // 由事务的标志决定是提交事务，还是回滚事务
			// The statement and database are released in finally even when the loop throws;
			// endTransaction has to run before db.close.
			statement.close();
			db.close();
			}
			Logger.log("devtag", "insertMembers finished");
		}
	}

	/**
	 * True only when the group has at least one SMSType=1 member and all of them are selected. For
	 * example, 4 of 4 gives true, 3 of 4 gives false, and 0 of 0 gives false because of the
	 * countSelected>0 check. Both counts run under one lock on one open database.
	 */
	public boolean isAllMembersSelected(String account, String groupId) {
		int countSelected = 0;
		int countMembers = 0;
		synchronized (dbHelper){
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db
					.rawQuery(
							"SELECT count(name) AS number FROM SMSMemberTable where account=? and groupId=? and select_status=1 "
									+ " and SMSType=1",
							new String[] { account, groupId });
			while (cursor.moveToNext()) {
				countSelected = cursor.getInt(cursor.getColumnIndex("number"));
			}
			cursor.close();

			// The cursor variable is reused only after the first cursor is closed, so a single
			// cursor is open at a time.
			cursor = db.rawQuery("SELECT count(name) AS number FROM SMSMemberTable where account=? and groupId=? "
					+ " and SMSType=1 ",
					new String[] { account, groupId });
			while (cursor.moveToNext()) {
				countMembers = cursor.getInt(cursor.getColumnIndex("number"));
			}
			cursor.close();
			db.close();
		}
		if (countSelected == countMembers&&countSelected>0) {
			return true;
		} else {
			Logger.log("devtag", "getMembersCount=" + countSelected);
			return false;
		}
	}

	/**
	 * Marks every SMSType=1 member of the group as selected, after which isAllMembersSelected
	 * returns true if there is at least one such row.
	 */
	public void selectAllMembers(String account, String groupId) {
		synchronized (dbHelper){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("select_status", 1);
			String whereClause = "account = ? and groupId=? and SMSType=1 ";
			String whereArgs[] = { account, groupId };
			db.update("SMSMemberTable", values, whereClause, whereArgs);
			db.close();
		}
	}

	/**
	 * Overwrites the version on every row of the group, whatever its SMSType. When account equals
	 * Constants.account and the group has rows, getMembersVersion then returns this value.
	 */
	public void updateVersion(String account, String groupId, long version) {
		synchronized (dbHelper){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("version", version);
			String whereClause = "account = ? and groupId=?";
			String whereArgs[] = { account, groupId };
			db.update("SMSMemberTable", values, whereClause, whereArgs);
			db.close();
		}
	}

	/**
	 * Sets select_status for one member, with the long userId concatenated into the where clause.
	 * Rows of other SMSType values are left alone, and a userId without an SMSType=1 row updates
	 * nothing.
	 */
	public void updateSelectStatus(String account, String groupId,
								   long userId, int selectStatus) {
		synchronized (dbHelper){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("select_status", selectStatus);
			String whereClause = "account = ? and groupId=? and SMSType=1 and userId=" + userId;
			String whereArgs[] = { account, groupId };
			db.update("SMSMemberTable", values, whereClause, whereArgs);
			db.close();
		}
	}

	/**
	 * Applies one select_status to each listed user in a single transaction, one update per user,
	 * so the whole selection commits at once instead of row by row.
	 */
	public void updateSelectStatusBatch(String account, String groupId,
										List<UserInfo> users, int select_status) {
		synchronized (dbHelper){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();

			try {
				for (int i = 0; i < users.size(); i++) {
					UserInfo user = users.get(i);
					ContentValues values = new ContentValues();
					values.put("select_status", select_status);
					String whereClause = "account = ? and groupId=? and SMSType=1 and userId="
							+ user.getUserId();
					String whereArgs[] = { account, groupId };
					db.update("SMSMemberTable", values, whereClause, whereArgs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		}
	}

}
