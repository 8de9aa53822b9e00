/*
 * Toggles whether one message is selected when its check icon is tapped. Depending on whether the
 * adapter's context is a ChatActivity or a ReportChatActivity, it may first send an empty message,
 * 71 or 18, to that activity's static handler. It then adds or removes the message in the
 * adapter's checked map and swaps the icon to match. Finally it reports the new map size to the
 * checked listener, if one is set.
 */
package com.zallania.jalsatec.adapter;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReportChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;

class SelectCheckClickListener3 implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final MessageEntity messageEntity;
    final ImageView iconView;

    SelectCheckClickListener3(ChatMessageAdapter adapter, MessageEntity messageEntity, ImageView iconView) {
        this.adapter = adapter;
        this.messageEntity = messageEntity;
        this.iconView = iconView;
    }

    @Override
    public void onClick(View v) {
        // ChatActivity gets 71 only while softInputShown is false, and ReportChatActivity gets 18
        // only while isKeyboardHidden is false. For any other context nothing is sent, yet the
        // selection still toggles.
        if (ChatMessageAdapter.getContext(adapter) instanceof ChatActivity) {
            if(!ChatActivity.softInputShown){
                Handler messageHandler = ChatActivity.messageHandler;
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(71);
                }
            }
        }else if(ChatMessageAdapter.getContext(adapter) instanceof ReportChatActivity){
            if(!ReportChatActivity.isKeyboardHidden){
                Handler uiHandler = ReportChatActivity.uiHandler;
                if (uiHandler != null) {
                    uiHandler.sendEmptyMessage(18);
                }
            }
        }
        // Keys are the thread id as a string, so thread id 7 becomes "7". Two messages with the
        // same thread id therefore occupy one entry, and a tap on either unselects it.
        if (ChatMessageAdapter.getCheckedMap(adapter).get("" + messageEntity.getThreadId()) == null) {
            ChatMessageAdapter.getCheckedMap(adapter).put("" + messageEntity.getThreadId(), messageEntity);
            iconView.setImageResource(R.mipmap.iv_checked);
        } else {
            ChatMessageAdapter.getCheckedMap(adapter).remove("" + messageEntity.getThreadId());
            iconView.setImageResource(R.mipmap.iv_no_checked);
        }
        // The reported count reflects the toggle just made. For example, checking a message when
        // none were selected reports 1.
        if(ChatMessageAdapter.getCheckedListener(adapter)!=null){
            ChatMessageAdapter.getCheckedListener(adapter).onCheckedCountChanged(ChatMessageAdapter.getCheckedMap(adapter).size());
        }

    }
}
