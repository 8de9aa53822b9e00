package com.zallania.jalsatec.adapter;

import android.media.AudioManager;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;

class AlertShowPlayIconRunnable
  implements Runnable
{
  final AlertAudioLoader this$2;

  AlertShowPlayIconRunnable(AlertAudioLoader paramAlertAudioLoader)
  {
    this$2 = paramAlertAudioLoader;
  }
  
  @Override
  public void run()
  {
    this$2.owner.progressBar.setVisibility(8);
    this$2.owner.iconView.setVisibility(0);
    // Sync flag 0 draws the icon with false; any other value draws it with true.
    if (this$2.owner.messageEntity.getSyncFlag() == 0) {
      this$2.owner.adapter.updateVoiceIcon(this$2.owner.iconView, false);
    } else {
      this$2.owner.adapter.updateVoiceIcon(this$2.owner.iconView, true);
    }
    try
    {
      // Stream 3 is STREAM_MUSIC and the percentage uses integer division: 1 of 15 gives 6 and
      // warns, 2 of 15 gives 13 and does not. Any exception, such as a zero maximum volume, only
      // skips the warning.
      AudioManager localAudioManager = (AudioManager)MyApplication.getInstance().getSystemService("audio");
      // warn when the music stream is at 10% or less
      int i = localAudioManager.getStreamVolume(3) * 100 / localAudioManager.getStreamMaxVolume(3);
      if ((i <= 10) && (ChatMessageAdapter.getContext(this$2.owner.adapter) != null)) {
        Toast.makeText(ChatMessageAdapter.getContext(this$2.owner.adapter), R.string.volumn_lower_info, 1).show();
      }
      return;
    }
    catch (Exception localException) {}
  }
}
