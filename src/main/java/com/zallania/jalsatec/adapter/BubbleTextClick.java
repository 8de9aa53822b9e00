/*
 * On a tap, sends the hosting screen its keyboard-state signal. It then hands the adapter's edit
 * listener the message's latitude, longitude and content, the text currently shown in the bound
 * view, and the sender short number.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;
import android.widget.TextView;

import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReportChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;

class BubbleTextClick implements View.OnClickListener {

    final ChatMessageAdapter adapter;
    final MessageEntity messageEntity;
    /**
     * This view's displayed text is read at click time, so the value passed on reflects whatever
     * the view shows when tapped.
     */
    final TextView textView;

    BubbleTextClick(ChatMessageAdapter outer, MessageEntity entity, TextView view) {
        adapter = outer;
        messageEntity = entity;
        textView = view;
    }
    @Override
    public void onClick(View v) {
        if (ChatMessageAdapter.getContext(adapter) instanceof ChatActivity) {
            if (!ChatActivity.softInputShown && ChatActivity.messageHandler != null)//键盘未打开
                ChatActivity.messageHandler.sendEmptyMessage(71);
        } else if (ChatMessageAdapter.getContext(adapter) instanceof ReportChatActivity) {
            // For the report screen, code 18 is sent only while its keyboard is not hidden.
            if (!ReportChatActivity.isKeyboardHidden && ReportChatActivity.uiHandler != null) {
                ReportChatActivity.uiHandler.sendEmptyMessage(18);
            }
        }
        // With no edit listener set, the tap has only the keyboard effect.
        if(ChatMessageAdapter.getEditListener(adapter) != null){
            ChatMessageAdapter.getEditListener(adapter).onTextClick(messageEntity.getLatitude(),messageEntity.getLongitude(),messageEntity.getMessageContent(),textView.getText().toString(),messageEntity.getSenderShortNum());
        }
    }
}
