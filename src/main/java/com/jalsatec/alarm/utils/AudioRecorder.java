/*
 * Records microphone audio into an MPEG-4 file with AAC encoding at the path given to the
 * constructor. The constructor sets up one MediaRecorder through prepare, start runs it, and stop
 * ends it, releases it and clears the field, so one instance records once. The recording flag and
 * the listener's onError and onStopped callbacks report the outcome to the caller.
 */
package com.jalsatec.alarm.utils;

import android.media.MediaRecorder;

import java.io.File;

import logging.Logger;

public class AudioRecorder {
    MediaRecorder recorder;
    boolean recording = false;
    AudioRecorderListener listener;
    private String filePath;

    public interface AudioRecorderListener {
        void onStopped();
        void onError();
    }

    public AudioRecorder(String filePath, AudioRecorderListener listener) {
        this.listener = listener;
        this.filePath = filePath;
        prepare();
    }

    /**
     * Builds the recorder only when none exists, and first creates any missing parent folders of
     * the output path.
     */
    private void prepare() {
        if (recorder == null) {
            File file = new File(filePath);
            File fileTemp = new File(file.getParentFile().getAbsolutePath());
            if (!fileTemp.exists()) {
                fileTemp.mkdirs();
            }
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getAbsolutePath());
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public void start() {
        try {
            // Set before prepare so the catch below can reset it; calling start after stop reaches
            // the cleared recorder, ends in the catch and reports onError.
            recording = true;
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            recording = false;
            Logger.log("startMediaRecorderAudio", " error=" + e.toString());
            if (listener != null) {
                listener.onError();
            }
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            // Cleared first, so isRecording reports false even when stop or release then fails.
            recording = false;
            if (recorder != null) {
                // MediaRecorder.stop throws when no valid data was recorded; the exception is
                // swallowed here, and release and onStopped still run.
                try {
                    recorder.stop();
                } catch (Exception stopFailed) {
                    stopFailed.printStackTrace();
                }
                recorder.release();
                recorder = null;
                if (listener != null) {
                    listener.onStopped();
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }
}
