package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.zallania.jalsatec.CollaborativeReport.activity.SubTaskDetailsActivity;

/**
 * OK button: stores nothing itself; option states are changed in SelectionListener. The keyboard
 * rule and the unconditional dismiss match CancelClickListener.
 */
class ConfirmClickListener implements DialogInterface.OnClickListener {
    final DropDownTouchListener touchListener;

    ConfirmClickListener(DropDownTouchListener touchListener) {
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
        dialog.dismiss();
    }
}
