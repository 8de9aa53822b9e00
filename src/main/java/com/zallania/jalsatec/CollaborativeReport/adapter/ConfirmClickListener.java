package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.zallania.jalsatec.CollaborativeReport.activity.SubTaskDetailsActivity;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final OptionDropDownClickListener parent;

    ConfirmClickListener(OptionDropDownClickListener parent) {
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Same rule as the cancel button. The keyboard is toggled back only while the flag says it
        // is hidden, so several dialog callbacks toggle it only once.
        if (!SubTaskDetailsActivity.isKeyboardVisible && this.parent.adapter.context instanceof SubTaskDetailsActivity && this.parent.adapter.editable) {
            ((InputMethodManager)this.parent.adapter.context.getSystemService("input_method")).toggleSoftInput(0, 2);
            SubTaskDetailsActivity.isKeyboardVisible = true;
        }

        dialog.dismiss();
    }
}
