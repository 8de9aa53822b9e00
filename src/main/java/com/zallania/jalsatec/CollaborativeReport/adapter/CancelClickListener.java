package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.zallania.jalsatec.CollaborativeReport.activity.SubTaskDetailsActivity;

class CancelClickListener implements DialogInterface.OnClickListener {
    final OptionDropDownClickListener parent;

    CancelClickListener(OptionDropDownClickListener parent) {
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Reopens the soft keyboard only while the adapter is editable. toggleSoftInput flips the
        // keyboard's state, so the shared isKeyboardVisible flag keeps a second toggle from hiding
        // it again.
        if (!SubTaskDetailsActivity.isKeyboardVisible && this.parent.adapter.context instanceof SubTaskDetailsActivity && this.parent.adapter.editable) {
            ((InputMethodManager)this.parent.adapter.context.getSystemService("input_method")).toggleSoftInput(0, 2);
            SubTaskDetailsActivity.isKeyboardVisible = true;
        }

        dialog.dismiss();
    }
}
