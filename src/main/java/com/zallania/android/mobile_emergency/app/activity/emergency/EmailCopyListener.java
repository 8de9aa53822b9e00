/*
 * On a long click, shows a dialog with a single item and copies the activity's emailView text to
 * the clipboard once that item is chosen.
 */
package com.zallania.android.mobile_emergency.app.activity.emergency;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.R;

class EmailCopyListener implements View.OnLongClickListener{
    final EmergencyContactDetailsActivity activity;

    EmailCopyListener(EmergencyContactDetailsActivity activity) {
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
                        // Depends on the activity's clipboardManager, assigned in onCreate;
                        // `which` is not checked because the only item sits at index 0.
                        activity.clipboardManager.setText(activity.emailView.getText());
                    }
                });
        builder.show();
        // True consumes the long click so the view does not go on to its own handling.
        return true;
    }
}
