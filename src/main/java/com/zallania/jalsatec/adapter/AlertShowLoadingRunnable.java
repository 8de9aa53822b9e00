package com.zallania.jalsatec.adapter;

/**
 * Shows the loading view and hides the play icon (0 is VISIBLE, 8 is GONE); AlertShowPlayIconRunnable
 * reverses it.
 */
class AlertShowLoadingRunnable
  implements Runnable
{
  final AlertAudioLoader this$2;

  AlertShowLoadingRunnable(AlertAudioLoader paramAlertAudioLoader)
  {
    this$2 = paramAlertAudioLoader;
  }
  
  @Override
  public void run()
  {
    this$2.owner.progressBar.setVisibility(0);
    this$2.owner.iconView.setVisibility(8);
  }
}
