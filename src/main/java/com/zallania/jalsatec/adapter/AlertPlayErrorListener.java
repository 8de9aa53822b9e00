/*
 * Logs a MediaPlayer error and returns false, leaving it unhandled, so Android then calls the
 * player's completion listener.
 */
package com.zallania.jalsatec.adapter;

import android.media.MediaPlayer;

import logging.DebugLog;

class AlertPlayErrorListener
  implements MediaPlayer.OnErrorListener
{
  final AlertAudioLoader loader;

  AlertPlayErrorListener(AlertAudioLoader loader)
  {
    this.loader = loader;
  }
  
  @Override
  public boolean onError(MediaPlayer mp, int what, int extra)
  {
    DebugLog.log("ChatMessageAdapter", "play audio onError");
    return false;
  }
}
