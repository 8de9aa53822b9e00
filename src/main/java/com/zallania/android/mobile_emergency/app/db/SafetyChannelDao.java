/*
 * Persists the current account's safety channel list in the safety_channels table, carrying each
 * row in a MenuItemConfig whose general-purpose fields hold channel columns (title holds
 * channel_id, badge holds update_time, and the rest as mapped in insertChannel). Every method
 * synchronizes on the helper from CrisisDbHelper.getInstance and opens a writable database inside
 * that lock. Reads return only rows whose is_delete is 0, while writes insert one or many rows or
 * update one row by account and channel ID. Deletes and inserts hand SQLite's row counts or row
 * IDs back to the caller.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import logging.DebugLog;
import logging.Logger;

import com.zallania.application.MyApplication;
import com.zallania.jalsatec.entity.MenuItemConfig;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class SafetyChannelDao {

    /**
     * Set once in the constructor; it is both the database source and the lock all methods share.
     */
    private CrisisDbHelper dbHelper;

    public SafetyChannelDao() {
        dbHelper = CrisisDbHelper.getInstance(MyApplication.getInstance());
    }

    public boolean hasChannel(MenuItemConfig menuConfigList) {// 查询是否该帐号是否有频道
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The title is joined with an empty string, so a null title is bound as the text
            // "null" rather than as a null argument.
            Cursor cursor = db.query(
                    "safety_channels",
                    null,
                    "account=? AND channel_id=?", new String[]{Constants.account,
                            menuConfigList.getTitle() + ""}, null, null,
                    null);
            // On a fresh cursor moveToNext is true exactly when at least one row matched; unlike
            // queryAllChannels there is no is_delete filter, so a row marked deleted still counts.
            boolean result = cursor.moveToNext();
            cursor.close();
            db.close();
            return result;
        }
    }

    /**
     * Returns the number of rows deleted for the current account, or 0 when the delete throws.
     */
    public int deleteAllChannels() {
        int flag = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                flag = db.delete("safety_channels",
                        "account=?",
                        new String[]{Constants.account});
                db.close();
            } catch (Exception e) {
            }
        }
        return flag;
    }

    public int deleteChannel(String channelId) {
        int flag = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                // channelId + "" turns a null ID into the string "null", which only matches a row
                // stored under that exact text.
                flag = db.delete("safety_channels",
                        "channel_id = ? AND account=?",
                        new String[]{channelId + "", Constants.account});
                db.close();
            } catch (Exception e) {
            }
        }
        return flag;
    }

    /**
     * Returns the current account's channels whose is_delete is 0, in the table's default order,
     * each column read as a string into a MenuItemConfig field.
     */
    public List<MenuItemConfig> queryAllChannels() {
        List<MenuItemConfig> resultList = new ArrayList<>();
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            Cursor cursor = db.rawQuery("select * from safety_channels where account = ? and is_delete=0",
                    new String[]{Constants.account});

            while (cursor.moveToNext()) {
                MenuItemConfig menuItemConfig = new MenuItemConfig();
                // The account value is read but never copied into the result item.
                String account = cursor.getString(cursor
                        .getColumnIndex("account"));// 用户名
                String channel_id = cursor.getString(cursor
                        .getColumnIndex("channel_id"));
                String update_time = cursor
                        .getString(cursor
                                .getColumnIndex("update_time"));
                String subject = cursor.getString(cursor
                        .getColumnIndex("subject"));
                String script = cursor.getString(cursor
                        .getColumnIndex("script"));
                String image_preview_url = cursor
                        .getString(cursor
                                .getColumnIndex("image_preview_url"));
                String video_url = cursor.getString(cursor
                        .getColumnIndex("video_url"));
                String video_preview_image = cursor
                        .getString(cursor
                                .getColumnIndex("video_preview_image"));
                String content_url = cursor.getString(cursor
                        .getColumnIndex("content_url"));
                String is_delete = cursor.getString(cursor
                        .getColumnIndex("is_delete"));
                String is_enable_subscribe = cursor
                        .getString(cursor
                                .getColumnIndex("is_enable_subscribe"));
                menuItemConfig.setTitle(channel_id);
                menuItemConfig.setBadge(update_time);
                menuItemConfig.setSummary(subject);
                menuItemConfig.setLabel(script);
                menuItemConfig.setContent(image_preview_url);
                menuItemConfig.setHint(video_url);
                menuItemConfig.setUrl(content_url);
                menuItemConfig.setNote(video_preview_image);
                // count receives is_delete, which given the where clause reflects a stored 0.
                menuItemConfig.setCount(is_delete);
                menuItemConfig.setPosition(is_enable_subscribe);
                resultList.add(menuItemConfig);
            }
            cursor.close();
            db.close();
            Logger.log("MessageDao", "queryAll end");
            return resultList;
        }
    }

    /**
     * Returns the new row ID, -1 when SQLiteDatabase.insert reports failure, or 0 when an
     * exception stops the insert.
     */
    public long insertChannel(MenuItemConfig menuConfigList) {
        long id = 0;
        try {
            synchronized (dbHelper) {
                SQLiteDatabase db = null;
                try {
                    db = dbHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    // Field to column mapping: title to channel_id, badge to update_time, summary
                    // to subject, label to script, content to image_preview_url, hint to
                    // video_url, note to video_preview_image, url to content_url, count to
                    // is_delete, position to is_enable_subscribe.
                    values.put("account",
                            Constants.account);
                    values.put(
                            "channel_id",
                            menuConfigList.getTitle());
                    values.put(
                            "update_time",
                            menuConfigList.getBadge());
                    values.put(
                            "subject",
                            menuConfigList.getSummary());
                    values.put(
                            "script",
                            menuConfigList.getLabel());
                    values.put(
                            "image_preview_url",
                            menuConfigList.getContent());
                    values.put(
                            "video_url", menuConfigList.getHint()
                    );
                    values.put(
                            "video_preview_image",
                            menuConfigList.getNote()
                    );
                    values.put(
                            "content_url",
                            menuConfigList.getUrl());
                    values.put(
                            "is_delete",
                            menuConfigList.getCount());
                    values.put("is_enable_subscribe",
                            menuConfigList.getPosition());
                    // No conflict handling here, so whether a second insert of the same channel
                    // adds a row or fails depends on the table's constraints.
                    id = db.insert(
                            "safety_channels", null,
                            values);
                } catch (Exception e) {
                    DebugLog.d("alexkern", "insertMessage2 error1=" + e.toString());
                } finally {
                    if (db != null)
                        db.close();
                }
            }
        } catch (Exception e) {
            // The outer catch logs anything thrown outside the inner try, such as while waiting on
            // the lock, with its own message suffix.
            DebugLog.d("alexkern", "insertMessage2 error2=" + e.toString());
        }

        return id;
    }

    /**
     * Inserts each item with the same column mapping as insertChannel; with an empty list nothing
     * is written and 0 is returned.
     */
    public long insertChannels(List<MenuItemConfig> menuConfigLists) {
        long id = 0;
        try {
            synchronized (dbHelper) {
                SQLiteDatabase db = null;
                try {
                    db = dbHelper.getWritableDatabase();
                    for (int i = 0; i < menuConfigLists.size(); i++) {
                        MenuItemConfig menuItemConfig = menuConfigLists.get(i);
                        ContentValues values = new ContentValues();
                        values.put("account", Constants.account);
                        values.put("channel_id", menuItemConfig.getTitle());
                        values.put("update_time", menuItemConfig.getBadge());
                        values.put("subject", menuItemConfig.getSummary());
                        values.put("script", menuItemConfig.getLabel());
                        values.put("image_preview_url", menuItemConfig.getContent());
                        values.put("video_url", menuItemConfig.getHint());
                        values.put("video_preview_image", menuItemConfig.getNote());
                        values.put("content_url", menuItemConfig.getUrl());
                        values.put("is_delete", menuItemConfig.getCount());
                        values.put("is_enable_subscribe", menuItemConfig.getPosition());
                        // id is overwritten on each pass, so only the last insert's row ID is
                        // returned; an exception mid-loop keeps the rows already inserted because
                        // no transaction wraps them.
                        id = db.insert("safety_channels", null, values);
                    }
                } catch (Exception e) {
                    DebugLog.d("alexkern", "insertMessage2 error1=" + e.toString());
                } finally {
                    if (db != null)
                        db.close();
                }
            }
        } catch (Exception e) {
            DebugLog.d("alexkern", "insertMessage2 error2=" + e.toString());
        }
        return id;
    }

    /**
     * Rewrites all columns of the row matching the current account and the item's title as
     * channel_id; when no row matches, nothing is created and zero rows are affected.
     */
    public void updateChannel(MenuItemConfig menuConfigList) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The update runs in a transaction committed only if setTransactionSuccessful is
            // reached; an exception skips that call, so endTransaction rolls the change back.
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put("account",
                        Constants.account);
                values.put(
                        "channel_id",
                        menuConfigList.getTitle());
                values.put(
                        "update_time",
                        menuConfigList.getBadge());
                values.put(
                        "subject",
                        menuConfigList.getSummary());
                values.put(
                        "script",
                        menuConfigList.getLabel());
                values.put(
                        "image_preview_url",
                        menuConfigList.getContent());
                values.put(
                        "video_url", menuConfigList.getHint());
                values.put(
                        "video_preview_image",
                        menuConfigList.getNote());
                values.put(
                        "content_url",
                        menuConfigList.getUrl());
                values.put(
                        "is_delete",
                        menuConfigList.getCount());
                values.put("is_enable_subscribe",
                        menuConfigList.getPosition());
                // channel_id is also among the values, but it equals the where argument, so the
                // row keeps its key.
                long result = db.update(
                        "safety_channels",
                        values,
                        "account = ? and channel_id = ?",
                        new String[]{Constants.account,
                                menuConfigList.getTitle()});
                Logger.log("alexkern", "updateSchoolFileVersion result="
                        + result);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.log("alexkern", "updateChannel error=" + e.toString());
            }

            // endTransaction and close sit after the try so they run on both the success and the
            // caught-exception paths.
            db.endTransaction();
            db.close();
        }
    }

}
