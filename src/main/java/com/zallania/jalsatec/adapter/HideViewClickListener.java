/*
 * Hides one chosen text view each time the view carrying this listener is clicked.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;
import android.widget.TextView;

class HideViewClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    private final TextView targetView;
    HideViewClickListener(ChatMessageAdapter adapter, TextView targetView) {
        this.adapter = adapter;
        this.targetView = targetView;
    }
    @Override
    public void onClick(View view) {
        // GONE also frees its layout space, unlike INVISIBLE; later clicks change nothing.
        targetView.setVisibility(View.GONE);
    }
}
