/*
 * On a long click, shows a one-item dialog and, once that item is tapped, puts the current text of
 * the activity's busPhoneExtView on the clipboard.
 */
package com.zallania.android.mobile_emergency.app.activity.emergency;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.R;

class BusPhoneExtCopyListener implements View.OnLongClickListener{
    final EmergencyContactDetailsActivity activity;

    BusPhoneExtCopyListener(EmergencyContactDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        final String[] RepeateItems = new String[] {
                activity.getString(R.string.emergency_str121)};

        String cancel = activity.getString(R.string.emergency_str122);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The item label comes from string resource emergency_str121, and any tap on the list
        // copies, since index 0 is its only entry.
        builder.setItems(RepeateItems,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.clipboardManager.setText(activity.busPhoneExtView.getText());
                    }
                });
        builder.show();
        // True consumes the long click so the view does not go on to its own handling.
        return true;
    }
}
