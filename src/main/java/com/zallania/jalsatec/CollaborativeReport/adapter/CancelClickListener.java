/*
 * Handles the cancel button of the option drop-down. It dismisses the dialog, but first brings the
 * soft keyboard back when three things hold: the static flag says the keyboard is hidden, the
 * adapter's context is a SubTaskDetailsActivity, and the adapter is editable.
 */
package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.zallania.jalsatec.CollaborativeReport.activity.SubTaskDetailsActivity;

class CancelClickListener implements DialogInterface.OnClickListener {
    final SubTaskTemplateDetailsAdapter adapter;

    CancelClickListener(OptionDropDownClickListener parent) {
        this.adapter = parent.adapter;
    }

    /**
     * Either constructor only takes the owning adapter; nothing else from the caller is kept.
     */
    CancelClickListener(DropDownTouchListener touchListener) {
        this.adapter = touchListener.adapter;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (!SubTaskDetailsActivity.isKeyboardVisible && this.adapter.context instanceof SubTaskDetailsActivity && this.adapter.editable) {
            ((InputMethodManager)this.adapter.context.getSystemService("input_method")).toggleSoftInput(0, 2);
            SubTaskDetailsActivity.isKeyboardVisible = true;
        }

        dialog.dismiss();
    }
}
