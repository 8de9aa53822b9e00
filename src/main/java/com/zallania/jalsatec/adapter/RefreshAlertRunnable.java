/*
 * Stops the adapter's audio animation; AlertAudioThread posts it to the UI thread after the last
 * attachment.
 */
package com.zallania.jalsatec.adapter;

class RefreshAlertRunnable implements Runnable {
    final AlertAudioThread thread;

    RefreshAlertRunnable(AlertAudioThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        thread.clickListener.adapter.stopAlertAudioAnim();
    }
}
