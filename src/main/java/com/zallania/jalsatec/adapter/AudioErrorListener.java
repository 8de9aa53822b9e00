/*
 * Error callback for streamed playback that only logs; returning false tells MediaPlayer the error
 * was not handled, so it then calls the completion listener.
 */
package com.zallania.jalsatec.adapter;

import android.media.MediaPlayer;

import logging.DebugLog;

class AudioErrorListener implements MediaPlayer.OnErrorListener {
    final AlertAudioThread thread;

    AudioErrorListener(AlertAudioThread thread) {
        this.thread = thread;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        DebugLog.log("OngoingAlertAdapter", "play audio onError");
        return false;
    }
}
