/*
 * Shows a one-entry dialog on long click; tapping the entry copies the activity's countryCodeView
 * text to the clipboard.
 */
package com.zallania.android.mobile_emergency.app.activity.emergency;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.R;

class CountryCodeCopyListener implements View.OnLongClickListener {
    final EmergencyContactDetailsActivity activity;
    CountryCodeCopyListener( EmergencyContactDetailsActivity activity){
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
                        // Text is taken from the view at the moment the entry is tapped, and the
                        // dialog's `which` value is not consulted.
                        activity.clipboardManager.setText(activity.countryCodeView.getText());
                    }
                });
        builder.show();
        // Returning true tells the view the long click was handled, so no further long-click
        // handling runs for it.
        return true;
    }
}
