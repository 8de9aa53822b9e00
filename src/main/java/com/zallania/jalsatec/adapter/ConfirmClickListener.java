/*
 * Answers the drop-down dialog's positive button the same way as cancel: it hides the soft
 * keyboard if needed, then dismisses. This listener applies no selection itself.
 */
package com.zallania.jalsatec.adapter;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final OptionDropDownClickListener parent;

    ConfirmClickListener(final OptionDropDownClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        //confirm
        if (!TipTypeActivity.isKeyboardHidden && this.parent.adapter.context instanceof TipTypeActivity && this.parent.adapter.editable) {
            final InputMethodManager imm = (InputMethodManager) this.parent.adapter.context.getSystemService("input_method");
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            TipTypeActivity.isKeyboardHidden = true;
        }
        // Dismissing also fires DismissKeyboardListener. That listener finds the flag already set
        // and leaves the keyboard alone.
        dialog.dismiss();
    }

}
