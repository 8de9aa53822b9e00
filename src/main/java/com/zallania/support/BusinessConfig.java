/*
 * Holds app-wide settings as static fields: feature switches, call result and error codes, video
 * size and bitrate codes, and device values filled in when the class first loads. The static
 * initializer looks up camera ids and computes minimum audio buffer sizes, so these are set before
 * any other code reads them. isInVideoCall is mutable shared state, and AudioRecordThread polls it
 * to decide when to stop reading.
 */
package com.zallania.support;

import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Handler;

public class BusinessConfig {
	public static final String FIELD_MESSAGE = "msg";
	public final static String ACTION_ON_REGISTERED = "com.zallania.android.mobile_emergency.app.activity.ON_REGISTERED";
	// push sender id
	public static final String SENDER_ID = "YOUR_SENDER_ID";
 	public static final String TAG = "pushdemo";
 	public static final String FIELD_REGISTRATION_ID = "registration_id";
	// server 
	public static final String SERVER_URL = null;
	  public final static int AUDIO_CALL = 1;
	  public static int VideoId;
	  public static int AudioId =1;
	  public final static int VIDEO_CALL = 0 ;
	  public final static int AUDIORECORD_ERROR = 1;
	  public final static int CAMERA_ERROR = 2;

	public static int frequency = 16000;
	public static int frequency44100HZ = 44100;
	public static int channels = 1;
	
	public static int SDK_TYPE=4;

	public static int maxNoticeSize =  8000;
	public static Handler surfaceHandler;

	public static boolean isSupportNoticeCreate=true;
	public static boolean isSupportNotice=true;

	public static boolean isSupportAlert=true;
	public static boolean isNeedPanic=true;
	public static boolean isSupportAlertGroupCreate=true;


	public static boolean isSupportorganization=true;
	public static boolean isSupportSafety=true;
	public static boolean isGPS_Open=false;
	public static int BackCameraId;
	public static int FrontCameraId;
	public final static int SIZE_288_352 = 1;
	public final static int SIZE_352_288 = 0;
	public final static int SIZE_320_240 = 2;
	public final static int SIZE_240_320 = 3;
	public final static int SIZE_240_176 = 4;
	public final static int SIZE_176_240 = 5;
	public final static int SIZE_176_144 = 6;
	public final static int SIZE_144_176 = 7;
	public final static int LOW_BITRATE = 1;
	public final static int MIDDLE_BITRATE = 2;
	public final static int HIGH_BITRATE = 3;
	public static String domain="0";
	public static String GPS_server_addr="";
	public static float scaleRate;
	public static final int CONF_AUDIO_ACCESS = 1;
	public static final int CONF_VIDEO_ACCESS = 2;
	public static final int CONF_TEXT_ACCESS = 3;
	public static final byte VIDEO_CALL_SUCCESS=1;
	public static final byte VIDEO_CALL_OFFLINE=2;
	public static final byte VIDEO_CALL_BUSY=3;
	public static final byte VIDEO_CALL_REFUSED=5;
	public static final byte VIDEO_CALL_TIMEOUT=4;
	/**
	 * Has the same value as VIDEO_CALL_SUCCESS, so a received 1 cannot tell the two apart.
	 */
	public static final byte VIDEO_CALL_ACCEPTED=1;
	public static final byte VIDEO_CALL_SYSTEMBUSY=7;
	public static final byte VIDEO_CALL_INVALID_USER=6;
	/**
	 * AudioRecordThread keeps reading only while this is true.
	 */
	public static boolean isInVideoCall = false;
	private static int audioEncoding;
	/**
	 * AudioRecordThread uses this as the length of each read.
	 */
	public static int recordSize;
	public static int recordSize44100Hz;
	public static int trackSize;

	static{
		// Any exception from the camera queries is swallowed. Camera ids that were not found keep
		// their default of 0.
		try {
			final int numberOfCameras;
			numberOfCameras = Camera.getNumberOfCameras();
			Camera.CameraInfo cameraInfo;
			// If two cameras face the same way, the one with the higher index is kept, because
			// later matches overwrite earlier ones.
			for (int i = 0; i < numberOfCameras; i++) {
				cameraInfo = new Camera.CameraInfo();
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					BackCameraId = i;
				} else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					FrontCameraId = i;
				}
			}
		} catch (Exception e) {

		}
		audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
		// This is the minimum buffer for 16 kHz mono 16-bit capture. getMinBufferSize returns a
		// negative error code if the device rejects the parameters, and that code is stored
		// without a check.
		recordSize = AudioRecord.getMinBufferSize(frequency, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// Same computation at 44100 Hz, kept separate so that higher-rate capture gets its own,
		// larger minimum.
		recordSize44100Hz = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, audioEncoding);
		// The playback size uses stereo, unlike the two mono recording sizes above.
		trackSize = AudioTrack.getMinBufferSize(frequency, AudioFormat.CHANNEL_CONFIGURATION_STEREO, audioEncoding);
	}

	 
}
