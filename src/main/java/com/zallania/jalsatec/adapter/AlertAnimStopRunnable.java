/*
 * Runnable that the alert audio loader posts to the UI thread to stop the adapter's alert
 * animation.
 */
package com.zallania.jalsatec.adapter;

class AlertAnimStopRunnable implements Runnable {
    final AlertAudioLoader loader;

    AlertAnimStopRunnable(AlertAudioLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        this.loader.owner.adapter.stopAlertAnim();
    }
}
