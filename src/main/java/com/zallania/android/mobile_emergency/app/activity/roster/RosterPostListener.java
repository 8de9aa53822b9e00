/*
 * Callback for the roster POST: it turns the server reply into a code, 200 for success or 0
 * otherwise, and posts it as arg1 of message 2 to StudentsActivity's handler when that handler
 * exists. A failed request reaches sendFailed, which posts nothing, so the sending dialog is left
 * to other messages.
 */
package com.zallania.android.mobile_emergency.app.activity.roster;

import android.os.Message;

import com.zallania.jalsatec.utils.MyRetrofitUtils;

import logging.Logger;

import org.json.JSONObject;

class RosterPostListener implements MyRetrofitUtils.PostDataListener {
    final RosterHandler handler;

    RosterPostListener(RosterHandler hnd) {
        handler = hnd;
    }

    @Override
    public void sendSuccess(String resData) {
        if (resData != null) {
            Logger.debug("cg", "roster resData=" + resData);
            int resCode = 0;
            // A reply with "success" anywhere, in any case, first counts as success.
            if (resData.toLowerCase().indexOf("success") >= 0) {
                resCode = 200;
            }

            try {
                // If the lower-cased reply parses as JSON, its "result" alone decides: 1 gives
                // 200, anything else resets to 0 even if "success" appeared. If it does not parse,
                // the text "result":1 also gives 200, and an earlier 200 is kept.
                JSONObject resJson = new JSONObject(resData.toLowerCase());
                int result = resJson.getInt("result");
                if (result == 1) {
                    resCode = 200;
                } else {
                    resCode = 0;
                }
            } catch (Exception e) {
                if (resData.toLowerCase().contains("\"result\":1")) {
                    resCode = 200;
                }
            }

            Message message = new Message();
            message.what = 2;
            message.arg1 = resCode;
            if (StudentsActivity.messageHandler != null) {
                StudentsActivity.messageHandler.sendMessage(message);
            }
        } else {
            // A null reply is reported as failure, code 0.
            Message message = new Message();
            message.what = 2;
            message.arg1 = 0;
            if (StudentsActivity.messageHandler != null) {
                StudentsActivity.messageHandler.sendMessage(message);
            }
        }
    }

    @Override
    public void sendFailed() {

    }
}
