/*
 * Opens the risk report screen for a chat message only when its alert is still listed in
 * MainActivity.groupAlertMap; otherwise it shows a message dialog with an OK button. The alert id
 * is "alert_id" from the message's alert JSON, falling back to the notice id, and is used only for
 * that lookup.
 */
package com.zallania.jalsatec.adapter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.alert.riskReport.activity.RiskReportActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.MessageEntity;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

class RiskReportClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final MessageEntity messageEntity;

    RiskReportClickListener(ChatMessageAdapter adapter, MessageEntity messageEntity) {
        this.adapter = adapter;
        this.messageEntity = messageEntity;
    }

    @Override
    public void onClick(View view) {
        long alertId = messageEntity.getNoticeId();
        // A JSON without "alert_id", or one that fails to parse, throws JSONException. It is
        // caught, so the notice id stays.
        try {
            if (messageEntity.getAlertJson() != null && !messageEntity.getAlertJson().equals("")) {
                JSONObject jsonObject = new JSONObject(messageEntity.getAlertJson());
                alertId = jsonObject.getLong("alert_id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both map levels use string keys. For example, group id 12 and alert id 345 look up
        // groupAlertMap.get("12") and then get("345").
        ConcurrentHashMap alertMap = MainActivity.groupAlertMap.get(messageEntity.getGroupId() + "");
        Object alert = null;
        if (alertMap != null) {
            alert = alertMap.get(alertId + "");
        }
        // A missing group map and a missing alert entry both end here.
        if (alert == null) {
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ChatMessageAdapter.getContext(adapter));
            builder.setMessage(R.string.risk_report_str18);
            builder.setTitle(R.string.dialog_title);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            Dialog mcDialog = builder.create();
            // Tapping outside the dialog closes it too, not only the OK button.
            mcDialog.setCanceledOnTouchOutside(true);
            mcDialog.show();
            // Returning here keeps the risk report screen from opening.
            return;
        }
        Intent intent = new Intent();
        intent.setClass(ChatMessageAdapter.getContext(adapter), RiskReportActivity.class);
        // Only the additional alert JSON is passed to the screen; the alert id found above is not.
        intent.putExtra("alertAdditionalJson", messageEntity.getAlertAdditionalJson());
        ChatMessageAdapter.getContext(adapter).startActivity(intent);
    }
}
