/*
 * Keeps one packed group-list blob per account in the GroupLists table and decodes it into
 * GroupEntity objects on load. The blob starts with an 8-byte header (a one-byte count, one more
 * byte, a short and an int) followed by fixed-size records that loadGroups slices apart with
 * ByteUtil. Insert, update and delete work on the raw blob per account; each method locks the db
 * helper, swallows exceptions and closes the database only when no other thread holds its lock.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallania.application.MyApplication;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class GroupListDao {

	private CrisisDbHelper dbHelper = null;
	private String[] columns = { "account", "groupsData"

	};

	public GroupListDao() {
		dbHelper = CrisisDbHelper.getInstance(MyApplication.getInstance());
	}

	// 按account查询
	public List<GroupEntity> loadGroups(String account) {
		// Decodes every stored blob for the account and appends all their groups to one list; an
		// exception, such as a blob shorter than its count implies, stops decoding and returns
		// what was built so far.
		synchronized (dbHelper) {
			Cursor cursor = null;
			SQLiteDatabase database = null;
			List<GroupEntity> groups = new ArrayList<GroupEntity>();
			try {
				database = dbHelper.getReadableDatabase();
				cursor = database.query("GroupLists", columns,
						"account = ?", new String[] { account }, null,
						null, null);
				while (cursor.moveToNext()) {
					byte[] getData = cursor.getBlob(cursor
							.getColumnIndex("groupsData"));

					byte[] part1A = new byte[1];
					System.arraycopy(getData, 0, part1A, 0, 1);
					// This is a signed byte: a stored value of 128 or more reads as negative,
					// fails the length check below, and no records are decoded.
					byte length = part1A[0];

					byte[] part2I = new byte[1];
					System.arraycopy(getData, 1, part2I, 0, 1);
					byte part2 = part2I[0];

					byte[] part3A = new byte[2];
					System.arraycopy(getData, 2, part3A, 0, 2);
					short part3 = ByteUtil.bytesToShort(part3A, 0);

					byte[] part4A = new byte[4];
					System.arraycopy(getData, 4, part4A, 0, 4);
					int part4 = ByteUtil.bytesToInt(part4A, 0);

					byte groupType;

					// Records are parsed only when the int header field is 1 and the count exceeds
					// 1; the loop then reads count minus 1 records, e.g. a count of 3 yields
					// records 0 and 1.
					if (part4 == 1 && length > 1) {
						byte[] groupListData = new byte[getData.length - 8];
						System.arraycopy(getData, 8, groupListData, 0,
								getData.length - 8);
						
						
						
						// each record is 86 bytes, its fields start 3 bytes in
						for (int i = 0; i < length - 1; i++) {
							byte[] part5C = new byte[8];// ReserveFlags
							byte[] part6D = new byte[64];// NoticeGroupName
							byte[] part7E = new byte[1];
							byte[] part8F = new byte[8];// GroupShortNum
							byte[] part9G = new byte[1];// GroupParentType
							byte[] part10H = new byte[1];
							
							// Offsets are relative to the data after the 8-byte header; for i = 1
							// the flag bytes start at 3 + 86 = 89, which is byte 97 of the blob.
							// The six fields total 83 bytes, filling the rest of each record after
							// its 3 leading bytes.
							System.arraycopy(groupListData, 3+86*i, part5C, 0, 8);
							System.arraycopy(groupListData, 3+86*i+8, part6D, 0, 64);
							System.arraycopy(groupListData, 3+86*i+8+64, part7E, 0, 1);
							System.arraycopy(groupListData, 3+86*i+8+64+1, part8F, 0, 8);
							System.arraycopy(groupListData, 3+86*i+8+64+1+8, part9G, 0, 1);
							System.arraycopy(groupListData, 3+86*i+8+64+1+8+1, part10H, 0, 1);
							
							long reserveFlags = ByteUtil.bytesToLong(part5C,0);
							String groupName = ByteUtil.getStringFromByteArray(part6D, 0, part6D.length);
							groupType = part7E[0];
							long groupShortNum = ByteUtil.bytesToLong(part8F,0);
							byte groupParent = part9G[0];
							byte groupCreate = part10H[0];
							
							GroupEntity groupEntity  = new GroupEntity();
							groupEntity.setReserveFlags(reserveFlags);
							groupEntity.setGroupName(groupName);
							groupEntity.setGroupType(groupType);
							groupEntity.setGroupShortNum(groupShortNum);
							groupEntity.setGroupParentType(groupParent);
							groupEntity.setGroupCreateType(groupCreate);
							
							groups.add(groupEntity);
						}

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
			return groups;
		}
	}

	

	// insert
	public long insertGroups(String account, byte[] data) {
		// Stays -1 if an exception hits before insert, which itself returns -1 on failure.
		long result = -1;
		synchronized (dbHelper) {
			SQLiteDatabase database = null;
			try {
				database = dbHelper.getWritableDatabase();
				ContentValues cv = new ContentValues();
				cv.put("account", account);
				cv.put("groupsData", data);
				result = database.insert("GroupLists", null, cv);

			} catch (Exception e) {
			}
			if(database!=null && !database.isDbLockedByOtherThreads()){
				database.close();
			}return result;
		}
	}

	// 按account删除所有数据
	public long deleteByAccount(String account) {
		// Returns how many rows were removed for the account, or 0 if the delete throws.
		synchronized (dbHelper) {
			long num = 0;

			SQLiteDatabase database = null;
			try {
				database = dbHelper.getWritableDatabase();
				String whereClause = "account = ?";
				String[] whereArgs = { account };
				num = database.delete("GroupLists", whereClause, whereArgs);
			} catch (Exception e) {
			}
			if(database!=null && !database.isDbLockedByOtherThreads()){
				database.close();
			}return  num;
		}
	}
	
	/**
	 * Replaces the blob in every row for the account and returns the count updated; 0 means no row
	 * exists yet or the update threw, so storing a first blob goes through insertGroups.
	 */
	public long updateGroups(String account, byte[] data) {
		long result = 0;
		synchronized (dbHelper) {
			SQLiteDatabase database = null;
			try {
				database = dbHelper.getWritableDatabase();
				ContentValues cv = new ContentValues();
				cv.put("account", account);
				cv.put("groupsData", data);
				result = database.update("GroupLists", cv,
						"account= ? ", new String[] { account });

			} catch (Exception e) {
			}
			if(database!=null && !database.isDbLockedByOtherThreads()){
				database.close();
			}return result;
		}
	}
}
