/*
 * Opens the location view for an alert message when MyApplication.googlePlayAvailable is true. It
 * passes the location JSON given at construction plus the alert, drill, notice and location-type
 * values from the message. Otherwise it shows a message dialog with an OK button instead.
 */
package com.zallania.jalsatec.adapter;

import android.content.Intent;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.myservice.SeeLocationActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.MessageEntity;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Dialog;
import android.content.DialogInterface;

class SeeLocationClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final MessageEntity messageEntity;
    final String locationJson;

    SeeLocationClickListener(ChatMessageAdapter adapter, MessageEntity messageEntity, String locationJson) {
        this.adapter = adapter;
        this.messageEntity = messageEntity;
        this.locationJson = locationJson;
    }

    @Override
    public void onClick(View view) {
        // Starts at the notice id and is replaced by the alert JSON's "alert_id" when that JSON is
        // not empty. A missing key or bad JSON is caught, and the notice id stays.
        long alertId = messageEntity.getNoticeId();
        try {
            if (messageEntity.getAlertJson() != null && !messageEntity.getAlertJson().equals("")) {
                JSONObject jsonObject = new JSONObject(messageEntity.getAlertJson());
                alertId = jsonObject.getLong("alert_id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (MyApplication.googlePlayAvailable) {
            Intent intent = new Intent();
            intent.setClass(ChatMessageAdapter.getContext(adapter), SeeLocationActivity.class);
            // The location JSON is passed as given at construction and is not parsed here.
            intent.putExtra("locationJson", locationJson);
            intent.putExtra("alert_id", alertId);
            intent.putExtra("drillType", messageEntity.getDrillType());
            // notice_id is sent as its own extra, so the screen gets the raw notice id even when
            // alert_id came from the JSON.
            intent.putExtra("notice_id", messageEntity.getNoticeId());
            intent.putExtra("alert_location_type", messageEntity.getAlertLocationType());
            ChatMessageAdapter.getContext(adapter).startActivity(intent);
        } else {
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ChatMessageAdapter.getContext(adapter));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setMessage(R.string.notice_str138);
            builder.setTitle(R.string.dialog_title);
            Dialog normalDialog = builder.create();
            normalDialog.setCanceledOnTouchOutside(true);
            // setCancelable(false) runs after setCanceledOnTouchOutside(true), so the back key
            // does not cancel this dialog, and OK dismisses it.
            normalDialog.setCancelable(false);
            normalDialog.show();
        }
    }
}
