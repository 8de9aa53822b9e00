// Stand-in for CameraX (androidx.camera, not served by Maven Central). The camera is a device:
// a camera bound to a lifecycle. The torch turns on only where the device has a flash unit.
package androidx.camera.core;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class Camera implements CameraControl, CameraInfo {
    private final boolean hasFlash;
    private final MutableLiveData<Integer> torchState = new MutableLiveData<>(TorchState.OFF);
    private final CameraSelector selector;

    public Camera(Context context, CameraSelector selector) {
        this.selector = selector;
        this.hasFlash = selector.getLensFacing() == CameraSelector.LENS_FACING_BACK
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public CameraControl getCameraControl() {
        return this;
    }

    public CameraInfo getCameraInfo() {
        return this;
    }

    @Override
    public boolean hasFlashUnit() {
        return hasFlash;
    }

    @Override
    public LiveData<Integer> getTorchState() {
        return torchState;
    }

    @Override
    public com.google.common.util.concurrent.ListenableFuture<Void> enableTorch(boolean torch) {
        if (!hasFlash) {
            return DoneFuture.failed(new IllegalStateException("No flash unit"));
        }
        torchState.postValue(torch ? TorchState.ON : TorchState.OFF);
        return DoneFuture.of(null);
    }
}
