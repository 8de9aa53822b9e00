/*
 * Plays one audio file per start request and reports progress to InternalNoticeSendActivity as
 * message 14 on its static sendHandler. When another screen is showing, the ImageView held in
 * currentImageView is animated instead, so it must be set before the start request for the
 * animation to appear on it. The static currentPath holds the file now playing: a start with that
 * same path stops the service, while a different path replaces the player. Encrypted files are
 * first decrypted into a dot-prefixed temp copy under the account's temp folder, which is deleted
 * on completion and in onDestroy.
 */
package com.zallania.android.mobile_emergency.app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.widget.ImageView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.utils.Constants;

import app.file.FileCrypto;
import logging.Logger;

import java.io.File;

public class AudioPlayerService extends Service {
    /**
     * Compared with each new path to detect a repeat, and cleared when playback completes, fails
     * or is toggled off.
     */
    public static String currentPath = "";
    MediaPlayer mediaPlayer;
    public static ImageView currentImageView;
    File tempFile = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static AnimationDrawable currentAnimation;

    private void startPlayAnimation(final ImageView vi_mAnim) {
        Logger.log("lujingang", "startPlayAnimation" + (vi_mAnim != null));
        // On the notice send screen with a live handler nothing is animated here; elsewhere the
        // view's drawable is kept in currentAnimation so stopPlayAnimation can stop it later.
        if (Constants.mContext instanceof InternalNoticeSendActivity && InternalNoticeSendActivity.sendHandler != null) {

        } else {
            if (vi_mAnim != null) {
                vi_mAnim.setImageResource(R.drawable.anim_chat_audio);
                currentAnimation = (AnimationDrawable) vi_mAnim.getDrawable();
                currentAnimation.start();
            }
        }
    }

    private void stopPlayAnimation(ImageView vi_mAnim) {
        try {
            // On the notice send screen the stop is signalled as message 26; on other screens the
            // view is set back to the audio_play1 image.
            if (Constants.mContext instanceof InternalNoticeSendActivity && InternalNoticeSendActivity.sendHandler != null) {
                Handler sendHandler = InternalNoticeSendActivity.sendHandler;
                if (sendHandler != null) {
                    sendHandler.sendEmptyMessage(26);
                }
            } else {
                if (vi_mAnim != null)
                    vi_mAnim.setImageResource(R.drawable.audio_play1);
            }
            // currentAnimation is stopped in both cases, and exceptions are swallowed so the
            // completion handling that called this keeps going.
            if (currentAnimation != null)
                currentAnimation.stop();
        } catch (Exception e) {

        }

    }

    /**
     * The decrypted temp copy is removed first. The player is stopped if it is still playing, and
     * is then released.
     */
    @Override
    public void onDestroy() {
        Logger.log("lujingang", "AudioPlayerService onDestroy");
        try {
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                InternalNoticeSendActivity.lastSource = "";
                Handler sendHandler = InternalNoticeSendActivity.sendHandler;
                if (sendHandler != null) {
                    sendHandler.sendEmptyMessage(14);
                }
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Logger.log("lujingang", "AudioPlayerService onStart");
        try {
            String path = intent.getStringExtra("path");
            // A repeat of the playing path is a stop request: stopSelf leads to onDestroy, which
            // stops and releases the player and removes the temp copy.
            if (currentPath.equals(path)) {
                currentPath = "";
                InternalNoticeSendActivity.cachedText = "";
                AudioPlayerService.this.stopSelf();
                InternalNoticeSendActivity.lastSource = "";
                Handler sendHandler = InternalNoticeSendActivity.sendHandler;
                if (sendHandler != null) {
                    sendHandler.sendEmptyMessage(14);
                }
                return;
            } else {
                currentPath = path;
            }
            // An earlier player is released before a new one is built, so starting a different
            // file cuts off the old one without going through onDestroy.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            File audioFile = new File(path);
            if (FileCrypto.isEncryptedFile(audioFile)) {
                String tempPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/temp";
                File tempFolder = new File(tempPath);
                if (!tempFolder.exists()) {
                    tempFolder.mkdirs();
                }
                // The temp name is the source file name with .temp_preview in front, so msg.amr
                // becomes .temp_previewmsg.amr in the temp folder.
                String tempAudioPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/temp/" + ".temp_preview" + audioFile.getName();
                tempFile = new File(tempAudioPath);

                FileCrypto.decryptFile(audioFile, tempFile);
                // encrypted files are decrypted to tempFile first and played from there
                mediaPlayer.setDataSource(tempAudioPath);

            } else {
                mediaPlayer.setDataSource(path);
            }

            // prepare is synchronous, so the file is loaded on the thread that calls onStart,
            // which for a service is the main thread.
            mediaPlayer.prepare(); // might take long! (for buffering, etc)
        } catch (Exception e) {
            // After a failure here the second block still runs, and its own catch handles the
            // failure that then follows.
            InternalNoticeSendActivity.cachedText = "";
            currentPath = "";
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            e.printStackTrace();
        }
        try {
            // Message 14 goes out before playback starts so the send screen can refresh; it is
            // also sent on completion, on the repeat-path stop and from onDestroy while still
            // playing.
            Handler sendHandler = InternalNoticeSendActivity.sendHandler;
            if (sendHandler != null) {
                sendHandler.sendEmptyMessage(14);
            }
            // 设置一个exeCompletionListener
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer arg0) {
                    Logger.log("lujingang", "AudioPlayerService onCompletion");
                    stopPlayAnimation(currentImageView);
                    currentPath = "";
                    try {
                        if (tempFile != null && tempFile.exists()) {
                            tempFile.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    InternalNoticeSendActivity.lastSource = "";
                    Handler sendHandler = InternalNoticeSendActivity.sendHandler;
                    if (sendHandler != null) {
                        sendHandler.sendEmptyMessage(14);
                    }
                }
            });


            try {
                AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                int SystemVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int SystemVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Volume is taken as a whole percentage of the stream maximum: 1 of 15 gives 100 /
                // 15 = 6 by integer division, which is at most 10 and shows the low-volume toast.
                // Errors here are ignored so playback still starts.
                if (SystemVolume * 100 / SystemVolumeMax <= 10) {
                    Toast.makeText(MyApplication.getInstance(), R.string.volumn_lower_info, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {

            }

            mediaPlayer.start();
            startPlayAnimation(currentImageView);
        } catch (Exception e) {
            currentPath = "";
            e.printStackTrace();
        }
        // Reached on every path except the repeat-path return above.
        super.onStart(intent, startId);
    }
}
