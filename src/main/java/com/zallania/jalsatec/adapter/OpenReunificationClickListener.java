/*
 * Handles a click on a reunification message. It first posts the same host-dependent empty message
 * as the other row listeners, then asks the adapter whether this message id has reunification
 * access. Without access it shows a one-button info dialog and stops. With access it starts the
 * role assignment screen in details mode, passing the message's file id.
 */
package com.zallania.jalsatec.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReportChatActivity;
import com.zallania.jalsatec.activity.noticegroup.RoleAssignmentActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.MessageEntity;

class OpenReunificationClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final MessageEntity entity;

    OpenReunificationClickListener(ChatMessageAdapter adapter, MessageEntity entity) {
        this.adapter = adapter;
        this.entity = entity;
    }

    @Override
    public void onClick(View v) {

        // The handler post comes before the access check, so it still happens when access is then
        // refused.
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

        // Only the positive button is shown, and it just dismisses the dialog; nothing is launched
        // on this path.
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

        Intent intent = new Intent(adapter.getContext(), RoleAssignmentActivity.class);
        intent.putExtra("isShowDetails", true);
        logging.Logger.info("jdoe", "跳转reunification" + entity.getFileId());
        // The extra key is spelled Rreunification, and the receiving activity must read that exact
        // key.
        intent.putExtra("Rreunification", entity.getFileId());
        adapter.getContext().startActivity(intent);
    }
}
