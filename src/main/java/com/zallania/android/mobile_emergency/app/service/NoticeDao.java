/*
 * Stores and reads notices in the SQLite table NoticeData2 through one shared CrisisDbHelper,
 * copying each row's columns into an IncidentInfo and back. Reads and most deletes only match rows
 * whose loginShortNum equals either BusinessLoginActivity.lastTime or Constants.account, and most
 * of them split rows into two kinds by the ext1 column, "1" when isTacticsNotice is true and "0"
 * otherwise. Every method except the constructor locks on dbHelper, opens the database, works on
 * it and usually closes it before the lock is released, so calls on the helper run one at a time.
 * Before a row whose sNumSender equals lastTime is written, getMaxTime is used to move its time
 * just past the newest stored time of its group. Most exceptions are caught and dropped, so a
 * failure usually shows up only as a zero, false or empty result.
 */
package com.zallania.android.mobile_emergency.app.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.db.CrisisDbHelper;
import com.zallania.android.mobile_emergency.app.entity.IncidentInfo;
import com.zallania.android.mobile_emergency.app.entity.MediaMessage;
import com.zallania.android.mobile_emergency.app.handler.NoticeHandler;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.utils.Constants;

import logging.DebugLog;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通告数据的数据库操作
 */
public class NoticeDao {

	/**
	 * Database helper shared by all methods; it is also the monitor each method locks, so a caller
	 * that holds it can re-enter another method of this class, as insertNotices does with
	 * getMaxTime.
	 */
	private CrisisDbHelper dbHelper = null;

	private String[] noticeColumns = { "loginShortNum", "groupId", // 群组号
			"sNumSender", "mmId", "mmType", "caption", "url", "token", "time",
			"fileName", "downState", "isReSend", "senderName", "mysenderTime",
			"revNums", "revStr", "ext1", "ext2", "ext3" };

	/**
	 * Fetches the helper with the application object. Any other code that gets the same helper
	 * object also shares its lock.
	 */
	public NoticeDao() {
		dbHelper = CrisisDbHelper.getInstance(MyApplication.getInstance());
	}

