/*
 * Handles a tap on an alert's play button. A tap while a player is running stops it, and if the
 * tapped alert owned playback, that is all the tap does. Otherwise, when offline, it checks that
 * every attachment is already on disk, then marks the alert as playing and starts
 * AlertAudioThread. The fields carry the adapter, alert, attachment JSON and views that the thread
 * and its UI runnables read.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.utils.Constants;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PlayAudioClickListener implements View.OnClickListener {
    final OngoingAertAdapter adapter;
    final Alert alert;
    final JSONArray attachments;
    final Context context;
    final ProgressBar progressBar;
    final ImageView playButton;

    PlayAudioClickListener(OngoingAertAdapter adapter, Alert alert, JSONArray attachments, Context context, ProgressBar progressBar, ImageView playButton) {
        this.adapter = adapter;
        this.alert = alert;
        this.attachments = attachments;
        this.context = context;
        this.progressBar = progressBar;
        this.playButton = playButton;
    }

    @Override
    public void onClick(View v) {
        Log.i("OngoingAlertAdapter", "stopAlertAudioAnim test2");
        if (adapter.mediaPlayer != null && adapter.mediaPlayer.isPlaying()) {
            boolean isCurrentPlaying = false;
            // Setting playingAlertId to 0L marks no alert as playing, which also makes a running
            // AlertAudioThread stop after its current track.
            if (OngoingAertAdapter.playingAlertId == alert.getEndTime()){
                adapter.stopAlertAudioAnim();
                OngoingAertAdapter.playingAlertId = 0L;
                isCurrentPlaying=true;
            }
            try {
                // If stop() throws IllegalStateException, release() is skipped, but the field is
                // still cleared below, so the thread's wait loop ends.
                adapter.mediaPlayer.stop();
                adapter.mediaPlayer.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            adapter.mediaPlayer = null;
            // A tap on the alert that was playing only stops it; a tap on another alert falls
            // through and starts that one.
            if(isCurrentPlaying) {
                return;
            }
        }
        adapter.stopAlertAudioAnim();

        // Offline only: the first attachment with no local file shows a network error dialog and
        // cancels playback. Entries that fail to parse are skipped. Online, missing files are left
        // for AlertAudioThread to download.
        boolean notDownAll=false;
        if(Constants.isOffline) {
            for(int j=0;j< attachments.length();j++) {
                try {
                    JSONObject object = attachments.getJSONObject(j);
                    String file_uuid = object.getString("file_uuid");
                    String file_name = object.getString("file_name");
                    int type = object.getInt("type");
                    int file_seq = object.getInt("file_seq");
                    File downFile = new File(MyApplication.getInstance().getFilesDir() + "/AlertAttachFiles/" + alert.getEndTime() + "_" + file_name);
                    if (!downFile.exists()) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(context);
                        builder.setMessageRes(R.string.network_error);
                        builder.setTitleRes(R.string.dialog_title);
                        builder.setPositiveButtonRes(R.string.ok, new DismissClickListener(this));
                        builder.setNegativeHidden(true);
                        builder.buildAlertDialog().show();
                        notDownAll=true;
                        break;
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if(notDownAll){
            return;
        }
        OngoingAertAdapter.playingAlertId = alert.getEndTime();

        // Downloads and playback run off the UI thread, which this handler runs on.
        new AlertAudioThread(this).start();
    }
}
