// Stand-in for CameraX (androidx.camera, not served by Maven Central). The camera is a device:
// one camera frame handed to an analyzer, its planes (Y first) and size.
package androidx.camera.core;

import java.nio.ByteBuffer;

public interface ImageProxy extends AutoCloseable {
    interface PlaneProxy {
        int getRowStride();

        ByteBuffer getBuffer();
    }

    PlaneProxy[] getPlanes();

    int getWidth();

    int getHeight();

    @Override
    void close();
}