	/**
	 * Removes every row whose loginShortNum matches either login value, across all groups and both
	 * ext1 kinds. It returns the number of deleted rows, or 0 if the delete throws.
	 */
	public long deleteAllNotices() {
		long result = 0;
		synchronized (dbHelper) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				result = db.delete(
						"NoticeData2",
						"loginShortNum = ? or loginShortNum = ? ",
						new String[] { (BusinessLoginActivity.lastTime + ""),
								Constants.account });
			} catch (Exception e) {

			}
			// The database is closed only when no other thread holds its lock. Otherwise it is
			// left open for that thread.
			if (db != null && !db.isDbLockedByOtherThreads()) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * 根据群组ID删除通知信息
	 * 
	 * @param groupId
	 *            群组ID
	 * @return 删除行数
	 */
	public int deleteNoticesByGroup(String groupId, boolean isTacticsNotice) {
		// Returns the delete count, or 0 when an exception is swallowed.
		int result = 0;
		synchronized (dbHelper) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();

				// The where clause has no ext1 test, so rows of both kinds in the group are
				// removed, whatever isTacticsNotice says.
				result = db.delete("NoticeData2",
						"(loginShortNum= ? or loginShortNum= ?) AND groupId= ?",
						new String[] { BusinessLoginActivity.lastTime + "", Constants.account, groupId });
				Logger.log("noticelog", "deleteGroupNoticeByGroup result="
						+ result + "groupId=" + groupId);
			} catch (Exception e) {

			}
			if (db != null && !db.isDbLockedByOtherThreads()) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * 根据url删除通知信息
	 * 
	 * @param note
	 *            通知信息
	 * @return 被删除的条目数
	 */
	public long deleteNotice(IncidentInfo note, boolean isTacticsNotice) {
		long result = 0;
		synchronized (dbHelper) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				// Matches only on the url column, which saveNotice fills from getTitle(). Rows are
				// removed whatever their login, group or kind.
				result = db.delete("NoticeData2", "url = ? ",
						new String[] { note.getTitle() });
			} catch (Exception e) {
			}
			if (db != null && !db.isDbLockedByOtherThreads()) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * 获取每个群组最新的一条通告
	 * 
	 * @param ids
	 *            群组
	 * @param currNoticesMap
	 *            当前通知
	 */
	public synchronized void loadLatestNotices(List<MediaMessage> ids,
			Map<String, IncidentInfo> currNoticesMap) {
		// For each entry of ids, the group value comes from getSize() and the kind from
		// isDeleted(). It runs one query per entry and puts at most one IncidentInfo per entry
		// into currNoticesMap.
		synchronized (dbHelper) {

			SQLiteDatabase db = dbHelper.getReadableDatabase();
			for (int i = 0; i < ids.size(); i++) {
				long sType = ids.get(i).getSize();
				boolean isTacticsNotice = ids.get(i).isDeleted();
				// Sorting by mmId and then time, both descending, with limit 1 picks the row with
				// the highest mmId. Ties on mmId go to the later time.
				Cursor c = db
						.rawQuery(
								"select * from "
										+ "NoticeData2"
										+ " where groupId = ?"
										+ " and (loginShortNum = ? or loginShortNum = ?) and ext1=? order by "
										+ " mmId desc,time desc"
										+ " limit 1 offset 0",
								new String[] { sType + "",
										BusinessLoginActivity.lastTime + "",
										Constants.account,
										isTacticsNotice ? "1" : "0" });

				try {
					// Copies each column into the IncidentInfo setter the rest of this class pairs
					// it with, such as groupId into setUpdateTime and url into setTitle. revStr
					// and revNums are set only when the stored value is not null.
					while (c.moveToNext()) {
						IncidentInfo note = new IncidentInfo();

						int groupId = c.getInt(c.getColumnIndex("groupId"));
						c.getString(c.getColumnIndex("loginShortNum")); // loginShortNum
						String sNumSender = c.getString(c
								.getColumnIndex("sNumSender"));
						double mmId = c.getDouble(c.getColumnIndex("mmId"));
						int mmType = c.getInt(c.getColumnIndex("mmType"));
						String caption = c.getString(c.getColumnIndex("caption"));
						String url = c.getString(c.getColumnIndex("url"));
						String token = c.getString(c.getColumnIndex("token"));
						long time = c.getLong(c.getColumnIndex("time"));
						String fileName = c.getString(c
								.getColumnIndex("fileName"));
						int downState = c.getInt(c
								.getColumnIndex("downState"));
						int isReSend = c.getInt(c.getColumnIndex("isReSend"));
						long mysenderTime = c.getLong(c
								.getColumnIndex("mysenderTime"));
						String senderName = c.getString(c
								.getColumnIndex("senderName"));
						String str = c.getString(c.getColumnIndex("revStr"));
						byte[] bts = c.getBlob(c.getColumnIndex("revNums"));
						if (str != null) {
							note.setContent(str);
						}
						if (bts != null) {
							note.setThumbnail(bts);
						}
						Logger.log("noticelog", "mysenderTime=" + mysenderTime);

						note.setUpdateTime(groupId);
						Logger.log("noticelog", "sNumSender=" + sNumSender);
						note.setDescription(sNumSender);
						note.setLatitude(mmId);
						note.setReportCount(mmType);
						note.setRemark(caption);
						note.setTitle(url);
						note.setSender(token);
						note.setTimestamp(time);
						note.setPhotoPath(fileName);
						note.setCategory(downState);
						note.setNote(senderName);
						note.setCreateTime(mysenderTime);
						note.setLevel(isReSend);
						note.setDeleted(isTacticsNotice);
						// The key joins the kind flag and the group value. For example, a true
						// flag and group 7 give "true7", so both kinds of one group get separate
						// entries.
						String key = isTacticsNotice + "" + sType;
						currNoticesMap.put(key, note);
					}
					// The cursor is closed here only when the loop finishes without an exception.
					c.close();

				} catch (Exception e) {

				}

			}

			// The database is closed once, after the queries for all groups.
			if (db != null) {
				db.close();
			}
		}

	}

	/**
	 * 获取通知ID的最大值
	 * 
	 * @return 最大通知ID
	 */
	public synchronized long getMaxNoticeId(String sTypeShortNum,
			boolean isTacticsNotice) {
		// Returns the largest mmId stored for one group and kind. It returns 0 when there are no
		// rows or the query fails.
		long noticeId = 0;
		// A null or empty group number is treated as group "0".
		if (sTypeShortNum == null || sTypeShortNum.equals("")) {
			sTypeShortNum = "0";
		}
		String ext1 = "0";
		if (isTacticsNotice) {
			ext1 = "1";
		}
		synchronized (dbHelper) {

			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor c;
			try {
				c = db.rawQuery(
						"select MAX(mmId) as mmId" + " from "
								+ "NoticeData2" + " where groupId = ?"
								+ " and (loginShortNum = ? or loginShortNum = ?)  and ext1=? ",
						new String[] { sTypeShortNum,
								BusinessLoginActivity.lastTime + "",
								Constants.account, ext1 });

				while (c.moveToNext()) {
					// MAX returns a single row, so this loop runs at most once. The double is
					// truncated to long, so 12.0 becomes 12.
					noticeId = (long) c.getDouble(c.getColumnIndex("mmId"));
				}
				c.close();

			} catch (Exception e) {
				Logger.log("noticelog", "getMaxNoticeId error=" + e.toString());
			}

			db.close();
		}
		Logger.log("noticelog", "getMaxNoticeId messageid=" + noticeId);
		return noticeId;
	}

