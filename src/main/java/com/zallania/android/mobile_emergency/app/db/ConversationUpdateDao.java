package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;

import com.jalsatec.BaseApplication;
import com.zallania.jalsatec.utils.Constants;

/** Read state of the event conversations in CrisisDbHelper's conversationMessage table. */
public class ConversationUpdateDao {

    private final CrisisDbHelper dbHelper;

    public ConversationUpdateDao() {
        dbHelper = CrisisDbHelper.getInstance(BaseApplication.getAppContext());
    }

    /** Marks every stored message of the conversation as read. */
    public int markConversationRead(long conversationId) {
        ContentValues values = new ContentValues();
        values.put("readState", 1);
        synchronized (dbHelper) {
            return dbHelper.getWritableDatabase().update("conversationMessage", values,
                    "account = ? AND conversationId = ?", new String[]{Constants.account, "" + conversationId});
        }
    }
}
