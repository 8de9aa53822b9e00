/*
 * On a long click, opens a dialog with a single item and, when that item is tapped, copies the
 * text of the activity's busPhoneView to the clipboard through the activity's clipboardManager.
 */
package com.zallania.android.mobile_emergency.app.activity.emergency;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.R;

class BusPhoneCopyListener implements View.OnLongClickListener {
    final EmergencyContactDetailsActivity activity;

    BusPhoneCopyListener(EmergencyContactDetailsActivity activity) {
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
                        // The text is read when the item is tapped, not when the dialog opened,
                        // and `which` is not checked because the list holds one entry at index 0.
                        activity.clipboardManager.setText(activity.busPhoneView.getText());
                    }
                });
        builder.show();
        // Returning true marks the long click as handled, so the view does not go on to its own
        // long-click behavior.
        return true;
    }
}