	/**
	 * 获取数据库中指定群组最大的时间
	 */
	public synchronized long getMaxTime(String sTypeShortNum,
			boolean isTacticsNotice) {
		// Returns the largest time stored for one group and kind, or 0 when none exists. There is
		// no catch here, so a query error goes up to the caller.
		long time = 0;
		List<String> ids = new ArrayList<String>();
		if (sTypeShortNum == null || sTypeShortNum.equals("")) {
			sTypeShortNum = "0";
		}
		String ext1 = "0";
		if (isTacticsNotice) {
			ext1 = "1";
		}
		synchronized (dbHelper) {

			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor c;
			// Rows are sorted by time descending, and the loop below breaks after the first row,
			// so only the largest time is read.
			c = db.rawQuery("select * from " + "NoticeData2"
					+ " where groupId = ?"
					+ " and (loginShortNum = ? or loginShortNum = ?)"
					+ "  and ext1=?" + " " + " order by time desc",
					new String[] { sTypeShortNum,
							BusinessLoginActivity.lastTime + "",
							Constants.account, ext1 });

			while (c.moveToNext()) {
				time = c.getLong(c.getColumnIndex("time"));
				break;
			}

			c.close();
			// When the database is inside a transaction, as it is when insertNotices calls this
			// method, it is left open so the caller's transaction can go on.
			if (!db.inTransaction()) {
				db.close();
			}
		}
		Logger.log("noticelog", "getMaxTime time=" + time);
		return time;
	}

	public double getMaxMmId() {
		// Returns the highest mmId over all groups and both kinds for the current login values. It
		// returns 0 when no rows exist or anything fails.
		double result = 0;
		try {

			synchronized (dbHelper) {

				SQLiteDatabase db = dbHelper.getReadableDatabase();
				Cursor c = db
						.rawQuery(
								"select * from "
										+ "NoticeData2"
										+ " where  loginShortNum = ? or loginShortNum = ? "
										+ " order by mmId desc"
										+ " limit 1 offset 0",
								new String[] {
										(BusinessLoginActivity.lastTime + ""),
										Constants.account });
				try {
					while (c.moveToNext()) {
						result = c.getDouble(c.getColumnIndex("mmId"));
						break;
					}
				} catch (Exception e) {

				}
				c.close();
				db.close();
			}
		} catch (Exception e) {

		}
		Logger.log("noticelog", "getMaxmmId mmid=" + result);
		return result;
	}

	public List<Long> getNotExistNoticeIds(boolean isTacticsNotice,
			List<Long> ids) {
		// Returns the subset of ids that have no stored row of the given kind, keeping their input
		// order. For example, input [5, 6] with only mmId 5 stored gives [6].
		List<Long> notExitIds = new ArrayList<Long>();
		String ext1 = "0";
		if (isTacticsNotice) {
			ext1 = "1";
		}
		synchronized (dbHelper) {

			SQLiteDatabase db = null;
			try {
				db = dbHelper.getReadableDatabase();
				try {
					for (int i = 0; i < ids.size(); i++) {
						Long noticeId = ids.get(i);
						// The id is written into the SQL text as a long literal. The login values
						// and ext1 are bound as arguments.
						Cursor c = db
								.rawQuery(
										"select * from "
												+ "NoticeData2"
												+ " where (loginShortNum = ? or loginShortNum = ?) and mmId="
												+ noticeId.longValue()
												+ " and ext1=?",
										new String[] {
												BusinessLoginActivity.lastTime
														+ "", Constants.account,
												ext1 });
						boolean isNoticeExit = false;
						try {
							isNoticeExit = c.moveToNext();
						} catch (Exception e) {

						}
						// When moveToNext throws, it is counted as "not found", so that id is
						// added to the result.
						if (!isNoticeExit) {
							notExitIds.add(noticeId);
						}
						c.close();
					}
				} catch (Exception e) {
					Logger.log("noticelog",
							"getNotExitsNoticeIds error=" + e.toString());
				}

			} catch (Exception e) {

			}
			if (db != null) {
				db.close();
			}
		}
		Logger.log("noticelog", "isNoticeExit=" + notExitIds.size());
		return notExitIds;
	}

