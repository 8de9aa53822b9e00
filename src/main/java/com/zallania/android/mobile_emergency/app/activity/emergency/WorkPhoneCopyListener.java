/*
 * Shows a one-item dialog on long click and, when the item is chosen, copies the activity's
 * workPhoneView text to the clipboard.
 */
package com.zallania.android.mobile_emergency.app.activity.emergency;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.R;

class WorkPhoneCopyListener implements View.OnLongClickListener {
    final EmergencyContactDetailsActivity activity;

    WorkPhoneCopyListener(EmergencyContactDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        final String[] RepeateItems = new String[] {
                activity.getString(R.string.emergency_str121)};

        String cancel = activity.getString(R.string.emergency_str122);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(RepeateItems,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This is the same text the work phone call button dials; it is read when
                        // the item is tapped, and `which` is not checked because the list has one
                        // entry.
                        activity.clipboardManager.setText(activity.workPhoneView.getText());
                    }
                });
        builder.show();
        // True consumes the long click so the view does not go on to its own handling.
        return true;
    }
}
