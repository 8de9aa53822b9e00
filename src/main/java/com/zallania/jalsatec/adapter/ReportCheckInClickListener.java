/*
 * Posts a captured check-in entity to ChatActivity's handler as code 107, after deciding from the
 * message's JSON whether to add the isReportByCheckIn flag. The JSON supplies the reporter's id
 * and name and a report_users list. That list is scanned for the signed-in user's id,
 * Constants.shortNum. Nothing at all happens without a handler.
 */
package com.zallania.jalsatec.adapter;

import android.os.Message;
import android.view.View;

import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.utils.Constants;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ReportCheckInClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    private final MessageEntity entity;
    final List checkInUsers;
    private final model.CheckInEntity checkInEntity;

    ReportCheckInClickListener(ChatMessageAdapter adapter, MessageEntity entity, List checkInUsers, model.CheckInEntity checkInEntity) {
        this.adapter = adapter;
        this.entity = entity;
        this.checkInUsers = checkInUsers;
        this.checkInEntity = checkInEntity;
    }

    @Override
    public void onClick(View v) {
        if (ChatActivity.messageHandler != null) {
            int isReportUser = 0;
            long reportUserId = 0;
            String reportUserName = "";
            // A parse failure keeps whatever values were read before it, and the message is still
            // sent.
            try {
                String jsonStr = this.entity.getLocalPath();
                JSONObject json = new JSONObject(jsonStr);
                if (json.has("report_by_user_id")) {
                    reportUserId = json.getLong("report_by_user_id");
                }
                if (json.has("report_by_user_name")) {
                    reportUserName = json.getString("report_by_user_name");
                } else {
                    reportUserName = "";
                }
                if (json.has("report_users")) {
                    JSONArray jsonArray = json.getJSONArray("report_users");
                    // The scan stops at the first entry whose id matches the signed-in user; each
                    // entry must have both name and id or the parse throws.
                    for (int k = 0; k < jsonArray.length(); k++) {
                        JSONObject userJson = jsonArray.getJSONObject(k);
                        String name = userJson.getString("name");
                        long id = userJson.getLong("id");
                        if (id == Constants.shortNum) {
                            isReportUser = 1;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Message msg = new Message();
            msg.what = 107;
            if (!"".equals(reportUserName) && reportUserName != null) {
                // Net effect: if the signed-in user is in report_users, the flag is set only when
                // they are also the reporter and checkInUsers does not have exactly one entry.
                // Otherwise any non-empty reporter name sets it. For example, with the reporter
                // being the user, the user listed and two check-in users, the flag is set; with
                // one check-in user it is not.
                if (!(reportUserId == Constants.shortNum && this.checkInUsers.size() == 1 && isReportUser == 1) && !(reportUserId != Constants.shortNum && isReportUser == 1)) {
                    msg.getData().putBoolean("isReportByCheckIn", true);
                }
            }
            msg.getData().putSerializable("checkInMessageEntity", this.checkInEntity);
            ChatActivity.messageHandler.sendMessage(msg);
        }
    }
}