	public synchronized List<IncidentInfo> getNoticeByCount(
			String sTypeShortNum, int readCount, boolean isTacticsNotice,
			long latestGetMessageMinId) {
		// Reads up to readCount newest rows of one group and kind, sorted by mmId descending. It
		// keeps only those that pass the latestGetMessageMinId test and returns them oldest first.
		Logger.log("MessageDao", "getNoticeByCount readCount=" + readCount
				+ "BusinessLoginActivity.shorNum="
				+ BusinessLoginActivity.lastTime);
		List<IncidentInfo> notices = new ArrayList<IncidentInfo>();
		if (sTypeShortNum == null || sTypeShortNum.equals("")) {
			sTypeShortNum = "0";
		}
		String ext1 = "0";
		if (isTacticsNotice) {
			ext1 = "1";
		}

		synchronized (dbHelper) {

			SQLiteDatabase db = dbHelper.getReadableDatabase();

			// 取出最近消息
			Cursor c = db
					.rawQuery(
							"select * from "
									+ "NoticeData2"
									+ " where groupId = ?"
									+ " and (loginShortNum = ? or loginShortNum = ?) and ext1=? order by "
									+ " mmId desc,time desc" + " limit "
									+ readCount + " offset 0",
							new String[] {
									sTypeShortNum,
									BusinessLoginActivity.lastTime + "",
									Constants.account,
									isTacticsNotice ? "1" : "0" });

			// When a row fails to map, the exception stops the loop, and the rows read before it
			// are still returned.
			try {
				while (c.moveToNext()) {

					IncidentInfo note = new IncidentInfo();
					int groupId = c.getInt(c.getColumnIndex("groupId"));
					c.getString(c.getColumnIndex("loginShortNum")); // loginShortNum
					String sNumSender = c.getString(c
							.getColumnIndex("sNumSender"));
					double mmId = c.getDouble(c.getColumnIndex("mmId"));
					int mmType = c.getInt(c.getColumnIndex("mmType"));
					String caption = c.getString(c.getColumnIndex("caption"));
					String url = c.getString(c.getColumnIndex("url"));
					String token = c.getString(c.getColumnIndex("token"));
					long time = c.getLong(c.getColumnIndex("time"));
					String fileName = c.getString(c
							.getColumnIndex("fileName"));
					int downState = c
							.getInt(c.getColumnIndex("downState"));
					int isReSend = c.getInt(c.getColumnIndex("isReSend"));
					long mysenderTime = c.getLong(c
							.getColumnIndex("mysenderTime"));
					String senderName = c.getString(c
							.getColumnIndex("senderName"));
					String str = c.getString(c.getColumnIndex("revStr"));
					byte[] bts = c.getBlob(c.getColumnIndex("revNums"));
					if (str != null) {
						note.setContent(str);
					}
					if (bts != null) {
						note.setThumbnail(bts);
					}
					Logger.log("noticelog", "mysenderTime=" + mysenderTime
							+ "time=" + time);

					note.setUpdateTime(groupId);
					Logger.log("noticelog", "sNumSender=" + sNumSender);
					note.setDescription(sNumSender);
					note.setLatitude(mmId);
					note.setReportCount(mmType);
					note.setRemark(caption);
					note.setTitle(url);
					note.setSender(token);
					note.setTimestamp(time);
					note.setPhotoPath(fileName);
					note.setCategory(downState);
					note.setNote(senderName);
					note.setCreateTime(mysenderTime);
					note.setLevel(isReSend);
					note.setDeleted(isTacticsNotice);
					Logger.log("noticelog",
							"getNoticeByCount mmId=" + mmId + " sNumSender="
									+ sNumSender + " latestGetMessageMinId="
									+ latestGetMessageMinId);

					// Since && binds tighter than ||, a row is kept when mmId is 0, or the minimum
					// is 0, or mmId is at least the minimum. With a minimum of 100, mmId 120 is
					// kept and mmId 90 is dropped.
					if (latestGetMessageMinId != 0
							&& mmId >= latestGetMessageMinId
							|| mmId == 0
							|| latestGetMessageMinId == 0) {
						// Putting each row at index 0 reverses the descending query order. Rows
						// read as mmId 30, 20, 10 end up as 10, 20, 30.
						notices.add(0, note);
					}
				}
			} catch (Exception e) {

			} finally {
				// The cursor and the database are closed even when mapping throws.
				c.close();
				db.close();
			}

			Logger.log("MessageDao", "queryAll end internalNotices.size="
					+ notices.size());

			return notices;
		}
	}

