package com.zallania.jalsatec.adapter;

import android.media.MediaPlayer;

import logging.DebugLog;

class AlertReleasePlayerOnCompletion
  implements MediaPlayer.OnCompletionListener
{
  final AlertAudioLoader this$2;

  AlertReleasePlayerOnCompletion(AlertAudioLoader paramAlertAudioLoader)
  {
    this$2 = paramAlertAudioLoader;
  }
  
  /**
   * Releases the adapter's shared player and clears the field so a released player is not reused.
   * If the field is already null, the exception is only printed.
   */
  @Override
  public void onCompletion(MediaPlayer paramMediaPlayer)
  {
    DebugLog.log("ChatMessageAdapter", "play audio finished");
    try
    {
      this$2.owner.adapter.mediaPlayer.release();
      this$2.owner.adapter.mediaPlayer = null;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
}
