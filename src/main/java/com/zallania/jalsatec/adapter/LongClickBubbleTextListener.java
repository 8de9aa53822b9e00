/*
 * Opens the adapter's long-press menu anchored at a captured BubbleLayout. The menu receives the
 * current text of a captured TextView, converted to a String and replaced by "" if it is null.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;
import android.widget.TextView;

import com.zallania.jalsatec.MyView.BubbleLayout.BubbleLayout;
import com.zallania.jalsatec.entity.MessageEntity;

class LongClickBubbleTextListener implements View.OnLongClickListener {
    final ChatMessageAdapter adapter;
    final BubbleLayout bubbleLayout;
    final MessageEntity message;
    final int position;
    final TextView textView;

    /**
     * The TextView supplies the menu text and the BubbleLayout is the anchor; the two can be
     * different views.
     */
    LongClickBubbleTextListener(ChatMessageAdapter chatMessageAdapter, TextView textView, BubbleLayout bubbleLayout, MessageEntity messageEntity, int position) {
        this.adapter = chatMessageAdapter;
        this.textView = textView;
        this.bubbleLayout = bubbleLayout;
        this.message = messageEntity;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        // The text is read on each press, not at construction, so it reflects the TextView's
        // contents at that moment.
        String charSequence = this.textView.getText().toString();
        if (charSequence == null) {
            charSequence = "";
        }
        // The pressed view is not used; the menu is anchored at the bubble.
        this.adapter.showLongClickMenu(this.bubbleLayout, this.message, this.position, charSequence);
        // False reports the long click as not consumed to Android.
        return false;
    }
}