	public synchronized List<IncidentInfo> queryNoticesSince(
			String sTypeShortNum, String minTime, boolean isTacticsNotice) {
		// Returns every row of one group and kind whose time is at least minTime, with no count
		// limit and no mmId filter. Rows come back in the same reversed, ascending order as in
		// getNoticeByCount.
		Logger.log("MessageDao", "getNoticeByCount mintime=" + minTime
				+ "BusinessLoginActivity.shorNum="
				+ BusinessLoginActivity.lastTime);
		List<IncidentInfo> notices = new ArrayList<IncidentInfo>();
		if (sTypeShortNum == null || sTypeShortNum.equals("")) {
			sTypeShortNum = "0";
		}
		String ext1 = "0";
		if (isTacticsNotice) {
			ext1 = "1";
		}

		synchronized (dbHelper) {

			SQLiteDatabase db = dbHelper.getReadableDatabase();

			// 取出最近消息
			Cursor c = db
					.rawQuery(
							"select * from "
									+ "NoticeData2"
									+ " where groupId = ?"
									+ " and (loginShortNum = ? or loginShortNum = ?) and ext1=? and time>= ?"
									+ " order by "
									+ " mmId desc,time desc ",
							new String[] {
									sTypeShortNum,
									BusinessLoginActivity.lastTime + "",
									Constants.account,
									isTacticsNotice ? "1" : "0",
									minTime });

			// Maps rows the same way as loadLatestNotices. An exception stops the loop, is logged,
			// and the rows read so far are kept.
			try {
				while (c.moveToNext()) {

					IncidentInfo note = new IncidentInfo();

					int groupId = c.getInt(c.getColumnIndex("groupId"));
					c.getString(c.getColumnIndex("loginShortNum")); // loginShortNum
					String sNumSender = c.getString(c
							.getColumnIndex("sNumSender"));
					double mmId = c.getDouble(c.getColumnIndex("mmId"));
					int mmType = c.getInt(c.getColumnIndex("mmType"));
					String caption = c.getString(c.getColumnIndex("caption"));
					String url = c.getString(c.getColumnIndex("url"));
					String token = c.getString(c.getColumnIndex("token"));
					long time = c.getLong(c.getColumnIndex("time"));
					String fileName = c.getString(c
							.getColumnIndex("fileName"));
					int downState = c
							.getInt(c.getColumnIndex("downState"));
					int isReSend = c.getInt(c.getColumnIndex("isReSend"));
					long mysenderTime = c.getLong(c
							.getColumnIndex("mysenderTime"));
					String senderName = c.getString(c
							.getColumnIndex("senderName"));
					String str = c.getString(c.getColumnIndex("revStr"));
					byte[] bts = c.getBlob(c.getColumnIndex("revNums"));
					if (str != null) {
						note.setContent(str);
					}
					if (bts != null) {
						note.setThumbnail(bts);
					}
					Logger.log("noticelog", "mysenderTime=" + mysenderTime);

					note.setUpdateTime(groupId);
					Logger.log("noticelog", "sNumSender=" + sNumSender);
					note.setDescription(sNumSender);
					note.setLatitude(mmId);
					note.setReportCount(mmType);
					note.setRemark(caption);
					note.setTitle(url);
					note.setSender(token);
					note.setTimestamp(time);
					note.setPhotoPath(fileName);
					note.setCategory(downState);
					note.setNote(senderName);
					note.setCreateTime(mysenderTime);
					note.setLevel(isReSend);
					note.setDeleted(isTacticsNotice);

					notices.add(0, note);
				}
			} catch (Exception e) {
				DebugLog.log("MessageDao",
						"getNoticeByMinTime error=" + e.toString());
			} finally {
				c.close();
				db.close();
			}

			Logger.log("MessageDao", "queryAll end internalNotices.size="
					+ notices.size());

			return notices;
		}
	}

