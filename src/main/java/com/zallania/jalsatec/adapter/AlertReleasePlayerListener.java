/*
 * When playback completes, releases the player held in the adapter's shared mediaPlayer field and
 * sets that field to null, so the next playback builds a fresh player.
 */
package com.zallania.jalsatec.adapter;

import android.media.MediaPlayer;

import logging.DebugLog;

class AlertReleasePlayerListener
  implements MediaPlayer.OnCompletionListener
{
  final AlertAudioLoader loader;

  AlertReleasePlayerListener(AlertAudioLoader loader)
  {
    this.loader = loader;
  }
  
  @Override
  public void onCompletion(MediaPlayer mp)
  {
    DebugLog.log("ChatMessageAdapter", "play audio finished");
    try
    {
      // Acts on the adapter's field rather than the mp argument.
      loader.owner.adapter.mediaPlayer.release();
      loader.owner.adapter.mediaPlayer = null;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
