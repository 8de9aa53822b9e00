/*
 * Builds a check-in answer when a tap lands on an option row. It copies into a new
 * model.CheckInEntity the check-in id and title captured at bind time, the current group's id from
 * the static ChatActivity.currentGroup2, and the first option in checkInOptions marked selected.
 * It then posts the entity to ChatActivity's static handler as code 107 under key
 * checkInMessageEntity.
 */
package com.zallania.jalsatec.adapter;

import android.os.Message;
import android.view.View;

import com.zallania.jalsatec.activity.noticegroup.ChatActivity;

import java.util.List;

class CheckInOptionClickListener implements View.OnClickListener {
    private final long checkInId;
    private final String title;
    final List checkInOptions;
    final ChatMessageAdapter adapter;

    CheckInOptionClickListener(ChatMessageAdapter adapter, long checkInId, String title, List checkInOptions) {
        this.adapter = adapter;
        this.checkInId = checkInId;
        this.title = title;
        this.checkInOptions = checkInOptions;
    }

    @Override
    public void onClick(View v) {
        model.CheckInEntity checkInEntity = new model.CheckInEntity();
        checkInEntity.setCheckInId(this.checkInId);
        checkInEntity.setGroupId(ChatActivity.currentGroup2.getGroupId());
        checkInEntity.setTitle(this.title);

        long optionId = 0;
        // Only the first selected option counts; for example, with [A off, B on id 9, C on] the
        // result is optionId 9 and B's name. With none selected, optionId stays 0 and no name is
        // set.
        for (int k = 0; k < this.checkInOptions.size(); k++) {
            if (((model.CheckInOption) this.checkInOptions.get(k)).isSelected()) {
                optionId = ((model.CheckInOption) checkInOptions.get(k)).getOptionId();
                checkInEntity.setOptionName(((model.CheckInOption) checkInOptions.get(k)).getOptionName());
                break;
            }
        }
        checkInEntity.setOptionId(optionId);
        Message msg = new Message();
        msg.what = 107;
        msg.getData().putSerializable("checkInMessageEntity", checkInEntity);
        // If the handler is null the tap has no effect.
        if (ChatActivity.messageHandler != null) {
            ChatActivity.messageHandler.sendMessage(msg);
        }
    }
}
