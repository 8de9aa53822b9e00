/*
 * MediaPlayer error listener that only logs; returning false marks the error unhandled, so the
 * player's completion listener runs next.
 */
package com.zallania.jalsatec.adapter;

import android.media.MediaPlayer;

import logging.DebugLog;

class AlertPlayErrorLogger
  implements MediaPlayer.OnErrorListener
{
  final AlertAudioLoader loader;

  AlertPlayErrorLogger(AlertAudioLoader loader)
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
