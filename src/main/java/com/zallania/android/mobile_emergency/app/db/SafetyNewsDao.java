/*
 * Stores and reads safety news rows in the SQLite table safetynews, with every row scoped to the
 * current Constants.account and each IncidentDetail getter mapped onto a fixed column (title to
 * channel_id, category to news_id, count to push_timestamp, and so on). Reads rebuild
 * IncidentDetail objects from those columns and parse the sponsors array in json_data into
 * ContactDetail items. Removal is either a hard delete or a soft mark in is_delete, which most
 * reads filter out. The two list queries also collapse rows that share a news_id by rewriting the
 * stored copies. Each data method locks on the helper and opens a writable database for its own
 * work.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallania.application.MyApplication;
import com.zallania.jalsatec.entity.MenuItemConfig;
import com.zallania.jalsatec.entity.IncidentDetail;
import com.zallania.jalsatec.entity.ContactDetail;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SafetyNewsDao {
    /**
     * Shared lock for every data method; calls that get the same helper object run one at a time,
     * so no two of these methods touch the database concurrently.
     */
    private CrisisDbHelper dbHelper;
	public SafetyNewsDao(){
		// The helper is fetched from the application object, so a DAO can be built anywhere
		// without a Context argument.
		this.dbHelper = CrisisDbHelper.getInstance(MyApplication.getInstance());
	}
	
	/**
	 * Returns the new row id, or -1 if SQLite rejects the insert. Any exception inside the inner
	 * try is swallowed, leaving the result at 0.
	 */
	public long insertNews(IncidentDetail msg){
		long rsultId = 0;
		try {
			// The lock is held across open, insert and close so another method cannot close the
			// database between the open and the insert.
			synchronized (dbHelper) {
				SQLiteDatabase db = null;
				try {
					db = dbHelper.getWritableDatabase();

			    	ContentValues values=new ContentValues();
			        
			    	// The account comes from global state rather than from msg, so a row always
			    	// belongs to whichever account is current at insert time.
			    	values.put("account", Constants.account);
			    	values.put("channel_id", msg.getTitle());
			    	values.put("news_id", msg.getCategory());
			    	values.put("push_timestamp", msg.getCount());
			    	values.put("cp_creator_image_url", msg.getReporter());
			    	values.put("cp_org_name", msg.getPhone());
			    	values.put("cp_creator", msg.getEmail());
			    	values.put("cp_creator_url", msg.getStatus());
			    	values.put("subject", msg.getRemark());
			    	values.put("news_type", msg.getLevel());
			    	values.put("preview_image_url", msg.getCode());
			    	values.put("media_video_url", msg.getLocation());
			    	values.put("media_image_url", msg.getDescription());
			    	values.put("media_text_url", msg.getTime());
			    	values.put("group_id", msg.getEndTime());
			    	values.put("json_data", msg.getNotes());
			    	
					// No is_delete value is written, so the row stays NULL there and is visible to
					// the is_delete-filtered queries below.
					rsultId = db.insert("safetynews", null, values);
				} catch (Exception e) {
				} finally{
					// Runs even when the insert threw. db stays null only if getWritableDatabase
					// itself failed.
					if(db != null){
						db.close();
					}
				}
			}
		} catch (Exception e) {
			AppLog.DebugLog.log("tomreed", "insertMessage2 error2="+e.toString());
		}

		return rsultId;
	}
	/**
	 * Returns only the id of the last insert. An empty list returns 0, and -1 means the last row
	 * failed. Each insert commits on its own, so if one throws, the rows before it stay stored and
	 * the rest are never attempted.
	 */
	public long insertNewsList(List<IncidentDetail> msgs){
		synchronized (dbHelper) {
			long rsultId = 0;
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				
				for(int i = 0; i <msgs.size(); i++){
					IncidentDetail msg = msgs.get(i);
			    	ContentValues values=new ContentValues();
			        
			    	values.put("account", Constants.account);
			    	values.put("channel_id", msg.getTitle());
			    	values.put("news_id", msg.getCategory());
			    	values.put("push_timestamp", msg.getCount());
			    	values.put("cp_creator_image_url", msg.getReporter());
			    	values.put("cp_org_name", msg.getPhone());
			    	values.put("cp_creator", msg.getEmail());
			    	values.put("cp_creator_url", msg.getStatus());
			    	values.put("subject", msg.getRemark());
			    	values.put("news_type", msg.getLevel());
			    	values.put("preview_image_url", msg.getCode());
			    	values.put("media_video_url", msg.getLocation());
			    	values.put("media_image_url", msg.getDescription());
			    	values.put("media_text_url", msg.getTime());
			    	values.put("group_id", msg.getEndTime());
			    	values.put("json_data", msg.getNotes());
			    	
					rsultId = db.insert("safetynews", null, values);
				}
				
			} catch (Exception e) {
		
			} finally{
				if(db != null){
					db.close();
				}
			}
	
			return rsultId;
			
		}
	}
	/**
	 * Updates every row of the current account whose news_id equals msg.getCategory(), across all
	 * channels. The account and is_delete columns are not in the values, so a soft-deleted row
	 * stays deleted.
	 */
	public void updateNews(IncidentDetail msg){
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				long result=0;
				ContentValues values=new ContentValues();
		    	values.put("channel_id", msg.getTitle());
		    	values.put("news_id", msg.getCategory());
		    	values.put("push_timestamp", msg.getCount());
		    	values.put("cp_creator_image_url", msg.getReporter());
		    	values.put("cp_org_name", msg.getPhone());
		    	values.put("cp_creator", msg.getEmail());
		    	values.put("cp_creator_url", msg.getStatus());
		    	values.put("subject", msg.getRemark());
		    	values.put("news_type", msg.getLevel());
		    	values.put("preview_image_url", msg.getCode());
		    	values.put("media_video_url", msg.getLocation());
		    	values.put("media_image_url", msg.getDescription());
		    	values.put("media_text_url", msg.getTime());
		    	values.put("group_id", msg.getEndTime());
		    	values.put("json_data", msg.getNotes());
				
				// news_id is both the match key and one of the written values, so the row keeps
				// the id it was found by.
				result = db.update("safetynews", values, "account = ? and news_id = ?", new String[]{Constants.account, msg.getCategory()});
				
				AppLog.Logger.log("tomreed", "updateSchoolFileVersion result="+result);
			} catch (Exception e) {
			}
	
			// Reached whether the update succeeded or threw, because the catch swallows the
			// exception. The transaction is therefore always committed.
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
			
		}
	}
	/**
	 * Soft delete: sets is_delete to "1" on every row with this news_id for the current account,
	 * whatever its channel. Queries that require is_delete to be NULL then skip those rows, while
	 * the hard deletes below and the existence check still see them.
	 */
	public void markDeletedById(String id){
		AppLog.DebugLog.log("tomreed", "changeToDeleteStateById ");
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				long result=0;
				ContentValues values=new ContentValues();
				
				values.put("is_delete", "1");
				result = db.update("safetynews", values, "account = ? and news_id = ?", new String[]{Constants.account, id});
				AppLog.DebugLog.log("tomreed", "changeToDeleteStateById result="+result);
			} catch (Exception e) {
			}

			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
			
		}
	}
	/**
	 * True when at least one row matches account, channel and news id, including rows marked
	 * deleted. The loop only drains the cursor, so three matches still give true.
	 */
	public boolean checkSafetyNewsExists(IncidentDetail msg){
		AppLog.DebugLog.log("tomreed", "checkSafetyNewsEntityExits ");
		synchronized (dbHelper) {
			boolean flag = false;
			SQLiteDatabase db = dbHelper.getWritableDatabase();
		
				// The ""+ concatenation turns a null title or category into the text "null", so a
				// null field matches only rows that stored that literal text.
				Cursor cursor = db.query("safetynews", null, "account=? AND channel_id=? AND news_id = ?", 
						new String[]{Constants.account, ""+msg.getTitle(), ""+msg.getCategory()}, null, null, null);
				
				while(cursor.moveToNext()) {
					flag = true;
				}
				cursor.close();
				db.close();
			return flag;
		}
		
	}

	/**
	 * Returns the number of rows removed, or 0 if anything threw. On an exception the database is
	 * not closed here.
	 */
	public int deleteById(String id){
		AppLog.DebugLog.log("tomreed", "deleteSafetyNewsEntityById ");
		synchronized (dbHelper) {
			int result = 0;
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				result = db.delete("safetynews", "news_id = ? AND account=?", new String[]{id, Constants.account});
				db.close();
			} catch (Exception e) {
			}
			return result;
			
		}
	}
	/**
	 * Hard-deletes every row of the channel for the current account, marked-deleted ones included,
	 * and returns the count removed.
	 */
	public int deleteByChannelId(String channelId){
		AppLog.DebugLog.log("tomreed", "deleteSafetyNewsEntityByChannelId ");
		synchronized (dbHelper) {
			int result = 0;
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				result = db.delete("safetynews", "channel_id = ? AND account=?", new String[]{channelId, Constants.account});
				db.close();
			} catch (Exception e) {
			}
			return result;
			
		}
	}
	/**
	 * Never returns null: with no visible row for the channel, the result is the freshly built
	 * IncidentDetail with nothing set.
	 */
	public IncidentDetail queryLatestByChannelId(String chid){
		IncidentDetail news = new IncidentDetail();
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// limit 1 after ordering by push_timestamp descending picks the newest non-deleted
			// row, so the while loop below runs at most once.
			Cursor cursor = db.rawQuery("select * from safetynews where account = ? and channel_id=?  and is_delete is null  order by push_timestamp desc limit 1 offset 0", new String[]{Constants.account, chid});
			
			
			
			while(cursor.moveToNext()) {
				String channel_id = cursor.getString(cursor.getColumnIndex("channel_id"));
				String news_id = cursor.getString(cursor.getColumnIndex("news_id"));
				String push_timestamp = cursor.getString(cursor.getColumnIndex("push_timestamp"));
				String cp_creator_image_url = cursor.getString(cursor.getColumnIndex("cp_creator_image_url"));
				String cp_org_name = cursor.getString(cursor.getColumnIndex("cp_org_name"));
				String cp_creator = cursor.getString(cursor.getColumnIndex("cp_creator"));
				String cp_creator_url = cursor.getString(cursor.getColumnIndex("cp_creator_url"));
				String subject = cursor.getString(cursor.getColumnIndex("subject"));
				String news_type = cursor.getString(cursor.getColumnIndex("news_type"));
				String preview_image_url = cursor.getString(cursor.getColumnIndex("preview_image_url"));
				String media_video_url = cursor.getString(cursor.getColumnIndex("media_video_url"));
				String media_image_url = cursor.getString(cursor.getColumnIndex("media_image_url"));
				String media_text_url = cursor.getString(cursor.getColumnIndex("media_text_url"));
				String group_id = cursor.getString(cursor.getColumnIndex("group_id"));
				String json_data = cursor.getString(cursor.getColumnIndex("json_data"));
				
				// Setter names differ from column names; for example, the subject column feeds
				// setRemark and media_text_url feeds setTime, matching the mapping used by the
				// inserts.
				news.setNotes(json_data);
				news.setTitle(channel_id);
				news.setCategory(news_id);
				news.setCount(push_timestamp);
				news.setStatus(cp_creator_url);
				news.setPhone(cp_org_name);
				news.setReporter(cp_creator_image_url);
				news.setEmail(cp_creator);
				news.setRemark(subject);
				news.setLevel(news_type);
				news.setCode(preview_image_url);
				news.setDescription(media_image_url);
				news.setTime(media_text_url);
				news.setEndTime(group_id);
				news.setLocation(media_video_url);
				
				
			
				// If json_data is null, is not JSON or has no sponsors array, the exception is
				// swallowed and items stay unset while the other fields are kept.
				try {

					JSONObject data = new JSONObject(json_data);
					JSONArray category_array = data.getJSONArray("sponsors");
					List<ContactDetail> items = new ArrayList<ContactDetail>();
					for(int j=0; j<category_array.length(); j++) {
						JSONObject category_data = category_array.getJSONObject(j);
						ContactDetail item = new ContactDetail();
						// Each sponsor key is read on its own, so a missing sponsor_logo_url
						// leaves only setPhone unset. The item is still added to the list.
						try {
							item.setTitle(category_data.getString("sponsor_name"));
						} catch (Exception e) {
						}
						
						try {
							item.setPhone(category_data.getString("sponsor_logo_url"));
						} catch (Exception e) {
						}
						try {
							item.setMobile(category_data.getString("sponsor_details_url"));
						} catch (Exception e) {
						}
						items.add(item);
						
					}
					AppLog.Logger.log("tomreed", "sponsors="+items.size());
					news.setItems(items);

					
				} catch (Exception e) {
				}
				

				
			}
			cursor.close();
			db.close();
			AppLog.Logger.log("MessageDao", "queryAll end");
		}
		return news;
	}
	
	/**
	 * Returns up to limit visible rows of the channel, newest first, with at most one entry per
	 * news_id. As a side effect it rewrites duplicate news_ids in the table.
	 */
	public List<IncidentDetail> queryByChannelIdWithLimit(String chid, int limit){
		List<IncidentDetail> newsList = new ArrayList<IncidentDetail>();
		// firstById holds the first (newest) row seen for each news_id, and rewriteById collects
		// the ids that appeared again, keeping that first row as the version to write back.
		Map<String, IncidentDetail> firstById = new HashMap<String, IncidentDetail>();
		Map<String, IncidentDetail> rewriteById = new HashMap<String, IncidentDetail>();
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// limit is concatenated into the SQL rather than bound; a negative value means no
			// upper bound in SQLite.
			Cursor cursor = db.rawQuery("select * from safetynews where account = ? "
					+" and channel_id=? and is_delete is null "
					+" order by push_timestamp desc limit "+limit + " offset 0", 
					new String[]{Constants.account, chid});
			
			// Used as a set of news_id texts already returned; the stored value is ignored.
			Map<String, String> newsIds = new HashMap<String, String>();
		
			
			while(cursor.moveToNext()) {
				IncidentDetail news = new IncidentDetail();
				String channel_id = cursor.getString(cursor.getColumnIndex("channel_id"));
				String news_id = cursor.getString(cursor.getColumnIndex("news_id"));
				String push_timestamp = cursor.getString(cursor.getColumnIndex("push_timestamp"));
				String cp_creator_image_url = cursor.getString(cursor.getColumnIndex("cp_creator_image_url"));
				String cp_org_name = cursor.getString(cursor.getColumnIndex("cp_org_name"));
				String cp_creator = cursor.getString(cursor.getColumnIndex("cp_creator"));
				String cp_creator_url = cursor.getString(cursor.getColumnIndex("cp_creator_url"));
				String subject = cursor.getString(cursor.getColumnIndex("subject"));
				String news_type = cursor.getString(cursor.getColumnIndex("news_type"));
				String preview_image_url = cursor.getString(cursor.getColumnIndex("preview_image_url"));
				String media_video_url = cursor.getString(cursor.getColumnIndex("media_video_url"));
				String media_image_url = cursor.getString(cursor.getColumnIndex("media_image_url"));
				String media_text_url = cursor.getString(cursor.getColumnIndex("media_text_url"));
				String group_id = cursor.getString(cursor.getColumnIndex("group_id"));
				int is_delete = cursor.getInt(cursor.getColumnIndex("is_delete"));
				String json_data = cursor.getString(cursor.getColumnIndex("json_data"));
				AppLog.Logger.log("tomreed", "is_delete="+is_delete);
				if(is_delete == 1){
					continue;
				}
				news.setNotes(json_data);
				news.setTitle(channel_id);
				news.setCategory(news_id);
				news.setCount(push_timestamp);
				news.setStatus(cp_creator_url);
				news.setPhone(cp_org_name);
				news.setReporter(cp_creator_image_url);
				news.setEmail(cp_creator);
				news.setRemark(subject);
				news.setLevel(news_type);
				news.setCode(preview_image_url);
				news.setDescription(media_image_url);
				news.setTime(media_text_url);
				news.setEndTime(group_id);
				news.setLocation(media_video_url);
				
				// A push_timestamp tie between rows keeps the order SQLite yields, which decides
				// which copy counts as first.
				AppLog.Logger.log("tomreed", "getNewsByChannelsID newsid="+news_id+"channelid="+channel_id+"push_timestamp="+push_timestamp);
			
				try {

					JSONObject data = new JSONObject(json_data);
					JSONArray category_array = data.getJSONArray("sponsors");
					List<ContactDetail> items = new ArrayList<ContactDetail>();
					for(int j=0; j<category_array.length(); j++) {
						JSONObject category_data = category_array.getJSONObject(j);
						ContactDetail item = new ContactDetail();
						try {
							item.setTitle(category_data.getString("sponsor_name"));
						} catch (Exception e) {
						}
						
						try {
							item.setPhone(category_data.getString("sponsor_logo_url"));
						} catch (Exception e) {
						}
						try {
							item.setMobile(category_data.getString("sponsor_details_url"));
						} catch (Exception e) {
						}
						items.add(item);
						
					}
					AppLog.Logger.log("tomreed", "sponsors="+items.size());
					news.setItems(items);

					
				} catch (Exception e) {
				}

				// Only the first row seen for each news_id is returned. A later row with the same
				// news_id causes every stored copy for this account and channel to be replaced,
				// after the read, by one row built from the first (newest) row. Because LIMIT is applied before this step, a
				// limit of 10 with two rows sharing a news_id returns 9 items. A null news_id is
				// keyed as the text "null".
				if(newsIds.get(""+news_id) == null){
					newsList.add(news);
					newsIds.put(""+news_id, "");
					firstById.put(""+news_id, news);
				}else{
					// A third or later copy of the same id overwrites the same key with the same
					// first row, so each id is rewritten once.
					rewriteById.put(""+news_id, firstById.get(""+news_id));
				}
				
			}
			cursor.close();
			// Writes start only after the cursor is closed, so deleting rows cannot disturb the
			// read. Each delete and insert commits on its own, with no surrounding transaction.
			for(IncidentDetail kept : rewriteById.values()){
					// duplicate news_id: drop every stored copy and write a single one back
					int result1 = db.delete("safetynews", "channel_id = ? AND account=? AND news_id = ?", new String[]{kept.getTitle(), Constants.account, kept.getCategory()});
					ContentValues values=new ContentValues();
			    	values.put("account", Constants.account);
			    	values.put("channel_id", kept.getTitle());
			    	values.put("news_id", kept.getCategory());
			    	values.put("push_timestamp", kept.getCount());
			    	values.put("cp_creator_image_url", kept.getReporter());
			    	values.put("cp_org_name", kept.getPhone());
			    	values.put("cp_creator", kept.getEmail());
			    	values.put("cp_creator_url", kept.getStatus());
			    	values.put("subject", kept.getRemark());
			    	values.put("news_type", kept.getLevel());
			    	values.put("preview_image_url", kept.getCode());
			    	values.put("media_video_url", kept.getLocation());
			    	values.put("media_image_url", kept.getDescription());
			    	values.put("media_text_url", kept.getTime());
			    	values.put("group_id", kept.getEndTime());
			    	values.put("json_data", kept.getNotes());
			    	
					long insertRsultId = db.insert("safetynews", null, values);
					
					AppLog.DebugLog.log("tomreed", "deleteResult="+result1+"news_id="+kept.getCategory()+"insertRsultId="+insertRsultId);
			}
			db.close();
			AppLog.Logger.log("MessageDao", "queryAll end");
		}
		return newsList;
	
	}
	
	/**
	 * Returns visible rows of the channel whose push_timestamp lies strictly between the two
	 * bounds; a row equal to either bound is excluded. There is no ORDER BY, so the row kept as
	 * first for a news_id is the one SQLite returns first, not necessarily the newest.
	 */
	public List<IncidentDetail> queryByChannelIdAndTimeRange(String chid, String beginTime, String endTime){
		List<IncidentDetail> newsList = new ArrayList<IncidentDetail>();
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			
			// The bounds are bound as strings, so the comparison follows the column's stored type
			// in SQLite.
			Cursor cursor = db.rawQuery("select * from safetynews where account = ? and is_delete is null and channel_id=? "
					+" and push_timestamp > ? and push_timestamp < ?", 
					new String[]{Constants.account, chid, beginTime, endTime});
			
			Map<String, String> newsIds = new HashMap<String, String>();
		
			
			// Rows are deleted and inserted while this cursor is still open over the same table.
			while(cursor.moveToNext()) {
				IncidentDetail news = new IncidentDetail();
				String channel_id = cursor.getString(cursor.getColumnIndex("channel_id"));
				String news_id = cursor.getString(cursor.getColumnIndex("news_id"));
				String push_timestamp = cursor.getString(cursor.getColumnIndex("push_timestamp"));
				String cp_creator_image_url = cursor.getString(cursor.getColumnIndex("cp_creator_image_url"));
				String cp_org_name = cursor.getString(cursor.getColumnIndex("cp_org_name"));
				String cp_creator = cursor.getString(cursor.getColumnIndex("cp_creator"));
				String cp_creator_url = cursor.getString(cursor.getColumnIndex("cp_creator_url"));
				String subject = cursor.getString(cursor.getColumnIndex("subject"));
				String news_type = cursor.getString(cursor.getColumnIndex("news_type"));
				String preview_image_url = cursor.getString(cursor.getColumnIndex("preview_image_url"));
				String media_video_url = cursor.getString(cursor.getColumnIndex("media_video_url"));
				String media_image_url = cursor.getString(cursor.getColumnIndex("media_image_url"));
				String media_text_url = cursor.getString(cursor.getColumnIndex("media_text_url"));
				String group_id = cursor.getString(cursor.getColumnIndex("group_id"));
				String json_data = cursor.getString(cursor.getColumnIndex("json_data"));
				
				news.setNotes(json_data);
				news.setTitle(channel_id);
				news.setCategory(news_id);
				news.setCount(push_timestamp);
				news.setStatus(cp_creator_url);
				news.setPhone(cp_org_name);
				news.setReporter(cp_creator_image_url);
				news.setEmail(cp_creator);
				news.setRemark(subject);
				news.setLevel(news_type);
				news.setCode(preview_image_url);
				news.setDescription(media_image_url);
				news.setTime(media_text_url);
				news.setEndTime(group_id);
				news.setLocation(media_video_url);
				
				try {

					JSONObject data = new JSONObject(json_data);
					JSONArray category_array = data.getJSONArray("sponsors");
					List<ContactDetail> items = new ArrayList<ContactDetail>();
					for(int j=0; j<category_array.length(); j++) {
						JSONObject category_data = category_array.getJSONObject(j);
						ContactDetail item = new ContactDetail();
						try {
							item.setTitle(category_data.getString("sponsor_name"));
						} catch (Exception e) {
						}
						
						try {
							item.setPhone(category_data.getString("sponsor_logo_url"));
						} catch (Exception e) {
						}
						try {
							item.setMobile(category_data.getString("sponsor_details_url"));
						} catch (Exception e) {
						}
						items.add(item);
						
					}
					AppLog.Logger.log("tomreed", "sponsors="+items.size());
					news.setItems(items);

					
				} catch (Exception e) {
				}
				// The first row per news_id is returned, and, unlike queryByChannelIdWithLimit,
				// each repeat rewrites the stored copies as a single row built from the repeat,
				// during the read. A third copy triggers the delete and insert again.
				if(newsIds.get(""+news_id) == null){
					newsList.add(news);
					newsIds.put(""+news_id, "");
					AppLog.DebugLog.log("tomreed", "chongfu news_id="+news_id);
				}else{
					// duplicate news_id: drop every stored copy and write a single one back
					int result1 = db.delete("safetynews", "channel_id = ? AND account=? AND news_id = ?", new String[]{channel_id, Constants.account, news_id});
					ContentValues values=new ContentValues();
			    	values.put("account", Constants.account);
			    	values.put("channel_id", news.getTitle());
			    	values.put("news_id", news.getCategory());
			    	values.put("push_timestamp", news.getCount());
			    	values.put("cp_creator_image_url", news.getReporter());
			    	values.put("cp_org_name", news.getPhone());
			    	values.put("cp_creator", news.getEmail());
			    	values.put("cp_creator_url", news.getStatus());
			    	values.put("subject", news.getRemark());
			    	values.put("news_type", news.getLevel());
			    	values.put("preview_image_url", news.getCode());
			    	values.put("media_video_url", news.getLocation());
			    	values.put("media_image_url", news.getDescription());
			    	values.put("media_text_url", news.getTime());
			    	values.put("group_id", news.getEndTime());
			    	values.put("json_data", news.getNotes());
			    	
			    	
					long insertRsultId = db.insert("safetynews", null, values);
					
					AppLog.DebugLog.log("tomreed", "deleteResult="+result1+"news_id="+news_id+"insertRsultId="+insertRsultId);
				}
				
			}
			cursor.close();
			db.close();
			AppLog.Logger.log("MessageDao", "queryAll end");
		}
		return newsList;
	
	}
	
	/**
	 * Sets each channel's tag in place to the push_timestamp of its newest stored row, or "0" when
	 * it has none. Unlike the reads above, this query does not filter is_delete, so soft-deleted
	 * rows count.
	 */
	public void initSubscribeLastNewsTimes(List<MenuItemConfig> Subscribechannels){
	

		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				
			
			for(int i=0; i<Subscribechannels.size(); i++){
				// The channel id is taken from getTitle, matching how the inserts store
				// channel_id.
				String chid = Subscribechannels.get(i).getTitle();
				// The default is set before the query, so a channel with no rows, or one that
				// throws mid-query, keeps "0".
				Subscribechannels.get(i).setTag("0");
				
				// An exception here ends the whole loop through the outer catch, so later channels
				// keep whatever tag they had before this call.
				Cursor cursor = db.rawQuery("select * from safetynews where account = ? and channel_id=? order by push_timestamp desc limit 1 offset 0", 
						new String[]{Constants.account, chid});
				
				
				
				
				while(cursor.moveToNext()) {
					String push_timestamp = cursor.getString(cursor.getColumnIndex("push_timestamp"));
					Subscribechannels.get(i).setTag(push_timestamp);
					AppLog.Logger.log("MessageDao", "initSubscribeChannelLastNewsTimes="+push_timestamp);
				}
				cursor.close();
			}
			} catch (Exception e) {
			}
			
			// Runs after the loop even when it was cut short, because the catch swallows the
			// exception.
			db.close();
			AppLog.Logger.log("MessageDao", "queryAll end");
		}
	}

}
