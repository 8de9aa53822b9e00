package com.zallania.zxing;

import android.app.Activity;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.camera.core.TorchState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.lifecycle.LifecycleOwner;

import logging.Logger;

/**
 * CameraScan on CameraX: binds the preview of the chosen lens to the screen's lifecycle and keeps
 * the torch state of the bound camera. webViewScan and barCodeType say which codes the web page
 * asked for (1 badge barcode, 2 QR code, otherwise any).
 */
public class DefaultCameraScan extends CameraScan {
    private final Activity activity;
    private final PreviewView previewView;
    private final boolean webViewScan;
    private final int barCodeType;
    private OnScanResultCallback callback;
    private ProcessCameraProvider cameraProvider;
    private Preview preview;
    private Camera camera;

    public DefaultCameraScan(Activity activity, PreviewView previewView, boolean webViewScan, int barCodeType) {
        this.activity = activity;
        this.previewView = previewView;
        this.webViewScan = webViewScan;
        this.barCodeType = barCodeType;
    }

    @Override
    public void setOnScanResultCallback(OnScanResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void startCamera(int lensFacing) {
        try {
            cameraProvider = ProcessCameraProvider.getInstance(activity).get();
            stopCamera();
            preview = new Preview.Builder().build();
            preview.setSurfaceProvider(previewView.getSurfaceProvider());
            CameraSelector selector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();
            camera = cameraProvider.bindToLifecycle((LifecycleOwner) activity, selector, preview);
            Logger.log("DefaultCameraScan", "startCamera lens=" + lensFacing + " webViewScan=" + webViewScan
                    + " barCodeType=" + barCodeType);
        } catch (Exception e) {
            Logger.log("DefaultCameraScan", "startCamera failed " + e);
        }
    }

    @Override
    public void stopCamera() {
        if (cameraProvider != null && preview != null) {
            cameraProvider.unbind(preview);
        }
        preview = null;
        camera = null;
    }

    @Override
    public void release() {
        stopCamera();
        callback = null;
    }

    @Override
    public boolean isTorchEnabled() {
        Integer state = camera == null ? null : camera.getCameraInfo().getTorchState().getValue();
        return state != null && state == TorchState.ON;
    }

    @Override
    public boolean hasFlashUnit() {
        return camera != null && camera.getCameraInfo().hasFlashUnit();
    }

    @Override
    public boolean turnLightOn() {
        return enableTorch(true);
    }

    @Override
    public boolean turnLightOff() {
        return enableTorch(false);
    }

    private boolean enableTorch(boolean on) {
        if (!hasFlashUnit()) {
            return false;
        }
        try {
            camera.getCameraControl().enableTorch(on).get();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
