package com.zallania.jalsatec.activity.noticegroup;

import android.content.DialogInterface;

class DismissOnClickListener implements DialogInterface.OnClickListener {
    final TipTypeActivity.TipHandler handler;

    DismissOnClickListener(TipTypeActivity.TipHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A failing dismiss is swallowed so the click cannot crash.
        try {
            dialog.dismiss();
        } catch (Exception e) {

        }

    }
}