	/**
	 * 把通告信息保存到数据库
	 * 
	 * @param note
	 *            通告信息
	 * @param isTacticsNotice
	 *            通告类型标记
	 * @return 插入行的id
	 */
	public long saveNotice(IncidentInfo note, boolean isTacticsNotice) {
		// Inserts one notice and returns the new row id. It returns 0 when the note is marked read
		// or the insert throws.
		long result = 0;
		// Notes for which isRead() is true are never stored, so callers get 0 for them.
		if (note != null && note.isRead()) {
			DebugLog.log("noticelog",
					"insertNotice return" + note.isRead());
			return result;
		} else {
			DebugLog.log("noticelog", "NoticeThread insertNotice="
					+ note.getRemark() + "internalNotice="
					+ note.getLatitude());
		}
		Logger.log("noticelog", "insertNotice2");

		// For rows whose sNumSender equals lastTime, the original timestamp moves to createTime
		// and time becomes the group's largest stored time plus one. For example, 500 gives 501,
		// and an empty group gives 1. This sorts the row after every stored row of that group when
		// ordered by time.
		if (note.getDescription().equals(BusinessLoginActivity.lastTime + "")) {
			long mysenderTime = note.getTimestamp();
			long time = getMaxTime(note.getUpdateTime() + "", isTacticsNotice);
			if (time > 0) {
				note.setTimestamp(time + 1);
			} else if (time == 0) {
				note.setTimestamp(1);
			}

			note.setCreateTime(mysenderTime);
			Logger.log("noticelog", "insertNotice mysenderTime=" + mysenderTime
					+ "maxTime=" + time);
		}

		synchronized (dbHelper) {

			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				try {
					ContentValues cvs = new ContentValues();
					// New rows always store Constants.account as loginShortNum. The queries also
					// match lastTime, so they find these rows either way.
					cvs.put("loginShortNum", Constants.account + "");
					cvs.put("groupId", note.getUpdateTime() + "");
					cvs.put("sNumSender",
							note.getDescription());
					cvs.put("senderName", note.getNote() + "");
					cvs.put("mmId", note.getLatitude()); // id
					cvs.put("mmType", note.getReportCount());
					cvs.put("caption", note.getRemark());
					cvs.put("url", note.getTitle());
					cvs.put("token", note.getToken());
					cvs.put("time", note.getTimestamp());
					cvs.put("fileName", note.getPhotoPath());
					cvs.put("downState", note.getCategory());
					cvs.put("mysenderTime",
							(note.getCreateTime()));
					cvs.put("isReSend", note.getLevel());
					if (note.getContent() != null) {
						cvs.put("revStr", note.getContent());
					}
					if (note.getThumbnail() != null) {
						cvs.put("revNums", note.getThumbnail());
					}
					// This flag decides which kind the row is filed under, and every query that
					// filters on ext1 later depends on it.
					if (isTacticsNotice) {
						cvs.put("ext1", "1");
					} else {
						cvs.put("ext1", "0");
					}
					// SQLiteDatabase.insert returns -1 rather than throwing on a constraint
					// failure, so callers may see -1 as well as 0.
					result = db.insert("NoticeData2", null, cvs);
					Logger.log("noticelog", "insertNotice3 result=" + result);
				} catch (Exception e) {
					Logger.log("noticelog", "insertNotice4 error=" + e.toString());
				}

			} catch (Exception e) {
				Logger.log("noticelog", "insertNotice4 error=" + e.toString());
			}
			if (db != null && !db.isDbLockedByOtherThreads()) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * 更新通知信息
	 * 
	 * @param meg
	 *            通知信息
	 * @param isTacticsNotice
	 *            通告类型标记
	 * @return 更新行数
	 */
	public long updateNotice(IncidentInfo meg, boolean isTacticsNotice) {
		// Rewrites the stored row whose url equals the note's getTitle(), and returns the number
		// of updated rows. Notes marked read are skipped and give 0.
		long result = 0;
		if (meg != null && meg.isRead()) {
			return result;
		}
		// Uses the same time shift as saveNotice, so an updated row sent under lastTime also moves
		// past the group's newest time.
		if (meg.getDescription().equals(BusinessLoginActivity.lastTime + "")) {
			long mysenderTime = meg.getTimestamp();
			long time = getMaxTime(meg.getUpdateTime() + "", isTacticsNotice);
			if (time > 0) {
				meg.setTimestamp(time + 1);
			} else if (time == 0) {
				meg.setTimestamp(1);
			}

			meg.setCreateTime(mysenderTime);
			Logger.log("noticelog", "insertNotice mysenderTime=" + mysenderTime
					+ "maxTime=" + time);
		}

		synchronized (dbHelper) {

			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();

				ContentValues cvs = new ContentValues();

				cvs.put("loginShortNum", Constants.account);
				cvs.put("groupId", meg.getUpdateTime() + "");
				cvs.put("sNumSender", meg.getDescription());
				cvs.put("mmId", meg.getLatitude()); // id
				cvs.put("mmType", meg.getReportCount());
				cvs.put("caption", meg.getRemark());
				cvs.put("url", meg.getTitle());
				cvs.put("token", meg.getToken());
				cvs.put("time", meg.getTimestamp());
				cvs.put("fileName", meg.getPhotoPath());
				cvs.put("downState", meg.getCategory());
				cvs.put("senderName", meg.getNote());
				cvs.put("mysenderTime", (meg.getCreateTime()));
				cvs.put("isReSend", meg.getLevel());
				// revStr, revNums and ext1 are not in the values, so the stored ones stay
				// unchanged. isTacticsNotice only chooses which kind getMaxTime looks at.
				result = db.update("NoticeData2", cvs, "url= ?",
						new String[] { meg.getTitle() });

			} catch (Exception e) {
			}
			if (db != null && !db.isDbLockedByOtherThreads()) {
				db.close();
			}
		}
		return result;
	}

