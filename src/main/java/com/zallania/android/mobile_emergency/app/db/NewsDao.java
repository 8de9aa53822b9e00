/*
 * Stores, deletes and lists news records in the SQLite table crisisgonews, always scoped to the
 * account held in Constants.account. Every method locks on the shared CrisisDbHelper singleton,
 * opens the database, does its work and closes the database before releasing the lock. Bundle
 * fields map to columns as title to newsid, timestamp to newsdate, author to newscontent and level
 * to newstype. Exceptions inside the work are swallowed, so callers get only what completed before
 * a failure.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallania.application.MyApplication;
import com.zallania.jalsatec.entity.ReportBundle;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import logging.DebugLog;
import logging.Logger;

public class NewsDao {

	private CrisisDbHelper helper;
	
	public NewsDao() {
		helper = CrisisDbHelper.getInstance(MyApplication.getInstance());
	}
	
	/**
	 * Runs all inserts in one transaction and counts each insert call that did not return -1. If
	 * an exception escapes the loop, setTransactionSuccessful is skipped and endTransaction rolls
	 * the inserts back, but the count reached so far is still returned.
	 */
	public int insertNews(List<ReportBundle> newss) {
		SQLiteDatabase db = null;
		int insertNum = 0;
		synchronized (helper) {
			db = helper.getWritableDatabase();
			try {
				db.beginTransaction();
				for (ReportBundle news : newss) {
					String acount;
					acount = Constants.account;
					DebugLog.log("JalsatecNewsDao addnwes", "acount=" + acount + "newid=" + news.getTitle());
					//查看该新闻是否已存在数据库，已存在，则不做数据保存
					Cursor cursorNews = db.query("crisisgonews", null, "newsid = ? AND account = ?", new String[]{news.getTitle(), acount}, null, null, " newsdate asc ");
					// A matching row means the news is already stored, so it is skipped. Two
					// bundles with the same title in one list give one insert, because the second
					// query sees the first row inside the same transaction.
					if (cursorNews != null && cursorNews.moveToNext()) {
						try {
							cursorNews.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						continue;
					}
					if (cursorNews != null) {
						try {
							cursorNews.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// 如果本地数据库不存在该新闻，则进行保存
					ContentValues values = new ContentValues();
					values.put("account", acount);
					values.put("newsid", news.getTitle());
					values.put("newsdate", news.getTimestamp());
					values.put("newscontent", news.getAuthor());
					values.put("newstype", news.getLevel());
					long resultTemp = db.insert("crisisgonews", null, values);
					if (resultTemp != -1) {
						insertNum = insertNum + 1;
					}
					Logger.log("jdoe", "JalsatecNewsDao add newscontent=" + news.getAuthor() + "newsid=" + news.getTitle());
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
			} finally{
				try{
					if (db != null) {
						db.endTransaction();
						db.close();
					}
				}catch(Exception e) {
				}
				
			}
			Logger.log("JalsatecNewsDao", "insertNum:" + insertNum);
		}
		return insertNum;
	}
	
	/**
	 * Returns the number of rows removed for the current account, which is 0 when none exist or
	 * the delete fails.
	 */
	public int deleteAll() {
		SQLiteDatabase db = null;
		int deleteNum = 0;
		synchronized (helper) {
			db = helper.getReadableDatabase();
			// 开始事务和结束事务的方法之间的代码会被当成事务来执行，要么全部成功，要么因抛异常而全部失败而回滚
            db.beginTransaction();
			try {
				String acount = Constants.account;
				deleteNum = db.delete("crisisgonews", " account = ? ", new String[]{acount});
				db.setTransactionSuccessful();
			} catch (Exception e) {
			} finally{
				db.endTransaction();
	            db.close();
			}
			Logger.log("JalsatecNewsDao", "deleteNum:" + deleteNum);
		}
		return deleteNum;
	}
	
	/**
	 * Counts ids that removed at least one row, not rows removed. For example, ids "a" and "b",
	 * where "a" matches two rows and "b" none, return 1.
	 */
	public int deleteByIds(List<String> newsids) {
		SQLiteDatabase db = null;
		int deleteNum = 0;
		synchronized (helper) {
			db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				for(String newsid : newsids){
					long resultTemp = db.delete("crisisgonews", " newsid = ? AND account = ?", new String[]{newsid, Constants.account});
					if(resultTemp > 0){
						deleteNum = deleteNum + 1;
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
			} finally{
				try{
				db.endTransaction();
	            db.close();
				}catch(Exception e){}
				
			}
			Logger.log("JalsatecNewsDao", "deleteNum:" + deleteNum);
		}
		return deleteNum;
	}
	
	/**
	 * Returns rows ordered by newsdate ascending, or an empty list when the account has none. If
	 * reading fails partway, the list holds the rows read so far.
	 */
	public List<ReportBundle> findAll() {
		SQLiteDatabase db = null;
		List<ReportBundle> newss = null;
		synchronized (helper) {
			db = helper.getReadableDatabase();
			Cursor cursor = db.query("crisisgonews",
					null, "account = ?",
					new String[] { Constants.account }, null, null, " newsdate asc ");
			newss = new ArrayList<ReportBundle>();
			String newsid = null;
			long newsdate = 0l;
			String newscontent = null;
			byte newstype = 0;
			try {
				while (cursor.moveToNext()) {
					ReportBundle news = new ReportBundle();
					newsid = cursor.getString(cursor.getColumnIndex("newsid"));
					newsdate = cursor.getLong(cursor.getColumnIndex("newsdate"));
					newscontent = cursor.getString(cursor.getColumnIndex("newscontent"));
					// The cast keeps only the low byte, so stored values outside -128 to 127 wrap.
					newstype = (byte)cursor.getInt(cursor.getColumnIndex("newstype"));
					Logger.log("jdoe", "JalsatecNewsDao findAll newscontent=" + newscontent + "newsid=" + newsid);
					news.setTitle(newsid);
					news.setTimestamp(newsdate); 
					news.setAuthor(newscontent);
					news.setLevel(newstype);
					newss.add(news);
				}
			} catch (Exception e) {
			} finally{
				cursor.close();
	            db.close();
			}
		}
		return newss;
	}
	
}
