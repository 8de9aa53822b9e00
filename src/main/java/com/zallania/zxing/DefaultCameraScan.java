package com.zallania.zxing;

import android.app.Activity;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.TorchState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.lifecycle.LifecycleOwner;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import logging.Logger;

/**
 * CameraScan on CameraX: binds the preview of the chosen lens and a frame analysis to the screen's
 * lifecycle, decodes each frame with zxing off the main thread and hands the result to the callback
 * on the main thread, and keeps the torch state of the bound camera. webViewScan and barCodeType say
 * which codes the web page asked for (1 badge barcode, 2 QR code, otherwise any).
 */
public class DefaultCameraScan extends CameraScan {
    private final Activity activity;
    private final PreviewView previewView;
    private final boolean webViewScan;
    private final int barCodeType;
    private OnScanResultCallback callback;
    private ProcessCameraProvider cameraProvider;
    private Preview preview;
    private ImageAnalysis imageAnalysis;
    private final ExecutorService analysisExecutor = Executors.newSingleThreadExecutor();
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
            imageAnalysis = new ImageAnalysis.Builder().build();
            imageAnalysis.setAnalyzer(analysisExecutor, this::analyze);
            CameraSelector selector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();
            camera = cameraProvider.bindToLifecycle((LifecycleOwner) activity, selector, preview, imageAnalysis);
            Logger.log("DefaultCameraScan", "startCamera lens=" + lensFacing + " webViewScan=" + webViewScan
                    + " barCodeType=" + barCodeType);
        } catch (Exception e) {
            Logger.log("DefaultCameraScan", "startCamera failed " + e);
        }
    }

    @Override
    public void stopCamera() {
        if (cameraProvider != null && preview != null) {
            cameraProvider.unbind(preview, imageAnalysis);
        }
        preview = null;
        imageAnalysis = null;
        camera = null;
    }

    private void analyze(ImageProxy image) {
        Result result = null;
        try {
            ImageProxy.PlaneProxy luminance = image.getPlanes()[0];
            byte[] data = new byte[luminance.getBuffer().remaining()];
            luminance.getBuffer().get(data);
            result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data,
                    luminance.getRowStride(), image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false))));
        } catch (NotFoundException e) {
            // The frame held no code.
        } finally {
            image.close();
        }
        final Result decoded = result;
        activity.runOnUiThread(() -> {
            if (callback != null && decoded != null) {
                callback.onScanResultCallback(decoded);
            } else if (callback != null) {
                callback.onScanResultFailure();
            }
        });
    }

    @Override
    public void release() {
        stopCamera();
        analysisExecutor.shutdown();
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
