/*
 * Caches document categories for the current account (Constants.account) in resourceDocCategory
 * and reads them back as FileNode objects. insertOrUpdateDocCategories updates rows by categoryId
 * and inserts the rest, each carrying its FileNode's requestSeq, and deleteOtherDocCategories then
 * drops the account's rows with any other requestSeq, so only one fetch's categories remain. Each
 * method locks the helper, opens the database and closes it in a finally block; SQL errors are
 * printed and swallowed.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zallania.application.MyApplication;
import com.zallania.jalsatec.entity.FileNode;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class ResourceDocDao {
	
	CrisisDbHelper dbHelper =null;
	public ResourceDocDao(){
		dbHelper = CrisisDbHelper.getInstance(MyApplication.getInstance());
	}
	
	
	public void deleteOtherDocCategories(int requestSeq){
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			// 同步代码
				try {
					// requestSeq is concatenated into the WHERE clause as an integer; rows
					// belonging to other accounts are left untouched.
					db.delete("resourceDocCategory", "account = ? and requestSeq!="+requestSeq,
							new String[] { Constants.account });

				}catch (SQLException sqlEx)
				{
					sqlEx.printStackTrace();
				}
				finally {
					if(db!=null) {
						db.close();
					}
				}

		}

	}
	
	public List<FileNode> getDocCategories() {
		final List<FileNode> result = new ArrayList<FileNode>();
		synchronized (dbHelper) {
			SQLiteDatabase db = null;
			// 同步代码
			try {
				db = dbHelper.getWritableDatabase();
				// Returns the categories sorted case-insensitively by name; on an SQLException it
				// returns whatever was collected before the failure, possibly an empty list.
				Cursor cursor = db.rawQuery(
						"select * from resourceDocCategory where account=? order by LOWER(categoryName) ASC ", new String[] {Constants.account});
				
				
				while (cursor.moveToNext()) {
					String account = cursor.getString(cursor.getColumnIndex("account"));
					long categoryPermission = cursor.getLong(cursor.getColumnIndex("categoryPermission"));
					String categoryName = cursor.getString(cursor.getColumnIndex("categoryName"));
					String categoryId = cursor.getString(cursor.getColumnIndex("categoryId"));
					String categoryDescription = cursor.getString(cursor.getColumnIndex("categoryDescription"));
										
					
					FileNode pInfo = new FileNode();
					pInfo.setCategoryId(categoryId);
					pInfo.setCategoryName(categoryName);
					// The stored permission is read as a long and narrowed to int for FileNode.
					pInfo.setCategoryPermission((int)categoryPermission );
					pInfo.setCategoryDescription(categoryDescription);					

					result.add(pInfo);
					
					
				}
				cursor.close();
				
			}catch (SQLException sqlEx)
			{
				sqlEx.printStackTrace();
			}
			finally {
				if(db!=null) {
					db.close();
				}
			}
			
		}
		return result;
	}

	
	public boolean hasRestrictedDocCategory() {
		boolean   result= false;
		synchronized (dbHelper) {
			SQLiteDatabase db = null;

			// 同步代码
			try {
				db = dbHelper.getWritableDatabase();
				// The result is true when at least one of the account's categories has
				// categoryPermission 2; it stays false when the query fails.
				Cursor cursor = db.rawQuery(
						"select count(categoryId) AS number from resourceDocCategory " +
								"where account=? and categoryPermission=2", new String[] {Constants.account});


				int categoryCount = 0;
				while (cursor.moveToNext()) {

					categoryCount = cursor.getInt(cursor.getColumnIndex("number"));
				}
				cursor.close();
				if (categoryCount > 0)
				{
					result = true;
				}


			}catch (SQLException sqlEx)
			{
				sqlEx.printStackTrace();
			}
			finally {
				if(db!=null) {
					db.close();
				}
			}

		}
		return result;
	}
	
	
	/**
	 * Mutates the caller's list: entries that updated an existing row are removed, so afterwards
	 * it holds only the categories that were inserted.
	 */
	public void insertOrUpdateDocCategories(List<FileNode> categories){
		
		SQLiteDatabase db = null;

		synchronized (dbHelper) { // 同步代码
			
			try {
				
				db = dbHelper.getWritableDatabase();
				int n=0;
				 // 已更新的分类从列表中移除，剩下的再插入
				 while(n<categories.size()){
					 
					 FileNode fileNode=categories.get(n);
					 
					 ContentValues values = new ContentValues();
					 values.put("account", Constants.account);
					 values.put("categoryName", fileNode.getCategoryName());
					 values.put("categoryDescription", fileNode.getCategoryDescription());
					 values.put("categoryId", fileNode.getCategoryId());
					 values.put("requestSeq", fileNode.getRequestSeq());
					 values.put("categoryPermission", fileNode.getCategoryPermission());

					 // The update matches on categoryId alone, without account, so an id already
					 // stored for another account is updated and set to Constants.account instead
					 // of being inserted.
					 int result = db.update("resourceDocCategory", values,
							 "categoryId=?", new String[] { String.valueOf(fileNode.getCategoryId()) });
					 
					 AppLog.Logger.log("cg", "insertOrUpdateDoc result" + result);

					 if (result > 0) {
						 categories.remove(n);
						 // Stepping n back after a removal keeps the index on the element that
						 // shifted into position n: removing index 2 of [a,b,c,d] puts d at 2, and
						 // n-- followed by n++ checks it next.
						 n--;
					 }
					 n++;

				 }

				
				SQLiteStatement insert = db.compileStatement("INSERT into resourceDocCategory (account,categoryName ,categoryDescription ,"
						+ "categoryId ,categoryPermission,requestSeq ) values(?,?,?,?,?,?)");
				
				// Only the inserts run inside this transaction; each update above was already
				// committed on its own.
				db.beginTransaction();
				
				for(int i=0;i<categories.size();i++){
					FileNode fileNode=categories.get(i);
					
					insert.bindString(1, Constants.account);
					insert.bindString(2, fileNode.getCategoryName());
					insert.bindString(3, fileNode.getCategoryDescription());
					insert.bindString(4, fileNode.getCategoryId());
					insert.bindLong(5, fileNode.getCategoryPermission());
					insert.bindLong(6, fileNode.getRequestSeq());
					
					insert.executeInsert();
					
				}
				
				insert.close();
			}catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				if(db!=null)
				{
					// The transaction is committed even when an insert threw, so rows inserted
					// before the failure remain; the inTransaction check skips this when the
					// failure came before beginTransaction.
					if(db.inTransaction())
					{
						db.setTransactionSuccessful();
						db.endTransaction();
					}
					db.close();
				}
			}
			
		}
				
		
	}
	
}
