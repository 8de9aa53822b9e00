// Stand-in for CameraX (androidx.camera, not served by Maven Central). The camera is a device:
// what the bound camera offers: a flash unit when the device declares one, and the torch state.
package androidx.camera.core;

import androidx.lifecycle.LiveData;

public interface CameraInfo {
    boolean hasFlashUnit();

    LiveData<Integer> getTorchState();
}
