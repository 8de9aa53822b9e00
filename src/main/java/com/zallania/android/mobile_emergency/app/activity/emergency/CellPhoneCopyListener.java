/*
 * Opens a single-item dialog on long click and copies the text of the activity's cellPhoneView to
 * the clipboard when that item is picked.
 */
package com.zallania.android.mobile_emergency.app.activity.emergency;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.R;

class CellPhoneCopyListener implements View.OnLongClickListener{
    final EmergencyContactDetailsActivity activity;

    CellPhoneCopyListener(EmergencyContactDetailsActivity activity) {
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
                        // The view's text is read at tap time, so any change made to cellPhoneView
                        // after the dialog opened is what gets copied.
                        activity.clipboardManager.setText(activity.cellPhoneView.getText());
                    }
                });
        builder.show();
        // True consumes the long click so the view does not go on to its own handling.
        return true;
    }
}
