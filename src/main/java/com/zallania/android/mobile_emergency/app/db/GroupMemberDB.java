/*
 * Stores and reads group member rows in orgNormalGroupMemberTable, keyed by account, groupId and
 * userId. Each row travels in a ProfileInfo whose fields are reused: company holds firstName,
 * title holds lastName, bio holds the userId as text and lang holds the version. Two flags steer
 * the queries: isAddToMembers=1 marks rows written by insertMembers, and isModifyDelete, set by
 * updateMemberDeleteFlag, marks rows flagged for deletion. Every method locks on the helper, so
 * calls through the same helper never overlap. The write methods close the database when done,
 * while the read methods leave it open.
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

public class GroupMemberDB {

	/**
	 * Used both to open the database and as the monitor that every method of this class
	 * synchronizes on.
	 */
	private CrisisDbHelper dbHelper;

	public GroupMemberDB() {
		dbHelper = CrisisDbHelper.getInstance(MyApplication.getInstance());
	}

	/**
	 * Deletes every row of the given account and group, whatever its userId or flags; code is
	 * matched against the account column.
	 */
	public void removeMember(String code,String groupId){
		synchronized (this.dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.delete("orgNormalGroupMemberTable", "account = ? and groupId=?", new String[] { code,groupId });
			db.close();
		}
	}
	/**
	 * Deletes one user's row in a group, always for the logged-in Constants.account rather than a
	 * caller-given account.
	 */
	public void removeMemberByUserId(String userId,String groupId){
		synchronized (this.dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.delete("orgNormalGroupMemberTable", "account = ? and groupId=? and userId=?", new String[] { Constants.account,groupId,userId });
			db.close();
		}
	}
	/**
	 * Builds one list from two queries for the logged-in account. Rows with isAddToMembers NULL
	 * and isModifyDelete 0 come first; insertMembers never writes these because it always sets 1.
	 * Rows written by insertMembers whose isModifyDelete was later set to 1 follow. A group with
	 * no such rows gives an empty list.
	 */
	public List<ProfileInfo> getChangedMembers(String groupId){
		List<ProfileInfo> changeMembers = new ArrayList<ProfileInfo>();
			synchronized (this.dbHelper) {
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				
				// "is NULL" is needed here because "= NULL" never matches any row in SQL.
				String sql = "select * from orgNormalGroupMemberTable where account=? and groupId=? and isAddToMembers is NULL and isModifyDelete=0";

				Cursor cursor = db.rawQuery(sql, new String[] {Constants.account,groupId} );
				while (cursor.moveToNext()) {
					String name=cursor.getString(cursor.getColumnIndex("name"));
					long userId=cursor.getLong(cursor.getColumnIndex("userId"));
					String firstName=cursor.getString(cursor.getColumnIndex("firstName"));
					String lastName=cursor.getString(cursor.getColumnIndex("lastName"));
					String version=cursor.getString(cursor.getColumnIndex("version"));
					ProfileInfo member = new ProfileInfo();
					member.setName(name);
					member.setCompany(firstName);
					member.setTitle(lastName);
					// The userId goes into bio as text; insertMembers parses it back and stores 0
					// if the text is not a number.
					member.setBio(userId+"");
					member.setLang(version);
					AppLog.Logger.log("lujingang","getAllMembers added userId="+userId);
					changeMembers.add(member);
				}
				cursor.close();
				
				
				// This second query picks up added rows that updateMemberDeleteFlag has flagged
				// with isModifyDelete=1.
				sql = "select * from orgNormalGroupMemberTable where account=? and groupId=? and isAddToMembers=1 and isModifyDelete=1";

				cursor = db.rawQuery(sql, new String[] {Constants.account,groupId} );
				while (cursor.moveToNext()) {
					String name=cursor.getString(cursor.getColumnIndex("name"));
					long userId=cursor.getLong(cursor.getColumnIndex("userId"));
					String firstName=cursor.getString(cursor.getColumnIndex("firstName"));
					String lastName=cursor.getString(cursor.getColumnIndex("lastName"));
					String version=cursor.getString(cursor.getColumnIndex("version"));
					ProfileInfo member = new ProfileInfo();
					member.setName(name);
					member.setCompany(firstName);
					member.setTitle(lastName);
					member.setBio(userId+"");
					member.setLang(version);
					AppLog.Logger.log("lujingang","getAllMembers userId="+userId);
					changeMembers.add(member);
					AppLog.Logger.log("lujingang", "getDeletesql name="+name);
				}
				cursor.close();
				
			}
		AppLog.Logger.log("lujingang","getChangedMembersList.size="+changeMembers.size());
		return changeMembers;
	}
	
	/**
	 * count(name) skips rows whose name is NULL, so the result can be lower than the row count.
	 * The aggregate yields exactly one row, so the loop sets the value once.
	 */
	public int getMembersCount(String code,String groupId){
		int changeMembers = 0;
		synchronized (this.dbHelper) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String sql = "SELECT count(name) AS number FROM orgNormalGroupMemberTable where account=? and groupId=? and isAddToMembers=1";

			Cursor cursor = db.rawQuery(sql, new String[] { code,groupId });
			while (cursor.moveToNext()) {
				changeMembers = cursor.getInt(cursor.getColumnIndex("number"));
			}
			cursor.close();
		}
		AppLog.Logger.log("lujingang","getMembersCount="+changeMembers);
		return changeMembers;
	}
	
	/**
	 * With modifyDeleteGuy true the row must not be flagged for deletion; otherwise it must be one
	 * written by insertMembers. The account is always Constants.account, and when no row matches
	 * the method returns null.
	 */
	public ProfileInfo getMember(String groupId,String userId,boolean modifyDeleteGuy){
		synchronized (this.dbHelper) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String sql;
			if(modifyDeleteGuy){
				 sql = "select * from orgNormalGroupMemberTable where account=? and groupId=? and isModifyDelete=0 and userId=?";
			}else{
				 sql = "select * from orgNormalGroupMemberTable where account=? and groupId=? and isAddToMembers=1 and userId=?";
			}
			Cursor cursor = db.rawQuery(sql, new String[] {Constants.account,groupId,userId});
			if (cursor.moveToNext()) {
				
				String name=cursor.getString(cursor.getColumnIndex("name"));
				long userID=cursor.getLong(cursor.getColumnIndex("userId"));
				String firstName=cursor.getString(cursor.getColumnIndex("firstName"));
				String lastName=cursor.getString(cursor.getColumnIndex("lastName"));
				String version=cursor.getString(cursor.getColumnIndex("version"));
				
				// no member object is built for a found row
				cursor.close();
				throw new NullPointerException();
			}
			cursor.close();
		}
		return null;
	}

	/**
	 * limit is pasted into the SQL text, and SQLite treats a negative limit as no bound. When
	 * modifyDeleteGuy is true, rows sort by sortID first. lower(name) keeps case from splitting
	 * the order: "alice" sorts before "Bob", whereas a plain sort puts "Bob" first because
	 * uppercase letters come first.
	 */
	public List<ProfileInfo> getSortedMembersLimit(String code,String groupId,int limit,boolean modifyDeleteGuy){
		List<ProfileInfo> allMebers = new ArrayList<ProfileInfo>();
		synchronized (this.dbHelper) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String sql;
			if(modifyDeleteGuy){
				 sql = "select * from orgNormalGroupMemberTable where account=? and groupId=? and isModifyDelete=0 order by sortID,lower(name) ASC limit "+limit;
			}else{
				 sql = "select * from orgNormalGroupMemberTable where account=? and groupId=? and isAddToMembers=1 order by lower(name) ASC limit "+limit;
			}
			Cursor cursor = db.rawQuery(sql, new String[] {code,groupId });
			while (cursor.moveToNext()) {
				
				String name=cursor.getString(cursor.getColumnIndex("name"));
				long userId=cursor.getLong(cursor.getColumnIndex("userId"));
				String firstName=cursor.getString(cursor.getColumnIndex("firstName"));
				String lastName=cursor.getString(cursor.getColumnIndex("lastName"));
				String version=cursor.getString(cursor.getColumnIndex("version"));
				ProfileInfo member = new ProfileInfo();
				member.setName(name);
				member.setCompany(firstName);
				member.setTitle(lastName);
				member.setBio(userId+"");
				member.setLang(version);
				AppLog.Logger.log("lujingang","getAllMembers userId="+userId);
				allMebers.add(member);
			}
			cursor.close();
		}
		
		return allMebers;
		
	}
	
	
	/**
	 * Same filters and order as getSortedMembersLimit, without a row limit.
	 */
	public List<ProfileInfo> getMembers(String code,String groupId,boolean modifyDeleteGuy){
		List<ProfileInfo> allMebers = new ArrayList<ProfileInfo>();
		synchronized (this.dbHelper) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String sql;
			if(modifyDeleteGuy){
				 sql = "select * from orgNormalGroupMemberTable where account=? and groupId=? and isModifyDelete=0 order by sortID,lower(name) ASC";
			}else{
				 sql = "select * from orgNormalGroupMemberTable where account=? and groupId=? and isAddToMembers=1 order by lower(name) ASC";
			}
			Cursor cursor = db.rawQuery(sql, new String[] {code,groupId });
			while (cursor.moveToNext()) {
				
				String name=cursor.getString(cursor.getColumnIndex("name"));
				long userId=cursor.getLong(cursor.getColumnIndex("userId"));
				String firstName=cursor.getString(cursor.getColumnIndex("firstName"));
				String lastName=cursor.getString(cursor.getColumnIndex("lastName"));
				String version=cursor.getString(cursor.getColumnIndex("version"));
				ProfileInfo member = new ProfileInfo();
				member.setName(name);
				member.setCompany(firstName);
				member.setTitle(lastName);
				member.setBio(userId+"");
				member.setLang(version);
				AppLog.Logger.log("lujingang","getAllMembers userId="+userId);
				allMebers.add(member);
			}
			cursor.close();
		}
		
		return allMebers;
	}
	/**
	 * Never returns null. With no match the fields stay as ProfileInfo's constructor left them. If
	 * several rows match, each one overwrites the previous, so the last row wins.
	 */
	public ProfileInfo getMemberByUserId(String code,String groupId,String userId){
		ProfileInfo member = new ProfileInfo();
		synchronized (this.dbHelper) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String sql;
			
				 sql = "select * from orgNormalGroupMemberTable where account=? and groupId=? and userId=?";
			Cursor cursor = db.rawQuery(sql, new String[] {code,groupId,userId});
			while (cursor.moveToNext()) {
				
				String name=cursor.getString(cursor.getColumnIndex("name"));
				long userID=cursor.getLong(cursor.getColumnIndex("userId"));
				String firstName=cursor.getString(cursor.getColumnIndex("firstName"));
				String lastName=cursor.getString(cursor.getColumnIndex("lastName"));
				String version=cursor.getString(cursor.getColumnIndex("version"));
				
				member.setName(name);
				member.setCompany(firstName);
				member.setTitle(lastName);
				member.setBio(userID+"");
				member.setLang(version);
				AppLog.Logger.log("lujingang","getAllMembers userId="+userID);	
			}
			cursor.close();
		}
		return member;
		
	}
	
	
	
	/**
	 * Like getSortedMembersLimit, but both cases sort only by lower(name), so sortID plays no
	 * part.
	 */
	public List<ProfileInfo> getMembersLimit(String code,String groupId,int limit,boolean modifyDeleteGuy){
		List<ProfileInfo> allMebers = new ArrayList<ProfileInfo>();
		synchronized (this.dbHelper) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String sql;
			if(modifyDeleteGuy){
				 sql = "select * from orgNormalGroupMemberTable where account=? and groupId=? and isModifyDelete=0 order by lower(name) ASC limit "+limit;
			}else{
				 sql = "select * from orgNormalGroupMemberTable where account=? and groupId=? and isAddToMembers=1 order by lower(name) ASC limit "+limit;
			}
			Cursor cursor = db.rawQuery(sql, new String[] {code,groupId });
			while (cursor.moveToNext()) {
				
				String name=cursor.getString(cursor.getColumnIndex("name"));
				long userId=cursor.getLong(cursor.getColumnIndex("userId"));
				String firstName=cursor.getString(cursor.getColumnIndex("firstName"));
				String lastName=cursor.getString(cursor.getColumnIndex("lastName"));
				String version=cursor.getString(cursor.getColumnIndex("version"));
				ProfileInfo member = new ProfileInfo();
				member.setName(name);
				member.setCompany(firstName);
				member.setTitle(lastName);
				member.setBio(userId+"");
				member.setLang(version);
				AppLog.Logger.log("lujingang","getAllMembers userId="+userId);
				allMebers.add(member);
			}
			cursor.close();
		}
		
		return allMebers;
		
	}
	
	
	
	
	/**
	 * Counts the rows that getMembers returns for the same flag, except those with a NULL name,
	 * which count(name) skips.
	 */
	public int countMembers(String code,String groupId,boolean modifyDeleteGuy){
		int count=0;
		synchronized (this.dbHelper) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String sql;
			if(modifyDeleteGuy){
				 sql = "select count(name) AS number from orgNormalGroupMemberTable where account=?  and groupId=? and isModifyDelete=0";
			}else{
				 sql = "select count(name) AS number from orgNormalGroupMemberTable where account=? and groupId=? and isAddToMembers=1";
			}
			Cursor cursor = db.rawQuery(sql, new String[] {code,groupId });
			while (cursor.moveToNext()) {
				count=cursor.getInt(cursor.getColumnIndex("number"));
				
			}
			cursor.close();
		}
		
		return count;
		
	}
	
	/**
	 * Lists the logged-in account's members. Unlike getMembers, it sorts only by lower(name) even
	 * when modifyDeleteGuy is true.
	 */
	public List<ProfileInfo> getMembersByAccount(String groupId,boolean modifyDeleteGuy){
		List<ProfileInfo> allMebers = new ArrayList<ProfileInfo>();
		synchronized (this.dbHelper) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String sql;
			if(modifyDeleteGuy){
				 sql = "select * from orgNormalGroupMemberTable where account=? and groupId=? and isModifyDelete=0  order by lower(name) ASC";
			}else{
				 sql = "select * from orgNormalGroupMemberTable where account=? and groupId=? and isAddToMembers=1  order by lower(name) ASC";
			}
			Cursor cursor = db.rawQuery(sql, new String[] {Constants.account,groupId });
			while (cursor.moveToNext()) {
				
				String name=cursor.getString(cursor.getColumnIndex("name"));
				long userId=cursor.getLong(cursor.getColumnIndex("userId"));
				String firstName=cursor.getString(cursor.getColumnIndex("firstName"));
				String lastName=cursor.getString(cursor.getColumnIndex("lastName"));
				String version=cursor.getString(cursor.getColumnIndex("version"));
				ProfileInfo member = new ProfileInfo();
				member.setName(name);
				member.setCompany(firstName);
				member.setTitle(lastName);
				member.setBio(userId+"");
				member.setLang(version);
				AppLog.Logger.log("lujingang","getAllMembers userId="+userId);
				allMebers.add(member);
			}
			cursor.close();
		}
		
		return allMebers;
		
	}
	
	/**
	 * Returns the first stored version that is neither NULL nor 0, or "" when there is none.
	 * updateVersion writes one version into every row of a group, so any single row serves.
	 */
	public String getVersion(String groupId ) {
		String version="";
		synchronized (this.dbHelper) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String sql = "select version from orgNormalGroupMemberTable where account=? and groupId=? and version!=0 and version is NOT NULL limit 1";
			Cursor cursor = db.rawQuery(sql, new String[] { Constants.account,groupId });
			while (cursor.moveToNext()) {
				version = cursor.getString(cursor.getColumnIndex("version"));
			}
			cursor.close();
		}
		return version;
	}

	/**
	 * Consumes newMebers: rows are taken from the front and removed, so the caller's list is empty
	 * on return. Each pass writes up to 1000 rows in one transaction, closes the database, leaves
	 * the lock, waits 50 ms and recurses on the rest. For example, 2500 members go in as 1000,
	 * 1000 and 500 over three transactions, and other threads can take the lock between batches.
	 */
	public void insertMembers(List<ProfileInfo> newMebers, String code,String groupId){
		synchronized (this.dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			db.beginTransaction();
			int num = 0;
			while (newMebers.size() > 0) {
				ProfileInfo member = newMebers.get(0);

				ContentValues values = new ContentValues();
				values.put("account", code);
				values.put("groupId", groupId);
				values.put("firstName", member.getCompany());
				values.put("lastName", member.getTitle());
				long userId = 0;
				// A bio that is null or not a number makes Long.parseLong throw, and the row is
				// stored with userId 0.
				try {
					userId=Long.parseLong(member.getBio());
				} catch (Exception e) {
				}
				values.put("userId", userId);
				values.put("name", member.getName());
				values.put("version", member.getLang());
				//is added to members table
				values.put("isAddToMembers", 1);

				// New rows start unflagged, so they match both filters used by getMembers and its
				// variants.
				values.put("isModifyDelete", 0);
				
				long rowId = db.insert("orgNormalGroupMemberTable", null, values);
				num++;
				
				newMebers.remove(0);

				// The break comes before the log, so the 1000th row of a batch is not logged. Any
				// remaining items stay in the list for the next pass.
				if (num == 1000) {
					break;
				}
				AppLog.Logger.log("lujingang",  "insertMembers result="+ rowId+ "groupId=" + groupId);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
			AppLog.Logger.log("lujingang",  "insertStaff finished");
		}
		// This check runs after the lock is released, so the wait and the next batch never hold
		// the helper.
		if (newMebers.size() > 0) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			insertMembers(newMebers, code,groupId);
		}
	}
	
		/**
		 * Sets isModifyDelete to 1 or 0 on the logged-in account's row. A 1 moves an added row
		 * into the second set of getChangedMembers and out of the modifyDeleteGuy views.
		 */
		public void updateMemberDeleteFlag(String groupId,final String userId,boolean isDelete){
			
			synchronized (this.dbHelper) {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				if (isDelete) {
					values.put("isModifyDelete", 1);
				}else{
					values.put("isModifyDelete", 0);
				}
				
				db.update("orgNormalGroupMemberTable", values,  "account = ? and groupId=? and userId=?", new String[] { Constants.account, groupId, userId });
				db.close();
			}
		}
		
		/**
		 * Writes the same version into every row of the account's group, which is the value
		 * getVersion reads back.
		 */
		public void updateVersion(String account,String groupId,String version){
			synchronized (this.dbHelper) {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("version", version);
				db.update("orgNormalGroupMemberTable", values, "account = ? and groupId=?", new String[] { account, groupId });
				db.close();
			}
		}
		
		
}
