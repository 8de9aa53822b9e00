/*
 * Long click shows a dialog with one item; picking it sets the clipboard to the text currently in
 * the activity's companyNameView, using the activity's clipboardManager.
 */
package com.zallania.android.mobile_emergency.app.activity.emergency;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.R;

class CompanyNameCopyListener implements View.OnLongClickListener {
    final EmergencyContactDetailsActivity activity;

    CompanyNameCopyListener( EmergencyContactDetailsActivity activity){
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        final String[] RepeateItems = new String[] {
                activity.getString(R.string.emergency_str121)};

        String cancel = activity.getString(R.string.emergency_str122);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The item array has exactly one entry, so whichever position the dialog reports, the
        // handler copies the same view.
        builder.setItems(RepeateItems,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.clipboardManager.setText(activity.companyNameView.getText());
                    }
                });
        builder.show();
        // True consumes the long click so the view does not go on to its own handling.
        return true;
    }
}
