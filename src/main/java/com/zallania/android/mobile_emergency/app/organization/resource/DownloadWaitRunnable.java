/*
 * Runs on the UI thread after DownloadWaitThread finishes waiting. If the wait dialog is still
 * showing, it is dismissed, and the downloaded file is opened unless
 * Constants.isApplicationBackGround is set.
 */
package com.zallania.android.mobile_emergency.app.organization.resource;

import com.zallania.jalsatec.utils.Constants;

class DownloadWaitRunnable implements Runnable{

    final DownloadWaitThread thread;

    DownloadWaitRunnable(DownloadWaitThread that){
        this.thread = that;
    }

    @Override
    public void run() {
        if (thread.waitDialog != null && thread.waitDialog.isShowing()) {
            thread.waitDialog.dismiss();
            if(thread.file!=null&&!Constants.isApplicationBackGround) {
                ResourceDocFilesActivity.openDocFile(thread.file, thread.contentDialog,thread.activity);
            }
        }
    }
}
