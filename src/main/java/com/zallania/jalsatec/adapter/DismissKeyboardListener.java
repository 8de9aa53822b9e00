/*
 * Hides the soft keyboard whenever the drop-down dialog closes, which covers closes that bypass
 * the two buttons.
 */
package com.zallania.jalsatec.adapter;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;

class DismissKeyboardListener implements DialogInterface.OnDismissListener {
    final OptionDropDownClickListener parent;

    DismissKeyboardListener(final OptionDropDownClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        if (!TipTypeActivity.isKeyboardHidden && this.parent.adapter.context instanceof TipTypeActivity && this.parent.adapter.editable) {
            final InputMethodManager imm = (InputMethodManager) this.parent.adapter.context.getSystemService("input_method");
            // The guard on the static flag keeps this toggle a hide. After a button handler has
            // set the flag, this does nothing.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            TipTypeActivity.isKeyboardHidden = true;
        }
    }

}
