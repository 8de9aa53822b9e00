package com.zallania.jalsatec.mustering.dateBindingEventHandler;

/**
 * Posted to the UI thread to close input and progress when some picture still has no server path.
 */
class StartMusterActivityEventHandler$UploadThread$UiUpdateRunnable implements Runnable {
    StartMusterActivityEventHandler$UploadThread uploadThread;
    StartMusterActivityEventHandler$UploadThread$UiUpdateRunnable(StartMusterActivityEventHandler$UploadThread thread){
        uploadThread=thread;
    }
    @Override
    public void run() {
        uploadThread.handler.activity.closeInputAndProgress();
    }

}
