/*
 * Wraps a VideoView: the constructor sets the file path and builds a media controller, start
 * attaches that controller, takes focus and begins playback, and stop ends playback.
 */
package com.zallania.android.mobile_emergency.app.activity.videoSms;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoHelper {


    VideoView videoView;

    MediaController mediaController;

    MediaPlayer mediaPlayer;

    public VideoHelper(String filePath,VideoView videoView,Activity activity){

        this.videoView = videoView;

        videoView.setVideoPath(filePath);

        mediaController = new MediaController(activity);

    }

    public void start(){
        videoView.setMediaController(mediaController);

        videoView.requestFocus();

        videoView.start();

     

    }

    public void stop(){

        videoView.stopPlayback();
    }

}
