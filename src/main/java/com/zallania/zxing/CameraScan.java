package com.zallania.zxing;

import com.google.zxing.Result;

/**
 * The scan screen's camera: starts and stops the preview on one lens, drives the torch and hands
 * each decoded code to the screen's {@link OnScanResultCallback}.
 */
public abstract class CameraScan {

    public interface OnScanResultCallback {
        /** Returns true when the screen took the result; the scan goes on either way. */
        boolean onScanResultCallback(Result result);

        /** Called when a frame held no code; nothing to do by default. */
        default void onScanResultFailure() {
        }
    }

    public abstract void setOnScanResultCallback(OnScanResultCallback callback);

    public abstract void startCamera(int lensFacing);

    public abstract void stopCamera();

    public abstract void release();

    public abstract boolean isTorchEnabled();

    public abstract boolean hasFlashUnit();

    /** Returns whether the torch is on afterwards. */
    public abstract boolean turnLightOn();

    /** Returns whether the torch is off afterwards. */
    public abstract boolean turnLightOff();
}
