/*
 * Reads and writes alert messages in jalsaTecMsgTable, turning rows into AlertMessage objects and
 * back. Inserts and the two "recent" queries use the account in DeviceInfo.userAccount. The getAll
 * queries, the delete and the two updates match rows of any account. Each method opens its own
 * database handle inside the lock and closes it before returning, so no handle or cursor outlives
 * a call. The list queries catch exceptions and return whatever list they have built so far, and
 * insertMessage reports a failure as false.
 */
package com.jalsatec.alarm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalsatec.alarm.utils.DeviceInfo;

import model.AlertMessage;
import logging.DebugLog;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for jalsaTecMsgTable. Every method locks on the shared helper instance and closes
 * the database before leaving the lock, so calls from different threads run one at a time.
 */
public class JalsaTecMsgDao
{
	/**
	 * Tag passed to the logger for every line this DAO writes.
	 */
	final String logTag = "JalsaTecMsgDao";
	/**
	 * This helper both supplies the database handles and is the monitor that every method
	 * synchronizes on.
	 */
	private JalsaTecAlarmDbHelper dbHelper;

	public JalsaTecMsgDao(Context context)
	{
		dbHelper = JalsaTecAlarmDbHelper.getInstance(context);

	}

	public int deleteMessageById(long msgId)
	{
		synchronized (dbHelper)
		{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// msgId is concatenated into the where clause, and account and msgType are not
			// checked. Every row with that msgId is deleted, and the method returns how many were
			// removed (0 if none matched).
			int num  = db.delete(DbSchema.CRISIS_GO_MSG_TABLE, "msgId =" + msgId, null);
			db.close();
			Logger.log(logTag, "deleteMessageById num=" + num);
			return num;
		}

	}

	public List<AlertMessage> getRecentReadMessages(int recCount)
	{
		List<AlertMessage> messageList = new ArrayList<AlertMessage>();
		synchronized (dbHelper)
		{
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = null;
			try
			{
				// Returns the newest recCount rows of the current account whatever their
				// readStatus. recCount goes straight into the SQL, so recCount 5 yields "limit 5
				// offset 0".
				cursor = db.rawQuery("select * from " + DbSchema.CRISIS_GO_MSG_TABLE + " where account=?"
						+ " order by msgTime desc limit " + recCount + " offset 0",
						new String[] { DeviceInfo.userAccount });
				while (cursor.moveToNext())
				{
					long msgId = cursor.getLong(cursor.getColumnIndex("msgId"));
					long msgTime = cursor.getLong(cursor.getColumnIndex("msgTime"));
					String msgJson = cursor.getString(cursor.getColumnIndex("msgJson"));
					int msgType = cursor.getInt(cursor.getColumnIndex("msgType"));
					long groupId = cursor.getLong(cursor.getColumnIndex("groupId"));
					// readStatus is read only for the log line below and does not filter rows.
					int readStatus = cursor.getInt(cursor.getColumnIndex("readStatus"));

					long revLocalTime = cursor.getLong(cursor.getColumnIndex("revLocalTime"));
					String senderName = cursor.getString(cursor.getColumnIndex("senderName"));
					long senderId = cursor.getLong(cursor.getColumnIndex("senderId"));
					AlertMessage message = new AlertMessage();
					message.setMsgId(msgId);
					message.setRevLocalTime(revLocalTime);
					message.setMsgJson(msgJson);
					message.setMsgTime(msgTime);
					message.setMsgType(msgType);
					message.setGroupId(groupId);
					// Every row in this table is marked as a JalsaTec message on the returned
					// object.
					message.setJalsaTecMessage(true);
					message.setSenderName(senderName);
					message.setSenderId(senderId);
					messageList.add(message);

					Logger.log(logTag, "getReadMessages msgType=" + msgType + "msgId=" + msgId + " msgJson=" + msgJson
							+ " readStatus=" + readStatus);
				}
				Logger.log(logTag, "getReadMessages size=" + messageList.size());
				return messageList;
			}
			catch (Exception e)
			{
				Logger.log(logTag, "getMessages error=" + e.toString());
				e.printStackTrace();
				return messageList;
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
				db.close();
			}
		}
	}

