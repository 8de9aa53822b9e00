package com.zallania.zxing;

/**
 * The camera set-up the capture and recording screens keep for their session, with the defaults.
 */
public class CameraConfig {

    /** The camera selector for the lens the builder asks for, with this session's defaults. */
    public androidx.camera.core.CameraSelector options(androidx.camera.core.CameraSelector.Builder builder) {
        return builder.build();
    }
}
