/*
 * Handles the OK button of the option drop-down. It does not read the selection itself; like the
 * cancel handler, it only restores the soft keyboard under the same three conditions and then
 * dismisses the dialog.
 */
package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.zallania.jalsatec.CollaborativeReport.activity.SubTaskDetailsActivity;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final SubTaskTemplateDetailsAdapter adapter;

    ConfirmClickListener(OptionDropDownClickListener parent) {
        this.adapter = parent.adapter;
    }

    ConfirmClickListener(DropDownTouchListener touchListener) {
        this.adapter = touchListener.adapter;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (!SubTaskDetailsActivity.isKeyboardVisible && this.adapter.context instanceof SubTaskDetailsActivity && this.adapter.editable) {
            ((InputMethodManager)this.adapter.context.getSystemService("input_method")).toggleSoftInput(0, 2);
            // The flag is set after toggling, so later handlers that check it do not toggle the
            // keyboard again.
            SubTaskDetailsActivity.isKeyboardVisible = true;
        }

        dialog.dismiss();
    }
}
