/*
 * Stores and reads per-item operation records in disaster_operated_table for the current
 * Constants.account, keyed further by role, disaster type, action key and item ID. Each method
 * locks the helper, opens a writable database, runs one statement or loop, and closes the
 * database, so calls on the same helper run one at a time. Records travel as DeviceInfo objects
 * whose fields are reused: name holds the comment, model the edit info, updateTime the date, brand
 * the selected-items JSON, os the item ID and ip the lowercased role. Writes try an insert first
 * and fall back to an update of the same key.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import logging.DebugLog;
import logging.Logger;

import com.zallania.application.MyApplication;
import com.zallania.jalsatec.entity.DeviceInfo;
import com.zallania.jalsatec.utils.Constants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DisasterOperatedDao {

    /**
     * Set once in the constructor; it supplies the database and is the monitor every method here
     * synchronizes on.
     */
    private CrisisDbHelper dbHelper;

    public DisasterOperatedDao() {
        dbHelper = CrisisDbHelper.getInstance(MyApplication.getInstance());
    }

    /**
     * Removes every record of the current account whatever its role, disaster type or action;
     * exceptions are caught and dropped, so the caller gets no result or signal.
     */
    public void deleteAllOperated() {
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                String sql = "delete from disaster_operated_table where account = ?";
                db.execSQL(sql, new Object[]{Constants.account});
            } catch (Exception e) {

            } finally {
                // The null check covers getWritableDatabase throwing before db is assigned.
                if (db != null)
                    db.close();
            }
        }
    }

    public void deleteOperated(String role, String disasterType, String actionKey) {// 删除和某个角色的某次演练所有操作
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                String sql = "delete from disaster_operated_table where account = ? and role=? and disasterType=? and actionKey=?";
                // Role is lowercased because the write methods store it lowercased, so a role
                // passed as "ABC" matches rows saved as "abc".
                db.execSQL(sql, new Object[]{Constants.account, role.toLowerCase(), disasterType, actionKey});
            } catch (Exception e) {

            } finally {
                if (db != null)
                    db.close();
            }
        }
    }

    /**
     * Clears one role's records across all disaster types and actions of the current account.
     */
    public void deleteOperatedByRole(String role) {
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                String sql = "delete from disaster_operated_table where account = ? and role=?";
                db.execSQL(sql, new Object[]{Constants.account, role.toLowerCase()});
            } catch (Exception e) {

            } finally {
                if (db != null)
                    db.close();
            }
        }
    }

    /**
     * Narrowest delete: removes only the record matching all five key columns.
     */
    public void deleteOperatedItem(String role, String disasterType, String actionKey, String itemID) {
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                String sql = "delete from disaster_operated_table where account = ? and role=? and disasterType=?  and actionKey=? and itemID=?";
                db.execSQL(sql, new Object[]{Constants.account, role.toLowerCase(), disasterType, actionKey, itemID});
            } catch (Exception e) {

            } finally {
                if (db != null)
                    db.close();
            }
        }
    }

    /**
     * Builds a map from item ID to the saved record for one role, disaster type and action; an
     * empty map means nothing was saved for that combination.
     */
    public Map<String, DeviceInfo> queryOperatedMap(String role, String disasterType, String actionKey) {
        Map<String, DeviceInfo> operatedMap = new HashMap<>();

        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            Cursor cursor = db.rawQuery("select * from disaster_operated_table where account = ?   and role=? and disasterType=? and actionKey=? ",
                    new String[]{Constants.account, role.toLowerCase(), disasterType, actionKey});

            // If two rows share an itemID, the one read later replaces the earlier one in the map.
            while (cursor.moveToNext()) {
                String editInfo = cursor.getString(cursor
                        .getColumnIndex("editInfo"));
                String comment = cursor.getString(cursor
                        .getColumnIndex("comment"));
                long date = cursor.getLong(cursor
                        .getColumnIndex("date"));
                String selectedItemsJson = cursor.getString(cursor
                        .getColumnIndex("selectedItemsJson"));
                String itemID = cursor.getString(cursor
                        .getColumnIndex("itemID"));
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.setName(comment);
                deviceInfo.setModel(editInfo);
                deviceInfo.setUpdateTime(date);
                deviceInfo.setBrand(selectedItemsJson);//这里保存json
                // ip is filled from the role argument rather than a column, lowercased to match
                // what the writes store.
                deviceInfo.setIp(role.toLowerCase());
                deviceInfo.setOs(itemID);
                operatedMap.put(itemID, deviceInfo);
            }

            cursor.close();
            db.close();
            Logger.log("MessageDao", "queryAll end");
            return operatedMap;
        }
    }

    public DeviceInfo queryOperatedItem(String role, String disasterType, String actionKey, String itemID) {//查找chekList中的某一条保存的数据
        // Stays null when no row matches, which is how a caller can tell the item was never saved.
        DeviceInfo deviceInfo = null;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            Cursor cursor = db.rawQuery("select * from disaster_operated_table where account = ?   and role=? and disasterType=? and actionKey=? and itemID=?",
                    new String[]{Constants.account, role.toLowerCase(), disasterType, actionKey, itemID});

            // A loop rather than a single move: if several rows matched, the last one read is
            // returned.
            while (cursor.moveToNext()) {
                String comment = cursor.getString(cursor
                        .getColumnIndex("comment"));
                long date = cursor.getLong(cursor
                        .getColumnIndex("date"));
                String editInfo = cursor.getString(cursor
                        .getColumnIndex("editInfo"));
                String selectedItemsJson = cursor.getString(cursor
                        .getColumnIndex("selectedItemsJson"));

                deviceInfo = new DeviceInfo();
                deviceInfo.setName(comment);
                deviceInfo.setModel(editInfo);
                deviceInfo.setUpdateTime(date);
                deviceInfo.setBrand(selectedItemsJson);//这里保存json
                deviceInfo.setIp(role.toLowerCase());
                // os takes the itemID argument, which equals the stored column because the query
                // filters on it.
                deviceInfo.setOs(itemID);
            }

            cursor.close();
            db.close();
            Logger.log("MessageDao", "queryAll end");
            return deviceInfo;
        }
    }

    /**
     * Upserts one record: the key columns come from the arguments plus deviceInfo.getOs() as
     * itemID, and the payload from the same DeviceInfo getters the query methods fill.
     */
    public void updateOrAddOperatedItem(String role, String disasterType, String actionKey, DeviceInfo deviceInfo) {
        try {
            synchronized (dbHelper) {
                SQLiteDatabase db = null;
                try {
                    db = dbHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("account", Constants.account);
                    values.put("role", role.toLowerCase());
                    values.put("actionKey", actionKey);
                    values.put("itemID", deviceInfo.getOs());
                    values.put("comment", deviceInfo.getName());
                    values.put("date", deviceInfo.getUpdateTime());
                    values.put("disasterType", disasterType);
                    values.put("editInfo", deviceInfo.getModel());
                    values.put("selectedItemsJson", deviceInfo.getBrand());
                    long id = db.insert("disaster_operated_table", null, values);
                    // SQLiteDatabase.insert returns -1 when the insert fails; the same values are
                    // then written over the row matching all five key columns.
                    if (id < 0) {
                        // 说明已经该条数据已经存在，需要更新
                        db.update("disaster_operated_table",
                                values,
                                "account=? and role=? and disasterType=? and actionKey=? and itemID=?",
                                new String[]{Constants.account, role.toLowerCase(), disasterType, actionKey, deviceInfo.getOs()});
                    }
                    // The logged id is the insert result, so it reads -1 whenever the update path
                    // ran.
                    Logger.log("alexkern", "updateOrAddDisasterChecklistItemByID id="
                            + id);
                } catch (Exception e) {
                    DebugLog.d("alexkern",
                            "updateOrAddDisasterChecklistItemByID error1=" + e.toString());
                } finally {
                    if (db != null)
                        db.close();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Batch form of updateOrAddOperatedItem on one open database; with no transaction, an
     * exception stops the loop, leaving earlier items written and later ones skipped.
     */
    public void updateOrAddOperatedItems(String role, String disasterType, String actionKey, List<DeviceInfo> deviceInfos) {
        try {
            synchronized (dbHelper) {
                SQLiteDatabase db = null;
                try {
                    db = dbHelper.getWritableDatabase();
                    // An empty list opens and closes the database without writing anything.
                    for (int i = 0; i < deviceInfos.size(); i++) {
                        DeviceInfo deviceInfo = deviceInfos.get(i);
                        ContentValues values = new ContentValues();
                        values.put("account", Constants.account);
                        values.put("role", role.toLowerCase());
                        values.put("actionKey", actionKey);
                        values.put("itemID", deviceInfo.getOs());
                        values.put("comment", deviceInfo.getName());
                        values.put("date", deviceInfo.getUpdateTime());
                        values.put("disasterType", disasterType);
                        values.put("editInfo", deviceInfo.getModel());
                        values.put("selectedItemsJson", deviceInfo.getBrand());
                        long id = db.insert("disaster_operated_table", null, values);
                        if (id < 0) {
                            // 说明已经该条数据已经存在，需要更新
                            db.update("disaster_operated_table",
                                    values,
                                    "account=? and role=? and disasterType=? and actionKey=? and itemID=?",
                                    new String[]{Constants.account, role.toLowerCase(), disasterType, actionKey, deviceInfo.getOs()});
                        }
                        Logger.log("alexkern", "updateOrAddDisasterChecklistItemByID id="
                                + id);
                    }
                } catch (Exception e) {
                    DebugLog.d("alexkern",
                            "updateOrAddDisasterChecklistItemByID error1=" + e.toString());
                } finally {
                    if (db != null)
                        db.close();
                }
            }
        } catch (Exception e) {
        }
    }
}