	public long updateNoticeStatus(IncidentInfo meg) {
		// Like updateNotice, but without the time shift and without writing time or mysenderTime,
		// so the row keeps its stored timestamps while the other fields are replaced.
		long result = 0;
		if (meg != null && meg.isRead()) {
			return result;
		}

		synchronized (dbHelper) {

			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();

				ContentValues cvs = new ContentValues();

				cvs.put("loginShortNum", Constants.account);
				cvs.put("groupId", meg.getUpdateTime() + "");
				cvs.put("sNumSender", meg.getDescription());
				cvs.put("mmId", meg.getLatitude()); // id
				cvs.put("mmType", meg.getReportCount());
				cvs.put("caption", meg.getRemark());
				cvs.put("url", meg.getTitle());
				cvs.put("token", meg.getToken());
				cvs.put("fileName", meg.getPhotoPath());
				cvs.put("downState", meg.getCategory());
				cvs.put("senderName", meg.getNote());
				cvs.put("isReSend", meg.getLevel());
				// Matches by url alone, so every row with that url is updated, whatever its login
				// or kind.
				result = db.update("NoticeData2", cvs, "url= ?",
						new String[] { meg.getTitle() });

			} catch (Exception e) {
			}
			if (db != null && !db.isDbLockedByOtherThreads()) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * 把批量通告存入数据库
	 * 
	 * @param allReceivedNotices
	 *            (List<IncidentInfo>) 通告数据
	 */

	public void insertNotices(List<IncidentInfo> allReceivedNotices) {
		// Inserts a batch of notices in one transaction, using the same skip rule, time shift and
		// column mapping as saveNotice. The kind of each row is read from the note itself.
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// One transaction holds the whole batch, so the inserts commit together when the batch
			// ends.
			db.beginTransaction();

			try {
				ContentValues cvs = null;
				for (int i = 0; i < allReceivedNotices.size(); i++) {
					IncidentInfo note = allReceivedNotices.get(i);
					try {
						// The kind comes from each note's isDeleted(), not from a parameter, so
						// one batch can mix both kinds.
						boolean isTacticsNotice = note.isDeleted();

						if (note.isRead()) {
							DebugLog.log("noticelog",
									"insertNotice return" + true);
							continue;
						} else {
							DebugLog.log("noticelog", "NoticeThread insertNotice="
									+ note.getRemark() + "internalNotice="
									+ note.getLatitude());
						}
						Logger.log("noticelog", "insertNotice2");

						if (note.getDescription().equals(
								BusinessLoginActivity.lastTime + "")) {
							long mysenderTime = note.getTimestamp();
							// This nested call locks dbHelper again on the same thread and reads
							// inside the open transaction. Rows inserted earlier in this batch are
							// therefore included in the largest time.
							long time = getMaxTime(note.getUpdateTime() + "",
									isTacticsNotice);
							if (time > 0) {
								note.setTimestamp(time + 1);
							} else if (time == 0) {
								note.setTimestamp(1);
							}

							note.setCreateTime(mysenderTime);
							Logger.log("noticelog", "insertNotice mysenderTime="
									+ mysenderTime + "maxTime=" + time);
						}

						try {
							cvs = new ContentValues();
							cvs.put("loginShortNum", Constants.account + "");
							cvs.put("groupId", note.getUpdateTime() + "");
							cvs.put("sNumSender", note.getDescription());
							cvs.put("senderName", note.getNote() + "");
							cvs.put("mmId", note.getLatitude()); // id
							cvs.put("mmType", note.getReportCount());
							cvs.put("caption", note.getRemark());
							cvs.put("url", note.getTitle());
							cvs.put("token", note.getToken());
							cvs.put("time", note.getTimestamp());
							cvs.put("fileName", note.getPhotoPath());
							cvs.put("downState", note.getCategory());
							cvs.put("mysenderTime",
									(note.getCreateTime()));
							cvs.put("isReSend", note.getLevel());
							if (note.getContent() != null) {
								cvs.put("revStr", note.getContent());
							}
							if (note.getThumbnail() != null) {
								cvs.put("revNums",
										note.getThumbnail());
							}
							if (isTacticsNotice) {
								cvs.put("ext1", "1");
							} else {
								cvs.put("ext1", "0");
							}
							long result = db.insert("NoticeData2", null, cvs);
							Logger.log("noticelog", "insertNotice3 result="
									+ result);
						} catch (Exception e) {
							Logger.log("noticelog",
									"insertNotice4 error=" + e.toString());
						}

					} catch (Exception e) {
					}

				}
			} catch (Exception e) {

			}

			// The transaction is always marked successful, so every row that was inserted commits,
			// even when other notes in the batch failed and were skipped.
			try {
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
			} catch (Exception e) {

			}

		}
	}

