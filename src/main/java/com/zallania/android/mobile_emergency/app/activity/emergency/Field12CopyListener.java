/*
 * Handles a long press on InternalDetailsActivity's field12View by opening a dialog with one list
 * item; choosing that item copies the view's current text to the activity's clipboard.
 */
package com.zallania.android.mobile_emergency.app.activity.emergency;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.R;

class Field12CopyListener implements View.OnLongClickListener {
    final InternalDetailsActivity activity;

    Field12CopyListener(final InternalDetailsActivity activity) {
        this.activity = activity;

    }
    @Override
    public boolean onLongClick(View v) {
        String[] items = { activity.getString(R.string.emergency_str121)};
        String title = activity.getString(R.string.emergency_str122);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // The text is read when the item is tapped, using the clipboardManager that
                // setupListeners fetched.
                activity.clipboardManager.setText(activity.field12View.getText());
            }
        });
        builder.show();
        // Returning true consumes the long press.
        return true;
    }

}
