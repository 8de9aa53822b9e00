/*
 * Runs the back camera's flash as a torch for as long as the service lives. onStart creates a
 * handler for error toasts on the calling thread, then opens the camera, starts its preview and
 * switches the flash to torch mode, holding a partial wake lock while it is on. onDestroy switches
 * the flash off, dropping the wake lock, and releases the camera. Failures are reported through
 * the handler: message 1 when no camera was opened, 2 when torch mode is unsupported.
 */
package com.zallania.android.mobile_emergency.app.activity.flash_light;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.widget.Toast;

import com.zallania.application.MyApplication;
import com.zallania.support.BusinessConfig;

import java.util.List;

public class FlashLightService extends Service {
	private static final String TORCH_WAKE_LOCK_TAG = "JalsaTec:TORCH_WAKE_LOCK";
	Handler handler;
	private Camera camera;
	private PowerManager.WakeLock wakeLock;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	/**
	 * Opens the camera once; a RuntimeException, for example when the camera is in use, leaves
	 * camera null.
	 */
	private void openCamera() {
		if (camera == null) {
			try {
				camera = Camera.open(BusinessConfig.BackCameraId);
			} catch (RuntimeException e) {
				// camera stays null; turnOnTorch reports it
			}
		}
	}

	private void startPreview() {
		if (camera != null) {
			camera.startPreview();
		}
	}
	
	private void acquireWakeLock() {
        // Created on first use and reused; released by turnOffTorch when the flash goes from torch
        // to off.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TORCH_WAKE_LOCK_TAG);
        }
        wakeLock.acquire();
    }
	
	private void stopPreview() {
		if (camera != null) {
			camera.stopPreview();
		}
	}
	
	private void releaseWakeLock() {
        if (null != wakeLock) {
            wakeLock.release();
        }
    }
	
	/**
	 * Switches the flash off only if it is not already off and off is supported, and only then
	 * releases the wake lock; a missing camera, parameters or mode list ends it silently.
	 */
	private void turnOffTorch() {
		if (camera == null) {
            return;
        }
		Camera.Parameters parameters = camera.getParameters();
        if (parameters == null) {
            return;
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        String flashMode = parameters.getFlashMode();
        if (flashModes == null) {
            return;
        }
        if (!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode) && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
        	parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        	camera.setParameters(parameters);
			releaseWakeLock();
		}
	}

	/**
	 * With no camera, posts message 1 and stops. Torch mode is applied only when not already
	 * active; if the camera lacks it, message 2 is posted and no wake lock is taken.
	 */
	private void turnOnTorch() {
		if (camera == null) {
			if (handler != null) {
				handler.sendEmptyMessage(1);
			}
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		if (parameters == null) {
			return;
		}
		List<String> flashModes = parameters.getSupportedFlashModes();
		if (flashModes == null) {
			return;
		}
		String flashMode = parameters.getFlashMode();
		if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
			if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(parameters);
				acquireWakeLock();
			} else {
				if (handler != null) {
					handler.sendEmptyMessage(2);
				}
			}
		}
		// An empty preview callback and a 90-degree display orientation are set whether or not the
		// torch came on.
		camera.setPreviewCallback(new Camera.PreviewCallback() {

			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
			}
		});
		camera.setDisplayOrientation(90);
	}

	@Override
	public void onDestroy() {
        // Runs first, while the camera is still open, since turnOffTorch reads and writes its
        // parameters.
        turnOffTorch();
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
		}
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Toast.makeText(MyApplication.getInstance(), "Camera not found", Toast.LENGTH_LONG).show();
					break;
				case 2:
					Toast.makeText(MyApplication.getInstance(), "Flash mode (torch) not supported", Toast.LENGTH_LONG).show();
					break;
				}
				super.handleMessage(msg);
			}
		};
        // The camera must be open before preview and torch; if opening failed, the later steps do
        // nothing except turnOnTorch posting message 1.
        openCamera();
		startPreview();
		turnOnTorch();
		super.onStart(intent, startId);
	}
}