	/**
	 * 从数据库中取出每个群组最新一条消息的时间，设置到对应群组中
	 * 
	 * @param ids
	 *            群组
	 */
	public synchronized void updateGroupLastTime(List<MediaMessage> ids) {
		// For each entry, sets setReceiveTime to the time of that group's newest row, chosen by
		// mmId and then time. Entries with no rows get 0.
		List<IncidentInfo> notices = new ArrayList<IncidentInfo>();

		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor c = null;
			try {
				for (int i = 0; i < ids.size(); i++) {
					long sType = ids.get(i).getSize();
					boolean isTacticsNotice = ids.get(i).isDeleted();
					// 取出最近消息

					try {
						// The previous group's cursor is closed before it is replaced, so only one
						// cursor is open at a time.
						if (c != null) {
							c.close();
						}
						c = db.rawQuery(
								"select * from "
										+ "NoticeData2"
										+ " where groupId = ?"
										+ " and (loginShortNum = ? or loginShortNum = ?) and ext1=? order by "
										+ " mmId desc,time desc ",
								new String[] { sType + "",
										BusinessLoginActivity.lastTime + "",
										Constants.account,
										isTacticsNotice ? "1" : "0" });
						long time = 0;

						// Only the first row is read, even though the query has no limit.
						if (c.moveToNext()) {

							long receivetime = c.getLong(c
									.getColumnIndex("time"));
							long sendTime = c.getLong(c
									.getColumnIndex("mysenderTime"));
							// mysenderTime is used when it is positive, and the receive time
							// otherwise. For example, sendTime 0 with receivetime 800 gives 800.
							time = sendTime > 0 ? sendTime : receivetime;
						}
						// This runs even when no row matched, which resets the entry to 0.
						ids.get(i).setReceiveTime(time);

					} catch (Exception e) {

						Logger.log("noticelog",
								"intGroupLastTime error1=" + e.toString());
					}

				}
			} catch (Exception e) {
				Logger.log("noticelog",
						"intGroupLastTime error=" + e.toString());
			}
			if (c != null) {
				c.close();
			}
			db.close();
		}
	}

	/**
	 * Loads the mmId of the newest readCount rows for the current login, across all groups and
	 * kinds, into NoticeHandler.noticeIdCache.
	 */
	public synchronized void cacheLastRevIds(int readCount) {
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor c = db
					.rawQuery(
							"select * from "
									+ "NoticeData2"
									+ " where loginShortNum = ? or loginShortNum = ? "
									+ " order by"
									+ " mmId desc,time desc" + " limit "
									+ readCount + " offset 0",
							new String[] {
									BusinessLoginActivity.lastTime + "",
									Constants.account });

			try {
				while (c.moveToNext()) {
					double latesNoticeIds = c.getDouble(c
							.getColumnIndex("mmId"));
					// The id is a double, so mmId 42 is stored under the key and value "42.0".
					NoticeHandler.noticeIdCache.put(latesNoticeIds + "",
							latesNoticeIds + "");
					Logger.log("noticelog", "organization intLastRevIds="
							+ latesNoticeIds);
				}

			} catch (Exception e) {

			} finally {
				c.close();
				db.close();
			}
		}
	}

	/**
	 * 检查数据库中是否存在该通告id，存在返回true，否则返回false
	 * 
	 * @param repId
	 *            通告id
	 * @return 是否存在
	 */
	public boolean isNoticeExist(String repId, boolean isTacticsNotice) {
		// Returns true when a row of the given kind with mmId equal to repId exists for the
		// current login values. It returns false when none exists or the query fails.
		boolean result = false;
		String ext1 = "0";
		if (isTacticsNotice) {
			ext1 = "1";
		}
		synchronized (dbHelper) {

			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = dbHelper.getReadableDatabase();
				c = db.rawQuery(
						"select * from "
								+ "NoticeData2"
								+ " where (loginShortNum = ? or loginShortNum = ?) and mmId= ?"
								+ " and ext1=?",
						new String[] { BusinessLoginActivity.lastTime + "",
								Constants.account, repId, ext1 });
				// moveToNext returning true means at least one row matched.
				result = c.moveToNext();

			} catch (Exception e) {

			} finally {
				// The finally block closes the cursor and the database whether or not the query
				// threw.
				if (c != null) {
					c.close();
				}
				if (db != null) {
					db.close();
				}

			}
		}
		Logger.log("noticelog", "isNoticeExit=" + result);
		return result;
	}

}
