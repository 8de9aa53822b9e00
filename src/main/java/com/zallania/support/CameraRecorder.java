/*
 * Opens an Android camera, front or back by the static cameraId and AudioDevices.streamType, shows
 * a 640x480 preview whose frames getFrameData hands out, and records MPEG-4 video (H.264 plus AAC)
 * or microphone-only audio into one temporary file. A video pass runs prepareOutput (from the
 * surface constructor) to empty that file, then openCamera, or configureCamera plus startPreview,
 * to set up the device. startRecording then attaches a MediaRecorder, and finishRecording or
 * stopAndEncrypt stops it and encrypts or moves the file to outputPath. Failures go to static
 * screen handlers and the RecordListener instead of being thrown, and recording and cameraId are
 * static, shared by all instances.
 */
package com.zallania.support;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.jalsatec.activity.noticegroup.RecordVideoActivity;
import com.zallania.jalsatec.utils.Constants;

import callback.RecordListener;
import app.file.FileCrypto;
import logging.DebugLog;
import logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CameraRecorder  {

    /**
     * Static, so a choice made through one instance holds for all others and for the preview
     * callbacks; it is compared with AudioDevices.frontCameraId to pick the id passed to
     * Camera.open, or written into the camera-id parameter in the fallback branch.
     */
    public static int cameraId = AudioDevices.backCameraId;

    /**
     * Surface for the live preview; only the surface constructor sets it, so after the path-only
     * constructor it stays null when openCamera hands it to setPreviewDisplay.
     */
    SurfaceHolder previewHolder;
    /**
     * Surface given to MediaRecorder in startRecording; prepareOutput sets it, and the surface
     * constructor passes the same holder here as for the preview.
     */
    SurfaceHolder recordSurfaceHolder;

    Camera camera;

    /**
     * Set true only after MediaRecorder.start succeeds, and cleared first thing in finishRecording
     * and stopAndEncrypt, before the recorder is stopped.
     */
    public static boolean recording = false;

    RecordListener listener;

    /**
     * Filled by openCamera or configureCamera in the branch for the stream type, then read for the
     * torch check and written back with the fixed preview size.
     */
    private Camera.Parameters parameters;

    /**
     * Pixel count of one 640x480 frame, 307200; the buffers below take 1.5 bytes per pixel (460800
     * bytes), the size of a 4:2:0 frame such as the default NV21 preview format.
     */
    int frameSize;
    /**
     * The preview callbacks replace this reference with the array the camera passes in rather than
     * copying into it, so the allocated buffer only serves until the first stored frame.
     */
    byte[] frameData;
    byte[] spareFrame;
    /**
     * Gate for the preview callbacks: they store a frame only while this is 0 and then set it to
     * 1, so frameData keeps the first frame seen after the value is set back to 0.
     */
    int frameReady;


    /**
     * Final destination; the temp file is encrypted into it or renamed to it when recording ends.
     */
    private String outputPath;

    /**
     * Built either by setupRecorder (microphone only) or by startRecording (camera plus
     * microphone); finishRecording and stopAndEncrypt release it and set it to null.
     */
    MediaRecorder recorder;

    /**
     * Cleared at the start of openCamera and configureCamera and set on any failure there;
     * reopenCamera reads it to decide whether to post message 1.
     */
    boolean hasError = false;

    /**
     * Computed from Constants when the instance is created; every instance for the same account
     * records into this same hidden file before the result reaches outputPath.
     */
    String tempPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/.temp_record";

    /**
     * Requested torch state; turnTorchOn sets it back to false whenever the torch cannot be
     * switched on.
     */
    boolean torchOn = false;

    /**
     * Defaults to true and changes only through resumeRecordingEncrypted; finishRecording reads
     * it, while stopAndEncrypt encrypts regardless.
     */
    boolean useEncryption = true;

    /**
     * Path-only constructor for audio: no preview surface or frame buffers are set, and
     * setupRecorder builds a microphone-only recorder that resumeRecording later prepares and
     * starts.
     */
    public CameraRecorder (String outputPath,RecordListener recordListener) {
        listener = recordListener;
        this.outputPath = outputPath;
        setupRecorder(outputPath);
    }


    /**
     * Does nothing once a recorder exists. The setter order follows MediaRecorder's state rules:
     * audio source before output format, and format before encoder and output file; swapping them
     * makes the calls throw IllegalStateException.
     */
    private void setupRecorder(String path) {
        if(recorder == null) {
            outputPath = path;
            File tempFile = new File(tempPath);
            // Rebuilds the parent directory from its absolute path so mkdirs creates the folder
            // that holds the temp file, not the file itself.
            File parentFile = new File(tempFile.getParentFile().getAbsolutePath());
            if (!parentFile.exists())
                parentFile.mkdirs();

            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(tempFile.getAbsolutePath());
        }
    }


    /**
     * Surface constructor for video: allocates the two frame buffers and runs prepareOutput, which
     * empties the temp file and stores the same holder as the recording surface.
     */
    public CameraRecorder (SurfaceHolder sh, String outPath, RecordListener listener) {
        previewHolder = sh;
        frameSize = 640 * 480;
        frameData = new byte[frameSize * 3 / 2];
        spareFrame = new byte[frameSize * 3 / 2];
        this.listener = listener;
        outputPath = outPath;
        prepareOutput(sh, outPath);
    }

    public byte[] getFrameData() {
        return frameData;
    }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * Opens and configures the camera for the current stream type, starts the preview and installs
     * the frame callback. Returns true only when torch is among the supported flash modes and not
     * already active; any exception other than the ignored setPreviewDisplay ones ends with
     * hasError set, the camera released or null, and message 4 posted to the recording screen's
     * handler when it exists.
     */
    public boolean openCamera() {
        boolean hasTorch = false;
        try {
            hasError = false;

            // Stream type 3 opens the chosen camera without its own try, so a failure to open
            // reaches the outer catch below; both cameras get continuous-video focus when
            // supported.
            if (AudioDevices.streamType == 3) {
                if (cameraId == AudioDevices.frontCameraId) {
                    camera = Camera.open(AudioDevices.frontCameraId);
                    parameters = camera.getParameters();
                    List<String> modes = parameters.getSupportedFocusModes();
                    if (modes != null) {
                        for (int k = 0; k < modes.size(); k++) {
                            if (modes.get(k).equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                            }
                        }
                    }
                } else {
                    camera = Camera.open(AudioDevices.backCameraId);
                    parameters = camera.getParameters();
                    List<String> modes = parameters.getSupportedFocusModes();
                    if (modes != null) {
                        for (int k = 0; k < modes.size(); k++) {
                            if (modes.get(k).equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                            }
                        }
                    }
                }

                // Rotates only the on-screen preview by 90 degrees; the byte arrays given to the
                // preview callback keep the sensor's orientation.
                camera.setDisplayOrientation(90);
                // Failures here are ignored; the surface is set again, with a printed stack trace,
                // after the parameters are applied.
                try {
                    camera.setPreviewDisplay(previewHolder);
                } catch (IOException e) {
                }

            } else if (AudioDevices.streamType == 2) {
                // Stream type 2: the front camera gets no focus mode, and its parameters are read
                // only after the preview surface is attached; the back camera gets
                // continuous-video focus when supported.
                if (cameraId == AudioDevices.frontCameraId) {
                    try {
                        camera = Camera.open(AudioDevices.frontCameraId);
                    } catch (Exception e) {
                        camera = null;
                        // On an open failure the camera is nulled, message 4 goes to the recording
                        // screen if its handler exists, and the early return below keeps the null
                        // camera from being used.
                        Message msg = new Message();
                        msg.what = 4;
                        Handler handler = RecordVideoActivity.messageHandler;
                        if (handler != null) {
                            handler.sendMessage(msg);
                        }
                        hasError = true;
                    }
                    if (hasError)
                        return hasTorch;
                    camera.setDisplayOrientation(90);
                    try {
                        camera.setPreviewDisplay(previewHolder);
                    } catch (IOException e) {
                    }
                    parameters = camera.getParameters();
                } else {
                    try {
                        camera = Camera.open(AudioDevices.backCameraId);
                    } catch (Exception e) {
                        camera = null;
                        Message msg = new Message();
                        msg.what = 4;
                        Handler handler = RecordVideoActivity.messageHandler;
                        if (handler != null) {
                            handler.sendMessage(msg);
                        }
                        hasError = true;
                    }
                    if (hasError)
                        return hasTorch;
                    parameters = camera.getParameters();
                    camera.setDisplayOrientation(90);
                    try {
                        camera.setPreviewDisplay(previewHolder);
                    } catch (IOException e) {
                    }
                    List<String> modes = parameters.getSupportedFocusModes();
                    if (modes != null) {
                        for (int k = 0; k < modes.size(); k++) {
                            if (modes.get(k).equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                            }
                        }
                    }

                }
            } else if (AudioDevices.streamType == 4) {
                // Stream type 4 opens and reads parameters inside one try, so a failure in
                // getParameters or the focus setup is reported the same way as a failed open.
                if (cameraId == AudioDevices.frontCameraId) {
                    try {
                        camera = Camera.open(AudioDevices.frontCameraId);
                        parameters = camera.getParameters();
                    } catch (Exception e) {
                        camera = null;
                        Message msg = new Message();
                        msg.what = 4;
                        Handler handler = RecordVideoActivity.messageHandler;
                        if (handler != null) {
                            handler.sendMessage(msg);
                        }
                        hasError = true;
                    }
                    if (hasError)
                        return hasTorch;
                    camera.setDisplayOrientation(90);
                    try {
                        camera.setPreviewDisplay(previewHolder);
                    } catch (IOException e) {
                    }
                } else {
                    try {
                        camera = Camera.open(AudioDevices.backCameraId);
                        parameters = camera.getParameters();
                        List<String> modes = parameters.getSupportedFocusModes();
                        if (modes != null) {
                            for (int k = 0; k < modes.size(); k++) {
                                if (modes.get(k).equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                                }
                            }
                        }
                    } catch (Exception e) {
                        camera = null;
                        Message msg = new Message();
                        msg.what = 4;
                        Handler handler = RecordVideoActivity.messageHandler;
                        if (handler != null) {
                            handler.sendMessage(msg);
                        }
                        hasError = true;
                        return hasTorch;
                    }
                    camera.setDisplayOrientation(90);
                    try {
                        camera.setPreviewDisplay(previewHolder);
                    } catch (IOException e) {
                    }
                }
            } else {
                // Any other stream type opens the default camera with no id and passes cameraId as
                // the camera-id string parameter instead; this branch sets no display orientation
                // or focus mode.
                try {
                    camera = Camera.open();
                } catch (Exception e) {
                    camera = null;
                    Message msg = new Message();
                    msg.what = 4;
                    Handler handler = RecordVideoActivity.messageHandler;
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                    hasError = true;
                    return hasTorch;
                }
                parameters = camera.getParameters();
                parameters.set("camera-id", cameraId);

                try {
                    camera.setPreviewDisplay(previewHolder);
                } catch (IOException e) {
                }
            }

            // hasTorch reports whether the torch can still be switched on. Example: supported
            // modes off and torch with the current mode off gives true; if the current mode is
            // already torch, or the list is null, it stays false.
            List<String> flashModes = parameters.getSupportedFlashModes();
            if (flashModes != null) {
                if(!Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
                    if(flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                        hasTorch = true;
                    }
                }
            }

            // Fixed to match the 640x480 buffers; a device that lacks this size makes
            // setParameters throw, and the outer catch releases the camera.
            parameters.setPreviewSize(640, 480);

            camera.setParameters(parameters);

            try {
                camera.setPreviewDisplay(previewHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The callback is installed after startPreview, so frames delivered before that point
            // are not stored.
            camera.startPreview();

            Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data,
                                           android.hardware.Camera camera) {

                    // Frames starting with 'e','l' from the front camera in stream type 1 are skipped
                    if (AudioDevices.streamType == 1
                            && cameraId == AudioDevices.frontCameraId
                            && data[0] == 101
                            && data[1] == 108) {
                    } else {

                        // Stores only the first frame after frameReady becomes 0; later frames are
                        // dropped until something resets the gate.
                        if (frameReady == 0) {
                            frameData = data;
                            frameReady = 1;
                        }
                    }
                }
            };
            camera.setPreviewCallback(previewCallback);
        } catch (Exception e) {
            // Any other exception, including one from setParameters or startPreview, lands here:
            // the camera is released if open, nulled, and message 4 posted.
            hasError = true;
            try {
                if (camera != null)
                    camera.release();
            } catch (Exception ignored) {
            }
            camera = null;
            Message msg = new Message();
            msg.what = 4;
            Handler handler = RecordVideoActivity.messageHandler;
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }

        return hasTorch;
    }

    /**
     * Deletes any earlier temp file and creates a new empty one so each recording starts from a
     * fresh file; a failure to create it is only printed. Also stores the holder that
     * startRecording uses as the recorder surface.
     */
    public void prepareOutput(SurfaceHolder sh, String outPath) {
        outputPath = outPath;
        File tempFile = new File(tempPath);
        File parentFile = new File(tempFile.getParentFile().getAbsolutePath());
        if (!parentFile.exists())
            parentFile.mkdirs();
        if (tempFile.exists())
            tempFile.delete();
        try {
            tempFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        recordSurfaceHolder = sh;
    }

    /**
     * Opens and configures the camera with the same branches as openCamera, up to setParameters,
     * but does not start the preview or install the frame callback; call startPreview afterwards
     * for those. Returns the same torch-availability flag and reports failures the same way.
     */
    public boolean configureCamera() {
        boolean hasTorch = false;
        try {
            hasError = false;

            if (AudioDevices.streamType == 3) {
                if (cameraId == AudioDevices.frontCameraId) {
                    camera = Camera.open(AudioDevices.frontCameraId);
                    parameters = camera.getParameters();
                    List<String> modes = parameters.getSupportedFocusModes();
                    if (modes != null) {
                        for (int k = 0; k < modes.size(); k++) {
                            if (modes.get(k).equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                            }
                        }
                    }
                } else {
                    camera = Camera.open(AudioDevices.backCameraId);
                    parameters = camera.getParameters();
                    List<String> modes = parameters.getSupportedFocusModes();
                    if (modes != null) {
                        for (int k = 0; k < modes.size(); k++) {
                            if (modes.get(k).equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                            }
                        }
                    }
                }

                camera.setDisplayOrientation(90);
                try {
                    camera.setPreviewDisplay(previewHolder);
                } catch (IOException e) {
                }

            } else if (AudioDevices.streamType == 2) {
                if (cameraId == AudioDevices.frontCameraId) {
                    try {
                        camera = Camera.open(AudioDevices.frontCameraId);
                    } catch (Exception e) {
                        camera = null;
                        Message msg = new Message();
                        msg.what = 4;
                        Handler handler = RecordVideoActivity.messageHandler;
                        if (handler != null) {
                            handler.sendMessage(msg);
                        }
                        hasError = true;
                    }
                    if (hasError)
                        return hasTorch;
                    camera.setDisplayOrientation(90);
                    try {
                        camera.setPreviewDisplay(previewHolder);
                    } catch (IOException e) {
                    }
                    parameters = camera.getParameters();
                } else {
                    try {
                        camera = Camera.open(AudioDevices.backCameraId);
                    } catch (Exception e) {
                        camera = null;
                        Message msg = new Message();
                        msg.what = 4;
                        Handler handler = RecordVideoActivity.messageHandler;
                        if (handler != null) {
                            handler.sendMessage(msg);
                        }
                        hasError = true;
                    }
                    if (hasError)
                        return hasTorch;
                    parameters = camera.getParameters();
                    camera.setDisplayOrientation(90);
                    try {
                        camera.setPreviewDisplay(previewHolder);
                    } catch (IOException e) {
                    }
                    List<String> modes = parameters.getSupportedFocusModes();
                    if (modes != null) {
                        for (int k = 0; k < modes.size(); k++) {
                            if (modes.get(k).equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                            }
                        }
                    }

                }
            } else if (AudioDevices.streamType == 4) {
                if (cameraId == AudioDevices.frontCameraId) {
                    try {
                        camera = Camera.open(AudioDevices.frontCameraId);
                        parameters = camera.getParameters();
                    } catch (Exception e) {
                        camera = null;
                        Message msg = new Message();
                        msg.what = 4;
                        Handler handler = RecordVideoActivity.messageHandler;
                        if (handler != null) {
                            handler.sendMessage(msg);
                        }
                        hasError = true;
                    }
                    if (hasError)
                        return hasTorch;
                    camera.setDisplayOrientation(90);
                    try {
                        camera.setPreviewDisplay(previewHolder);
                    } catch (IOException e) {
                    }
                } else {
                    try {
                        camera = Camera.open(AudioDevices.backCameraId);
                        parameters = camera.getParameters();
                        List<String> modes = parameters.getSupportedFocusModes();
                        if (modes != null) {
                            for (int k = 0; k < modes.size(); k++) {
                                if (modes.get(k).equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                            }
                        }
                    } catch (Exception e) {
                        camera = null;
                        Message msg = new Message();
                        msg.what = 4;
                        Handler handler = RecordVideoActivity.messageHandler;
                        if (handler != null) {
                            handler.sendMessage(msg);
                        }
                        hasError = true;
                        return hasTorch;
                    }
                    camera.setDisplayOrientation(90);
                    try {
                        camera.setPreviewDisplay(previewHolder);
                    } catch (IOException e) {
                    }
                }
            } else {
                try {
                    camera = Camera.open();
                } catch (Exception e) {
                    camera = null;
                    Message msg = new Message();
                    msg.what = 4;
                    Handler handler = RecordVideoActivity.messageHandler;
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                    hasError = true;
                    return hasTorch;
                }
                parameters = camera.getParameters();
                parameters.set("camera-id", cameraId);

                try {
                    camera.setPreviewDisplay(previewHolder);
                } catch (IOException e) {
                }
            }

            List<String> flashModes = parameters.getSupportedFlashModes();
            if (flashModes != null) {
                if(!Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
                    if(flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                        hasTorch = true;
                    }
                }
            }

            // Unlike openCamera, the preview surface is not set again after setParameters; the
            // calls in each branch above are the only ones.
            parameters.setPreviewSize(640, 480);

            camera.setParameters(parameters);

        } catch (Exception e) {
            hasError = true;
            try {
                if (camera != null)
                    camera.release();
            } catch (Exception ignored) {
            }
            camera = null;
            Message msg = new Message();
            msg.what = 4;
            Handler handler = RecordVideoActivity.messageHandler;
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }

        return hasTorch;
    }


    /**
     * Removes the callback before stopping so no frame arrives for a released camera. Exceptions
     * are swallowed; if one occurs before the last step, camera keeps its old reference.
     */
    public void releaseCamera () {
        try {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Releases any open camera and opens it again through openCamera; the torch flag it returns is
     * dropped, and failures are only reported through openCamera's handler message.
     */
    public void restartCamera() {

        if (camera != null) {

            try {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            } catch (Exception e) {
            }
        }

        try {
            openCamera();
        } catch (Exception e) {
        }
    }

    /**
     * Second half of the configureCamera path: installs the same frame-gating callback as
     * openCamera and starts the preview; does nothing when no camera is open and swallows any
     * exception.
     */
    public void startPreview() {
        try {
            if (camera != null) {
                Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] data,
                                               android.hardware.Camera camera) {

                        if (AudioDevices.streamType == 1
                                && cameraId == AudioDevices.frontCameraId
                                && data[0] == 101
                                && data[1] == 108) {
                        } else {

                            if (frameReady == 0) {
                                frameData = data;
                                frameReady = 1;
                            }
                        }

                    }
                };
                camera.setPreviewCallback(previewCallback);
                camera.startPreview();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Needs an open camera from openCamera or configureCamera and a recording surface from
     * prepareOutput; otherwise the resulting exception takes the error path below. On success the
     * video goes to the temp file and recording becomes true.
     */
    public void startRecording() {

        try {
            // unlock hands the camera to MediaRecorder and must come before setCamera; the preview
            // is stopped before the recorder takes over.
            camera.unlock();

            recorder = new MediaRecorder();
            camera.stopPreview();

            // Sources are set before the output format, and the format before encoders, size and
            // bit rate, as MediaRecorder's state rules require.
            recorder.setCamera(camera);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // Stores a 90-degree rotation in the file's metadata, matching the preview rotation;
            // the frames themselves are not rotated.
            recorder.setOrientationHint(90);
            recorder.setVideoSize(640, 480);

            // Takes the video bit rate from the first profile the device has, in the order CIF,
            // QVGA, QCIF, LOW, 480P, 720P, while the frame size stays 640x480; if none exists the
            // rate stays 0. Example: a device with a CIF profile uses that profile's bit rate even
            // though it records at 640x480.
            int bitRate = 0;
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_CIF)) {
                CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_CIF);
                bitRate = profile.videoBitRate;
                DebugLog.log("camrec", "bitRate1=" + bitRate);
            } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QVGA)) {
                CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_QVGA);
                bitRate = profile.videoBitRate;
                DebugLog.log("camrec", "bitRate2=" + bitRate);
            } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QCIF)) {
                CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_QCIF);
                bitRate = profile.videoBitRate;
                DebugLog.log("camrec", "bitRate3=" + bitRate);
            } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_LOW)) {
                CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
                bitRate = profile.videoBitRate;
                DebugLog.log("camrec", "bitRate4=" + bitRate);
            } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
                CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
                bitRate = profile.videoBitRate;
                DebugLog.log("camrec", "bitRate5=" + bitRate);
            } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
                CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
                bitRate = profile.videoBitRate;
                DebugLog.log("camrec", "bitRate6=" + bitRate);
            }
            recorder.setVideoEncodingBitRate(bitRate);

            recorder.setPreviewDisplay(recordSurfaceHolder.getSurface());

            // Writes to the temp file that prepareOutput emptied; the finishing methods later turn
            // it into outputPath.
            recorder.setOutputFile(tempPath);
            recorder.prepare();
            recorder.start();

            recording = true;

        } catch (Exception e) {
            // On failure the recorder is released, the camera locked again and its preview
            // restarted so the screen keeps showing the camera; then the listener is told, and the
            // recording screen's handler gets message 5 only while that screen is the current
            // context.
            Logger.log("camrec", "error=" + e.toString());
            try {
                if (recorder != null)
                    recorder.release();
                recorder = null;
                camera.lock();
                camera.startPreview();
            } catch (Exception ignored) {
            }
            if(listener != null)
                listener.onRecordAudioError();
            if (RecordVideoActivity.messageHandler != null && (Constants.mContext instanceof RecordVideoActivity)) {
                RecordVideoActivity.messageHandler.sendEmptyMessage(5);
            }
            e.printStackTrace();
        }


    }


    /**
     * Prepares and starts the existing recorder without reconfiguring it, as needed after the
     * path-only constructor. If recorder is null, for example after finishRecording, the
     * NullPointerException goes to the same error path: listener, message 5 to the recording
     * screen, and message 24 to the notice-sending screen when that is the current context.
     */
    public void resumeRecording() {
        try {
            recorder.prepare();
            recorder.start();
            recording = true;
        } catch (Exception e) {
            if(listener != null)
                listener.onRecordAudioError();
            if (RecordVideoActivity.messageHandler != null && (Constants.mContext instanceof RecordVideoActivity)) {
                RecordVideoActivity.messageHandler.sendEmptyMessage(5);
            }
            if(Constants.mContext instanceof InternalNoticeSendActivity) {
                if(InternalNoticeSendActivity.sendHandler != null) {
                    InternalNoticeSendActivity.sendHandler.sendEmptyMessage(24);
                }
            }
            e.printStackTrace();
        }
    }

    /**
     * Same as resumeRecording but first records whether finishRecording should encrypt; the choice
     * stays even when starting fails.
     */
    public void resumeRecordingEncrypted(boolean isEncrypted) {
        useEncryption = isEncrypted;

        try {
            recorder.prepare();
            recorder.start();
            recording = true;
        } catch (Exception e) {
            if(listener != null)
                listener.onRecordAudioError();
            if (RecordVideoActivity.messageHandler != null && (Constants.mContext instanceof RecordVideoActivity)) {
                RecordVideoActivity.messageHandler.sendEmptyMessage(5);
            }
            if(Constants.mContext instanceof InternalNoticeSendActivity) {
                if(InternalNoticeSendActivity.sendHandler != null) {
                    InternalNoticeSendActivity.sendHandler.sendEmptyMessage(24);
                }
            }
            e.printStackTrace();
        }
    }

    /**
     * Clears recording first. stop() throws when no valid data was received; in that case the
     * recorder is still released and the temp file is still moved. The camera is
     * left open.
     */
    public void finishRecording () {
        recording = false;
        try {
            if (recorder != null) {
                recorder.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
        }

        Logger.log("camrec", "encrypt1");
        // Encrypts the temp file into outputPath, or creates outputPath's folder and renames the
        // temp file into it.
        if (useEncryption) {
            FileCrypto.encryptFileReplacing(new File(tempPath), new File(outputPath));
        } else {
            File tmpFile = new File(tempPath);
            new File(outputPath).getParentFile().mkdirs();
            tmpFile.renameTo(new File(outputPath));
        }
        Logger.log("camrec", "encrypt2");
    }

    /**
     * Like finishRecording but also stops and releases the camera, and always encrypts, ignoring
     * useEncryption.
     */
    public void stopAndEncrypt() {
        recording = false;
        try {
            if (recorder != null) {
                recorder.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
        }

        try {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
        }

        Logger.log("camrec", "encrypt1");
        FileCrypto.encryptFileReplacing(new File(tempPath), new File(outputPath));
        Logger.log("camrec", "encrypt2");
    }


    /**
     * Releases any open camera and reopens it through openCamera, returning its torch flag.
     * Message 1 goes to the recording screen only when openCamera finished without setting
     * hasError.
     */
    public boolean reopenCamera() {

        if (camera != null) {

            try {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            } catch (Exception e) {
            }
        }

        boolean hasTorch = false;
        try {
            hasTorch = openCamera();
        } catch (Exception e) {
        }

        if(RecordVideoActivity.messageHandler != null && !hasError){
            RecordVideoActivity.messageHandler.sendEmptyMessage(1);
        }

        return hasTorch;
    }


    /**
     * Clears torchOn even when no camera is open. The flash mode changes only when it is not
     * already off and the device lists off; getParameters is not guarded, so its exceptions reach
     * the caller.
     */
    public void turnTorchOff() {
        torchOn = false;
        if (camera == null) {
            return ;
        }

        Camera.Parameters mParameters = camera.getParameters();
        if (mParameters == null) {
            return;
        }

        List<String> flashModes = mParameters.getSupportedFlashModes();

        String flashMode = mParameters.getFlashMode();
// Check if camera flash exists
        if (flashModes == null) {
            return;
        }

        if (!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {

// Turn off the flash
            if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(mParameters);
            }
        }
    }

    /**
     * Switches the flash to torch mode when supported. Every case where that cannot happen (no
     * camera, unreadable parameters, no flash modes, or no torch mode) ends with torchOn false,
     * and all but the first also stop and release the camera, leaving it null. Example: a camera
     * listing only off as a flash mode is released here.
     */
    public void turnTorchOn() {
        torchOn = true;
        if (camera == null) {
            torchOn = false;
            return ;
        }

        Camera.Parameters mParameters = null;
        try {
            mParameters = camera.getParameters();
        } catch (Exception e) {
        }
        if(mParameters == null) {
            try {
                if (camera != null) {
                    camera.setPreviewCallback(null);
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
                torchOn = false;
            } catch (Exception e) {
            }
            return;
        }
        List<String> flashModes = mParameters.getSupportedFlashModes();

// Check if camera flash exists
        if (flashModes == null) {
            try {
                if (camera != null) {
                    camera.setPreviewCallback(null);
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
                torchOn = false;
            } catch (Exception e) {
            }
            return;
        }

        // When torch is already the current mode nothing is changed and torchOn stays true.
        if (!Camera.Parameters.FLASH_MODE_TORCH.equals(mParameters.getFlashMode())) {

// Turn on the flash
            if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(mParameters);
            } else {
                try {
                    if (camera != null) {
                        camera.setPreviewCallback(null);
                        camera.stopPreview();
                        camera.release();
                        camera = null;
                    }
                    torchOn = false;
                } catch (Exception e) {
                }
            }
        }
    }

}
