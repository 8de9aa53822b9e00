/*
 * Waits off the UI thread for one document's download to end, then hands opening it to the UI
 * thread. It polls every 500 ms while three things hold: the wait dialog shows, the doc's key
 * (file.getSize() as a string) is still in Constants.downingResourceDocIds, and
 * ResourceDocFilesActivity.currentDocId still equals that value.
 */
package com.zallania.android.mobile_emergency.app.organization.resource;

import android.app.Activity;

import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.entity.FileNode;
import com.zallania.jalsatec.utils.Constants;

class DownloadWaitThread extends Thread{

    final ContentDialog waitDialog;
    final  FileNode file;
    final Activity activity;
    final ContentDialog contentDialog;

    DownloadWaitThread(ContentDialog waitDialog, FileNode file, Activity that,ContentDialog contentDialog){
       this.waitDialog = waitDialog;
        this.file = file;
        this.activity = that;
        this.contentDialog = contentDialog;
    }

    @Override
    public void run() {
        // wait while this doc is still downloading and still the current one
        while (waitDialog != null && waitDialog.isShowing()) {
            if (Constants.downingResourceDocIds.get("" + file.getSize()) != null && ResourceDocFilesActivity.currentDocId == file.getSize()) {
                try {
                    sleep(500);
                }  catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                break;
            }
        }

        // A fixed one-second pause follows the loop. After it, the open is posted only if the
        // activity is not finishing, the key has left downingResourceDocIds, the dialog still
        // shows and this doc is still current.
        try{
            sleep(1000);
        }catch (InterruptedException e){
            e.printStackTrace();
        }

        if(!activity.isFinishing()){
            if (Constants.downingResourceDocIds.get("" + file.getSize()) == null && waitDialog != null) {
                if (waitDialog.isShowing() && ResourceDocFilesActivity.currentDocId == file.getSize()) {

                    activity.runOnUiThread(new DownloadWaitRunnable(this));
                }
            }
        }
        super.run();
    }

}
