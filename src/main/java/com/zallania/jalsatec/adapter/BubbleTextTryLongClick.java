/*
 * Long-click listener for a bubble whose text view supplies the copy text: on each long click it
 * reads that view's current text and hands it, with the bubble, message and position, to the
 * adapter's menu.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;
import android.widget.TextView;

import com.zallania.jalsatec.MyView.BubbleLayout.BubbleLayout;
import com.zallania.jalsatec.entity.MessageEntity;

/** Bubble long click → showLongClickMenu with the text view's text; errors are ignored. */
class BubbleTextTryLongClick implements View.OnLongClickListener {
    private final ChatMessageAdapter adapter;
    private final TextView textView;
    private final BubbleLayout layout;
    private final MessageEntity message;
    private final int position;

    BubbleTextTryLongClick(ChatMessageAdapter adapter, TextView textView,
                           BubbleLayout layout, MessageEntity message, int position) {
        this.adapter = adapter;
        this.textView = textView;
        this.layout = layout;
        this.message = message;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        try {
            // The text is read when the click fires, not when the listener is built, so later
            // changes to the view reach the menu.
            String textString = textView.getText().toString();
            // If reading the text throws, this call is skipped, so no menu appears for that click.
            adapter.showLongClickMenu(layout, message, position, textString);
        } catch (Exception e) {}
        // The long click is left unconsumed, so default handling may also run.
        return false;
    }
}
