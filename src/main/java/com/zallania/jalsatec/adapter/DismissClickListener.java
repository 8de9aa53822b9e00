/*
 * Positive-button handler that closes the dialog shown when an attachment is missing while
 * offline.
 */
package com.zallania.jalsatec.adapter;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final PlayAudioClickListener clickListener;

    DismissClickListener(PlayAudioClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
