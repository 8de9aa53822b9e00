/*
 * Keeps drafts in the tip_draft table, one row per account, group and tipType, each holding two
 * byte arrays and a verified flag stored in ext1 as 1 or 0. Each method locks the same
 * CrisisDbHelper singleton that MusterReportUsersDao uses, opens the database and closes it before
 * releasing the lock. insertTipDraft adds a row and updateTipDraft overwrites one, and the caller
 * chooses between them. getTipDrafts returns a group's drafts keyed by tipType, and each delete
 * returns the number of rows removed.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallania.application.MyApplication;
import com.zallania.jalsatec.entity.BinaryPayload;

import java.util.HashMap;
import java.util.Map;

import logging.Logger;

public class TipDraftDao {
    /**
     * Shared singleton helper, used both for database access and as the lock object.
     */
    private CrisisDbHelper dbHelper = null;

    public TipDraftDao() {
        dbHelper = CrisisDbHelper.getInstance(MyApplication.getInstance());

    }

    /**
     * Deletes the account's drafts in all groups. Returns the count removed, or 0 when an
     * exception is swallowed.
     */
    public long deleteTipDraftsByAccount(String account) {
        long result = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                int rn = db.delete("tip_draft", "account=?", new String[]{account});
                result = rn;
            } catch (Exception e) {
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
        Logger.log("devlog", "deleteAllTipDraft2 result=" + result);
        return result;
    }

    /**
     * Deletes the account's drafts in one group only. It returns 0 when nothing matches or an
     * exception is swallowed.
     */
    public long deleteTipDraftsByAccountAndGroup(String account,String groupId) {
        long result = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                int rn = db.delete("tip_draft", "account=? AND groupId=?", new String[]{account,groupId});
                result = rn;
            } catch (Exception e) {
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
        Logger.log("devlog", "deleteAllTipDraft result=" + result);
        return result;
    }

    /**
     * Deletes the single draft of one account, tipType and group. It returns 0 when nothing
     * matches or an exception is swallowed.
     */
    public long deleteTipDraft(String account, String tipType, String groupId) {
        long result = 0;
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                int rn = db.delete("tip_draft", "account=? AND tipType=? AND groupId=?", new String[]{account, tipType, groupId});
                result = rn;
            } catch (Exception e) {
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
        Logger.log("devlog", "deleteTipDraft result=" + result);
        return result;
    }

    /**
     * Returns every draft of the account and group keyed by tipType, or an empty map when there
     * are none. If two rows share a tipType, the later one in cursor order wins. Unlike the other
     * methods here, query errors are not caught and reach the caller.
     */
    public Map<String, BinaryPayload> getTipDrafts(String account, String groupId) {
        Map<String, BinaryPayload> drafts = new HashMap<>();
        synchronized (dbHelper) {
            SQLiteDatabase rdb = dbHelper.getReadableDatabase();
            Cursor c = rdb.rawQuery("select * from tip_draft where account=? AND groupId=?", new String[]{account, groupId});
            while (c.moveToNext()) {
                byte[] draft = c.getBlob(c.getColumnIndex("draftData"));
                byte[] options = c.getBlob(c.getColumnIndex("selectionData"));
                String type = c.getString(c.getColumnIndex("tipType"));
                int exts = c.getInt(c.getColumnIndex("ext1"));


                BinaryPayload selectedRepliesPayload = new BinaryPayload();

                // Only ext1 equal to 1 counts as verified; 0 or any other value, including NULL
                // read as 0, gives false.
                if (exts == 1) {
                    selectedRepliesPayload.setVerified(true);
                } else {
                    selectedRepliesPayload.setVerified(false);

                }
                // Rows with no tipType or no draftData are skipped and do not appear in the map.
                if (type == null || draft == null) {

                } else {
                    selectedRepliesPayload.setHeader(draft);
                    // selectionData may be null and is passed on as a null body.
                    selectedRepliesPayload.setBody(options);
                    drafts.put(type, selectedRepliesPayload);
                }

            }
            c.close();
            rdb.close();
        }
        return drafts;
    }


    /**
     * Adds a new row without checking for an existing draft of the same tipType. Returns the new
     * rowid, -1 if the insert fails, or 0 if an exception is caught.
     */
    public long insertTipDraft(String account, byte[] draft, byte[] options, String tipType, String groupId, boolean verified) {
        synchronized (dbHelper) {
            SQLiteDatabase wdb = null;
            long result = 0;
            try {
                wdb = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("account", account);
                values.put("tipType", tipType);
                values.put("draftData", draft);
                values.put("selectionData", options);
                values.put("groupId", groupId);
                if (verified) {
                    values.put("ext1", 1);
                } else {
                    values.put("ext1", 0);
                }
                result = wdb.insert("tip_draft", null, values);
                Logger.log("devlog", "insertData result=" + result);
            } catch (Exception e) {
            } finally {
                if (wdb != null) {
                    wdb.close();
                }
            }
            Logger.log("devlog", "insertTipDraft result=" + result);
            return result;
        }
    }

    /**
     * Overwrites the draft of this account, group and tipType. groupId is not in the values and
     * stays unchanged. Returns the number of rows changed, or 0 on any exception.
     */
    public long updateTipDraft(String account, byte[] draft, byte[] options, String tipType, String groupId, boolean verified) {
        long rn;
        synchronized (dbHelper) {
            SQLiteDatabase wdb = null;
            try {
                wdb = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("account", account);
                values.put("tipType", tipType);
                values.put("draftData", draft);
                values.put("selectionData", options);

                if (verified) {
                    values.put("ext1", 1);
                } else {
                    values.put("ext1", 0);
                }
                // The argument order account, groupId, tipType follows the order of the
                // placeholders in the where clause.
                rn = wdb.update("tip_draft", values, "account = ? AND groupId=? AND tipType=?", new String[]{account, groupId, tipType});
            } catch (Exception e) {
                // A caught exception reports 0, the same value as when no row matched.
                rn = 0;
            } finally {
                if (wdb != null) {
                    wdb.close();
                }
            }
        }
        Logger.log("devlog", "updateTipDraft result=" + rn);
        return rn;
    }
}
