// Stand-in for CameraX (androidx.camera, not served by Maven Central). The camera is a device:
// controls of the bound camera.
package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

public interface CameraControl {
    ListenableFuture<Void> enableTorch(boolean torch);
}
