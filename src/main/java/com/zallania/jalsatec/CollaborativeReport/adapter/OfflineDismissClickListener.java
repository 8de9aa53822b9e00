/*
 * Handles the OK button of the offline warning in the attachment click path. It only dismisses the
 * dialog and ignores any exception from doing so.
 */
package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.content.DialogInterface;

class OfflineDismissClickListener implements DialogInterface.OnClickListener {
    final TipAttachmentClickListener parent;

    OfflineDismissClickListener(TipAttachmentClickListener parent) {
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int which) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }

    }
}
