/*
 * Answers the drop-down dialog's negative button by hiding the soft keyboard, if it is marked as
 * shown and the adapter is editable inside TipTypeActivity, then dismisses the dialog.
 */
package com.zallania.jalsatec.adapter;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;

class CancelClickListener implements DialogInterface.OnClickListener {
    final OptionDropDownClickListener parent;

    CancelClickListener(final OptionDropDownClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        //cancel
        if (!TipTypeActivity.isKeyboardHidden && this.parent.adapter.context instanceof TipTypeActivity && this.parent.adapter.editable) {
            final InputMethodManager imm = (InputMethodManager) this.parent.adapter.context.getSystemService("input_method");
            // The toggle runs only while the static flag says the keyboard is shown, so here it
            // acts as a hide. Setting the flag stops the dismiss listener from toggling the
            // keyboard back open.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            TipTypeActivity.isKeyboardHidden = true;
        }
        dialog.dismiss();
    }

}
