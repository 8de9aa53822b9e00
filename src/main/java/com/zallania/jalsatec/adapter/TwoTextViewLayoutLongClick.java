/*
 * Long-click listener for a row split across two text views: it joins their current texts and
 * opens the adapter's menu for the stored layout, message and position with the joined string as
 * copy text.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.jalsatec.entity.MessageEntity;

/** Concatenated two textViews, then long click → showLongClickMenu(layout, msg, pos, combined). */
class TwoTextViewLayoutLongClick implements View.OnLongClickListener {
    private final ChatMessageAdapter adapter;
    private final TextView firstText;
    private final TextView secondText;
    private final LinearLayout layout;
    private final MessageEntity message;
    private final int position;

    TwoTextViewLayoutLongClick(ChatMessageAdapter adapter, TextView firstText, TextView secondText, LinearLayout layout, MessageEntity message, int position) {
        this.adapter = adapter;
        this.firstText = firstText;
        this.secondText = secondText;
        this.layout = layout;
        this.message = message;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        try {
            // The texts are joined with no separator, in the order first then second: "Ab" and
            // "cd" give "Abcd".
            String text = firstText.getText().toString() + secondText.getText().toString();
            // If reading either text throws, this call is skipped and the click shows no menu.
            adapter.showLongClickMenu(layout, message, position, text);
        } catch (Exception e) {}
        // The long click is left unconsumed in both the normal and the exception path.
        return false;
    }
}
