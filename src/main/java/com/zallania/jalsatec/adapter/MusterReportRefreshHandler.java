/*
 * HTTP callback that turns a muster report response into a MusterSummary record and then redraws
 * the chat list. The response JSON is parsed; only when result_code is 1 are the fields of data
 * copied into a new summary, saved through MusterDao2, and a notifyDataSetChanged posted to the
 * adapter's activity. A parse failure is logged instead, and the base callback runs after either
 * path.
 */
package com.zallania.jalsatec.adapter;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import com.zallania.android.mobile_emergency.app.db.MusterDao2;
import com.zallania.jalsatec.mustering.entity.MusterSummary;

import api.HttpCallback;
import logging.Logger;

/** Stores the muster report, then refreshes the adapter on the UI thread. */
class MusterReportRefreshHandler extends HttpCallback {
    /**
     * Supplies the context used to reach the activity and is redrawn after the record is saved.
     */
    private final ChatMessageAdapter adapter;

    MusterReportRefreshHandler(ChatMessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void http_send_res(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int result_code = jsonObject.getInt("result_code");
            if (result_code == 1) {
                JSONObject jsonDataObject = jsonObject.getJSONObject("data");
                // Each getLong or getInt throws JSONException if its key is missing or not
                // numeric, which skips both the save and the refresh.
                long startTime = jsonDataObject.getLong("group_id");
                int failed_count = jsonDataObject.getInt("muster_event_status");
                long endTime = jsonDataObject.getLong("muster_event_id");
                long expireTime = jsonDataObject.getLong("my_check_point_id");
                long updateTime = jsonDataObject.getLong("report_by_user_id");
                String reportUrl = jsonDataObject.getString("report_by_user_name");
                // Defaults to 1 when the key is absent: a data object without it keeps 1, one with
                // "my_report_permission":0 gives 0.
                int my_report_permission = 1;
                if (jsonDataObject.has("my_report_permission")) {
                    my_report_permission = jsonDataObject.getInt("my_report_permission");
                }
                MusterSummary entity = new MusterSummary();
                entity.setPriority(my_report_permission);
                entity.setEndTime(endTime);
                entity.setCreateTime(startTime);
                entity.setExpireTime(expireTime);
                // The whole data object is serialized into the title, so every field of the
                // response is kept with the record.
                entity.setTitle(jsonDataObject.toString());
                entity.setFailedCount(failed_count);
                entity.setUpdateTime(updateTime);
                entity.setReportUrl(reportUrl);
                // The record is saved before the refresh is posted, so the redraw runs after the
                // write.
                new MusterDao2().insertOrUpdateMuster(entity);
                ((Activity) ChatMessageAdapter.getContext(adapter)).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        } catch (JSONException e) {
            // A parse failure is logged under the adapter's tag and the stack trace is printed;
            // the record is not saved.
            Logger.error("ChatMessageAdapter", "error1-1=" + e.toString());
            e.printStackTrace();
        }
        // Reached after a save, after a result_code other than 1, and after a logged
        // JSONException, so the base callback gets the raw response in each of these cases.
        super.http_send_res(response);
    }
}
