/*
 * Dialog button listener that does nothing but dismiss its dialog; ShowDetailsRunnable attaches it
 * to the OK button of the parsed-contacts dialog.
 */
package com.zallania.android.mobile_emergency.app.activity.roster;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    DismissClickListener(ShowDetailsRunnable outer) {
        this.outer = outer;
    }
    final ShowDetailsRunnable outer;

    public void onClick(DialogInterface dialog,
                        int which) {
        dialog.dismiss();
    }
}
