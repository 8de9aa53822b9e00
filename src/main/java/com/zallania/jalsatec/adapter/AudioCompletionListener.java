/*
 * Completion callback for a streamed attachment: it releases the adapter's shared MediaPlayer and
 * sets the field to null. That ends the polling wait in AlertAudioThread so the next attachment
 * can start.
 */
package com.zallania.jalsatec.adapter;

import android.media.MediaPlayer;

import logging.DebugLog;

class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
    final AlertAudioThread thread;

    AudioCompletionListener(AlertAudioThread thread) {
        this.thread = thread;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        DebugLog.log("OngoingAlertAdapter", "play audio finished");
        try {
            thread.clickListener.adapter.mediaPlayer.release();
            thread.clickListener.adapter.mediaPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
