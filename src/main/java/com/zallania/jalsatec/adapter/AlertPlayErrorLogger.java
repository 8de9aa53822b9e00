package com.zallania.jalsatec.adapter;

import android.media.MediaPlayer;

import logging.DebugLog;

class AlertPlayErrorLogger
  implements MediaPlayer.OnErrorListener
{
  final AlertAudioLoader this$2;

  AlertPlayErrorLogger(AlertAudioLoader paramAlertAudioLoader)
  {
    this$2 = paramAlertAudioLoader;
  }
  
  /**
   * Returning false leaves the error unhandled, so MediaPlayer then calls its completion listener.
   */
  @Override
  public boolean onError(MediaPlayer paramMediaPlayer, int paramInt1, int paramInt2)
  {
    DebugLog.log("ChatMessageAdapter", "play audio onError");
    return false;
  }
}
