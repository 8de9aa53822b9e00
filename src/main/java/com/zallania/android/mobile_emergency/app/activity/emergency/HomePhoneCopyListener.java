/*
 * Shows a one-item dialog on long click and copies the text of the activity's homePhoneView to the
 * clipboard through the activity's clipboardManager once that item is tapped.
 */
package com.zallania.android.mobile_emergency.app.activity.emergency;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.R;

class HomePhoneCopyListener implements View.OnLongClickListener {
    final EmergencyContactDetailsActivity activity;

    HomePhoneCopyListener(EmergencyContactDetailsActivity activity) {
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
                        // The text is read when the item is tapped, and `which` is not checked
                        // because the list holds a single entry.
                        activity.clipboardManager.setText(activity.homePhoneView.getText());
                    }
                });
        builder.show();
        // True consumes the long click so the view does not go on to its own handling.
        return true;
    }
}
