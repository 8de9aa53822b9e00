package com.zallania.jalsatec.adapter;

import android.view.View;
import android.widget.TextView;

/**
 * Hides the captured text view, not the clicked one. GONE also frees its layout space.
 */
class HideViewClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;

    final TextView textView;

    HideViewClickListener(ChatMessageAdapter ChatMessageAdapter,
                          TextView textView) {
        adapter=ChatMessageAdapter;
        this.textView = textView;
    }

    @Override
    public void onClick(View view) {
        textView.setVisibility(View.GONE);
    }
}
