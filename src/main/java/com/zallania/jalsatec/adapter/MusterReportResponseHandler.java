/*
 * HTTP callback that stores a muster report from a response. It parses the JSON and, only when
 * result_code is 1, maps the fields of data into a new MusterSummary and saves it through
 * MusterDao2; no list refresh follows. A JSONException is logged, and the base callback is called
 * last.
 */
package com.zallania.jalsatec.adapter;

import org.json.JSONException;
import org.json.JSONObject;

import com.zallania.android.mobile_emergency.app.db.MusterDao2;
import com.zallania.jalsatec.mustering.entity.MusterSummary;

import api.HttpCallback;
import logging.Logger;

/** Stores the muster report from a successful response. */
class MusterReportResponseHandler extends HttpCallback {
    private final ChatMessageAdapter adapter;

    MusterReportResponseHandler(ChatMessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void http_send_res(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int result_code = jsonObject.getInt("result_code");
            // Any other result_code skips the store entirely but still reaches the base callback.
            if (result_code == 1) {
                JSONObject jsonDataObject = jsonObject.getJSONObject("data");
                // Fields are mapped as written: group_id to create time, muster_event_status to
                // failed count, muster_event_id to end time, my_check_point_id to expire time,
                // report_by_user_id to update time and report_by_user_name to report URL.
                long startTime = jsonDataObject.getLong("group_id");
                int failed_count = jsonDataObject.getInt("muster_event_status");
                long endTime = jsonDataObject.getLong("muster_event_id");
                long expireTime = jsonDataObject.getLong("my_check_point_id");
                long updateTime = jsonDataObject.getLong("report_by_user_id");
                String reportUrl = jsonDataObject.getString("report_by_user_name");
                // Stays 1 unless the data object carries my_report_permission, whose value then
                // becomes the priority.
                int my_report_permission = 1;
                if (jsonDataObject.has("my_report_permission")) {
                    my_report_permission = jsonDataObject.getInt("my_report_permission");
                }
                MusterSummary entity = new MusterSummary();
                entity.setPriority(my_report_permission);
                entity.setEndTime(endTime);
                entity.setCreateTime(startTime);
                entity.setExpireTime(expireTime);
                // The full data object is kept as a JSON string in the title.
                entity.setTitle(jsonDataObject.toString());
                entity.setFailedCount(failed_count);
                entity.setUpdateTime(updateTime);
                entity.setReportUrl(reportUrl);
                // The DAO's insertOrUpdateMuster call receives the finished record; nothing is
                // stored if any required key was missing, since getLong or getString throw first.
                new MusterDao2().insertOrUpdateMuster(entity);
            }
        } catch (JSONException e) {
            // A failed parse is logged under the adapter's tag and the stack trace is printed.
            Logger.error("ChatMessageAdapter", "error1-1=" + e.toString());
            e.printStackTrace();
        }
        // The base callback runs after a store, a non-1 result_code, or a logged parse error.
        super.http_send_res(response);
    }
}
