/*
 * Long-click listener for a message row whose text view provides the copy text: each long click
 * reads the current text and passes it, with the stored layout, message and position, to the
 * adapter's menu.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.jalsatec.entity.MessageEntity;

/** Long click → showLongClickMenu with the text view's text; errors are ignored. */
class TextViewLayoutTryLongClick implements View.OnLongClickListener {
    private final ChatMessageAdapter adapter;
    private final TextView textView;
    private final LinearLayout layout;
    private final MessageEntity message;
    private final int position;

    TextViewLayoutTryLongClick(ChatMessageAdapter adapter, TextView textView,
                               LinearLayout layout, MessageEntity message, int position) {
        this.adapter = adapter;
        this.textView = textView;
        this.layout = layout;
        this.message = message;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        try {
            // The text is read at click time, so later changes to the view are reflected.
            String textString = textView.getText().toString();
            // If reading the text throws, this call is skipped and the click shows no menu.
            adapter.showLongClickMenu(layout, message, position, textString);
        } catch (Exception e) {}
        // Returning false leaves the event unconsumed whether or not the menu was shown.
        return false;
    }
}
