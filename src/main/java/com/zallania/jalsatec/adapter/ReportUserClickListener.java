/*
 * Works out whether a muster report shown in chat concerns only Constants.shortNum, then hands
 * that flag with the summary to adapter.sendMusterSummary. It reads the reporter id and name and
 * the report_users list from the message's report JSON. It does nothing when ChatActivity's static
 * handler is null.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;

import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.utils.Constants;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ReportUserClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final MessageEntity messageEntity;
    final List users;
    final MusterSummary musterSummary;

    ReportUserClickListener(ChatMessageAdapter adapter, MessageEntity messageEntity, List users, MusterSummary musterSummary) {
        this.adapter = adapter;
        this.messageEntity = messageEntity;
        this.users = users;
        this.musterSummary = musterSummary;
    }

    @Override
    public void onClick(View view) {
        int isIncludeUser = 0;
        long report_by_user_id = 0;
        String report_by_user_name = "";
        if (ChatActivity.Handler_Main_Activity != null) {
            // Defaults to true and changes only when the JSON gave a reporter name that is not
            // empty.
            boolean isSamePerson = true;
            try {
                String jsonStr = messageEntity.getReportJson();
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (jsonObject.has("report_by_user_id")) {
                    report_by_user_id = jsonObject.getLong("report_by_user_id");
                }
                if (jsonObject.has("report_by_user_name")) {
                    report_by_user_name = jsonObject.getString("report_by_user_name");
                }
                if (jsonObject.has("report_users")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("report_users");
                    // The loop stops at the first entry whose id equals Constants.shortNum,
                    // setting isIncludeUser to 1.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject userObjet = jsonArray.getJSONObject(i);
                        userObjet.getString("name");
                        long id = userObjet.getLong("id");
                        if (id == Constants.shortNum) {
                            isIncludeUser = 1;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while reading the JSON, such as an entry without "name" or "id", is
                // caught. Values read before the failure are kept.
                e.printStackTrace();
            }
            long userId = 0;
            if (report_by_user_name != null && !report_by_user_name.equals("")) {
                // userId is taken only when users has exactly one entry, which is cast to
                // UserInfo. Otherwise it stays 0.
                if (users.size() == 1) {
                    userId = ((UserInfo) users.get(0)).getUserId();
                }
                // reported by this user, or this user is not among the reported users
                if (report_by_user_id == Constants.shortNum || isIncludeUser == 0) {
                    // Example with shortNum 5: reporter 5 and users holding one user with id 5
                    // gives true. Reporter 7 with 5 absent from report_users gives false. Reporter
                    // 7 with 5 listed takes the else branch and gives true.
                    isSamePerson = users.size() <= 1 && userId == Constants.shortNum && report_by_user_id == Constants.shortNum;
                } else {
                    isSamePerson = true;
                }
            }
            adapter.sendMusterSummary(musterSummary, isSamePerson);
        }
    }
}
