/*
 * Caches the current account's groups in the mygroup table and restores them into a map of
 * GroupEntity objects keyed by the group ID as text. Writers either add one row, update one row by
 * group ID, or wipe the account's rows and write a new set inside one transaction. Each database
 * call locks the CrisisDbHelper, opens the database and closes it before returning. loadAll also
 * copies each group's role into NoticeGroupsActivity.groupTypeMap, so that map is filled as a side
 * effect of loading. Two in-memory Shell sorts order a list by last message time or by name
 * without touching the database.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.Constants;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyGroupDao {
	private CrisisDbHelper dbHelper;

	/**
	 * Projection for loadAll; each name must match a column read there by getColumnIndex, which
	 * returns -1 for a column not in the projection.
	 */
	String[] columnNames = new String[] { "id","groupid","groupname","groupcreatetype",
			"createshortnum","groupparenttype", "grouptype",  "account",
			"groupupdatetime","groupmyrole"
			};
	/**
	 * Uses the account passed in rather than Constants.account, so it can clear the groups of any
	 * account.
	 */
	public void deleteByAccount(String account) {
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.delete("mygroup", "account = ? ",
					new String[] { account });
            db.close();
		}

	}
	/**
	 * Removes one group for the given account; groupId is bound as a string argument.
	 */
	public void deleteByAccountAndGroupId(String account,String groupId) {
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.delete("mygroup", "account = ? and groupid = ? ",
					new String[] { account ,groupId});
            db.close();
		}

	}
	public MyGroupDao() {
		dbHelper = CrisisDbHelper.getInstance(MyApplication.getInstance());
	}
	/**
	 * Clears the given map first, so afterwards it holds only the current account's groups; rows
	 * with the same groupid share a key and the later row wins.
	 */
	public void loadAll(Map<String, GroupEntity> groupEntities) {
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.query("mygroup", columnNames, "account = ?",
					new String[] { Constants.account}, null, null,
					null);
			groupEntities.clear();
			while (cursor.moveToNext()) {
				long groupId = cursor.getLong(cursor.getColumnIndex("groupid"));
				// Concatenating with an empty string turns a null name into the text "null", so
				// entities loaded here never carry a null name.
				String groupName = cursor.getString(cursor.getColumnIndex("groupname"))
						+ "";
				byte groupCreateType = (byte) cursor
						.getInt(cursor.getColumnIndex("groupcreatetype"));
				long createShortNum = cursor.getLong(cursor
						.getColumnIndex("createshortnum"));
				int groupParentType = cursor.getInt(cursor.getColumnIndex("groupparenttype"));
				int groupType = cursor.getInt(cursor.getColumnIndex("grouptype"));
				// The update time is read as an int and kept as the last active time; the insert
				// and update methods write getLastActiveTime back into this same column.
				int groupupdatetime = cursor.getInt(cursor.getColumnIndex("groupupdatetime"));
				int groupmyrole = cursor.getInt(cursor.getColumnIndex("groupmyrole"));
				GroupEntity groupEntity = new GroupEntity();
				groupEntity.setGroupId(groupId);
				groupEntity.setCreateShortNum(createShortNum);
				// The role column becomes the entity's share mode and is also mirrored into
				// NoticeGroupsActivity.groupTypeMap under the same text key.
				groupEntity.setShareMode((byte) groupmyrole);
				groupEntity.setGroupParentType((byte) groupParentType);
				groupEntity.setGroupType((byte) groupType);
				groupEntity.setLastActiveTime(groupupdatetime);
				groupEntity.setGroupCreateType(groupCreateType);
				groupEntity.setNoticeGroupName(groupName);
				AppLog.Logger.log("rroe",groupEntity.toString());
				NoticeGroupsActivity.groupTypeMap.put(groupId+"",
						(byte) groupmyrole);
				groupEntities.put(groupId + "", groupEntity);

			}
			cursor.close();
            db.close();
			

		}
	}
	/**
	 * id is passed as null so SQLite assigns it; the account column always comes from
	 * Constants.account, not from the entity.
	 */
	public void insert(GroupEntity groupEntity) {

		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.execSQL("INSERT INTO mygroup(id ,groupid,groupname ,groupcreatetype ,createshortnum ,groupparenttype ,grouptype ,account ,groupupdatetime,groupmyrole) VALUES(null, ?, ?, ?,?,?,?,?,?,?)",
						new Object[] { groupEntity.getGroupId(), groupEntity.getNoticeGroupName(),
								 groupEntity.getGroupCreateType(), groupEntity.getCreateShortNum(), groupEntity.getGroupParentType(),
								 groupEntity.getGroupType(),Constants.account
								, groupEntity.getLastActiveTime(),groupEntity.getShareMode()});

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
            db.close();
		}

	}
	/**
	 * After a successful commit the account holds exactly this one group; the delete and insert
	 * share a transaction, so if the insert throws, endTransaction rolls back and the old rows
	 * stay.
	 */
	public void replaceByAccount(GroupEntity groupEntity) {

		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			try{
				db.execSQL("delete from mygroup where account = ?",
						new Object[] { Constants.account});
				db.execSQL("INSERT INTO mygroup(id ,groupid,groupname ,groupcreatetype ,createshortnum ,groupparenttype ,grouptype ,account ,groupupdatetime,groupmyrole) VALUES(null, ?, ?, ?,?,?,?,?,?,?)",
						new Object[] { groupEntity.getGroupId(), groupEntity.getNoticeGroupName(),
								 groupEntity.getGroupCreateType(), groupEntity.getCreateShortNum(), groupEntity.getGroupParentType(),
								 groupEntity.getGroupType(),Constants.account
								, groupEntity.getLastActiveTime(),groupEntity.getShareMode()});
				
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
            db.close();
		}

	}
	/**
	 * Same delete-then-insert pattern for a whole list: an empty list just clears the account's
	 * groups, and an exception in any insert rolls back the delete and every earlier insert.
	 */
	public void replaceAll(List<GroupEntity> groupEntities) {
	
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			try{
				db.execSQL("delete from mygroup where account = ?",
						new Object[] { Constants.account});
				Iterator<GroupEntity> iterator = groupEntities.iterator();
				while (iterator.hasNext()) {
					GroupEntity groupEntity = iterator.next();
					
					db.execSQL("INSERT INTO mygroup(id ,groupid,groupname ,groupcreatetype ,createshortnum ,groupparenttype ,grouptype ,account ,groupupdatetime,groupmyrole) VALUES(null, ?, ?, ?,?,?,?,?,?,?)",
							new Object[] { groupEntity.getGroupId(), groupEntity.getNoticeGroupName(),
									 groupEntity.getGroupCreateType(), groupEntity.getCreateShortNum(), groupEntity.getGroupParentType(),
									 groupEntity.getGroupType(),Constants.account
									, groupEntity.getLastActiveTime(),groupEntity.getShareMode()});
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
            db.close();
		}

	}
	// Shell sort, newest message first
	public void sortByUpdateTime(List<GroupEntity> groupEntities,
								 int listcount) {

		try {
			// Gaps start at half of listcount and halve down to 1. listcount must not exceed the
			// list size. With 0 or 1 the first gap is 0, so the body does nothing. Any exception,
			// such as an index past the end, stops the sort and leaves the list as far as it got.
			int h = listcount / 2;

			do {
				for (int i = 0; i < h; i++) {
					// Gap insertion sort along the chain i, i+h, i+2h: a later element with a
					// larger getLastMessageTime moves toward the front. With times [1,5,3] and
					// h=1, 5 moves before 1 giving [5,1,3], then 3 shifts 1 right and lands at
					// index 1 giving [5,3,1].
					for (int j = i + h; j < listcount; j = j + h) {
						long key = groupEntities.get(j).getLastMessageTime();
						int k = j - h;
						if (key > (groupEntities.get(k).getLastMessageTime())) {

							GroupEntity temp = groupEntities.get(j);
							// Shifts smaller times up by h until one that is not smaller is found,
							// so equal times keep their relative order within the chain; the key
							// is getLastMessageTime, not the last active time loaded from the
							// database.
							while (k >= 0 && (groupEntities.get(k).getLastMessageTime()) < temp.getLastMessageTime()) {
								groupEntities.set(k + h,
										groupEntities.get(k));
								k = k - h;
							}
							groupEntities.set(k + h, temp);

						}

					}
				}

				h = h / 2;
			} while (h > 0);
		} catch (Exception e) {
		}

	}

	// Shell sort by group name, ignoring case
	public void sortByName(List<GroupEntity> groupEntities,
                             int listcount) {

		try {
			// Same gap sequence as sortByUpdateTime but ascending by lower-cased name using
			// String.compareTo, which compares UTF-16 code units, so "Bravo" and "bravo" tie and
			// "alpha" comes before "Bravo". A null name throws and ends the sort through the
			// catch.
			int h = listcount / 2;

			do {
				for (int i = 0; i < h; i++) {
					for (int j = i + h; j < listcount; j = j + h) {
						String key = groupEntities.get(j).getNoticeGroupName().toLowerCase();
						int k = j - h;
						if (key.compareTo(groupEntities.get(k).getNoticeGroupName().toLowerCase()) < 0) {
							
							GroupEntity temp = groupEntities.get(j);
							while (k >= 0 && groupEntities.get(k).getNoticeGroupName().toLowerCase().compareTo(temp.getNoticeGroupName().toLowerCase())>0) {
								groupEntities.set(k + h,
										groupEntities.get(k));
								k = k - h;
							}
							groupEntities.set(k + h, temp);

						}

					}
				}

				h = h / 2;
			} while (h > 0);
		} catch (Exception e) {
		}

	}


	/**
	 * Rewrites every column except id, groupid and account for the row with this group ID under
	 * the current account; if no row matches, nothing is inserted.
	 */
	public void update(GroupEntity groupEntity) {

		synchronized (dbHelper) {

			SQLiteDatabase db = dbHelper.getWritableDatabase();

			db.beginTransaction();

			try {

				db.execSQL("update mygroup set groupname=?,groupcreatetype=?,createshortnum=?,groupparenttype=?,grouptype=?,groupupdatetime=?,groupmyrole=? where groupid = ? and account = ?",
						new Object[] { groupEntity.getNoticeGroupName(),
								 groupEntity.getGroupCreateType(), groupEntity.getCreateShortNum(), groupEntity.getGroupParentType(),
								 groupEntity.getGroupType()
								, groupEntity.getLastActiveTime(),groupEntity.getShareMode(),groupEntity.getGroupId(),Constants.account});

			

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
            db.close();
			

		}

	}

}
