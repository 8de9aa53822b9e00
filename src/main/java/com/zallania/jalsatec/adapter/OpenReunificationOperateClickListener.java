/*
 * Opens the reunification operation screen from a chat message after three steps in fixed order.
 * First comes a host-dependent empty message to the chat screen's static handler, then a
 * reunification access check on the message id, then an offline check on Constants.isOffline. Each
 * failed check shows a one-button dialog and ends the click. The reunification id comes from
 * MainActivity.reunificationInfos, keyed by the current group's receiver id as a string.
 */
package com.zallania.jalsatec.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReportChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationOperateActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.utils.Constants;

class OpenReunificationOperateClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final MessageEntity entity;

    OpenReunificationOperateClickListener(ChatMessageAdapter adapter, MessageEntity entity) {
        this.adapter = adapter;
        this.entity = entity;
    }

    @Override
    public void onClick(View v) {
        if (adapter.getContext() instanceof ChatActivity) {
            if (ChatActivity.softInputShown == false) {
                if (ChatActivity.messageHandler != null)
                    ChatActivity.messageHandler.sendEmptyMessage(71);
            }
        } else if (adapter.getContext() instanceof ReportChatActivity) {
            if (ReportChatActivity.isKeyboardHidden == false)
                if (ReportChatActivity.uiHandler != null)
                    ReportChatActivity.uiHandler.sendEmptyMessage(18);
        }

        // Access is checked before connectivity, so a user without access sees the access notice
        // even when offline.
        if (!adapter.hasReunificationAccess(entity.getMessageId())) {
            MyMessageDialog.Builder myBuilder = new MyMessageDialog.Builder(adapter.getContext());
            myBuilder.setMessageRes(R.string.REUNIFY_reunification_click_info);
            myBuilder.setTitleRes(R.string.dialog_title);
            myBuilder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            myBuilder.setNegativeHidden(true);
            myBuilder.buildAlertDialog().show();
            return;
        }

        // An offline click stops here with the network error dialog, and checkInPending is left
        // untouched on this path.
        if (Constants.isOffline) {
            MyMessageDialog.Builder myBuilder = new MyMessageDialog.Builder(adapter.getContext());
            myBuilder.setMessageRes(R.string.network_error);
            myBuilder.setTitleRes(R.string.dialog_title);
            myBuilder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Exceptions from dismiss are swallowed here, unlike in the access dialog
                    // above.
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            });
            myBuilder.setNegativeHidden(true);
            myBuilder.buildAlertDialog().show();
            return;
        }
        // Raised only after both checks pass and before the id lookup, so it stays set even if the
        // lookup fails.
        ChatActivity.checkInPending = true;
        Intent intent = new Intent(adapter.getContext(), ReunificationOperateActivity.class);
        try {
            // The receiver id plus an empty string forms the key, so 305 becomes "305". If the
            // lookup throws, the extra is left out and the screen still starts.
            intent.putExtra("reunification_id", MainActivity.reunificationInfos.get(ChatActivity.currentGroup2.getReceiverId() + "").getReunificationId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.getContext().startActivity(intent);
    }
}
