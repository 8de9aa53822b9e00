package com.zallania.jalsatec.adapter;

/**
 * Shows the loading view and hides the play icon (0 is VISIBLE, 8 is GONE); AlertShowPlayIconRunnable
 * reverses it.
 */
class AlertShowLoadingRunnable
  implements Runnable
{
  final AlertAudioLoader loader;

  AlertShowLoadingRunnable(AlertAudioLoader loader)
  {
    this.loader = loader;
  }
  
  @Override
  public void run()
  {
    loader.owner.progressBar.setVisibility(0);
    loader.owner.iconView.setVisibility(8);
  }
}
