/*
 * Posted from AlertAudioThread when an attachment is missing locally: shows the progress bar in
 * place of the play button until ShowPlayButtonRunnable reverses it.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;

class ShowProgressBarRunnable implements Runnable {
    final AlertAudioThread thread;

    ShowProgressBarRunnable(AlertAudioThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        thread.clickListener.progressBar.setVisibility(View.VISIBLE);
        thread.clickListener.playButton.setVisibility(View.GONE);
    }
}
