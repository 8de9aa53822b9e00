/*
 * Dialog button listener that dismisses its dialog on click; ShowDetailsRunnable attaches it to
 * the OK button of the fallback details dialog, which is shown when there are no parsed contacts.
 */
package com.zallania.android.mobile_emergency.app.activity.roster;

import android.content.DialogInterface;

    class DismissClickListener2 implements DialogInterface.OnClickListener {
        final ShowDetailsRunnable outer;
        DismissClickListener2(ShowDetailsRunnable outer) {

            this.outer = outer;
        }
        public void onClick(DialogInterface dialog,
                            int which) {
            dialog.dismiss();
        }
    }
