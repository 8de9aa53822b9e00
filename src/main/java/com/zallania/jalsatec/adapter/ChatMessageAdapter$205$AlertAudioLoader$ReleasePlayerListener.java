package com.zallania.jalsatec.adapter;

import android.media.MediaPlayer;

import logging.DebugLog;

class ChatMessageAdapter$205$AlertAudioLoader$ReleasePlayerListener
  implements MediaPlayer.OnCompletionListener
{
  final ChatMessageAdapter$205$AlertAudioLoader this$2;

  ChatMessageAdapter$205$AlertAudioLoader$ReleasePlayerListener(ChatMessageAdapter$205$AlertAudioLoader paramAlertAudioLoader)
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
      this$2.this$1.this$0.mediaPlayer.release();
      this$2.this$1.this$0.mediaPlayer = null;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
}
