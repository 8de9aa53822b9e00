/*
 * Keeps a list of notices in SpecialNoticeListData, tagging each row with
 * BusinessLoginActivity.lastTime in loginShortNum so that reads and deletes only see rows for the
 * current value. MediaMessage fields are reused as columns: size is groupId, preview is the
 * creator blob, name is groupName and retry count is editValue. findAll and updateDB also mark the
 * listed groups' rows in NoticeData2 by setting a NULL ext1 to "1". Each method locks on the
 * helper, swallows exceptions and closes the database only when no other thread holds its lock.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.entity.MediaMessage;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class SpecialNoticeDB {

	private CrisisDbHelper dbHelper;
	/**
	 * A preferences file named per account, fixed when the object is built; findAll looks up
	 * "id_<groupId>" keys in it.
	 */
	SharedPreferences preferences;
	public SpecialNoticeDB() {
		dbHelper = CrisisDbHelper.getInstance( MyApplication.getInstance());
		preferences = MyApplication.getInstance().getSharedPreferences("special_notice"+Constants.account, Context.MODE_PRIVATE);
	}

	/**
	 * Returns the new row id, -1 when SQLite rejects the row, or 0 when an exception is thrown
	 * before the insert.
	 */
	public long insertNotice(MediaMessage specialNotice) {
		long result = 0;

		synchronized (this.dbHelper) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();

				ContentValues values = new ContentValues();

				values.put("loginShortNum", BusinessLoginActivity.lastTime);
				values.put("groupId", specialNotice.getSize());
				values.put("createrShortNum", specialNotice.getPreview());
				values.put("groupName", specialNotice.getName());
				values.put("managerName", specialNotice.getExtra());
				values.put("memberName", specialNotice.getRemark());
				values.put("editValue", specialNotice.getRetryCount());
				values.put("ext2", specialNotice.getReceiveTime());

				result = db.insert("SpecialNoticeListData", null, values);

			} catch (Exception e) {
			}

			// Closing is skipped while another thread holds the database lock, so that thread's
			// work is left alone.
			if (db != null && !db.isDbLockedByOtherThreads()) {

				db.close();
			}

		}

		return result;

	}

	/**
	 * Returns a map keyed by groupId as text; a later row with the same groupId replaces an
	 * earlier one. If anything throws, the rows read so far are still returned.
	 */
	public ConcurrentHashMap<String, MediaMessage> findAll() {

		ConcurrentHashMap<String, MediaMessage> list = new ConcurrentHashMap<String, MediaMessage>();
		long result = 0;
		synchronized (this.dbHelper) {
			SQLiteDatabase db = null;

			Cursor cursor = null;

			try {
				
				db = dbHelper.getWritableDatabase();
				cursor = db.rawQuery( "select * from SpecialNoticeListData where loginShortNum="+ BusinessLoginActivity.lastTime, null);
				while (cursor.moveToNext()) {

					MediaMessage specialNotice = new MediaMessage();
					// groupId is read as an int and turned into text, so it parses back for
					// setSize and can be used both as the map key and inside the unquoted SQL
					// below.
					String groupId = cursor.getInt(cursor.getColumnIndex("groupId")) + "";
					byte[] createrShortNum = cursor.getBlob(cursor.getColumnIndex("createrShortNum"));
					String groupName = cursor.getString(cursor.getColumnIndex("groupName"));
					long loginShortNum = cursor.getLong(cursor.getColumnIndex("loginShortNum"));
					AppLog.Logger.log("lujingang", "loginShortNum="
							+ loginShortNum + "LoginActivity.shorNum=" + BusinessLoginActivity.lastTime);
					
					String managerName = cursor.getString(cursor.getColumnIndex("managerName"));
					String memberName = cursor.getString(cursor.getColumnIndex("memberName"));
					int isUnRead = cursor.getInt(cursor.getColumnIndex("editValue"));
					long timestamp = cursor.getLong(cursor.getColumnIndex("ext2"));
					AppLog.Logger.log("lujingang", "findAllSpecialNoticeGroup" +
							" timestamp="+timestamp+"groupName="+groupName);
					specialNotice.setSize(Integer.parseInt(groupId));

					specialNotice.setName(groupName);

					specialNotice.setPreview(createrShortNum);
					
					// managerName and memberName are read back into widgetID and subject, not into
					// the extra and remark fields they were written from.
					specialNotice.setWidgetID(managerName);
					specialNotice.setSubject(memberName);
					specialNotice.setRetryCount(isUnRead);
					specialNotice.setExpireTime(timestamp);
					byte[] thumnail = ByteUtil
							.int2byte(30);
					// groupName's first 30 bytes are copied into a 30-byte zero-padded buffer; a null
					// name leaves it all zeros.
					byte[] dataBuffer = new byte[30];
					byte[] nameBytes = groupName == null ? new byte[0] : groupName.getBytes();
					System.arraycopy(nameBytes, 0, dataBuffer, 0, Math.min(nameBytes.length, dataBuffer.length));
					specialNotice.setData(dataBuffer);
					specialNotice.setThumbnail(thumnail);
					specialNotice.setDeleted(true);
					list.put(groupId, specialNotice);
				}
//				ext1=null的设置为ext1=1,以后ext不为null 再设置为1
				if(Constants.isUpdateDB){//假如更新了数据库
					// When Constants.isUpdateDB is set, only groups that have an "id_<groupId>"
					// preference, meaning any value other than the default -1, get their
					// NoticeData2 rows marked; otherwise every group found is marked.
					for(String groupId:list.keySet()){
						String key = "id_"+groupId;//判断有没有此id的特殊通报
						int isSpecial = preferences.getInt(key, -1);
						AppLog.Logger.log("lujingang","isSpecial="+isSpecial);			
						if(isSpecial!=-1){//假如是特殊型的就把未读联络人的ext设为1
							ContentValues values = new ContentValues();
							values.put("ext1", "1");
							// Only rows whose ext1 is still NULL change, so a repeat run leaves
							// earlier marks as they are; result holds the number of rows changed.
							result = db.update("NoticeData2", values,
							"groupId="+groupId+" and  ext1 is null", null);
							AppLog.Logger.log("lujingang","update specialNotice result="+(Long)result);
						
						}
				}
					}else{
						// This branch has its own catch, so a failed update is logged and the map
						// is still returned, while the other branch falls to the outer catch.
						try {
							for(String groupId:list.keySet()){
								AppLog.Logger.log("lujingang","update specialNotice1");
								ContentValues values = new ContentValues();
								values.put("ext1", "1");
								result = db.update("NoticeData2", values,
								"groupId="+groupId+" and  ext1 is null", null);
								AppLog.Logger.log("lujingang","update specialNotice result="+(Long)result);
							}
						} catch (Exception e) {
							AppLog.Logger.log("lujingang","update specialNotice error="+e.toString());
						}
				}

				
			} catch (Exception e) {
			} finally {
				
				if (cursor != null) {
					cursor.close();

				}
				if (db != null && !db.isDbLockedByOtherThreads()) {
					db.close();
				}
				
			}

			// Returned inside the lock, after the finally block has closed the cursor.
			return list;
		}
	}

	/**
	 * Inserts rows one by one without a transaction and returns the last row id, or 0 for an empty
	 * list. An exception stops the loop, and the rows already written stay.
	 */
	public long insertNotices(List<MediaMessage> specialNoticeList) {
		long result = 0;

		synchronized (this.dbHelper) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();

				for (int i = 0; i < specialNoticeList.size(); i++) {
					MediaMessage specialNotice = specialNoticeList.get(i);

					ContentValues values = new ContentValues();

					values.put("loginShortNum", BusinessLoginActivity.lastTime);
					values.put("groupId", specialNotice.getSize());
					values.put("createrShortNum", specialNotice.getPreview());
					values.put("groupName", specialNotice.getName());
					values.put("managerName", specialNotice.getExtra());
					values.put("memberName", specialNotice.getRemark());
					values.put("editValue", specialNotice.getRetryCount());
					// ext2 takes the expire time here, which findAll hands back through
					// setExpireTime.
					values.put("ext2", specialNotice.getExpireTime());
					
					result = db.insert("SpecialNoticeListData", null, values);

				}

			} catch (Exception e) {
			}

			if (db != null && !db.isDbLockedByOtherThreads()) {
				db.close();
			}

		}
		return result;
	}

	/**
	 * Removes only the rows tagged with the current lastTime and returns how many were removed, or
	 * 0 on an exception.
	 */
	public long deleteAll() {
		long result = 0;

		synchronized (this.dbHelper) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();

				result = db.delete("SpecialNoticeListData",
						"loginShortNum =" + BusinessLoginActivity.lastTime, null);

				 AppLog.Logger.log("lujingang","OrganizationSpecialNoticeListDB deleteAll=" + result);

			} catch (Exception e) {
			}

			if (db != null && !db.isDbLockedByOtherThreads()) {
				db.close();
			}
		}
		return result;
	}

	public long deleteByGroup(String groupId) {
		long result = 0;

		synchronized (this.dbHelper) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();

				// groupId is bound as an argument, while lastTime, a number, is pasted into the
				// SQL text.
				result = db.delete("SpecialNoticeListData", "groupId = ? AND loginShortNum = "+BusinessLoginActivity.lastTime, new String[] { groupId });

			} catch (Exception e) {
			}

			if (db != null && !db.isDbLockedByOtherThreads()) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * After a database upgrade: the notices of the special groups listed for the current lastTime
	 * that carry no ext1 yet are marked special (ext1 "1"), as findAll does for the groups it
	 * finds in preferences.
	 */
	public void updateDB() {
		synchronized (this.dbHelper) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("ext1", "1");
				// Bound arguments are passed as text; CAST turns lastTime back into an integer so
				// it compares as a number, just as the pasted value does in the other methods.
				db.update("NoticeData2", values, "ext1 IS NULL AND groupId IN (SELECT groupId FROM SpecialNoticeListData"
						+ " WHERE loginShortNum = CAST(? AS INTEGER))", new String[] { "" + BusinessLoginActivity.lastTime });
			} catch (Exception e) {
			}

			if (db != null && !db.isDbLockedByOtherThreads()) {
				db.close();
			}
		}
	}
}
