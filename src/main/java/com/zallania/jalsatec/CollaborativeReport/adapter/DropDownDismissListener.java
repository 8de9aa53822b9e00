/*
 * Called whenever the option drop-down closes, by a button or otherwise. It shows the soft
 * keyboard again if the static flag says it is hidden, the context is a SubTaskDetailsActivity and
 * the adapter is editable. It dismisses nothing itself.
 */
package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.zallania.jalsatec.CollaborativeReport.activity.SubTaskDetailsActivity;

class DropDownDismissListener implements DialogInterface.OnDismissListener {
    final OptionDropDownClickListener parent;

    DropDownDismissListener(OptionDropDownClickListener parent) {
        this.parent = parent;
    }

    public void onDismiss(DialogInterface dialog) {
        if (!SubTaskDetailsActivity.isKeyboardVisible && this.parent.adapter.context instanceof SubTaskDetailsActivity && this.parent.adapter.editable) {
            ((InputMethodManager)this.parent.adapter.context.getSystemService("input_method")).toggleSoftInput(0, 2);
            SubTaskDetailsActivity.isKeyboardVisible = true;
        }

    }
}
