/*
 * Long-press handler that reads the captured TextView's current text and passes it to the chat
 * adapter's showLongClickMenu, together with the captured bubble layout (in place of the pressed
 * view), message entity and position.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;
import android.view.View.OnLongClickListener;
import android.widget.TextView;

import com.zallania.jalsatec.MyView.BubbleLayout.BubbleLayout;
import com.zallania.jalsatec.entity.MessageEntity;

class TextBubbleLongClickListener implements OnLongClickListener {
    final ChatMessageAdapter adapter;
    final TextView textView;
    final BubbleLayout bubbleLayout;
    final MessageEntity messageEntity;
    final int position;

    TextBubbleLongClickListener(final ChatMessageAdapter chatMessageAdapter, final TextView textView, final BubbleLayout bubbleLayout, final MessageEntity messageEntity, final int n) {
        this.adapter = chatMessageAdapter;
        this.textView = textView;
        this.bubbleLayout = bubbleLayout;
        this.messageEntity = messageEntity;
        this.position = n;
    }

    @Override
    public boolean onLongClick(final View view) {
        // The text is read at press time, not when the listener is built; the null check ensures
        // the menu never receives null as its text.
        String charSequence = this.textView.getText().toString();
        if (charSequence == null) {
            charSequence = "";
        }
        this.adapter.showLongClickMenu(this.bubbleLayout, this.messageEntity, this.position, charSequence);
        return false;
    }
}
