/*
 * Posted to the UI thread once downloads end: hides the progress bar, shows the play button and
 * starts the adapter's audio animation, passing false for alert type 0 and true for any other
 * type. It then shows a toast warning when the music stream volume is at or below 10% of its
 * maximum.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;

class ShowPlayButtonRunnable implements Runnable {
    final AlertAudioThread thread;

    ShowPlayButtonRunnable(AlertAudioThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        thread.clickListener.progressBar.setVisibility(View.GONE);
        thread.clickListener.playButton.setVisibility(View.VISIBLE);

        if (thread.clickListener.alert.getType() == 0) {
            thread.clickListener.adapter.startAlertAudioAnim(thread.clickListener.playButton, false);
        } else {
            thread.clickListener.adapter.startAlertAudioAnim(thread.clickListener.playButton, true);
        }


        // Example: volume 1 of a maximum of 15 gives 1*100/15 = 6, which warns; 2 of 15 gives 13,
        // which does not. Any exception, such as a zero maximum, is swallowed, so the view changes
        // above still stand.
        try{
            AudioManager audioMgr = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);

            int streamVolume = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
            int MaxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int nCurVol = streamVolume * 100 / MaxVolume;
            if (nCurVol <= 10) {

                if(thread.clickListener.context != null){
                    Toast showtoast = Toast.makeText(thread.clickListener.context, R.string.volumn_lower_info, Toast.LENGTH_LONG);
                    showtoast.show();
                }
            }
        }catch (Exception e){}
    }
}
