/*
 * Stores and reads the current account's map records in the resourceMap SQLite table and turns
 * each row into a CategoryNode. Every method locks on the shared CrisisDbHelper, opens the
 * writable database and closes it again in a finally block, so calls from different threads run
 * one at a time. Reads return flat lists, lists grouped by building, or the maps whose files still
 * have to be fetched. insertOrUpdateMaps stamps each row with a requestSeq, and
 * deleteByRequestSeqNot then removes the account's rows that carry any other value.
 * updateMapFileTimestamp and clearDownFileTimestamps set the downFileTimestamp that
 * getAllUnDownMaps compares against each map's timestamp.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zallania.application.MyApplication;
import com.zallania.jalsatec.entity.CategoryNode;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.zallania.android.mobile_emergency.app.db.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each row is carried in a CategoryNode whose general fields hold map data: label is buildingId,
 * code is buildingName, sortKey is mapId, name is mapName, count is mapType, parentId is the map
 * timestamp and total is downFileTimestamp.
 */
public class ResourceMapDao {
	/**
	 * Single helper from CrisisDbHelper.getInstance; it is also the lock object for every method
	 * here.
	 */
	CrisisDbHelper dbHelper;
	public ResourceMapDao() {
		dbHelper = CrisisDbHelper.getInstance(MyApplication.getInstance());
	}

