package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.content.DialogInterface;

class SafeDismissClickListener implements DialogInterface.OnClickListener {
    final AttachmentClickListener parent;

    SafeDismissClickListener(AttachmentClickListener parent) {
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int which) {
        // As in the offline dialog, dismiss errors are swallowed so the button tap cannot crash.
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }

    }
}
