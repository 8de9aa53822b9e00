/*
 * Keeps a per-account, per-group copy of group members in alertGroupMemberTable and turns its rows
 * into ProfileInfo objects. insertMembers writes baseline rows with isAddToMembers=1 and
 * isModifyDelete=0, and updateMemberDeleteFlag toggles isModifyDelete on one member. Readers with
 * a boolean flag choose either the current view (isModifyDelete=0) or the baseline
 * (isAddToMembers=1). Every method locks the helper, opens the database, does its work and closes
 * it before releasing the lock, and every reader maps columns the same way: name to name,
 * firstName to company, lastName to title, userId to bio as decimal text, and version to lang.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallania.android.mobile_emergency.app.entity.ProfileInfo;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class AlertGroupMemberDao {

	/**
	 * Obtained once from CrisisDbHelper.getInstance; it is both the source of database handles and
	 * the monitor every method here synchronizes on, so reads and writes through this class run
	 * one at a time.
	 */
	private CrisisDbHelper dbHelper;

	public AlertGroupMemberDao() {
		dbHelper = CrisisDbHelper.getInstance(MyApplication.getInstance());
	}
	
	//删除原始数据
	public void clearGroupMembers(String account,String groupId)
	{

		// Removes every row of this account and group, baseline and edited alike, so a later
		// insertMembers starts from an empty group.
		synchronized (dbHelper) {
			// 同步代码
			SQLiteDatabase db = null;
			db = dbHelper.getWritableDatabase();
			db.delete("alertGroupMemberTable",
					"account = ? and groupId=?",
					new String[] { account ,groupId});
			db.close();
		}
	}
	
	
	//删除行数据，
	public void deleteMember(String userId,String groupId){
		synchronized (dbHelper) {
			// 同步代码
			SQLiteDatabase db = null;
			db = dbHelper.getWritableDatabase();
			// The account comes from Constants.account, not from a parameter, so only the row
			// under the currently set account is removed; matching zero rows is not an error.
			db.delete("alertGroupMemberTable",
					"account = ? and groupId=? and userId=?",
					new String[] { Constants.account ,groupId, String.valueOf(userId)});
			db.close();
			
		}
		
	}
	
	/**
	 * Builds the result from three queries run in order under one lock, all on Constants.account:
	 * rows with isAddToMembers NULL and isModifyDelete=0, which insertMembers never writes, then
	 * baseline rows flagged as deleted, then unflagged baseline rows. The list keeps that order;
	 * for example 2, 1 and 5 matching rows give 8 entries in that sequence.
	 */
	public List<ProfileInfo> getChangedMembers(String groupId) {
		final List<ProfileInfo> result = new ArrayList<ProfileInfo>();
		synchronized (dbHelper) {
			// 同步代码
			SQLiteDatabase db = null;
			db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(
					"select * from alertGroupMemberTable where account=? and groupId=? and isAddToMembers is NULL and isModifyDelete=0",
					new String[] { Constants.account ,groupId});

			while (cursor.moveToNext()) {

				String userName = cursor.getString(cursor
						.getColumnIndex("name"));
				long userId = cursor.getLong(cursor
						.getColumnIndex("userId"));

				String name = cursor.getString(cursor
						.getColumnIndex("firstName"));
				String lastName = cursor.getString(cursor.getColumnIndex("lastName"));

				String version = cursor.getString(cursor
						.getColumnIndex("version"));

				ProfileInfo info = new ProfileInfo();

				info.setName(userName);

			   
				info.setCompany(name);
				info.setTitle(lastName);
				info.setBio("" + userId);
				info.setLang(version);
				AppLog.Logger.log("devtester", "getAllMembers userId=" +
						userId );
				result.add(info);

			}
			cursor.close();
			
			// Flagged baseline rows land in the same list, and nothing in ProfileInfo records
			// which query produced an entry, so a caller can tell them apart only by position or
			// by querying the flags again.
			Cursor cursorDelete = db.rawQuery(
					"select * from alertGroupMemberTable where account=? and groupId=? and isAddToMembers=1 and isModifyDelete=1",
					new String[] { Constants.account ,groupId});

			while (cursorDelete.moveToNext()) {

				String userName = cursorDelete.getString(cursorDelete
						.getColumnIndex("name"));
				long userId = cursorDelete.getLong(cursorDelete
						.getColumnIndex("userId"));

				String name = cursorDelete.getString(cursorDelete
						.getColumnIndex("firstName"));
				String lastName = cursorDelete.getString(cursorDelete.getColumnIndex("lastName"));

				String version = cursorDelete.getString(cursorDelete
						.getColumnIndex("version"));

				ProfileInfo info = new ProfileInfo();

			
				info.setName(userName);

			   
				info.setCompany(name);
				info.setTitle(lastName);
				info.setBio("" + userId);
				info.setLang(version);
				AppLog.Logger.log("devtester", "getAllMembers userId=" +
						userId );
				
				result.add(info);

				AppLog.Logger.log("devtester", "getDeletesql name=" +
						userName );
				
			}
			cursorDelete.close();

			
			// A row can match at most one of the three queries, because their
			// isAddToMembers/isModifyDelete conditions do not overlap, so no member is repeated
			// unless it has duplicate rows.
			Cursor cursorDeleteModify = db.rawQuery(
					"select * from alertGroupMemberTable where account=? and groupId=? and isAddToMembers=1 and isModifyDelete=0",
					new String[] { Constants.account ,groupId});

			while (cursorDeleteModify.moveToNext()) {

				String userName = cursorDeleteModify.getString(cursorDeleteModify
						.getColumnIndex("name"));
				long userId = cursorDeleteModify.getLong(cursorDeleteModify
						.getColumnIndex("userId"));

				String name = cursorDeleteModify.getString(cursorDeleteModify
						.getColumnIndex("firstName"));
				String lastName = cursorDeleteModify.getString(cursorDeleteModify.getColumnIndex("lastName"));

				String version = cursorDeleteModify.getString(cursorDeleteModify
						.getColumnIndex("version"));

				ProfileInfo info = new ProfileInfo();

			
				info.setName(userName);

			   
				info.setCompany(name);
				info.setTitle(lastName);
				
				info.setBio("" + userId);
				info.setLang(version);
				
				AppLog.Logger.log("devtester", "getAllMembers userId=" +
						userId );
				
				result.add(info);

				AppLog.Logger.log("devtester", "getModifysql name=" +
						userName );
				
			}
			cursorDeleteModify.close();
			
			db.close();
		}
		AppLog.Logger.log("devtester", "getChangedMembersList.size="
				+ result.size());

		return result;
		
	}
	
	/**
	 * count(name) skips rows whose name is NULL, so this counts named baseline rows; the aggregate
	 * always yields exactly one row, so the loop runs once and returns 0 when nothing matches.
	 */
	public int countAddedMembers(String account,String groupId){
	int number=0;
		synchronized (dbHelper) {
			// 同步代码
			SQLiteDatabase db = null;
			db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(
					"SELECT count(name) AS number FROM alertGroupMemberTable where account=? and groupId=? and isAddToMembers=1",
					new String[] { account,groupId });
			while (cursor.moveToNext()) {
				number = cursor.getInt(cursor.getColumnIndex("number"));
			}
			cursor.close();
			db.close();
			
		}
		AppLog.Logger.log("devtester", "getMembersCount="
				+ number);
		return number;
	}
	
	/**
	 * With flag true it searches rows not marked deleted, and with false the baseline rows, always
	 * under Constants.account. It returns null when nothing matches; if several rows match, each
	 * one replaces info and the last row the cursor yields is returned.
	 */
	public ProfileInfo findMember(String groupId,String userId,boolean flag){
		 
				ProfileInfo info = null;
			String sql;
			if(flag)//true新数据,含修改、增加
				 sql="select * from alertGroupMemberTable where account=? and groupId=? and isModifyDelete=0 and userId=?";
			else //false,original data
				 sql="select * from alertGroupMemberTable where account=? and groupId=? and isAddToMembers=1 and userId=?";
			synchronized (dbHelper) {
				SQLiteDatabase db = null;
				// 同步代码
				db = dbHelper.getReadableDatabase();
				Cursor cursor = db.rawQuery(sql,new String[] {
						Constants.account, groupId, String.valueOf(userId) });
				while (cursor.moveToNext()) {
					String userName = cursor.getString(cursor.getColumnIndex("name"));
					long id_user = cursor.getLong(cursor.getColumnIndex("userId"));
					String name = cursor.getString(cursor.getColumnIndex("firstName"));
					String lastName = cursor.getString(cursor.getColumnIndex("lastName"));
					String unvisible_layers = cursor.getString(cursor.getColumnIndex("version"));

					info = new ProfileInfo();
					info.setName(userName);

					info.setCompany(name);
					info.setTitle(lastName);

					info.setBio("" + id_user);
					info.setLang(unvisible_layers);
				}
				cursor.close();
				db.close();
				
			}
			return info;
		
		
		
		}
	
	/**
	 * With flag false this is the same count as countAddedMembers; with true it counts named rows
	 * not marked deleted, including rows that insertMembers did not write.
	 */
	public int countMembers(String account,String groupId,boolean flag){
		String sql;
		int number = 0;
		if(flag)
		sql="select count(name) AS number from alertGroupMemberTable where account=?  and groupId=? and isModifyDelete=0";
		else
		sql="select count(name) AS number from alertGroupMemberTable where account=? and groupId=? and isAddToMembers=1";
			synchronized (dbHelper) {
				SQLiteDatabase db = null;
				// 同步代码
				db = dbHelper.getReadableDatabase();
				Cursor cursor = db.rawQuery(sql,new String[] {
								account ,groupId});
				while (cursor.moveToNext()) {
					number = cursor.getInt(cursor.getColumnIndex("number"));
				}
				cursor.close();
				db.close();
			}			
			return number;		
		}
	
	/**
	 * offset is appended as the LIMIT count, so it caps how many rows come back from the start of
	 * the ordering rather than skipping any: offset 20 returns at most the first 20 rows.
	 */
	public List<ProfileInfo> getMembersLimited(String account,String groupId,int offset, boolean flag) {
		final List<ProfileInfo> result = new ArrayList<ProfileInfo>();
		String sql;
		// The current view sorts by sortID and then case-insensitively by name, while the baseline
		// sorts by name alone.
		if(flag)//true新数据,含修改、增加
			sql="select * from alertGroupMemberTable where account=? and groupId=? and isModifyDelete=0 order by sortID,lower(name) ASC limit "+offset;
		else//false,所有加组人
			sql="select * from alertGroupMemberTable where account=? and groupId=? and isAddToMembers=1 order by lower(name) ASC limit "+offset;
		synchronized (dbHelper) {
			// 同步代码
			SQLiteDatabase db = null;
			db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql,
					new String[] { account,groupId });

			while (cursor.moveToNext()) {

				String userName = cursor.getString(cursor
						.getColumnIndex("name"));
				long userId = cursor.getLong(cursor
						.getColumnIndex("userId"));

				String name = cursor.getString(cursor
						.getColumnIndex("firstName"));
				String lastName = cursor.getString(cursor.getColumnIndex("lastName"));

				String version = cursor.getString(cursor
						.getColumnIndex("version"));

				ProfileInfo info = new ProfileInfo();

				info.setName(userName);

			   
				info.setCompany(name);
				info.setTitle(lastName);
				info.setBio("" + userId);
				info.setLang(version);
				AppLog.Logger.log("devtester", "getAllMembers userId=" +
						userId );
				result.add(info);
				
			}
			cursor.close();
			db.close();
			
		}
		
		return result;
	}
	
	
	//所有成员
		public List<ProfileInfo> getSortedMembers(String account,String groupId,boolean flag) {
			// Uses the same two queries and orderings as getMembersLimited but without a LIMIT, so
			// every matching row is returned.
			final List<ProfileInfo> result = new ArrayList<ProfileInfo>();
			String sql;
			if(flag)//true新数据,含修改、增加
				sql="select * from alertGroupMemberTable where account=? and groupId=? and isModifyDelete=0 order by sortID,lower(name) ASC";
			else//false,所有加组人
				sql="select * from alertGroupMemberTable where account=? and groupId=? and isAddToMembers=1 order by lower(name) ASC";
			synchronized (dbHelper) {
				// 同步代码
				SQLiteDatabase db = null;
				db = dbHelper.getReadableDatabase();
				Cursor cursor = db.rawQuery(sql,
						new String[] { account,groupId });


				while (cursor.moveToNext()) {

					String userName = cursor.getString(cursor.getColumnIndex("name"));
					long userId = cursor.getLong(cursor.getColumnIndex("userId"));

					String name = cursor.getString(cursor.getColumnIndex("firstName"));
					String lastName = cursor.getString(cursor.getColumnIndex("lastName"));

					String version = cursor.getString(cursor.getColumnIndex("version"));

					ProfileInfo info = new ProfileInfo();

					info.setName(userName);
					info.setCompany(name);
					info.setTitle(lastName);
					info.setBio("" + userId);
					info.setLang(version);
					AppLog.Logger.log("devtester", "getAllMembers userId=" + userId);
					result.add(info);

				}
				cursor.close();
				db.close();
				
			}
			
			return result;
		}
		
		/**
		 * Matches the user whatever the isAddToMembers or isModifyDelete values are. Unlike
		 * findMember, it never returns null: with no match the result is an empty ProfileInfo, and
		 * with several matches the last row's values overwrite the earlier ones.
		 */
		public ProfileInfo getMemberByUserId(String account,String groupId,String userId) {
			final ProfileInfo info=new ProfileInfo();
			String sql;
		
			 sql="select * from alertGroupMemberTable where account=? and groupId=? and userId=?";
			
			synchronized (dbHelper) {
				// 同步代码
				SQLiteDatabase db = null;
				db = dbHelper.getReadableDatabase();
				Cursor cursor = db.rawQuery(sql,
						new String[] { account,groupId, String.valueOf(userId) });

				while (cursor.moveToNext()) {

					String userName = cursor.getString(cursor
							.getColumnIndex("name"));
					long id_user = cursor.getLong(cursor
							.getColumnIndex("userId"));

					String name = cursor.getString(cursor
							.getColumnIndex("firstName"));
					String lastName = cursor.getString(cursor.getColumnIndex("lastName"));

					String unvisible_layers = cursor.getString(cursor
							.getColumnIndex("version"));

					info.setName(userName);
					info.setCompany(name);
					info.setTitle(lastName);
					info.setBio("" + id_user);
					info.setLang(unvisible_layers);
					AppLog.Logger.log("devtester", "getAllMembers userId=" + id_user);
					
				}
				cursor.close();
				db.close();
			}
			return info;
		}
		
		
		/**
		 * As in getMembersLimited, offset is the LIMIT count, but both views sort by lower(name)
		 * only and ignore sortID.
		 */
		public List<ProfileInfo> getMembersLimitedByName(String account,String groupId,int offset, boolean flag) {
			final List<ProfileInfo> result = new ArrayList<ProfileInfo>();
			String sql;
			if(flag)//true新数据,含修改、增加
				sql="select * from alertGroupMemberTable where account=? and groupId=? and isModifyDelete=0 order by lower(name) ASC limit "+offset;
			else//false,所有加组人
				sql="select * from alertGroupMemberTable where account=? and groupId=? and isAddToMembers=1 order by lower(name) ASC limit "+offset;

			synchronized (dbHelper) {
				// 同步代码
				SQLiteDatabase db = null;
				db = dbHelper.getReadableDatabase();
				Cursor cursor = db.rawQuery(sql,
						new String[] { account,groupId });

				while (cursor.moveToNext()) {

					String userName = cursor.getString(cursor
							.getColumnIndex("name"));
					long userId = cursor.getLong(cursor
							.getColumnIndex("userId"));

					String name = cursor.getString(cursor
							.getColumnIndex("firstName"));
					String lastName = cursor.getString(cursor.getColumnIndex("lastName"));

					String version = cursor.getString(cursor
							.getColumnIndex("version"));

					ProfileInfo info = new ProfileInfo();

					info.setName(userName);

				   
					info.setCompany(name);
					info.setTitle(lastName);
					info.setBio("" + userId);
					info.setLang(version);
					AppLog.Logger.log("devtester", "getAllMembers userId=" +
							userId );
					result.add(info);
					
				}
				cursor.close();
				db.close();
				
			}
			
			return result;
		}
		
		//根据标志位查找成员
		
		public List<ProfileInfo> getMembersByFlag(String groupId,boolean flag)
		{

			// Reads under Constants.account instead of an account argument, and it is the only
			// reader that also copies userId into ProfileInfo's userId field as well as into bio.
			final List<ProfileInfo> result = new ArrayList<ProfileInfo>();
			String sql;
			if(flag)//true新数据,含修改、增加
				sql ="select * from alertGroupMemberTable where account=? and groupId=? and isModifyDelete=0  order by lower(name) ASC";
			else//false,所有加组人
				sql ="select * from alertGroupMemberTable where account=? and groupId=? and isAddToMembers=1  order by lower(name) ASC";
			synchronized (dbHelper) {
				// 同步代码
				SQLiteDatabase db = null;
				db = dbHelper.getReadableDatabase();
				Cursor cursor = db.rawQuery(sql,
						new String[] { Constants.account,groupId });

				while (cursor.moveToNext()) {

					String userName = cursor.getString(cursor
							.getColumnIndex("name"));
					long userId = cursor.getLong(cursor
							.getColumnIndex("userId"));

					String name = cursor.getString(cursor
							.getColumnIndex("firstName"));
					String lastName = cursor.getString(cursor.getColumnIndex("lastName"));

					String version = cursor.getString(cursor
							.getColumnIndex("version"));

					ProfileInfo info = new ProfileInfo();

					info.setName(userName);

				   
					info.setCompany(name);
					info.setTitle(lastName);
					info.setBio("" + userId);
					info.setUserId("" + userId);
					info.setLang(version);
					AppLog.Logger.log("devtester", "getAllMembers userId=" +
							userId );
					result.add(info);
					
				}
				cursor.close();
				db.close();
			}
			
			return result;
		
			
		}
		
		/**
		 * Runs the same two queries as countMembers, so both methods return equal values for equal
		 * arguments.
		 */
		public int countMembersWithFlag(String account,String groupId,boolean flag){
			String sql;
			int number=0;
			if(flag)
			sql="select count(name) AS number from alertGroupMemberTable where account=?  and groupId=? and isModifyDelete=0";
			else
			sql="select count(name) AS number from alertGroupMemberTable where account=? and groupId=? and isAddToMembers=1";
				synchronized (dbHelper) {
					SQLiteDatabase db = null;
					// 同步代码
					db = dbHelper.getReadableDatabase();
					Cursor cursor = db.rawQuery(sql,new String[] {
									account ,groupId});
					while (cursor.moveToNext()) {
						number = cursor.getInt(cursor.getColumnIndex("number"));
					}
					cursor.close();
					db.close();
				}			
				return number;		
			}

		/**
		 * Takes the version of any one row of the group whose version is neither 0 nor NULL;
		 * setGroupVersion writes the same value to every row, so which row LIMIT 1 picks does not
		 * matter. It returns the empty string when no such row exists.
		 */
		public String getGroupVersion(String groupId)
		{
			String version = "";
			synchronized (dbHelper) {
				SQLiteDatabase db = null;
				// 同步代码
				db = dbHelper.getReadableDatabase();
				Cursor cursor = db.rawQuery(
						"select version from alertGroupMemberTable where account=? and groupId=? and version!=0" +
								" and version is NOT NULL limit 1",
						new String[] { Constants.account ,groupId });

				while (cursor.moveToNext()) {
                    version = cursor.getString(cursor.getColumnIndex("version"));
				}

				cursor.close();

				db.close();
			}
			return   version;
		}

		/**
		 * Overwrites version on every row of the account and group, baseline and edited; when the
		 * group has no rows nothing is stored, and getGroupVersion then returns the empty string.
		 */
		public void setGroupVersion(String account,String groupId,String version)
		{
			synchronized (dbHelper) {
				// 同步代码
				SQLiteDatabase db = null;
				db = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("version", version);
				db.update("alertGroupMemberTable", values,
						"account = ? and groupId=?", new String[] { account,groupId });
				db.close();

			}
		}

		/**
		 * Stores 1 or 0 in isModifyDelete for the member under Constants.account and leaves
		 * isAddToMembers as it is, which moves the row between the two views the flag-based
		 * readers see.
		 */
		public void updateMemberDeleteFlag(String groupId,String userId,boolean isdelete){

			synchronized (dbHelper) {
				SQLiteDatabase db = null;
				db = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				if (isdelete)
				{
					values.put("isModifyDelete", 1);
				}
				else
				{
					values.put("isModifyDelete", 0);
				}

				db.update("alertGroupMemberTable", values,
						"account = ? and groupId=? and userId=?", new String[] {  Constants.account ,groupId, String.valueOf(userId)});


				db.close();

			}
		}
	/**
	 * Consumes the caller's list: each inserted member is removed from its head, so members is
	 * empty when the call returns normally. At most 1000 rows go into one transaction; then the
	 * database is closed, the lock released and, after a 50 ms pause, the method calls itself for
	 * the rest. For example 2500 members give batches of 1000, 1000 and 500 across three calls.
	 */
	public void insertMembers(List<ProfileInfo> members,String account,String groupId)
	{

			SQLiteDatabase db = null;

			synchronized (dbHelper) { // 同步代码
				db = dbHelper.getWritableDatabase();
				
				db.beginTransaction();
				// Counts rows in this batch only; the check against 1000 runs after the removal,
				// so the member that fills the batch is not inserted again in the next call.
				int count=0;

				while (members.size() > 0) {
					
					ProfileInfo info = members.get(0);

					ContentValues values = new ContentValues();

					values.put("account", account);
					values.put("groupId", groupId);

					values.put("firstName", info.getCompany());
					values.put("lastName", info.getTitle());
					// A bio that does not parse as a long, null included, stores userId as 0
					// instead of aborting the batch.
					long userId = 0;
					try {
						userId = Long.parseLong(info.getBio());
					}catch (Exception e)
					{

					}
					values.put("userId",userId);

					values.put("name", info.getName());

					values.put("version", info.getLang());


					// Every inserted row is a baseline row: isAddToMembers=1 marks it as original
					// and isModifyDelete=0 puts it in the current view.
					values.put("isAddToMembers", 1);
					values.put("isModifyDelete", 0);
				
					
					
					// insert returns -1 on failure instead of throwing; the member is still
					// counted and removed from the list, so a row that fails is not retried.
					long result = db.insert("alertGroupMemberTable", null, values);
					count++;
					 
					 members.remove(0);
					 
					 if(count==1000)
						 break;
					 
					 AppLog.Logger.log("devtester", "insertMembers result="
                               + result+"groupId="+groupId);

				}
				
				// The transaction is marked successful unconditionally, so every row of the batch
				// is committed before the database is closed.
				db.setTransactionSuccessful();
				db.endTransaction();
				
				db.close();
				
				AppLog.Logger.log("devtester", "insertStaff finished"  );

			}
			
			// 每批最多插入1000条，其余的稍后递归插入
			if(members.size()>0) {
				// The pause sits outside the synchronized block, so other threads waiting on the
				// helper can run between batches.
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				insertMembers( members, account, groupId);
			}
						
			
			
		
	}
		
}
