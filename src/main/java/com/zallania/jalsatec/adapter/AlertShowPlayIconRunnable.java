/*
 * Swaps the loading spinner back for the play icon, picks the voice icon variant from the
 * message's sync flag, then shows a long toast if the music volume is low.
 */
package com.zallania.jalsatec.adapter;

import android.media.AudioManager;
import android.view.View;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;

class AlertShowPlayIconRunnable
  implements Runnable
{
  final AlertAudioLoader loader;

  AlertShowPlayIconRunnable(AlertAudioLoader loader)
  {
    this.loader = loader;
  }
  
  @Override
  public void run()
  {
    loader.owner.progressBar.setVisibility(View.GONE);
    loader.owner.iconView.setVisibility(View.VISIBLE);
    // Sync flag 0 selects the false variant; any other value selects true.
    if (loader.owner.messageEntity.getSyncFlag() == 0) {
      loader.owner.adapter.updateVoiceIcon(loader.owner.iconView, false);
    } else {
      loader.owner.adapter.updateVoiceIcon(loader.owner.iconView, true);
    }
    try
    {
      // Any exception here, including a zero maximum volume, ends run without a toast.
      AudioManager audioManager = (AudioManager)MyApplication.getInstance().getSystemService("audio");
      // warn when the music stream is at 10% or less
      int volumePercent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      // Multiplying before the integer division keeps precision: 1 of 15 gives 6 and warns, while
      // 2 of 15 gives 13 and does not.
      if ((volumePercent <= 10) && (ChatMessageAdapter.getContext(loader.owner.adapter) != null)) {
        Toast.makeText(ChatMessageAdapter.getContext(loader.owner.adapter), R.string.volumn_lower_info, Toast.LENGTH_LONG).show();
      }
      return;
    }
    catch (Exception e) {}
  }
}
