package com.zallania.jalsatec.adapter;

import android.view.View;

/**
 * Shows the loading view and hides the play icon; AlertShowPlayIconRunnable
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
    loader.owner.progressBar.setVisibility(View.VISIBLE);
    loader.owner.iconView.setVisibility(View.GONE);
  }
}
