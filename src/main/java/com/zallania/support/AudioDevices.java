/*
 * Provides Android audio capture and playback objects built from shared static settings, and
 * records which camera index faces back and which faces front. Every buffer size comes from the
 * platform's minimum-size queries and is computed once during class initialization, so later
 * changes to voiceSampleRate or sampleRate do not resize them. Each factory builds its object with
 * the matching buffer size and checks its state. On failure it only prints a stack trace and still
 * returns the object, so callers must check getState() themselves.
 */
package com.zallania.support;

import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

public class AudioDevices {
	public static boolean active = false;

	public static int voiceSampleRate = 16000;

	public static int sampleRate = 44100;
	public static int channelCount = 1;

	public static int streamType = 4;

	public static long lastCaptureTime = 0;
	public static long lastPlaybackTime = 0;

	static {
		// Runs once at class load. If several cameras face the same way, the highest index wins; a
		// direction with no camera leaves its id at the default 0.
		int numberOfCameras = Camera.getNumberOfCameras();

		for (int i = 0; i < numberOfCameras; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();

			Camera.getCameraInfo(i, info);

			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				backCameraId = i;
			} else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				frontCameraId = i;
			}
		}
	}

	/**
	 * Declared without initializers, so the values assigned in the static block above are not
	 * reset.
	 */
	public static int backCameraId;
	public static int frontCameraId;

	private static int pcmEncoding = AudioFormat.ENCODING_PCM_16BIT;

	/**
	 * Uses the literal 44100 rather than sampleRate, matching the rate that createRecorder opens
	 * with.
	 */
	public static int recordBufferSize = AudioRecord.getMinBufferSize(44100,
			AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);

	public static int voiceRecordBufferSize = AudioRecord.getMinBufferSize(
			voiceSampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, pcmEncoding);

	/**
	 * Computed for stereo output at voiceSampleRate, while createTrack opens a mono track with it.
	 */
	public static int playbackBufferSize = AudioTrack
			.getMinBufferSize(
					voiceSampleRate,
					AudioFormat.CHANNEL_CONFIGURATION_STEREO,
					pcmEncoding);

	public static AudioRecord createRecorder() {
		android.media.AudioRecord audioRecord = new AudioRecord(
				MediaRecorder.AudioSource.MIC, 44100,
				AudioFormat.CHANNEL_IN_MONO, pcmEncoding, recordBufferSize);

		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			try {
				throw (new Exception(
						"getAudioRecord() faild due to invalid configuration on this device."));
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

		return audioRecord;
	}

	public static AudioRecord createVoiceRecorder() {
		android.media.AudioRecord audioRecord = new AudioRecord(
				MediaRecorder.AudioSource.MIC,
				voiceSampleRate,
				AudioFormat.CHANNEL_IN_MONO, pcmEncoding, voiceRecordBufferSize);

		if (audioRecord.getState() != android.media.AudioRecord.STATE_INITIALIZED) {
			try {
				throw (new Exception(
						"getAudioRecord() faild due to invalid configuration on this device."));
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

		return audioRecord;
	}

	public static AudioTrack createTrack() {
		android.media.AudioTrack audioTrack = new AudioTrack(
				AudioManager.STREAM_MUSIC,

				voiceSampleRate,
				AudioFormat.CHANNEL_OUT_MONO, pcmEncoding,
				playbackBufferSize, AudioTrack.MODE_STREAM);

		if (audioTrack.getState() != android.media.AudioTrack.STATE_INITIALIZED) {
			try {
				throw (new Exception(
						"getAudioTrack() faild due to invalid configuration on this device."));
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

		return audioTrack;
	}

	public static int getDefaultChannel() {
		return 4;
	}
}
