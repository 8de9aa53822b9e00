package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.zallania.jalsatec.CollaborativeReport.activity.SubTaskDetailsActivity;

/**
 * Cancel button: applies the same keyboard rule as the other dialog handlers. The dismiss always
 * runs, even when the keyboard block is skipped.
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    final DropDownTouchListener touchListener;

    CancelClickListener(DropDownTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!SubTaskDetailsActivity.isKeyboardVisible) {
            Context context = touchListener.adapter.context;
            if (context != null && context instanceof SubTaskDetailsActivity
                    && touchListener.adapter.editable) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                SubTaskDetailsActivity.isKeyboardVisible = true;
            }
        }
        // DismissListener fires after this, but finds the flag already set if this block ran.
        dialog.dismiss();
    }
}