	/**
	 * Returns unread rows (readStatus=0) for the current account that are at most 24 hours old,
	 * newest first, at most recCount of them.
	 */
	public List<AlertMessage> getRecentUnReadMessages(int recCount)
	{
		List<AlertMessage> messageList = new ArrayList<AlertMessage>();
		synchronized (dbHelper)
		{
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = null;
			try
			{
				// Here the limit is bound as a string parameter, and rows come back newest first.
				cursor = db.rawQuery("select * from " + DbSchema.CRISIS_GO_MSG_TABLE + " where readStatus=0"
						+ " and account=?" + " order by msgTime desc limit ?", new String[] { DeviceInfo.userAccount, String.valueOf(recCount) });
				while (cursor.moveToNext())
				{
					long msgId = cursor.getLong(cursor.getColumnIndex("msgId"));
					long msgTime = cursor.getLong(cursor.getColumnIndex("msgTime"));
					String msgJson = cursor.getString(cursor.getColumnIndex("msgJson"));
					int msgType = cursor.getInt(cursor.getColumnIndex("msgType"));
					int readStatus = cursor.getInt(cursor.getColumnIndex("readStatus"));

					long revLocalTime = cursor.getLong(cursor.getColumnIndex("revLocalTime"));
					String senderName = cursor.getString(cursor.getColumnIndex("senderName"));
					long senderId = cursor.getLong(cursor.getColumnIndex("senderId"));
					long groupId = cursor.getLong(cursor.getColumnIndex("groupId"));
					AlertMessage message = new AlertMessage();
					message.setMsgId(msgId);
					message.setGroupId(groupId);
					message.setSenderId(senderId);
					message.setSenderName(senderName);
					message.setMsgJson(msgJson);
					message.setMsgTime(msgTime);
					message.setRevLocalTime(revLocalTime);
					message.setMsgType(msgType);
					message.setJalsaTecMessage(true);
					// 24*60*60*1000=86400000. 24小时
					if (System.currentTimeMillis() - message.getMsgTime() <= 86400000)
					{
						messageList.add(message);
					}

					Logger.log(logTag, "getUnReadMessages msgType=" + msgType + "msgId=" + msgId + " msgJson=" + msgJson
							+ " readStatus=" + readStatus + " revLocalTime=" + revLocalTime);
				}
				Logger.log(logTag, "getUnReadMessages size=" + messageList.size());
				return messageList;
			}
			catch (Exception e)
			{
				Logger.log(logTag, "getUnReadMessages error=" + e.toString());
				e.printStackTrace();
				return messageList;
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
				db.close();
			}
		}
	}

	public long getHistoryMessagesCount(int recCount)
	{
		synchronized (dbHelper)
		{
			// If the query throws, count keeps its last assigned value, which is 0 when the
			// failure happens before getLong.
			long count = 0;
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = null;
			try
			{
				// count(*) returns a single row, so the order by and limit act on that one row and
				// the result is the account's full row count. That count is capped to recCount
				// below, so 30 rows with recCount 20 give 20, and 12 rows give 12.
				cursor = db.rawQuery("select count(*) from " + DbSchema.CRISIS_GO_MSG_TABLE + " where account=?"
						+ " order by msgTime desc limit " + recCount + " offset 0",
						new String[] { DeviceInfo.userAccount });
				cursor.moveToFirst();
				count = cursor.getLong(0);
				Logger.log(logTag, "getHistoryMessagesCount1 count=" + count);

				count = count > recCount ? recCount : count;
				Logger.log(logTag, "getHistoryMessagesCount2 count=" + count);
			}
			catch (Exception e)
			{
				Logger.log(logTag, "getHistoryMessagesCount error=" + e.toString());
				e.printStackTrace();
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
				db.close();
			}
			return count;
		}
	}

	public List<AlertMessage> getAllReadMessages()
	{
		List<AlertMessage> messageList = new ArrayList<AlertMessage>();
		synchronized (dbHelper)
		{
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = null;
			try
			{
				// There is no account filter here, and the read filter is applied in Java below.
				cursor = db.rawQuery("select * from " + DbSchema.CRISIS_GO_MSG_TABLE + " order by msgTime desc", null);
				while (cursor.moveToNext())
				{
					long msgId = cursor.getLong(cursor.getColumnIndex("msgId"));
					long msgTime = cursor.getLong(cursor.getColumnIndex("msgTime"));
					String msgJson = cursor.getString(cursor.getColumnIndex("msgJson"));
					int msgType = cursor.getInt(cursor.getColumnIndex("msgType"));
					long sessionId = cursor.getLong(cursor.getColumnIndex("sessionId"));
					int readStatus = cursor.getInt(cursor.getColumnIndex("readStatus"));
					// Only rows set to 1, which markMessageAsRead does, are kept. Rows inserted
					// with readStatus 0 are skipped.
					if (readStatus == 1)
					{
						AlertMessage message = new AlertMessage();
						message.setMsgId(msgId);
						message.setMsgJson(msgJson);
						message.setMsgTime(msgTime);
						message.setMsgType(msgType);
						message.setSessionId(sessionId);
						messageList.add(message);
					}

				}
				Logger.log(logTag, "getReadMessages size=" + messageList.size());
				return messageList;
			}
			catch (Exception e)
			{
				Logger.log(logTag, "getMessages error=" + e.toString());
				e.printStackTrace();
				return messageList;
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
				db.close();
			}
		}
	}

