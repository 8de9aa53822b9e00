package com.zallania.jalsatec.adapter;

/**
 * Shows the loading view and hides the play icon (0 is VISIBLE, 8 is GONE); ShowPlayIconRunnable
 * reverses it.
 */
class ChatMessageAdapter$205$AlertAudioLoader$ShowLoadingRunnable
  implements Runnable
{
  final ChatMessageAdapter$205$AlertAudioLoader this$2;

  ChatMessageAdapter$205$AlertAudioLoader$ShowLoadingRunnable(ChatMessageAdapter$205$AlertAudioLoader paramAlertAudioLoader)
  {
    this$2 = paramAlertAudioLoader;
  }
  
  @Override
  public void run()
  {
    this$2.this$1.val$loadingView.setVisibility(0);
    this$2.this$1.val$iconView.setVisibility(8);
  }
}
