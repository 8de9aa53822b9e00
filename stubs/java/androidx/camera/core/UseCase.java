// Stand-in for CameraX (androidx.camera, not served by Maven Central). The camera is a device:
// a job bound to a camera (preview, photo, video).
package androidx.camera.core;

public abstract class UseCase {
    private Camera camera;

    /** Called by the provider when the use case is bound (camera) or unbound (null). */
    public void attach(Camera camera) {
        this.camera = camera;
    }

    public Camera getCamera() {
        return camera;
    }
}
