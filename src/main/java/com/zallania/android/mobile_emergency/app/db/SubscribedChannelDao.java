/*
 * Stores the current account's subscribed channels in safety_subscribed_channels and maps each row
 * to and from a MenuItemConfig whose fields are reused. title carries the channel ID, icon the
 * name, link the logo URL, order the unread count, badge the update time, tag the channel type,
 * color the last news time and menuItemJson the extra JSON. Each method locks the CrisisDbHelper,
 * opens the database, does its work and closes it before returning. Rows are identified by account
 * plus channel_id; last_news_time is written only by updateLastNewsTime and read only by queryAll.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallania.application.MyApplication;
import com.zallania.jalsatec.entity.MenuItemConfig;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class SubscribedChannelDao {
	private CrisisDbHelper dbHelper;
	public SubscribedChannelDao () {
		dbHelper = CrisisDbHelper.getInstance(MyApplication.getInstance());
	}
	/**
	 * True when at least one row exists for the current account whose channel_id equals the item's
	 * title; a null title is bound as the text "null".
	 */
	public boolean isSubscribed(MenuItemConfig now) {
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = db.query("safety_subscribed_channels", null,
					"account=? AND channel_id=?",
					new String[] { Constants.account,now.getTitle()+"" }, null,
					null, null);
            
			boolean isSubscribe= cursor.moveToNext();
			cursor.close();
            db.close();
			return isSubscribe;
		}
	
	}
	/**
	 * Returns how many rows SQLiteDatabase.delete removed for the current account, or 0 if an
	 * exception was thrown.
	 */
	public int deleteAll() {
		synchronized (dbHelper) {
			int result = 0;
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();

				result = db.delete("safety_subscribed_channels",
						"account=?", new String[]{ Constants.account});
				 db.close();
			} catch (Exception e) {
		
			}
	
			return result;
		}
	}
	/**
	 * channelId + "" turns null into "null" before binding; only the current account's row for
	 * that channel is removed, and the count is 0 on an exception.
	 */
	public int deleteByChannelId(String channelId) {
		synchronized (dbHelper) {
			int result = 0;
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();

				result = db.delete("safety_subscribed_channels",
						"channel_id = ? AND account=?", new String[]{ channelId+"", Constants.account});
				 db.close();
			} catch (Exception e) {
		
			}
	
			return result;
		}
	}
	/**
	 * Builds one MenuItemConfig per row of the current account, in cursor order; the account
	 * column is read but not copied into the item.
	 */
	public List<MenuItemConfig> queryAll() {
		List<MenuItemConfig> list = new ArrayList<MenuItemConfig>();
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = db.rawQuery(
					"select * from safety_subscribed_channels where account = ?",
					new String[] { Constants.account });
			while (cursor.moveToNext()) {
				MenuItemConfig temp = new MenuItemConfig();

				String account = cursor.getString(cursor
						.getColumnIndex("account"));

				String channelId = cursor.getString(cursor
						.getColumnIndex("channel_id"));
				String channelName = cursor.getString(cursor.getColumnIndex("channel_name"));
				String channelLogoUrl = cursor.getString(cursor.getColumnIndex("channel_logo_url"));
				String unreadCount = cursor.getString(cursor.getColumnIndex("unread_count"));
				String updateTime = cursor.getString(cursor.getColumnIndex("update_time"));
				String channelType = cursor.getString(cursor.getColumnIndex("channel_type"));
				String lastNewsTime = cursor.getString(cursor.getColumnIndex("last_news_time"));
				String extJson=cursor.getString(cursor.getColumnIndex("ext_json"));
			
				temp.setColor(lastNewsTime);
				temp.setTitle(channelId);
				temp.setIcon(channelName);
				temp.setLink(channelLogoUrl);
				// ext_json is applied only when non-empty, so an empty or missing value leaves the
				// item's own default JSON.
				if(extJson!=null&&!extJson.equals("")){
				temp.setMenuItemJson(extJson);
				}
				try {
					// unread_count is read as text and parsed; a null or non-numeric value is
					// ignored and the item keeps its default order.
					temp.setOrder(Integer.parseInt(unreadCount));
				} catch (Exception e) {

				}
				temp.setBadge(updateTime);
				temp.setTag(channelType);

				list.add(temp);
			}
			cursor.close();
            db.close();
			AppLog.Logger
					.log("MessageDao", "queryAll end");
		}

		return list;
	}

	/**
	 * Writes every mapped field except last_news_time, which is set only later through
	 * updateLastNewsTime. Returns the new row ID, -1 if SQLite rejects the row, or 0 if an
	 * exception is thrown first.
	 */
	public long insert(MenuItemConfig menuItemConfig) {

		long result = 0;
		try {
			synchronized (dbHelper) {
				SQLiteDatabase db = null;
				try {
					db = dbHelper.getWritableDatabase();
				
					ContentValues cv = new ContentValues();
					cv.put("account", Constants.account);
					cv.put("channel_id", menuItemConfig.getTitle());
					cv.put("channel_name", menuItemConfig.getIcon());
					cv.put("channel_logo_url", menuItemConfig.getLink());
					cv.put("update_time", menuItemConfig.getBadge());
					cv.put("unread_count", menuItemConfig.getOrder());
					cv.put("channel_type", menuItemConfig.getTag());
					cv.put("ext_json", menuItemConfig.getMenuItemJson());
					result = db.insert(
							"safety_subscribed_channels", null, cv);
				
				} catch (Exception e) {
					AppLog.DebugLog
							.log("jdoe",
									"insertMessage2 error1="
											+ e.toString());
					
				} finally {

					if (db != null) {
						db.close();
					}
					
				}
			}
		} catch (Exception e) {
			// closing the database can fail as well
			AppLog.DebugLog
					.log("jdoe",
							"insertMessage2 error2="
									+ e.toString());
		}
	
		return result;

	}
	/**
	 * Inserts each item in its own statement with no transaction. The return value is the row ID
	 * of the last insert only. An exception keeps the earlier rows and skips the rest. An empty
	 * list returns 0.
	 */
	public long insertAll(List<MenuItemConfig> menuItemConfigs) {

		long result = 0;
		try {
			synchronized (dbHelper) {
				SQLiteDatabase db = null;
				try {
					db = dbHelper.getWritableDatabase();
				
					for (int i = 0; i <menuItemConfigs.size(); i++) {
						MenuItemConfig menuItemConfig = menuItemConfigs.get(i);
						ContentValues cv = new ContentValues();
						cv.put("account", Constants.account);
						cv.put("channel_id", menuItemConfig.getTitle());
						cv.put("channel_name", menuItemConfig.getIcon());
						cv.put("channel_logo_url", menuItemConfig.getLink());
						cv.put("update_time", menuItemConfig.getBadge());
						cv.put("unread_count", menuItemConfig.getOrder());
						cv.put("channel_type", menuItemConfig.getTag());
						cv.put("ext_json", menuItemConfig.getMenuItemJson());
						result = db.insert(
								"safety_subscribed_channels", null, cv);
					}
				
				} catch (Exception e) {
					AppLog.DebugLog
							.log("jdoe",
									"insertMessage2 error1="
											+ e.toString());
					
				} finally {

					if (db != null) {
						db.close();
					}
					
				}
			}
		} catch (Exception e) {
			// closing the database can fail as well
			AppLog.DebugLog
					.log("jdoe",
							"insertMessage2 error2="
									+ e.toString());
		}
	
		return result;

	}
	/**
	 * Rewrites the mapped fields, leaving last_news_time as it was, for the row matching the
	 * current account and the item's title; when no row matches, nothing is inserted.
	 */
	public void update(MenuItemConfig menuItemConfig) {

		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				ContentValues cv = new ContentValues();
				cv.put("channel_id", menuItemConfig.getTitle());
				cv.put("channel_name", menuItemConfig.getIcon());
				cv.put("channel_logo_url", menuItemConfig.getLink());
				cv.put("update_time", menuItemConfig.getBadge());
				cv.put("unread_count", menuItemConfig.getOrder());
				cv.put("channel_type", menuItemConfig.getTag());
				cv.put("ext_json", menuItemConfig.getMenuItemJson());
				long result = db
						.update("safety_subscribed_channels", cv,
								"account = ? and channel_id = ?", new String[] {
										Constants.account, menuItemConfig.getTitle() });
				AppLog.Logger.log("jdoe",
						"updateSchoolFileVersion result=" + result);
			} catch (Exception e) {
		

			}
			// The transaction is marked successful after the try/catch, so it commits whether or
			// not the update threw.
			db.setTransactionSuccessful();
			db.endTransaction();
            db.close();
		}

	}
	/**
	 * Sets only last_news_time for one channel of the current account; no row is created if that
	 * channel isn't stored.
	 */
	public void updateLastNewsTime(String channelId,String time) {

		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				ContentValues cv = new ContentValues();
				cv.put("last_news_time", time);
				
				long result = db
						.update("safety_subscribed_channels", cv,
								"account = ? and channel_id = ?", new String[] {
										Constants.account, channelId });
				AppLog.Logger.log("jdoe",
						"updateSchoolFileVersion result=" + result);
			} catch (Exception e) {
		

			}
			db.setTransactionSuccessful();
			db.endTransaction();
            db.close();
		}

	}

}
