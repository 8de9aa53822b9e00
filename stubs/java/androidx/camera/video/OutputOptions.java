// Stand-in for CameraX (androidx.camera, not served by Maven Central). The camera is a device:
// where a recording goes.
package androidx.camera.video;

public abstract class OutputOptions {
}
