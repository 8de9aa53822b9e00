/*
 * Lists alert sounds, each with a preview icon, and plays at most one through a single shared
 * MediaPlayer. playingUrl holds the source of the sound being played, and getView animates only
 * the row whose source matches it. A tap either stops the playing sound or stops it and plays
 * another. Completion, player errors and exceptions all release the player, clear playingUrl and
 * redraw, which returns every icon to grey.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.entity.Notification2;
import com.zallania.support.ViewCacheUtils;
import logging.Logger;

import java.io.File;
import java.util.List;

public class CustomAlertSoundAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Notification2> sounds;
    public int selectedPosition;

    public CustomAlertSoundAdapter(Context context, List<Notification2> sounds) {
        this.context = context;
        this.sounds = sounds;
        selectedPosition = -1;
        inflater = LayoutInflater.from(context);
    }

    /**
     * One player serves all rows; null means none has been created or the last one was released.
     */
    MediaPlayer mediaPlayer = null;
    /**
     * Empty when idle. getView compares each row's source with this value to decide which icon
     * shows as playing.
     */
    String playingUrl = "";

    /**
     * Holds only the most recently started animation, so stopAnimation stops that one whatever
     * view it is given.
     */
    private AnimationDrawable animationDrawable = null;

    /**
     * The cast relies on the anim_chat_audio resource being an animation drawable; getDrawable
     * returns what setImageResource just loaded.
     */
    private void startAnimation(ImageView currentView) {
        currentView.setImageResource(R.drawable.anim_chat_audio);
        animationDrawable = (AnimationDrawable) currentView.getDrawable();
        animationDrawable.start();
    }

    private void stopAnimation(ImageView currentView) {
        currentView.setImageResource(R.mipmap.blue_alert_icon1);
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }

    /**
     * No view is touched here. Clearing playingUrl and redrawing makes getView draw every row with
     * the grey icon.
     */
    public void stopPlayback() {
        if (mediaPlayer != null) {

            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // A player still preparing cannot be stopped; releasing it is enough.
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playingUrl = "";
        this.notifyDataSetChanged();

    }

    /**
     * Also resets the given icon right away, before the redraw.
     */
    public void stopPlaybackAndReset(ImageView imageView) {
        stopAnimation(imageView);
        if (mediaPlayer != null) {

            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // A player still preparing cannot be stopped; releasing it is enough.
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playingUrl = "";
        this.notifyDataSetChanged();

    }

    /**
     * Releases without calling stop; used for players that failed or never started.
     */
    private void failPlayback(ImageView imageView) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playingUrl = "";
        stopAnimation(imageView);
        this.notifyDataSetChanged();
    }

    // Plays the local file if present, otherwise streams from the source url
    public void play(final Notification2 alertSound, final ImageView imageview) {

        // Set before any preparing, so the redraw queued by stopPlayback already marks this row as
        // playing while a stream buffers.
        playingUrl = alertSound.getSource();
        String mUrl = alertSound.getContent();
        File mFile = new File(mUrl);
        Logger.debug("jdoe", "startPlayRecord=" + mUrl + " " + mFile.exists() + "playingAudioUrl=" + playingUrl);

        if (mFile.exists()) {
            // An existing player is reused as it is. This is how the call made from onPrepared
            // reaches start() with the prepared stream player.
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer.create(context, Uri.fromFile(mFile));
            }

        } else {

            if (mediaPlayer == null) {
                try {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(playingUrl);
                    // prepareAsync() returns at once; play() runs again with this player once the
                    // stream is ready.
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Compares the callback's player with the current one, so callbacks
                            // from a player already released or replaced are ignored.
                            if (mp == mediaPlayer) {
                                play(alertSound, imageview);
                            }
                        }
                    });
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            if (mp == mediaPlayer) {
                                failPlayback(imageview);
                            }
                            return true;
                        }
                    });
                    mediaPlayer.prepareAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                    failPlayback(imageview);
                }
                // Returning here leaves start() to the second call of play made from onPrepared.
                return;

            }

        }
        // Any failure to start, including a player that was never built, is caught, logged and
        // the playback cleared.
        try {

            // When playback ends, both the icon and the player are reset.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Logger.debug("msmith", "onCompletion");
                    playingUrl = "";
                    stopPlaybackAndReset(imageview);
                }
            });
            mediaPlayer.start();
            startAnimation(imageview);

        } catch (Exception e) {
            e.printStackTrace();
            failPlayback(imageview);
        }
    }

    @Override
    public int getCount() {
        if (sounds != null) {
            return sounds.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (sounds != null) {
            return sounds.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (sounds != null) {
            return position;
        }
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_alert_sound, null);
        } else {
            view = convertView;
        }

        TextView name = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_alert_sound);
        final ImageView image = (ImageView) ViewCacheUtils.findViewCached(view, R.id.iv_alert_try);
        final Notification2 customSound = sounds.get(position);
        name.setText(customSound.getUrl());

        // A row with a null or empty source always shows the grey icon.
        if (playingUrl != null && customSound.getSource() != null && !customSound.getSource().equals("")) {

            if (customSound.getSource().equals(playingUrl)) {
                image.setImageResource(R.mipmap.blue_alert_icon1);
                startAnimation(image);
            } else {

                image.setImageResource(R.mipmap.gray_sound_icon);
            }

        } else {
            image.setImageResource(R.mipmap.gray_sound_icon);
        }

        image.setVisibility(View.VISIBLE);
        image.setClickable(true);
        // Tapping the playing sound stops it; tapping another one switches playback
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (customSound.getSource() != null && playingUrl != null && playingUrl.equals(customSound.getSource())) {
                    stopPlaybackAndReset(image);

                } else {
                    stopPlayback();
                    play(customSound, image);
                }

            }
        });

        return view;
    }

}
