/*
 * Plays one audio file at a time as a started service and acts as a play/stop toggle: a start
 * request for the file already playing stops it instead. The file path, an optional autoId and a
 * playID arrive as intent extras. Encrypted files are first decrypted to a temporary copy, which
 * is deleted when playback ends, when it fails, or when the service is destroyed. Static fields
 * shared with activities and adapters hold the key now playing (currentPath), the icon to animate
 * and its animation. Which activity Constants.mContext holds decides whether the service updates
 * an icon directly, signals ChatActivity's handler, or refreshes adapter state.
 */
package com.zallania.jalsatec.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.widget.ImageView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.CollaborativeReport.activity.SubTaskDetailsActivity;
import com.zallania.jalsatec.CollaborativeReport.adapter.TeamXShowMultimediaAdapter;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.adapter.ShowMultimediaAdapter;
import com.zallania.jalsatec.utils.Constants;

import app.file.FileCrypto;
import logging.DebugLog;

import java.io.File;

public class AudioPlayService extends Service {
    /**
     * Decrypted copy of the current file, or null when the file is played in place.
     */
    File tempFile = null;
    /**
     * Path plus autoId of the file now playing, or empty. Each new request is compared against it
     * to decide between play and stop.
     */
    public static String currentPath = "";
    /**
     * playID extra of the current request. When non-blank, it keys the pending-state entries in
     * the two multimedia adapters.
     */
    String playId = "";
    private MediaPlayer mediaPlayer;

    public static boolean playing;
	/**
	 * Icon set by a caller before playback. Both animation methods do nothing to it when it is
	 * null.
	 */
	public static ImageView playIcon;
	public static AnimationDrawable animationDrawable;

	/**
	 * Swaps the icon for an animated drawable and starts it. The first branch is taken whenever
	 * TipTypeActivity is not destroyed, whatever Constants.mContext holds. A ChatActivity context
	 * with a live messageHandler gets no animation from here.
	 */
	public static void showPlayAnimation() {
        if ((Constants.mContext instanceof TipTypeActivity && TipTypeActivity.uiHandler != null)
                || !TipTypeActivity.activityDestroyed) {
			if (playIcon != null) {
				playIcon.setImageResource(R.drawable.tip_audio_play_anim);
				animationDrawable = (AnimationDrawable) playIcon.getDrawable();
				animationDrawable.start();
			}
        } else if (Constants.mContext instanceof SubTaskDetailsActivity) {
            if (playIcon != null) {
                playIcon.setImageResource(R.drawable.tip_audio_play_anim);
                animationDrawable = (AnimationDrawable) playIcon.getDrawable();
                animationDrawable.start();
            }
        } else if (!(Constants.mContext instanceof ChatActivity) || ChatActivity.messageHandler == null) {
			if (playIcon != null) {
				playIcon.setImageResource(R.drawable.anim_chat_audio);
				animationDrawable = (AnimationDrawable) playIcon.getDrawable();
				animationDrawable.start();
			}
		}
	}

	/**
	 * Undoes showPlayAnimation using the same branch order. It restores a static image and clears
	 * playIcon, except in the ChatActivity branch, which sends message 37 and leaves playIcon set.
	 * In every branch, any running animation is stopped and cleared.
	 */
	private void resetPlayIcon() {
        if ((Constants.mContext instanceof TipTypeActivity && TipTypeActivity.uiHandler != null)
                || !TipTypeActivity.activityDestroyed) {
			if (playIcon != null) {
				playIcon.setImageResource(R.mipmap.tip_audio_default);
				playIcon = null;
			}
        } else if (Constants.mContext instanceof SubTaskDetailsActivity) {
            if (playIcon != null) {
                playIcon.setImageResource(R.mipmap.tip_audio_default);
                playIcon = null;
            }
        } else if (Constants.mContext instanceof ChatActivity && ChatActivity.messageHandler != null) {
            ChatActivity.messageHandler.sendEmptyMessage(37);
        } else {
			if (playIcon != null) {
				playIcon.setImageResource(R.drawable.audio_play1);
				playIcon = null;
			}
		}

		if (animationDrawable != null) {
			animationDrawable.stop();
			animationDrawable = null;
		}
	}

	@Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        // Deletes any decrypted copy, releases the player if one is left, and clears the adapter
        // state for playId. When stopSelf was called from the completion listener, the player is
        // already null here.
        try {
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // A SubTaskDetailsActivity context writes an empty value into
        // TeamXShowMultimediaAdapter.tipValues and refreshes each pending task. Any other context
        // removes the entry from sPendingPaths and posts message 1 to the adapter's handler.
        if (playId != null && !playId.trim().equals("")) {
            if (Constants.mContext instanceof SubTaskDetailsActivity) {
                TeamXShowMultimediaAdapter.tipValues.put(playId,"");
                for (int i = 0; i < SubTaskDetailsActivity.pendingTasks.size(); i++) {
                    SubTaskDetailsActivity.pendingTasks.get(i).refresh();
                }
            } else {
                ShowMultimediaAdapter.sPendingPaths.remove(playId);
                if (ShowMultimediaAdapter.sHandler != null) {
                    ShowMultimediaAdapter.sHandler.sendEmptyMessage(1);
                }
            }
        }
    }

