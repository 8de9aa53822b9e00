/*
 * When the drop-down dialog opened by DropDownTouchListener closes, toggles the soft keyboard, but
 * only if the shared SubTaskDetailsActivity.isKeyboardVisible flag is false, the adapter's context
 * is a SubTaskDetailsActivity and the adapter is editable. It then sets the flag to true so later
 * handlers skip the toggle.
 */
package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.zallania.jalsatec.CollaborativeReport.activity.SubTaskDetailsActivity;

class DismissListener implements DialogInterface.OnDismissListener {
    final DropDownTouchListener touchListener;

    DismissListener(DropDownTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if(!SubTaskDetailsActivity.isKeyboardVisible){
            Context context = touchListener.adapter.context;
            if (context != null && context instanceof SubTaskDetailsActivity && touchListener.adapter.editable) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                SubTaskDetailsActivity.isKeyboardVisible = true;
            }
        }
    }
}