	/**
	 * Closes the shared helper itself, not just one database handle, so it affects every other
	 * user of that instance.
	 */
	public void close() {
		dbHelper.close();
	}
	/**
	 * Setting every downFileTimestamp of the account to 0 makes getAllUnDownMaps treat all of the
	 * account's maps as needing a download, because its skip test requires a non-zero value.
	 */
	public void clearDownFileTimestamps(){
		synchronized (dbHelper) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("downFileTimestamp", 0);
				db.update("resourceMap", values, "account=?", new String[]{Constants.account});
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}
	/**
	 * Removes the account's rows whose requestSeq differs from the given one. For example, after
	 * insertOrUpdateMaps has written requestSeq 7 on every map in a batch, calling this with 7
	 * drops the maps that were not in that batch.
	 */
	public void deleteByRequestSeqNot(int requestSeq){
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				// requestSeq is an int and is concatenated straight into the where clause; only
				// the account is bound as an argument.
				db.delete("resourceMap", "account = ? and requestSeq!="+requestSeq, new String[]{Constants.account});
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}
	/**
	 * 获取所有地图
	 */
	public List<CategoryNode> getAllMaps(){
		// The result is never null: if the query throws, the SQLException is printed and the rows
		// read before the failure are returned.
		List<CategoryNode> maps = new ArrayList<CategoryNode>();
		synchronized(dbHelper){
			SQLiteDatabase db = null;
			try{
				db = dbHelper.getWritableDatabase();
				Cursor cursor = db.query("resourceMap",
						new String[] {"account","mapId", "mapName", "mapType",
						"timestamp", "downFileTimestamp","buildingId","buildingName"},
						"account = ?", new String[]{Constants.account}, null, null, null);
				while (cursor.moveToNext()){
					String account = cursor.getString(cursor.getColumnIndex("account"));
					long mapId = cursor.getLong(cursor.getColumnIndex("mapId"));
					String mapName = cursor.getString(cursor.getColumnIndex("mapName"));
					int mapType = cursor.getInt(cursor.getColumnIndex("mapType"));
					long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
					long downFileTimestamp = cursor.getLong(cursor.getColumnIndex("downFileTimestamp"));
					String buildingId = cursor.getString(cursor.getColumnIndex("buildingId"));
					String buildingName = cursor.getString(cursor.getColumnIndex("buildingName"));
					// Same column-to-field mapping as in the other read methods; the account
					// column is read but is not stored on the node.
					CategoryNode childCategory = new CategoryNode();
					childCategory.setLabel(buildingId);
					childCategory.setCode(buildingName);
					childCategory.setSortKey(mapId);
					childCategory.setName(mapName);
					childCategory.setCount(mapType);
					childCategory.setParentId(timestamp);
					childCategory.setTotal(downFileTimestamp);
					maps.add(childCategory);
				}
				cursor.close();
			}catch(SQLException e){
				e.printStackTrace();
			}finally{
				if(db != null){
					db.close();
				}
			}	
		}
		// Sorted outside the lock, since only the local list is touched from here on.
		Collections.sort(maps, SortUtils.mapBuildingNameSort);
		return maps;
	}
	/**
	 * Returns the account's maps whose file still has to be fetched and, as a side effect, refills
	 * Constants.needDownResourceMapFiles with one JSON entry for each of them.
	 */
	public List<CategoryNode> getAllUnDownMaps(){
		List<CategoryNode> maps = new ArrayList<CategoryNode>();
		synchronized(dbHelper){
			SQLiteDatabase db = null;
			try{
				db = dbHelper.getWritableDatabase();
				Cursor cursor = db.rawQuery("select * from resourceMap where  account=?", new String[]{Constants.account});
				while (cursor.moveToNext()){
					long mapId = cursor.getLong(cursor.getColumnIndex("mapId"));
					String mapName = cursor.getString(cursor.getColumnIndex("mapName"));
					int mapType = cursor.getInt(cursor.getColumnIndex("mapType"));
					long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
					long downFileTimestamp = cursor.getLong(cursor.getColumnIndex("downFileTimestamp"));
					String buildingId = cursor.getString(cursor.getColumnIndex("buildingId"));
					String buildingName = cursor.getString(cursor.getColumnIndex("buildingName"));
					CategoryNode childCategory = new CategoryNode();
					childCategory.setLabel(buildingId);
					childCategory.setCode(buildingName);
					childCategory.setSortKey(mapId);
					childCategory.setName(mapName);
					childCategory.setCount(mapType);
					childCategory.setParentId(timestamp);
					childCategory.setTotal(downFileTimestamp);
					maps.add(childCategory);
					AppLog.log("cg","getAllUnDownMaps downFileTimestamp="+downFileTimestamp+" timestamp="+timestamp);
				}
				cursor.close();
			}catch(SQLException e){
				e.printStackTrace();
			}finally{
				if(db != null){
					db.close();
				}
			}	
		}
		// The shared map is emptied first, so afterwards it holds only the entries added by this
		// call.
		Constants.needDownResourceMapFiles.clear();
		for(int i=0;i<maps.size();i++){
			String suffer="";
			String mapName = maps.get(i).getName();
			// The suffix runs from the last dot, dot included; a name without a dot gives an empty
			// suffix.
			if(mapName.indexOf(".")>=0){
				suffer = mapName.substring(mapName.lastIndexOf("."));
			}
			// Local file name is mapId plus that suffix, for example mapId 42 with mapName
			// "floor1.png" gives "42.png".
			String mapPath_ = maps.get(i).getSortKey()+""+suffer;
			String mapPath = MyApplication.getInstance().getFilesDir().getAbsolutePath() +"/map/"+Constants.shortNum+"/"+mapPath_;
			// mapType 2 maps are looked for under mbtilesMap; every other type is looked for under
			// map, both inside the app files directory and the shortNum folder.
			if(maps.get(i).getCount() == 2){
				mapPath = MyApplication.getInstance().getFilesDir().getAbsolutePath() +"/mbtilesMap/"+Constants.shortNum+"/"+mapPath_;
			}

			File file = new File(mapPath);
			AppLog.log("cg","getAllUnDownMaps put mapId="+maps.get(i).getSortKey()+" getDownFileTimestamp="+maps.get(i).getTotal()+" file="+file.exists()+" path="+file.getAbsolutePath());
			// A map is skipped only when its downloaded timestamp is non-zero, equals the current
			// map timestamp, and the file is present. Example: timestamp 500 and downFileTimestamp
			// 500 with the file on disk is skipped, while downFileTimestamp 400, or a missing
			// file, keeps it.
			if(maps.get(i).getTotal() != 0 && maps.get(i).getTotal() == maps.get(i).getParentId() && file.exists()){
				maps.remove(i);
				// Stepping the index back after remove makes the loop look at the element that
				// moved into position i.
				i = i - 1;
			} else {
				try{
					JSONObject object = new JSONObject();
					object.put("mapName", maps.get(i).getName());
					object.put("timestamp", maps.get(i).getParentId());
					object.put("mapId", maps.get(i).getSortKey());
					object.put("mapType", maps.get(i).getCount());
					String jsonStr = object.toString();
					// Keyed by the mapId as a string, holding mapName, timestamp, mapId and
					// mapType as a JSON string. A JSONException only skips this map's entry; the
					// map stays in the returned list.
					Constants.needDownResourceMapFiles.put(""+maps.get(i).getSortKey(), jsonStr);
					AppLog.log("cg","getAllUnDownMaps put mapId="+maps.get(i).getSortKey()+" jsonStr="+jsonStr);
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		}
		AppLog.log("cg","getAllUnDownMaps size="+maps.size());
		return maps;
	}
	/**
	 * Builds one parent node for each buildingId and attaches that building's maps as children,
	 * leaving out mapType 2, which getMbtilesMapsGroupedByBuilding handles.
	 */
	public List<CategoryNode> getAllMapsGroupedByBuilding(){
		List<CategoryNode> categoryNodes = new ArrayList<CategoryNode>();
		// Keyed by ""+buildingId, so rows with a null buildingId all fall into one group under the
		// key "null".
		Map<String,CategoryNode> map = new HashMap<String,CategoryNode>();
		synchronized(dbHelper){
			SQLiteDatabase db = null;
			try{
				db = dbHelper.getWritableDatabase();
				Cursor cursor = db.query("resourceMap",
						new String[] {"account","mapId", "mapName", "mapType",
						"timestamp", "downFileTimestamp","buildingId","buildingName"},
						"account = ? and mapType!=2", new String[]{Constants.account}, null, null, null);
				while (cursor.moveToNext()){
					String account = cursor.getString(cursor.getColumnIndex("account"));
					long mapId = cursor.getLong(cursor.getColumnIndex("mapId"));
					String mapName = cursor.getString(cursor.getColumnIndex("mapName"));
					int mapType = cursor.getInt(cursor.getColumnIndex("mapType"));
					long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
					long downFileTimestamp = cursor.getLong(cursor.getColumnIndex("downFileTimestamp"));
					String buildingId = cursor.getString(cursor.getColumnIndex("buildingId"));
					String buildingName = cursor.getString(cursor.getColumnIndex("buildingName"));
					String suffer="";
					if(mapName.indexOf(".")>=0){
						suffer = mapName.substring(mapName.lastIndexOf("."));
					}

					// The first row seen for a building creates its parent, so the parent's
					// buildingName comes from whichever row the cursor returns first.
					if(map.get(""+buildingId) == null){
						CategoryNode parentCategory = new CategoryNode();
						parentCategory.setLabel(buildingId);
						parentCategory.setCode(buildingName);
						map.put(buildingId+"", parentCategory);
					}
					CategoryNode childCategory = new CategoryNode();
					childCategory.setLabel(buildingId);
					childCategory.setCode(buildingName);
					childCategory.setSortKey(mapId);
					childCategory.setName(mapName);
					childCategory.setCount(mapType);
					childCategory.setParentId(timestamp);
					childCategory.setTotal(downFileTimestamp);
					map.get(""+buildingId).getChildren().add(childCategory);
				}
				cursor.close();
			}catch(SQLException e){
				e.printStackTrace();
			}finally{
				if(db != null){
					db.close();
				}
			}	
		}
		// Parents are marked enabled, children are sorted with resourceMapSort, and the groups are
		// then sorted with mapBuildingNameSort, because HashMap iteration order is arbitrary.
		for( String key : map.keySet()){
			CategoryNode categoryNode = map.get(key);
			categoryNode.setEnabled(true);
			Collections.sort(categoryNode.getChildren(), SortUtils.resourceMapSort);
			categoryNodes.add(categoryNode);
		}
		Collections.sort(categoryNodes, SortUtils.mapBuildingNameSort);
		return categoryNodes;
	}
	/**
	 * Returns null when the account has no row with this mapId; mapId is concatenated into the
	 * where clause.
	 */
	public CategoryNode getMapById(long mapId){
		CategoryNode categoryNode = null;
		synchronized(dbHelper){
			SQLiteDatabase db = null;
			try{
				db = dbHelper.getWritableDatabase();
				Cursor cursor = db.query("resourceMap",
						new String[] {"account", "mapId", "mapName", "mapType",
						"timestamp", "downFileTimestamp","buildingId","buildingName"},
						"account = ? and mapId="+mapId, new String[]{Constants.account}, null, null, null);
				// If several rows match, each one replaces the node, so the last row read is
				// returned.
				while (cursor.moveToNext()){
					String account = cursor.getString(cursor.getColumnIndex("account"));
					String mapName = cursor.getString(cursor.getColumnIndex("mapName"));
					int mapType = cursor.getInt(cursor.getColumnIndex("mapType"));
					long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
					long downFileTimestamp = cursor.getLong(cursor.getColumnIndex("downFileTimestamp"));
					String buildingId = cursor.getString(cursor.getColumnIndex("buildingId"));
					String buildingName = cursor.getString(cursor.getColumnIndex("buildingName"));
					categoryNode = new CategoryNode();
					categoryNode.setLabel(buildingId);
					categoryNode.setCode(buildingName);
					categoryNode.setSortKey(mapId);
					categoryNode.setName(mapName);
					categoryNode.setCount(mapType);
					categoryNode.setParentId(timestamp);
					categoryNode.setTotal(downFileTimestamp);
				}
				cursor.close();
			}catch(SQLException e){
				e.printStackTrace();
			}finally{
				if(db != null){
					db.close();
				}
			}	
		}
		return categoryNode;
	}
	/**
	 * Same grouping as getAllMapsGroupedByBuilding but only for mapType 2 rows, and the parent
	 * nodes are not marked enabled here.
	 */
	public List<CategoryNode> getMbtilesMapsGroupedByBuilding(){
		List<CategoryNode> categoryNodes = new ArrayList<CategoryNode>();
		Map<String,CategoryNode> map = new HashMap<String,CategoryNode>();
		synchronized(dbHelper){
			SQLiteDatabase db = null;
			try{
				db = dbHelper.getWritableDatabase();
				Cursor cursor = db.query("resourceMap",
						new String[] {"account","mapId", "mapName", "mapType",
						"timestamp", "downFileTimestamp","buildingId","buildingName"},
						"account = ? and mapType=2", new String[]{Constants.account}, null, null, null);
				while (cursor.moveToNext()){
					String account = cursor.getString(cursor.getColumnIndex("account"));
					long mapId = cursor.getLong(cursor.getColumnIndex("mapId"));
					String mapName = cursor.getString(cursor.getColumnIndex("mapName"));
					int mapType = cursor.getInt(cursor.getColumnIndex("mapType"));
					long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
					long downFileTimestamp = cursor.getLong(cursor.getColumnIndex("downFileTimestamp"));
					String buildingId = cursor.getString(cursor.getColumnIndex("buildingId"));
					String buildingName = cursor.getString(cursor.getColumnIndex("buildingName"));
					String suffer="";
					if(mapName.indexOf(".")>=0){
						suffer = mapName.substring(mapName.lastIndexOf("."));
					}
					
					if(map.get(""+buildingId) == null){
						CategoryNode parentCategory = new CategoryNode();
						parentCategory.setLabel(buildingId);
						parentCategory.setCode(buildingName);
						map.put(buildingId+"", parentCategory);
					}
					CategoryNode childCategory = new CategoryNode();
					childCategory.setLabel(buildingId);
					childCategory.setCode(buildingName);
					childCategory.setSortKey(mapId);
					childCategory.setName(mapName);
					childCategory.setCount(mapType);
					childCategory.setParentId(timestamp);
					childCategory.setTotal(downFileTimestamp);
					map.get(""+buildingId).getChildren().add(childCategory);
				}
				cursor.close();
			}catch(SQLException e){
				e.printStackTrace();
			}finally{
				if(db != null){
					db.close();
				}
			}	
		}
		for( String key : map.keySet()){
			CategoryNode categoryNode = map.get(key);
			Collections.sort(categoryNode.getChildren(), SortUtils.resourceMapSort);
			categoryNodes.add(categoryNode);
		}
		Collections.sort(categoryNodes, SortUtils.mapBuildingNameSort);
		return categoryNodes;
	}
	/**
	 * Writes the given maps in two passes, updating rows that already exist and then inserting the
	 * rest. The caller's list is changed in place: entries that were updated are removed from it,
	 * so afterwards it holds only the maps that were sent to the insert.
	 */
	public void insertOrUpdateMaps(List<CategoryNode> maps){
		synchronized (dbHelper) {
			SQLiteDatabase db=null;
			SQLiteStatement statement=null;
			try{
				db = dbHelper.getWritableDatabase();
				for(int i=0;i<maps.size();i++){
					CategoryNode map = maps.get(i);
					ContentValues values = new ContentValues();
					values.put("account", Constants.account);
					values.put("mapName", map.getName());
					values.put("mapType", map.getCount());
					values.put("timestamp", map.getParentId());
					values.put("buildingId", map.getLabel());
					values.put("buildingName", map.getCode());
					values.put("requestSeq", map.getRequestSeq());
					// Matches on mapId alone and leaves the stored mapId and downFileTimestamp as
					// they are; a result above 0 means an existing row was rewritten.
					int result = db.update("resourceMap", values, "mapId="+map.getSortKey(), null);
					AppLog.log("cg","insertOrUpdateMaps result"+result);
					// Removing the entry and stepping i back keeps the next element from being
					// skipped, and keeps that map out of the insert pass.
					if (result > 0) {
						maps.remove(i);
						i=i-1;
						continue;
					}
				}
				// Column order here must match the bind indexes below: 1 account, 2 mapId, 3
				// mapName, 4 mapType, 5 timestamp, 6 buildingId, 7 buildingName, 8 requestSeq;
				// downFileTimestamp is left out of the column list.
				statement =db.compileStatement("INSERT into resourceMap (account,mapId  ,mapName ,mapType ,timestamp  ,buildingId ,buildingName,requestSeq  ) values(?,?,?,?,?,?,?,?)");
				// Only the inserts run inside the transaction; the updates above were already
				// applied one statement at a time.
				db.beginTransaction();// 手动设置开始事务
				for(int i=0;i<maps.size();i++){
					CategoryNode map = maps.get(i);
					statement.bindString(1, Constants.account);
					statement.bindLong(2, map.getSortKey());
					statement.bindString(3, map.getName());
					statement.bindLong(4, map.getCount());
					statement.bindLong(5, map.getParentId());
					statement.bindString(6, map.getLabel());
					statement.bindString(7, map.getCode());
					statement.bindLong(8, map.getRequestSeq());
					AppLog.log("cg","insertOrUpdateMaps getMapId="+map.getSortKey());
					statement.executeInsert();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(statement!=null){
					statement.close();
				}
				if(db!=null){
					// Whenever a transaction is open, the finally block marks it successful before
					// ending it, so inserts that ran before an exception are kept.
					if(db.inTransaction()){
						db.setTransactionSuccessful();
						db.endTransaction();// 处理完成
					}
					db.close();
				}
			}
		}
		AppLog.log("cg","insertOrUpdateMaps size="+maps.size());
	}
	/**
	 * Records the file timestamp of a finished download. When it equals the map's timestamp and
	 * the file exists, getAllUnDownMaps stops returning that map.
	 */
	public void updateMapFileTimestamp(long mapId, long downFileTimestamp) {
		synchronized (dbHelper) {
			SQLiteDatabase db = null;
			try {
				AppLog.log("cg","updateMapFileTimestamp downFileTimestamp="+downFileTimestamp+" mapId="+mapId);
				db = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("downFileTimestamp", downFileTimestamp);
				// mapId is concatenated into the where clause while the account is bound, so only
				// this account's row changes.
				db.update("resourceMap", values, "mapId="+mapId+" and account=?", new String[]{Constants.account});
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}
}