    /**
     * @see android.app.Service#onStart(android.content.Intent, int)
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        DebugLog.log("", "AudioPlayService onStart");

        if (intent == null) {
            return;
        }

        String filePath = intent.getStringExtra("path");
        String autoId = intent.getStringExtra("autoId");
        playId = intent.getStringExtra("playID");
        DebugLog.log("", "AudioPlayService onStart2 filePath=" + filePath);

        // If the incoming path, followed by any autoId, equals currentPath, the request acts as a
        // stop. stopSelf leads to onDestroy, which releases the player.
        if (currentPath.equals((autoId == null || autoId.equals("")) ? filePath : filePath + autoId)) {
            currentPath = "";
            stopSelf();
            return;
        }

        // Example: path "/a/b.amr" with autoId "7" stores "/a/b.amr7". A later request with the
        // same two extras matches it and stops playback, while one with autoId "8" starts the file
        // again.
        if (autoId == null || autoId.equals("")) {
            currentPath = filePath;
        } else {
            currentPath = filePath + autoId;
        }

        // Message 37 goes to ChatActivity only when it is the current context and its handler
        // exists.
        if (ChatActivity.messageHandler != null && Constants.mContext != null
                && Constants.mContext instanceof ChatActivity) {
            ChatActivity.messageHandler.sendEmptyMessage(37);
        }

        // A reused player must be reset before it accepts a new data source. The previous
        // decrypted copy is deleted because tempFile is about to be replaced or left unused.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
        }

        mediaPlayer.setLooping(false);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            // Marks playId in the adapter state before loading. Completion, the catch block and
            // onDestroy each undo this.
            if (playId != null && !playId.trim().equals("")) {
                if (Constants.mContext instanceof SubTaskDetailsActivity) {
                    TeamXShowMultimediaAdapter.tipValues.put(playId,"");
                    for (int i = 0; i < SubTaskDetailsActivity.pendingTasks.size(); i++) {
                        SubTaskDetailsActivity.pendingTasks.get(i).refresh();
                    }
                } else {
                    ShowMultimediaAdapter.sPendingPaths.put(playId, "");
                    if (ShowMultimediaAdapter.sHandler != null) {
                        ShowMultimediaAdapter.sHandler.sendEmptyMessage(1);
                    }
                }
            }
            File fileCheck = new File(filePath);
            // Encrypted files are decrypted into the account's temp directory with a .temp_preview
            // prefix on the source name, and the player reads that copy.
            if (FileCrypto.isEncryptedFile(fileCheck)) {
                // 确保临时目录存在
                String tempPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/temp";
                File tempFileCheck = new File(tempPath);
                if (!tempFileCheck.exists()) {
                    tempFileCheck.mkdirs();
                }
                String mediaPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/temp" + "/.temp_preview" + fileCheck.getName();
                // 创建解密文件的目标文件对象
                tempFile = new File(mediaPath);
                FileCrypto.decryptFile(fileCheck, tempFile);
                // 使用临时解密文件创建MediaPlayer
                mediaPlayer.setDataSource(mediaPath);
            }else {
                // 直接使用原始文件路径创建MediaPlayer
                mediaPlayer.setDataSource(filePath);
            }
            // prepare() is synchronous, so any error from decryption, setDataSource or loading
            // reaches the catch block before start is called.
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer arg0) {
                    // On natural end, this clears currentPath so the next request for this file
                    // plays rather than stops. It also releases and nulls the player before
                    // stopSelf, so onDestroy skips a second release.
                    resetPlayIcon();
                    DebugLog.log("lujingang", "media play onCompletion");
                    currentPath = "";
                    try {
                        if (tempFile != null && tempFile.exists()) {
                            tempFile.delete();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    mediaPlayer.release();
                    mediaPlayer = null;
                    if (playId != null && !playId.trim().equals("")) {
                        if (Constants.mContext instanceof SubTaskDetailsActivity) {
                            TeamXShowMultimediaAdapter.tipValues.put(playId,"");
                            for (int i = 0; i < SubTaskDetailsActivity.pendingTasks.size(); i++) {
                                SubTaskDetailsActivity.pendingTasks.get(i).refresh();
                            }
                        } else {
                            ShowMultimediaAdapter.sPendingPaths.remove(playId);
                            if (ShowMultimediaAdapter.sHandler != null) {
                                ShowMultimediaAdapter.sHandler.sendEmptyMessage(1);
                            }
                        }
                    }
                    // Unlike the check in onStart, message 37 is sent here whenever the chat
                    // handler exists, whatever Constants.mContext holds.
                    if (ChatActivity.messageHandler != null) {
                        ChatActivity.messageHandler.sendEmptyMessage(37);
                    }
                    stopSelf();
                }
            });
            mediaPlayer.start();
            DebugLog.log("", "AudioPlayService onStart3");
            try {
                // warn the user when the volume is low
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Integer percentage: volume 1 of 15 gives 6 and shows the toast, while 2 of 15
                // gives 13 and does not. A maximum of zero throws ArithmeticException, which the
                // empty catch swallows along with any other failure here.
                if (volume * 100 / maxVolume <= 10) {
                    Toast.makeText(MyApplication.getInstance(), R.string.volumn_lower_info, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {

            }

            // The animation starts only after the player has started, so a failed load never shows
            // it.
            showPlayAnimation();

        } catch (Exception e) {
            // Any setup failure undoes the steps taken so far: currentPath, the player, the
            // decrypted copy, the adapter state and the icon.
            e.printStackTrace();
            currentPath = "";
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
            if (playId != null && !playId.trim().equals("")) {
                if (Constants.mContext instanceof SubTaskDetailsActivity) {
                    TeamXShowMultimediaAdapter.tipValues.put(playId,"");
                    for (int i = 0; i < SubTaskDetailsActivity.pendingTasks.size(); i++) {
                        SubTaskDetailsActivity.pendingTasks.get(i).refresh();
                    }
                } else {
                    ShowMultimediaAdapter.sPendingPaths.remove(playId);
                    if (ShowMultimediaAdapter.sHandler != null) {
                        ShowMultimediaAdapter.sHandler.sendEmptyMessage(1);
                    }
                }
            }
            resetPlayIcon();
            DebugLog.log("", "AudioPlayService onStart error=" + e.toString());
        }
    }
}
