/*
 * Opens a roster event page for a message. It first posts a host-specific message chosen by the
 * adapter's context. ChatActivity gets code 71 when softInputShown is false, ReportChatActivity
 * gets code 18 when isKeyboardHidden is false, and other hosts get neither. When offline, it shows
 * a network error dialog. When online, it starts RosterEventActivity with a URL made of the roster
 * event API and a query string.
 */
package com.zallania.jalsatec.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReportChatActivity;
import com.zallania.jalsatec.activity.noticegroup.RosterEventActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.utils.Constants;

import logging.Logger;

class RosterEventClickListener implements View.OnClickListener {
    private final MessageEntity entity;
    final ChatMessageAdapter adapter;

    RosterEventClickListener(ChatMessageAdapter adapter, MessageEntity entity) {
        this.adapter = adapter;
        this.entity = entity;
    }

    @Override
    public void onClick(View v) {
        Logger.log("chat_debug", "messageEntity.getStateCode()=" + (int) entity.getStateCode());
        if (ChatMessageAdapter.getContext(this.adapter) instanceof ChatActivity) {
            if (!ChatActivity.softInputShown && ChatActivity.messageHandler != null) {
                ChatActivity.messageHandler.sendEmptyMessage(71);
            }
        } else if (ChatMessageAdapter.getContext(this.adapter) instanceof ReportChatActivity) {
            if (!ReportChatActivity.isKeyboardHidden) {
                if (ReportChatActivity.uiHandler != null) {
                    ReportChatActivity.uiHandler.sendEmptyMessage(18);
                }
            }
        }
        // Constants.isOffline is read at tap time, so the choice follows the current connection
        // flag rather than its value at bind time.
        if (Constants.isOffline) {
            MyMessageDialog.Builder dialogBuilder = new MyMessageDialog.Builder(ChatMessageAdapter.getContext(this.adapter));
            dialogBuilder.setMessageRes(R.string.network_error);
            dialogBuilder.setTitleRes(R.string.dialog_title);
            dialogBuilder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Only the OK button is shown, and it just dismisses the dialog.
            dialogBuilder.setNegativeHidden(true);
            dialogBuilder.buildAlertDialog().show();
        } else {
            Intent intent_roster_event = new Intent(ChatMessageAdapter.getContext(this.adapter), RosterEventActivity.class);
            // The query is built in a fixed order: resource_id (the client type cast to int),
            // group_id, user_id, token, then event_uuid from the entity's extra info. For example,
            // client type 2 and group 10 start it as resource_id=2&group_id=10.
            String roster_event_parameters = "resource_id=" + (int) Constants.clientType;
            roster_event_parameters += ("&group_id=" + entity.getGroupId());
            roster_event_parameters += ("&user_id=" + Constants.shortNum);
            roster_event_parameters += ("&token=" + Constants.online_token);
            roster_event_parameters += ("&event_uuid=" + entity.getExtraInfo());
            // the parameters carry the session token, so only the event is logged
            Logger.log("chat_debug", "rosterEventClick event_uuid=" + entity.getExtraInfo());
            intent_roster_event.putExtra("url", Constants.ROSTER_EVENT_MAIN_API + "?" + roster_event_parameters);
            ChatMessageAdapter.getContext(this.adapter).startActivity(intent_roster_event);
        }
    }
}
