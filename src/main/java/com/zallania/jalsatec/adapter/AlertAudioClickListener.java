/*
 * Handles a tap on an alert message's audio bubble. It first stops any AudioPlayService playback
 * and that service's animation. If the tapped alert's own clip is already playing, it stops that
 * clip and returns; otherwise it stops whatever clip was playing and starts this message's
 * attachments. State is shared through the adapter's mediaPlayer and currentAlertId fields and
 * through AudioPlayService's static animationDrawable and currentPath. In offline mode playback
 * starts only if every attachment is already on disk; otherwise a network-error dialog is shown.
 * The AlertAudioLoader thread does the actual loading and playback and reads this listener's
 * fields.
 */
package com.zallania.jalsatec.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.service.AudioPlayService;
import com.zallania.jalsatec.utils.Constants;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AlertAudioClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final MessageEntity messageEntity;
    /**
     * JSON objects, each expected to hold file_uuid, file_name, type and file_seq; the loader
     * reads the same keys.
     */
    final JSONArray attachments;
    /**
     * The progress bar and icon are handed on to the loader, which swaps their visibility while
     * files download.
     */
    final ProgressBar progressBar;
    final ImageView iconView;

    AlertAudioClickListener(ChatMessageAdapter adapter, MessageEntity messageEntity, JSONArray attachments, ProgressBar progressBar, ImageView iconView) {
        this.adapter = adapter;
        this.messageEntity = messageEntity;
        this.attachments = attachments;
        this.progressBar = progressBar;
        this.iconView = iconView;
    }

    @Override
    public void onClick(View v) {
        // Stops the animation of the other audio player and nulls the static reference, so a later
        // tap doesn't stop it a second time.
        AnimationDrawable animationBackDrawable = AudioPlayService.animationDrawable;
        if (animationBackDrawable != null) {
            animationBackDrawable.stop();
            AudioPlayService.animationDrawable = null;
        }

        // Stops AudioPlayService so its audio doesn't overlap the alert clip, and clears its
        // static currentPath.
        Intent mIntent = new Intent();
        mIntent.setClass(ChatMessageAdapter.getContext(adapter), AudioPlayService.class);
        ChatMessageAdapter.getContext(adapter).stopService(mIntent);
        AudioPlayService.currentPath = "";

        // Set when the tap lands on the clip that is already playing, so the method can return
        // after releasing the player instead of restarting playback.
        boolean IsAlert=false;

        if(adapter.mediaPlayer != null && adapter.mediaPlayer.isPlaying()){
            // clicking the alert that is already playing only stops it
            if (adapter.currentAlertId == messageEntity.getMessageId()) {
                ChatMessageAdapter.clearPlayingUri(adapter);
                Log.i("ChatMessageAdapter","stopAlertAudioAnim test2");
                adapter.stopAlertAnim();

                IsAlert=true;
            }
            // stop() and release() can throw IllegalStateException if the player is in the wrong
            // state; the exception is logged and the shared reference is still nulled below.
            try {
                adapter.mediaPlayer.stop();
                adapter.mediaPlayer.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            adapter.mediaPlayer = null;
            if(IsAlert){
                return;
            }
        }

        // Reached when nothing was playing, or when another message's clip was just stopped, so
        // this message's playback should begin.
        ChatMessageAdapter.clearPlayingUri(adapter);

        Log.i("ChatMessageAdapter","stopAlertAudioAnim test2");

        adapter.stopAlertAnim();


        // Offline, each attachment must already exist at
        // filesDir/AlertAttachFiles/<messageId>_<file_name>. For example, message 42 with
        // file_name "a.amr" needs AlertAttachFiles/42_a.amr. An entry with a missing key throws
        // JSONException, which is logged; that entry is then skipped and not counted as missing.
        if(Constants.isOffline){
            boolean isAllBit=true;
            for (int j = 0; j < attachments.length(); j++) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = attachments.getJSONObject(j);
                    String fileUuid = jsonObject.getString("file_uuid");
                    String fileName = jsonObject.getString("file_name");
                    int fileType = jsonObject.getInt("type");
                    int fileSeq = jsonObject.getInt("file_seq");
                    File localFile = new File(MyApplication.getInstance().getFilesDir()+"/AlertAttachFiles/" + messageEntity.getMessageId() + "_" + fileName);
                    if(!localFile.exists()){
                        isAllBit=false;
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // One absent file is enough to block playback; the dialog shows only an OK button that
            // dismisses it.
            if(!isAllBit){
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ChatMessageAdapter.getContext(adapter));
                builder.setMessageRes(R.string.network_error);
                builder.setTitleRes(R.string.dialog_title);
                builder.setPositiveButtonRes(R.string.ok,
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeHidden(true);
                builder.buildAlertDialog().show();
                return;
            }
        }
        // Marks this message as current before the thread starts, so a second tap is treated as
        // "stop" and any older loader sees the change and quits its loop.
        adapter.currentAlertId=messageEntity.getMessageId();
        new AlertAudioLoader(AlertAudioClickListener.this).start();

    }
}
