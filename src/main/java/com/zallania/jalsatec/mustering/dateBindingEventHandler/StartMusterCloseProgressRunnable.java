/*
 * Posted to the UI thread by the upload thread when pictures remain without a file path, to call
 * closeInputAndProgress on the start activity.
 */
package com.zallania.jalsatec.mustering.dateBindingEventHandler;

class StartMusterCloseProgressRunnable implements Runnable {
    StartMusterUploadThread uploadThread;
    StartMusterCloseProgressRunnable(StartMusterUploadThread thread){
        uploadThread=thread;
    }
    @Override
    public void run() {
        uploadThread.handler.activity.closeInputAndProgress();
    }

}