	public List<AlertMessage> getAllUnReadMessages()
	{
		List<AlertMessage> messageList = new ArrayList<AlertMessage>();
		synchronized (dbHelper)
		{
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = null;
			try
			{
				Logger.log(logTag, "getUnReadMessages1");
				// Reads every account's rows, newest first, and filters them in Java.
				cursor = db.rawQuery("select * from " + DbSchema.CRISIS_GO_MSG_TABLE + " order by msgTime desc", null);
				Logger.log(logTag, "getUnReadMessages2");
				while (cursor.moveToNext())
				{
					Logger.log(logTag, "getUnReadMessages");
					long msgId = cursor.getLong(cursor.getColumnIndex("msgId"));
					long msgTime = cursor.getLong(cursor.getColumnIndex("msgTime"));
					String msgJson = cursor.getString(cursor.getColumnIndex("msgJson"));
					int msgType = cursor.getInt(cursor.getColumnIndex("msgType"));
					long sessionId = cursor.getLong(cursor.getColumnIndex("sessionId"));
					int readStatus = cursor.getInt(cursor.getColumnIndex("readStatus"));
					long senderId = cursor.getLong(cursor.getColumnIndex("senderId"));
					String senderName = cursor.getString(cursor.getColumnIndex("senderName"));
					// Keeps rows not marked read whose msgType is 1 or 2. For example, readStatus
					// 0 with msgType 3 is skipped, and readStatus 1 with msgType 1 is skipped.
					if (readStatus != 1
							&& (msgType == 1 || msgType == 2))
					{
						AlertMessage message = new AlertMessage();
						message.setMsgId(msgId);
						message.setMsgJson(msgJson);
						message.setSenderId(senderId);
						message.setSenderName(senderName);
						message.setSessionId(sessionId);
						message.setMsgTime(msgTime);
						message.setMsgType(msgType);
						messageList.add(message);
						Logger.log(logTag, "getUnReadMessages3");
					}

				}
				Logger.log(logTag, "getUnReadMessages1 messageList=" + messageList.size());
				return messageList;
			}
			catch (Exception e)
			{
				DebugLog.log(logTag, "getMessages error=" + e.toString());
				e.printStackTrace();
				return messageList;
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
				db.close();
			}
		}
	}

	public boolean insertMessage(AlertMessage msg)
	{
		synchronized (dbHelper)
		{
			SQLiteDatabase db = null;
			try
			{
				db = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				// The account is taken from DeviceInfo.userAccount at insert time and is part of
				// the key with msgId and msgType. Inserting the same message twice for the same
				// account therefore makes insert return -1, and this method returns false.
				values.put("account", DeviceInfo.userAccount);
				values.put("msgId", msg.getMsgId());
				values.put("msgJson", msg.getMsgJson());
				values.put("msgType", msg.getMsgType());
				values.put("groupId", msg.getGroupId());
				values.put("msgTime", msg.getMsgTime());

				values.put("senderName", msg.getSenderName());
				values.put("senderId", msg.getSenderId());
				values.put("revLocalTime", msg.getRevLocalTime());
				// New rows always start unread, so the unread queries include them until
				// markMessageAsRead runs.
				values.put("readStatus", 0);

				// This literal is the same name as DbSchema.CRISIS_GO_MSG_TABLE.
				long row = db.insert("jalsaTecMsgTable", null, values);
				boolean isSuccess = row >= 0 ? true : false;
				Logger.log(logTag, "insertMessage isSuccess=" + isSuccess);
				return isSuccess;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// db is still null here if getWritableDatabase threw, so it is only closed once it
				// was opened.
				if (db != null)
				{
					db.close();
				}
			}
			// Reached only after an exception was caught above.
			return false;
		}

	}

	// 签到问题已提交，更新消息内容
	public void updateMessageJson(int msgType, long msgId, String msgJson)
	{
		synchronized (dbHelper)
		{
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("msgJson", msgJson);
			// The where clause matches msgId and msgType across all accounts. The number of
			// updated rows is only logged, not returned.
			int result = db.updateWithOnConflict(DbSchema.CRISIS_GO_MSG_TABLE, values, "msgId=" + msgId
					+ " and msgType=" + msgType, null, SQLiteDatabase.CONFLICT_REPLACE);
			db.close();
			Logger.log(logTag, "updateCheckInSubmit result=" + result + " msgJson=" + msgJson);
		}
	}

	/**
	 * 标记消息为已读
	 * 
	 * @param msgId
	 */

	public void markMessageAsRead(long msgId)
	{
		synchronized (dbHelper)
		{
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("readStatus", 1); // 1:已读
			// Sets readStatus to 1 on every row with this msgId, for any account or msgType.
			// getAllReadMessages then includes those rows and the unread queries skip them.
			int result = db.updateWithOnConflict(DbSchema.CRISIS_GO_MSG_TABLE, values, "msgId=" + msgId, null,
					SQLiteDatabase.CONFLICT_REPLACE);
			db.close();
			Logger.log(logTag, "updateReadState result=" + result);

		}
	}

}
